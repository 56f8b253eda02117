/*
 * Adapts the auto-DJ object held in djMixAutoDj to the MixAutoEngine interface, forwarding
 * transition, deck, track and listener calls to it unchanged. The constructor registers four
 * callbacks on djMixAutoDj by method name, and exit removes them again. State callbacks update the
 * engine state, mute the engine's audio output when playing, and post one listener notification to
 * the main thread. start mutes output only when no sampler or music is playing, and stop unmutes
 * it only when the tracks were stopped and nothing is still playing. Track requests load the next
 * track on the calling thread, load the previous track on the main thread, or unload a deck
 * through the media loader.
 */
package com.evlevan.common.djmix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlevan.common.djmix.api.DjMixAutoDj;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

public class DjMixAutoEngine extends MixAutoEngine {
    /**
     * A single reusable Runnable, so that stateListener can remove a pending notification before
     * posting again; several state changes before the main loop runs then produce one
     * notification.
     */
    private Runnable notifyStateListenersRunnable = new Runnable() {
        @Override
        public void run() {
            notifyStateListeners();
        }
    };
    private DjMixAutoDj djMixAutoDj = new DjMixAutoDj();

    /**
     * Bound to the main looper, so listener notification and previous-track loading run on the UI
     * thread whichever thread the callback arrives on.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    @Override
    public String[] getTransitionList() {
        return djMixAutoDj.getTransitionList();
    }

    @Override
    public void setManualTransitionMode(boolean manual) {
        djMixAutoDj.setManualTransitionMode(manual);
    }

    @Override
    public void selectManualTransition(int manualTransition) {
        djMixAutoDj.selectManualTransition(manualTransition);
    }

    @Override
    public boolean isManualTransitionMode() {
        return djMixAutoDj.isManualTransitionMode();
    }

    @Override
    public int getManualTransition() {
        return djMixAutoDj.getManualTransition();
    }

    @Override
    public void setCurrentDeck(int currentDeck) {
        djMixAutoDj.setCurrentDeck(currentDeck);
    }

    @Override
    public void start() {
        NLog.i("", "DjMixAutoEngine--play" + "--" + "start");
        //mutes engine audio out to output driver
        if (!MixSession.isAnySamplerOrMusicPlaying()) {
            MixSession.getInstance().engine().changeAudioOutState(false);
        }
        // Tells the auto DJ whether the current deck already has media, judged by a non-null
        // result from the media loader.
        djMixAutoDj.start(MixSession.getDjMixInstance().mediaLoader().getMedia(MediaQueue.currentMedia.getCurrentDeck()) != null);

    }

    @Override
    public void stop(boolean areTracksStopped) {
        djMixAutoDj.stop(areTracksStopped);

        if(areTracksStopped && !MixSession.isAnySamplerOrMusicPlaying()){
            //unmutes engine audio out to output driver
            MixSession.getInstance().engine().changeAudioOutState(true);
        }
    }

    @Override
    public void reset() {
        djMixAutoDj.reset();
    }

    @Override
    public void nextTrackImpl() {
        djMixAutoDj.nextTrack();
    }

    @Override
    public void prevTrackImpl() {
        djMixAutoDj.prevTrack();
    }

    @Override
    public boolean registerListener(DjMixAutoDj.ListenableParam paramToListen, String callbackName, Object caller) {
        return djMixAutoDj.registerListener(paramToListen, callbackName, caller);
    }

    @Override
    public boolean unRegisterListener(Object caller) {
        return djMixAutoDj.unRegisterListener(caller);
    }

    @Override
    protected void trackIsLoaded(int deckIdx, int transition, boolean loaded) {
        djMixAutoDj.trackIsLoaded(deckIdx, transition, loaded);
    }

    @Override
    protected void trackIsNotLoaded(int deckIdx) {
        djMixAutoDj.trackIsNotLoaded(deckIdx);
    }

    public DjMixAutoEngine(Context _context) {
        // The listeners must be registered after the superclass is built, because they hand this
        // object to djMixAutoDj as the callback target.
        super(_context);
        registerNativeListeners();
    }

    /**
     * Unregisters every callback this object registered, so djMixAutoDj no longer calls into it.
     */
    public void exit() {
        unRegisterNativeListeners();
    }

    private void registerNativeListeners() {
        // The callback names must match the method names below exactly, since they are registered
        // by name; renaming a method without its string would stop that callback.
        djMixAutoDj.registerListener(DjMixAutoDj.ListenableParam.STATE, "stateListener", this);
        djMixAutoDj.registerListener(DjMixAutoDj.ListenableParam.REQUEST_NEXT_TRACK, "requestNextTrack", this);
        djMixAutoDj.registerListener(DjMixAutoDj.ListenableParam.REQUEST_PREV_TRACK, "requestPrevTrack", this);
        djMixAutoDj.registerListener(DjMixAutoDj.ListenableParam.UNLOAD_TRACK, "unLoadTrack", this);
    }

    private void unRegisterNativeListeners() {
        djMixAutoDj.unRegisterListener(this);
    }

    public void stateListener(int state) {
        // Any positive value maps to PLAYING and zero or a negative value to STOPPED; for example
        // 2 gives PLAYING and 0 gives STOPPED.
        this.state = state > 0 ? DjMixAutoEngine.State.PLAYING : State.STOPPED;

        if (this.state == State.PLAYING) {
            //mutes engine audio out to output driver
            MixSession.getInstance().engine().changeAudioOutState(false);
        }
        uiThreadHandler.removeCallbacks(notifyStateListenersRunnable);
        uiThreadHandler.post(notifyStateListenersRunnable);
    }


    /**
     * Unlike requestPrevTrack, this loads on the thread that delivered the callback rather than
     * posting to the UI thread.
     */
    private void requestNextTrack(final int decksIds) {
        loadNextTrack(decksIds);
    }

    private void requestPrevTrack(final int decksIds) {
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                loadPrevTrack(decksIds);
            }
        });
    }

    /**
     * Passes the deck value from the callback straight to the media loader, with true as the
     * second argument.
     */
    private void unLoadTrack(int decksIds) {
        MixSession.getInstance().mediaLoader().unLoadMedia(decksIds, true);
    }
}
