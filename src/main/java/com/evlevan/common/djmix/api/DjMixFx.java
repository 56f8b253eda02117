package com.evlevan.common.djmix.api;

import com.evlevan.common.djmix.IMixFx;

@SuppressWarnings("unused")
public class DjMixFx extends DjMixListening implements IMixFx {

    /**
     * Indexed by ListenableParam ordinal, so the order must match that enum. The selected effect
     * and the enabled state arrive as an int, the pad position as a float array and its size.
     */
    private static final String[] ListenableParamName = { "selected_fx", "xy", "fx_enabled" };
    private static final String[] callbackSignature = { "(I)V", "([FI)V", "(I)V" };

    native public String[] getFxList();

    native public void selectFx(int fxBlockIdx, int fxIdx);

    native public void setFxParam(int fxBlockIdx, double xp, double yp);

    native public void activateFx(int fxBlockIdx, boolean value);

    @Override
    public boolean registerListener(int playerIdx, ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        // Player index 0 selects FX block A. Any other value selects B.
        return registerListener(playerIdx == 0 ? CBTarget.FX_A : CBTarget.FX_B,
                ListenableParamName[paramToListen.ordinal()],
                cbClassName,
                callbackName,
                callbackSignature[paramToListen.ordinal()],
                object);
    }

    @Override
    public boolean unRegisterListener(int playerIdx, Object object) {
        return unRegisterListener(playerIdx == 0 ? CBTarget.FX_A : CBTarget.FX_B, object);
    }
}
