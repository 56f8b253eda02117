/*
 * Stand-in for the USB-MIDI library com.noisepages.nettoyeur (not served by any registry): only
 * the members that com.evlevan.common.djmix.DjMixMidiManager calls, written from that caller.
 */
package com.noisepages.nettoyeur.midi.util;

/** Receives decoded MIDI system-exclusive messages. */
public interface SystemMessageReceiver {
    void onSystemExclusive(byte[] message);

    /** Ignores every message. */
    class DummyReceiver implements SystemMessageReceiver {
        @Override
        public void onSystemExclusive(byte[] message) {
        }
    }
}
