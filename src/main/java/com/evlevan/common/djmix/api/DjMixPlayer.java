/*
 * Implements IMixPlayer for two decks on top of native calls. Loading, state, cue, locator,
 * scratch, sync and beat data go straight to native code. unloadTrack and getTrackDuration are
 * built from other calls. Listener registration sends each request to the PLAYER_A or PLAYER_B
 * target with the parameter's name and JNI signature.
 */
package com.evlevan.common.djmix.api;

import com.evlevan.common.djmix.DjMixDroidDecoder;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

@SuppressWarnings("unused")
public class DjMixPlayer extends DjMixListening implements IMixPlayer {

    /**
     * Constants ascend in their names from a thirty-second of a beat to thirty-two beats.
     */
    public enum AutoLoopLengthId {
        thirtySecondthBeat, sixteenthBeat, eighthBeat, quarterBeat, halfBeat,
        singleBeat, beat2, beat4, beat8, beat16, beat32
    }

    /**
     * Eighteen names, parallel to callbackSignature and indexed by the listener enum ordinal. For
     * example, ordinal 0 "position" pairs with (D)V, and ordinal 3 "cue_pos" pairs with ([FI)V, a
     * float array plus an int.
     */
    private String[] ListenableParamName = {
            "position", "play_state", "cue_state", "cue_pos", "normalized_pitch",
            "pitch", "pitch_range", "pitch_mode", "pitch_mode_request", "pitch_bend",
            "peak_has_changed", "master_down_beat", "beatgrid_bpm", "beatgrid_end",
            "locator_state", "loop", "loop_mode", "caching_progress"
    };

    private String[] callbackSignature = { "(D)V", "(I)V", "(I)V", "([FI)V", "(F)V",
            "(D)V", "(D)V", "(D)V", "(I)V", "(F)V",
            "(I)V", "(D)V", "(D)V", "(I)V", "([FI)V",
            "([FI)V", "(I)V", "(D)V" };



    native public boolean setPlayerTrack(int deck, String absoluteFilePath, String trackId, int flags, long playbackContinuePosition);

    native public void setPlayerParameter(int deck, Parameters paramId, double value);

    native public void setPlayerState(int deck, PlayerState state);

    native public void locatorAction(int deck, int action, LocatorAction locatorState);

    native public void scratchEvent(int deck, Parameters type, double value, double value2);

    native public boolean isPlaying(int deck);

    native public void syncPlayer(int deck);

    native public PlayerState getPlayerState(int deck);

    native public byte[] getPlayerPeakArray(int deck, int peakArrayNumber);

    native public float getPlayerBpm(int deck);

    native public double getPlayerDownBeat(int deck);

    native public void setMasterDownBeat(int flags);

    native public boolean setCueState(int deck, CueState cueState);

    native public int getLoadingErrorCode(int deck);

    native public void setDbParams(int deck, double[] arrayForDb);

    @Override
    public void unloadTrack(int playerIdx) {
        // Unloading is a setPlayerTrack call with an empty path and id, zero flags and a zero
        // continue position; its boolean result is discarded.
        setPlayerTrack(playerIdx, "", "", 0, 0);
    }

    @Override
    public long getTrackDuration(int playerIdx) {

        // Stays 0 when the media loader has no media for this player.
        long playerSize = 0;

        MediaInfo mediaInfo = MixSession.getDjMixInstance().mediaLoader().getMedia(playerIdx);

        if (mediaInfo != null) {
            // The value returned is whatever DjMixDroidDecoder.getTrackSize reports for the loaded
            // file's path, which is read through the shared session's media loader.
            playerSize = DjMixDroidDecoder.getTrackSize(mediaInfo.filePath);
        }
        NLog.i("DjMixPlayer", "--getTrackDuration =" + playerSize);
        return playerSize;
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean isOnlineMusicPlaying() {
        return false;
    }

    @Override
    public boolean registerListener(int playerIdx, ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        // Index 0 selects deck A and any other value selects deck B; unRegisterListener makes the
        // same choice.
        return registerListener(playerIdx==0?CBTarget.PLAYER_A:CBTarget.PLAYER_B,
                                ListenableParamName[paramToListen.ordinal()],
                                cbClassName,
                                callbackName,
                                callbackSignature[paramToListen.ordinal()],
                                object);
    }

    @Override
    public boolean unRegisterListener(int playerIdx, Object object) {

        return unRegisterListener(playerIdx==0?CBTarget.PLAYER_A:CBTarget.PLAYER_B, object);
    }
}
