package com.evlevan.common.djmix.api;

import com.evlevan.common.djmix.IMixSampler;

@SuppressWarnings("unused")
public class DjMixSampler extends DjMixListening implements IMixSampler {

    /**
     * Indexed by ListenableParam ordinal, so the order must match that enum. Both callbacks take a
     * float array and its size.
     */
    private static final String[] ListenableParamName = { "num_playing_voices", "actual_start" };
    private static final String[] callbackSignature = { "([FI)V", "([FI)V" };

    native public void stopAllVoices(int samplerIdx);

    @Override
    public boolean registerListener(int playerIdx, ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        // Index 0 selects sampler A. Any other value selects sampler B.
        return registerListener(playerIdx == 0 ? CBTarget.SAMPLER_A : CBTarget.SAMPLER_B,
                ListenableParamName[paramToListen.ordinal()],
                cbClassName,
                callbackName,
                callbackSignature[paramToListen.ordinal()],
                object);
    }

    @Override
    public boolean unRegisterListener(int playerIdx, Object object) {
        return unRegisterListener(playerIdx == 0 ? CBTarget.SAMPLER_A : CBTarget.SAMPLER_B, object);
    }
}
