package com.evlevan.common.djmix.api;

/**
 * The engine's waveform renderer (CBTarget.WAVEFORM), created with the engine when the session
 * handles waveforms. No operation of it is used by the application.
 */
public class DjMixWaveforms extends DjMixListening {
}
