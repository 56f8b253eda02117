/*
 * Drives automatic two-deck playback on the Android player: one deck plays while the other is
 * preloaded with the next track, and the two swap roles when a track completes or the user skips
 * next or previous. The engine registers itself as the completion listener of the shared
 * APMixPlayer, so onCompletion moves playback on, while trackIsLoaded and trackIsNotLoaded preload
 * the other deck the first time the current deck reports a load. currentPlayingDeck is the state
 * every method shares, and otherDeck is derived from it. CURRENT_DECK listeners receive the deck
 * index whenever playback starts or swaps.
 */
package com.evlevan.common.djmix.androidplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixAutoDj;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

public final class APMixAutoEngine extends MixAutoEngine implements
    MediaPlayer.OnCompletionListener {

    /**
     * Holds the CURRENT_DECK listeners; callListeners passes them the current deck index.
     */
    DjMixLikeListening djMixLikeListening = new DjMixLikeListening();
    private Context mContext;
    private APMixPlayer apPlayer;
    /**
     * While true, the next load report for the current deck also loads the other deck. It is
     * cleared once that happens and set again by reset, previous and repeat-one next so that a
     * fresh pair of decks gets filled.
     */
    private boolean mLoadNextDeckAfterLoaded = true;
    private int currentPlayingDeck = 0;


    public APMixAutoEngine(Context _context) {
        super(_context);
        mContext = _context;
        // Assumes the AP session's player is an APMixPlayer. Without the listener registration,
        // tracks that end would never advance to the other deck.
        apPlayer = (APMixPlayer) MixSession.getAPInstance().player();
        apPlayer.setMediaPlayerCompletionListener(this);
    }


    @Override
    public void setCurrentDeck(int currentDeck) {
        // Negative indices are ignored. Values above 1 are stored as given, and otherDeck then
        // returns 0.
        if (currentDeck >= 0) {
            this.currentPlayingDeck = currentDeck;
        }
    }


    @Override
    public void start() {
        NLog.i("--APMixAutoEngine--", "play--start--state=" + state + ",currentPlayingDeck="
            + currentPlayingDeck);
        if (state != State.PLAYING) {
            // With nothing playing and no media on the current deck or in the queue, it broadcasts
            // "change_button_state" and loads the next track into the current deck. Otherwise it
            // plays what the current deck holds.
            if (!apPlayer.isPlaying()
                    && MixSession.getAPInstance().mediaLoader().getMedia(currentPlayingDeck) == null
                    && MediaQueue.currentMedia.getCurrentMedia() == null) {
                Intent intent = new Intent();
                intent.setAction("change_button_state");
                mContext.sendBroadcast(intent);
                loadNextTrack(currentPlayingDeck);
            } else {
                startTrack();
            }
        }
    }


    /**
     * @param isWidgetPlayFlag true 播放音频
     */
    public void startInWidget(boolean isWidgetPlayFlag) {
        if (isWidgetPlayFlag) {
            startTrack();
        }
    }


    @Override
    public void stop(boolean stopTracks) {
        // Repeated stops do nothing and don't notify again. stopTracks pauses only the current
        // deck rather than resetting it.
        if (state != State.STOPPED) {
            if (stopTracks)
                apPlayer.setPlayerState(currentPlayingDeck, IMixPlayer.PlayerState.PAUSE);
            state = State.STOPPED;
            notifyStateListeners();
        }
    }


    @Override
    public void reset() {
        NLog.i("APMixAutoEngine", "--reset--");
        // Resets and unloads both decks and re-arms the preload, so the next load fills both decks
        // again.
        apPlayer.setPlayerState(0, IMixPlayer.PlayerState.RESET);
        apPlayer.setPlayerState(1, IMixPlayer.PlayerState.RESET);
        MixSession.getInstance().mediaLoader().unLoadMedia(0, true);
        MixSession.getInstance().mediaLoader().unLoadMedia(1, true);
        mLoadNextDeckAfterLoaded = true;
        state = State.STOPPED;
        notifyStateListeners();
    }


    @Override
    public void nextTrackImpl() {
        // Captured because stop(true) overwrites state with STOPPED.
        MixAutoEngine.State stateBeforeStop = state;
        stop(true);
        currentPlayingDeck = otherDeck();
        // In WAITING_FOR_NEXT_TRACK only the index swaps and nothing starts. Otherwise, with deck
        // 0 playing: deck 0 is paused, deck 1 becomes current, deck 0 is unloaded and deck 1
        // plays. In both cases deck 0 then receives the next track.
        if (stateBeforeStop != MixAutoEngine.State.WAITING_FOR_NEXT_TRACK) {
            NLog.i("APMixAutoEngine", "nextTrackImpl--startTrack");
            apPlayer.unloadTrack(otherDeck());
            startTrack();
        }
        loadNextTrack(otherDeck());
    }


    @Override
    public void prevTrackImpl() {
        stop(true);
        currentPlayingDeck = otherDeck();
        // Re-armed so that once the previous track loads, the other deck is refilled with the
        // following one.
        mLoadNextDeckAfterLoaded = true;
        loadPrevTrack(currentPlayingDeck);
        int errorStringId = MixSession.getAPInstance().mediaLoader()
            .getLoadErrorString(currentPlayingDeck);
        // A nonzero error resource id means the load failed, so listeners learn the new deck now
        // rather than when playback starts.
        if(errorStringId != 0){
            djMixLikeListening.callListeners(DjMixAutoDj.ListenableParam.CURRENT_DECK.ordinal(), currentPlayingDeck);
        }
    }

    @Override
    protected boolean manageUserNextInRepeatOneTrackCase() {
        boolean handled = false;
        NLog.i("APMixAutoEngine", "manageUserNextInRepeatOneTrackCase");
        // In repeat-one mode the queue index is advanced here and the next track is loaded into
        // the swapped deck. Returns false without a queue or in any other mode.
        if (MediaQueue.getInstance() != null
                && MediaQueue.getInstance().getMode() == MediaQueue.QueueMode.REPEAT_ONETRACK) {
            NLog.i("APMixAutoEngine", "manageUserNextInRepeatOneTrackCase");
            MediaQueue.getInstance().incIndex();
            handled = true;
            stop(true);
            currentPlayingDeck = otherDeck();
            mLoadNextDeckAfterLoaded = true;
            loadNextTrack(currentPlayingDeck);
        }
        return handled;
    }

    @Override
    public boolean registerListener(DjMixAutoDj.ListenableParam paramToListen, String callbackName, Object listenerObject) {
        boolean success = true;

        Class<?> paramClass = null;

        // Only CURRENT_DECK is supported, with an int payload; any other parameter returns false.
        // A new listener is immediately told the current deck.
        switch (paramToListen) {
            case CURRENT_DECK:
                paramClass = int.class;
                break;

        }
        if (paramClass == null) {
            return false;
        }

        if (success) {
            djMixLikeListening.addListenerAndNotify(listenerObject, callbackName, paramClass,
                    paramToListen.ordinal(), currentPlayingDeck);
        }

        return success;
    }

    @Override
    public boolean unRegisterListener(Object listenerObject) {
        return (djMixLikeListening.removeListener(listenerObject));
    }

    @Override
    protected void trackIsLoaded(int deckIdx, int trackLoadError, boolean startPlayback) {
        // Reports for the preload deck are ignored.
        if (deckIdx == currentPlayingDeck) {
            //First loaded, load next decks as well
            if (mLoadNextDeckAfterLoaded) {
                mLoadNextDeckAfterLoaded = false;
                loadNextTrack(otherDeck());
            }
            // for pressing play when if player load both; or when you have press next, next track starts playing
            if (startPlayback && !apPlayer.isPlaying(currentPlayingDeck)) {
               startTrack();
            }
        }
    }


    @Override
    protected void trackIsNotLoaded(int deckIdx) {
        // Even when the current deck fails to load, the other deck is still preloaded once.
        if (deckIdx == currentPlayingDeck) {
            //First loaded, load next decks as well
            if (mLoadNextDeckAfterLoaded) {
                mLoadNextDeckAfterLoaded = false;
                loadNextTrack(otherDeck());
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        NLog.i("APMixAutoEngine", "--onCompletion--mode=" + MediaQueue.getInstance().getMode());
        // Completions are ignored unless this engine belongs to the current session.
        if (MixSession.isInCurrentSession(this)) {
            int deckIdx = apPlayer.getDeck(mp);
            // Counts only a completion from a player the engine maps to a deck (index 0 or above)
            // that is marked MP_STARTED.
            if (deckIdx >= 0 &&
                    apPlayer.mpState[deckIdx] == APMixPlayer.MP_STATE.MP_STARTED) {
                if (state == State.WAITING_FOR_NEXT_TRACK) {
                    stop(true);
                } else {
                    NLog.i("APMixAutoEngine", "--onCompletion--currentPlayingDeck=" + currentPlayingDeck);
                    // Example: deck 0 finishes, so deck 1 becomes current, deck 0 is unloaded,
                    // deck 1 starts, deck 0 loads the next track, and listeners receive 1.
                    currentPlayingDeck = otherDeck();
                    apPlayer.unloadTrack(otherDeck());
                    startTrack();
                    loadNextTrack(otherDeck());
                    djMixLikeListening.callListeners(DjMixAutoDj.ListenableParam.CURRENT_DECK.ordinal(),
                            currentPlayingDeck);
                }
            }
        }
    }


    /**
     * Plays the current deck and reports it. Only STOPPED moves to PLAYING; any other state is
     * kept, though state listeners are notified either way.
     */
    private void startTrack() {
        apPlayer.setPlayerState(currentPlayingDeck, IMixPlayer.PlayerState.PLAY);
        djMixLikeListening.callListeners(DjMixAutoDj.ListenableParam.CURRENT_DECK.ordinal(),
                currentPlayingDeck);

        if (state == MixAutoEngine.State.STOPPED) {
            state = MixAutoEngine.State.PLAYING;
        }

        notifyStateListeners();
    }


    public int otherDeck() {
        // Maps 0 to 1 and any other value to 0.
        return this.currentPlayingDeck == 0 ? 1 : 0;
    }

}
