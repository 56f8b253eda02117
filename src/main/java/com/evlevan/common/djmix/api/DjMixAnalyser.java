/*
 * Binds the IMixAnalyser interface to native code through JNI. Track analysis, its results and the
 * analysis flags are native methods. The Java part only turns listener requests into the parameter
 * name and JNI signature strings the native side expects. Registrations go to the shared ANALYSER
 * target or, when a player index is given, to a per-player analyser target.
 */
package com.evlevan.common.djmix.api;

import com.evlevan.common.djmix.IMixAnalyser;

@SuppressWarnings("unused")
public class DjMixAnalyser extends DjMixListening implements IMixAnalyser {
    /**
     * Parallel arrays indexed by the listener enum's ordinal. Ordinal 0 gives "position" with a
     * callback taking a double, and ordinal 1 gives "end" with one taking an int. A higher ordinal
     * would throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] ListenableParamName = { "position", "end" };
    private static final String[] callbackSignature = { "(D)V", "(I)V" };

    native public void analyseTrack(String trackAbsoluteFilePath, String trackUniqueId);

    native public void cancelAnalysis(int fileIndex);

    native public float getAnalysedBpm();

    native public void removeAnalysis(String trackUniqueId);

    native public byte[] getAnalysedPeakArray(int fileIndex);

    native public double getAnalysedDownBeat();

    native public String getAnalysedKey();

    native public void setAnalysisFlags(int analysisType, int analysisFlagsMask, boolean newValue);

    @Override
    public boolean registerListener(ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        return registerListener(CBTarget.ANALYSER, ListenableParamName[paramToListen.ordinal()], cbClassName,
                callbackName, callbackSignature[paramToListen.ordinal()], object);
    }

    @Override
    public boolean registerListener(int playerIdx, ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        // Index 0 selects player A; any other value, such as 1 or 7, selects player B.
        // unRegisterListener makes the same choice.
        return registerListener(playerIdx==0?CBTarget.ANALYSER_PLAYER_A:CBTarget.ANALYSER_PLAYER_B,
                            ListenableParamName[paramToListen.ordinal()],
                            cbClassName,
                            callbackName,
                            callbackSignature[paramToListen.ordinal()],
                            object);
    }

    @Override
    public boolean unRegisterListener(Object object) {
        return unRegisterListener(CBTarget.ANALYSER, object);
    }

    @Override
    public boolean unRegisterListener(int playerId, Object object) {
        return unRegisterListener(playerId == 0 ? CBTarget.ANALYSER_PLAYER_A : CBTarget.ANALYSER_PLAYER_B, object);
    }

}
