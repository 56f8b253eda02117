/*
 * Exposes the native audio engine as IMixEngine. Every method is native, covering start-up and
 * shutdown, output state, limiter, quantize, sync, decoder and output-count settings, the cache
 * memory query and a Neon check.
 */
package com.evlevan.common.djmix.api;

import com.evlevan.common.djmix.IMixEngine;

@SuppressWarnings("unused")
public class DjMixEngine implements IMixEngine {

    /**
     * Java matches these nine parameters to the interface by position, not by name, so callers
     * must pass them in this order.
     */
    native public boolean initialize(int bufferSize, int sampleRate, String analysisDir, String mappingsDir, String shadersDir, String mmAudioCacheDirir, boolean useOggEncoder, boolean asyncOpenSL, Object asset_manager);

    native public boolean shutdown();

    native public void changeAudioOutState(boolean enabled);

    native public void setMasterLimiter(boolean flag);

    native public long getTotalMemoryUsedForCaching();

    native public void setSnapAndQuantize(boolean snapActive);

    native public void setSamplerQuantize(int value);

    native public void setSyncMode(int syncMode);

    native public void setOutputsNumber(int outputsNumber);

    native public void setDecoderOption(int decoderOption);

    native public boolean hasNeon();
}
