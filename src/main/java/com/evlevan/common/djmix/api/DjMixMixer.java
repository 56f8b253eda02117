/*
 * Implements IMixMixer with native get and set calls for each mixer parameter, and registers Java
 * listeners on the MIXER callback target.
 */
package com.evlevan.common.djmix.api;

import com.evlevan.common.djmix.IMixMixer;

@SuppressWarnings("unused")
public class DjMixMixer extends DjMixListening implements IMixMixer {

    /**
     * Nineteen entries in each array, indexed by the listener enum's ordinal. Most callbacks take
     * one double. Ordinal 2, "vu_meters", takes a float array and an int, and ordinals 13 and 14,
     * the cue monitors, take an int.
     */
    private static final String[] ListenableParamName = { "master_vol", "cross_fader", "vu_meters", "volumeA", "volumeB", "gainA", "gainB", "bassA", "bassB", "midA", "midB", "trebleA", "trebleB", "cueMonitorA", "cueMonitorB", "monitorMix", "monitorVol", "samplerA_gain", "samplerB_gain" };
    private static final String[] callbackSignature = { "(D)V", "(D)V", "([FI)V", "(D)V", "(D)V", "(D)V", "(D)V", "(D)V", "(D)V", "(D)V", "(D)V", "(D)V", "(D)V", "(I)V", "(I)V", "(D)V", "(D)V", "(D)V", "(D)V" };

    native public void setMixerParameter(Parameters paramId, double value);

    native public double getMixerParameter(Parameters paramId);

    @Override
    public boolean registerListener(ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        return registerListener(DjMixListening.CBTarget.MIXER, ListenableParamName[paramToListen.ordinal()], cbClassName, callbackName, callbackSignature[paramToListen.ordinal()], object);
    }

    @Override
    public boolean unRegisterListener(Object object) {
        return unRegisterListener(CBTarget.MIXER, object);
    }
}
