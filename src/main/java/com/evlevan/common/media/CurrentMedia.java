package com.evlevan.common.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixAutoDj;
import com.ralsadex.framework.log.NLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This object contains information about the current media.
 * It provides the following information and methods:
 * - the current media
 * - the current position inside the media
 * - the Play/pause state of the media
 * - a registration methods to listen to changes (current media and position)
 * this object also Handle media loading and unloading
 */
public final class CurrentMedia implements MixSession.ModeListener, MixMediaLoader.Listener {

    // -------------------------------------------------------------------------------
    //									++ VARIABLES ++
    // -------------------------------------------------------------------------------
    private static boolean[] isPlaying = new boolean[2];
    private Context context;
    protected Set<Listener> listeners = Collections.synchronizedSet(new HashSet<Listener>());
    /**
     * -1 means no deck yet. positionMs and isPlaying have one slot per deck, so valid decks are 0
     * and 1, and every indexed access is guarded by >= 0 or preceded by setting 0.
     */
    private int currentDeck = -1;
    private MediaInfo currentMedia = null;
    private MediaInfo nextMedia = null;
    /**
     * Holds the current media while in MANUAL mode, where currentMedia is kept null;
     * modeWillChange moves it back when leaving MANUAL.
     */
    private MediaInfo lastMediaLoadedInManualMode = null;
    private double positionMs[] = new double[2];
    private MixSession.Mode previousMode = MixSession.Mode.NOTSET;
    private boolean wasPlayingInManualMode = false;
    // -------------------------------------------------------------------------------
    //									-- VARIABLES --
    // -------------------------------------------------------------------------------

    // -------------------------------------------------------------------------------
    //								 				++ STATIC ++
    // -------------------------------------------------------------------------------
    /**
     * @return true if at least one player is currently be playing.
     */
    public static boolean isPlaying() {

        // isPlaying is static, so the result covers both decks across all instances.
        for (int i = 0; i < isPlaying.length; i++) {
            if (isPlaying[i])
                return true;
        }

        return false;
    }
    // -------------------------------------------------------------------------------
    //								 				-- STATIC --
    // -------------------------------------------------------------------------------

    // -------------------------------------------------------------------------------
    //								 			++ CONSTRUCTOR ++
    // -------------------------------------------------------------------------------

    /**
     * Creates a new CurrentMedia instance.
     *
     * @param _context The context to use
     */
    CurrentMedia(Context _context) {
        context = _context;
        // From here on, modeWillChange and modeHasChanged are where deck, loader and AutoDJ
        // listeners get removed and attached.
        MixSession.registerModeListener(this);
    }

    // -------------------------------------------------------------------------------
//									++ OVERRIDE/INTERFACE METHODS ++
// -------------------------------------------------------------------------------
//	+++++++++++++++++++++++++++++++++++++++++++++++
//	+++++++++++++++  MixSession.ModeListener    +++++++++++++
//	+++++++++++++++++++++++++++++++++++++++++++++++

    /*
     * (non-Javadoc)
	 * @see com.evlevan.common.djmix.MixSession.ModeListener#modeWillChange()
	 */
    @Override
    public void modeWillChange() {


        // save previous mode and current audio track...
        previousMode = MixSession.getCurrentMode();

        // Captures the manual state before the switch: currentMedia is restored from the parked
        // media, and the deck's play state decides whether AutoDJ starts in modeHasChanged.
        if (previousMode == MixSession.Mode.MANUAL) {
            //current Media are already set
            currentMedia = lastMediaLoadedInManualMode;
            if (currentDeck >= 0) {//Test if audio Track are already loaded.
                IMixPlayer.PlayerState deckState = MixSession.getInstance().player().getPlayerState(currentDeck);
                wasPlayingInManualMode = deckState == IMixPlayer.PlayerState.PLAY;
            }
        } else {
            // Leaving a non-manual mode stops AutoDJ, and modeHasChanged will then not start it.
            wasPlayingInManualMode = false;
            MixSession.getInstance().autoMixEngine().stop(false);
        }

        // All listeners are removed here so modeHasChanged can register them on the session of the
        // new mode.
        MixSession.getInstance().autoMixEngine().unRegisterListener(this);
        MixSession.getInstance().player().unRegisterListener(0, this);
        MixSession.getInstance().player().unRegisterListener(1, this);
        MixSession.getInstance().mediaLoader().unRegisterListener(this);
    }

	/*
	 * (non-Javadoc)
	 * @see com.evlevan.common.djmix.MixSession.ModeListener#modeHasChanged()
	 */
    @Override
    public void modeHasChanged() {

        // handle the case where the index has never been set.
        if (previousMode == MixSession.Mode.NOTSET) {
            // With no previous mode, currentMedia comes from the saved queue index.
            restoreQueueIndex();
        }

        boolean shouldInitTrackPosition = true;
        MixSession mixSession = MixSession.getInstance();
        // True when the new mode runs on a different session than the previous one; the queue is
        // then resynced and media reloaded on the new session.
        if (mixSession != MixSession.getInstanceForMode(previousMode)) {
            // reset the AutoDJ engine of the other session.
            if (currentMedia != null) {
                if (MixSession.otherSession().autoMixEngine() != null) {
                    MixSession.otherSession().autoMixEngine().reset();
                }
                // setCurrentIndex followed by getNext reads the item at the current media's queue
                // index, refreshing currentMedia from the queue.
                MediaQueue.getInstance().setCurrentIndex(getCurrentQueueIndex());
                // reload current Media from the queue.
                currentMedia = MediaQueue.getInstance().getNext();
            }
            if (currentMedia != null && MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                // Defaults to deck 0 so loadMedia gets a valid index; the next media then goes to
                // deck 1.
                if (currentDeck < 0) {
                    currentDeck = 0;
                }
                mixSession.mediaLoader().loadMedia(currentMedia, currentDeck, null, true);
                if (nextMedia != null) {//Also load the next media in the other deck.
                    mixSession.mediaLoader().loadMedia(nextMedia, getNextDeck(), null, true);
                }
            }
        } else {
            // if mixSession has not changed (i.e. a transition AutoDJ -> Normal or Normal -> AutoDJ
            // then do not reset AutoDJ Track Pos. The new Engine (AutodDJ) know where it is supposed to be.
            shouldInitTrackPosition = false;
        }

        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            // Needed before positionMs[currentDeck] and setCurrentDeck; positionMs[-1] would
            // throw.
            if (currentDeck < 0) {
                //current deck may still be undefined.
                currentDeck = 0;
            }
            if (currentMedia != null) {
                // WARNING, need to set this every time to ensure that the current deck is correctly set
                mixSession.autoMixEngine().setCurrentDeck(currentDeck);
                MediaQueue.getInstance().setCurrentIndex(getCurrentQueueIndex());
                // shouldInitTrackPosition is false when the session stayed the same, so the AutoDJ
                // engine keeps its own track position.
                mixSession.autoMixEngine().loadTrack(MediaQueue.getInstance().getNext(), currentDeck, false, shouldInitTrackPosition);
                if (wasPlayingInManualMode) {
                    mixSession.autoMixEngine().start();
                }
            } else {
                positionMs[currentDeck] = 0;
                // Listeners are notified on the main thread. The Runnable reads currentMedia and
                // currentDeck when it runs, not when it is posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (listeners) {
                            for (Listener listener : listeners) {
                                listener.onCurrentMediaPositionChanged(positionMs[currentDeck]);
                                listener.onCurrentMediaChanged(currentMedia, currentDeck);
                            }
                        }
                    }
                });
            }

        }

        //Notify listeners when the current media changed with the mode.
        boolean currentMediaHasChanged = false;
        // MANUAL mode reports no current media: the media is parked in lastMediaLoadedInManualMode
        // and nextMedia dropped. Leaving MANUAL discards the parked media. Either case notifies
        // listeners with the values now held.
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            lastMediaLoadedInManualMode = currentMedia;
            currentMedia = null;
            nextMedia = null;
            currentMediaHasChanged = true;
        } else if (lastMediaLoadedInManualMode != null) {
            lastMediaLoadedInManualMode = null;
            currentMediaHasChanged = true;
        }
        if (currentMediaHasChanged) {
            synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onCurrentMediaChanged(currentMedia, currentDeck);
                }
            }
        }

        // True only for modes other than MANUAL and NORMAL.
        boolean willPlay = (MixSession.getCurrentMode() != MixSession.Mode.MANUAL && MixSession.getCurrentMode() != MixSession.Mode.NORMAL);
        MixSession.getInstance().mediaLoader().registerListener(this, willPlay);


        // Deck and AutoDJ listeners are attached only outside MANUAL; the strings name methods of
        // this class and must match them. In MANUAL only the media loader listener reports
        // changes.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            MixSession.getInstance().autoMixEngine().registerListener(DjMixAutoDj.ListenableParam.CURRENT_DECK, "currentDeckChanged", this);
            MixSession.getInstance().player().registerListener(0, IMixPlayer.ListenableParam.PLAYSTATE, "playStateListenerA", this);
            MixSession.getInstance().player().registerListener(1, IMixPlayer.ListenableParam.PLAYSTATE, "playStateListenerB", this);
            MixSession.getInstance().player().registerListener(0, IMixPlayer.ListenableParam.POSITION, "positionListenerA", this);
            MixSession.getInstance().player().registerListener(1, IMixPlayer.ListenableParam.POSITION, "positionListenerB", this);

        }
    }

    // -------------------------------------------------------------------------------
    //								 		-- OVERRIDE/INTERFACE METHODS --
    // -------------------------------------------------------------------------------

    // -------------------------------------------------------------------------------
    //								 			++ PUBLIC METHODS ++
    // -------------------------------------------------------------------------------
    /**
     * Registers a listener to get playback information.
     *
     * @param listener The listener of type Listener
     */
    public void registerListener(Listener listener) {

        // A new listener is told the current media, play state and position at once, but only when
        // there is media and a deck; otherwise it waits for the next change.
        listeners.add(listener);

        // sets all the properties at registration
        // so the listener always has an up to date view of the current state.
        MediaInfo media = getCurrentMedia();
        if (media != null && currentDeck >= 0) {
            listener.onCurrentMediaChanged(media, currentDeck);
            listener.onCurrentMediaPlayStateChanged(isPlaying[currentDeck]);
            listener.onCurrentMediaPositionChanged(positionMs[currentDeck]);
        }
    }

    /**
     * Unregisters a listener
     *
     * @param listener The listener
     */
    public void unRegisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * @return The current Media object.
     */
    public MediaInfo getCurrentMedia() {
        return currentMedia;
    }


    /**
     * return the index of the current media in the queue.
     * WARNING: Don't use this to temp store the index
     * use only when you want to know, while in historyView, which is the
     * index of the current track.
     * something that is needed only  when switching modes.
     *
     * @return The index of the media
     */
    public int getCurrentQueueIndex() {
        // -1 when there is no current media.
        return currentMedia == null ? -1 : currentMedia.tmpQueueIndex;
    }

    /**
     * update the index of current media without changing current track.
     * WARNING: Don't use this to set the index in case things are
     * loaded and already available in historyView.
     *  use only when items have been re-orderd, and we need to update their tmp index.
     *
     * @param newCurrentMediaQueueIndex The index of the media
     */
    public void updateCurrentQueueIndex(int newCurrentMediaQueueIndex) {
        // No effect when there is no current media.
        if (currentMedia != null)
            currentMedia.tmpQueueIndex = newCurrentMediaQueueIndex;
    }

    /**
     * Save currently loaded Jukebox queue index in SharedPreferences. Only done if is currently loaded
     * (-1 means not the current player index).
     */
    public void saveQueueIndex() {
        // get current index.
        int currentIndex = getCurrentQueueIndex();

        // do not save if there is no current index.
        if (currentIndex >= 0) {
            // commit writes synchronously on the calling thread. The key is shared with
            // restoreQueueIndex.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("queue_index", currentIndex).commit();
        }
    }

    /**
     * Restore the saved queue index and load the matching current media.
     */
    public void restoreQueueIndex() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int queueIndex = preferences.getInt("queue_index", -1);
        // With nothing saved, a non-empty queue starts at index 0: no saved index and 5 queued
        // items gives 0, while an empty queue leaves currentMedia null.
        if (queueIndex < 0 && MediaQueue.getInstance().getCount() > 0) {
            //If currentIndex is less that 0 then load first track.
            queueIndex = 0;
        }

        if (queueIndex < 0) {
            // < 0 means there is no current track to load
            currentMedia = null;
        } else {
            MediaQueue.getInstance().setCurrentIndex(queueIndex);
            currentMedia = MediaQueue.getInstance().getNext();
        }
    }
    /**
     * Sets the current position in ms.
     *
     * @param positionMs The position where to go to, in ms.
     */
    public void setCurrentPosition(double positionMs) {
        if (currentDeck >= 0) {
            MixSession.getInstance().player().setPlayerParameter(currentDeck, IMixPlayer.Parameters.SEEK_TO, positionMs);
        }
    }

    /**
     * Does a relative seek to the current deck.
     *
     * @param deltaPosMs positive or negative increment in millis.
     */
    public void doRelativeSeek(int deltaPosMs) {
        // For example position 30000 with delta -5000 seeks to 25000.
        setCurrentPosition(getCurrentPosition() + deltaPosMs);
    }

    /**
     * Gets the current position.
     *
     * @return The current position in millis.
     */
    public double getCurrentPosition() {
        // 0 when no deck is current.
        return currentDeck >= 0 ? positionMs[currentDeck] : 0D;
    }

    /**
     * Sets a parameter to the current playing media (i.e. could be muting, could be setting highs)
     *
     * @param parameter The parameter to change
     * @param value     The new parameter value.
     */
    public void setParameter(IMixPlayer.Parameters parameter, double value) {
        if (currentDeck >= 0) {
            MixSession.getInstance().player().setPlayerParameter(currentDeck, parameter, value);
        }
    }

    /**
     * Sends Scratch event
     *
     * @param type             The event type (scratching, grab, etc.)
     * @param value            The event value
     * @param timestampSeconds The event's timestamp
     */
    public void scratchEvent(IMixPlayer.Parameters type, double value, double timestampSeconds) {
        if (currentDeck >= 0) {
            MixSession.getInstance().player().scratchEvent(currentDeck, type, value, timestampSeconds);
        }
    }
    // -------------------------------------------------------------------------------
    //								 			-- PUBLIC METHODS --
    // -------------------------------------------------------------------------------

    // -------------------------------------------------------------------------------
//								 			++ LISTENER IMPLEMENTATIONS ++
// -------------------------------------------------------------------------------

    /**
     * Notification called when a loading operation begins.
     * It is important that media returned matches the one returned in onMediaLoaded(), to ensure consistency
     * and avoid issues at fast swipes.
     *
     * @param deckIdx the deck doing the loading
     * @param media   The media being loaded
     */
    @Override
    public void onMediaLoading(int deckIdx, MediaInfo media) {
        NLog.d("CurrentMedia", "onMediaLoading deckIdx:" + deckIdx + " title:" + (media != null ? media.title + media.durationMs : ""));
        // Only a different media object on the current deck triggers the preparing notification;
        // the comparison is by reference, so repeated callbacks for the same object are ignored.
        if (deckIdx == currentDeck && media != null && media != currentMedia) {
            currentMedia = media;

            synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onCurrentMediaIsPreparing(media, currentDeck);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
	 * @see com.evlevan.common.djmix.MixMediaLoader.Listener#onMediaLoaded(int, com.evlevan.common.media.MediaInfo, boolean)
	 */
    @Override
    public void onMediaLoaded(int deckIdx, MediaInfo media, boolean success) {

        if (media != null)
            NLog.i("CurrentMedia", "onMediaLoaded deckIdx==" + deckIdx + "loadSuccess ==" + success + ",currentDeck=" + currentDeck + ",duration=" + media.durationMs + ",title=" + media.title);
        // Position resets on every load callback, whether or not it succeeded; deckIdx must be 0
        // or 1.
        positionMs[deckIdx] = 0;
        // In MANUAL mode a load makes that deck current and parks the media instead of setting
        // currentMedia.
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            if (media != null) {
                // should always be non null anyway.
                setLastLoadedInManualMode(media, deckIdx);
            }
        } else if (deckIdx == currentDeck) {
            // Outside MANUAL a load on the current deck replaces currentMedia, even with null, and
            // notifies listeners.
            currentMedia = media;
            synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onCurrentMediaChanged(currentMedia, currentDeck);
                }
            }
        } else if (deckIdx == getNextDeck()) {
            // A load on the other deck only records the upcoming media; no listener is notified.
            nextMedia = media;
        }
    }

    /**
     * current Deck has changed.
     *
     * @param _currentDeck The current deck index
     */
    public void currentDeckChanged(int _currentDeck) {
        // Repeated reports of the same deck are ignored.
        if (currentDeck != _currentDeck) {
            currentDeck = _currentDeck;

            // get the current media. handle the case of -1, i.e. no current media
            currentMedia = MixSession.getInstance().mediaLoader().getMedia(currentDeck);

            // -1 is stored and media fetched for it, but listeners are told only about valid
            // decks, since isPlaying has no slot for -1.
            if (currentDeck >= 0) {

                synchronized (listeners) {
                    for (Listener listener : listeners) {
                        listener.onCurrentMediaPlayStateChanged(isPlaying[currentDeck]);
                        listener.onCurrentMediaChanged(currentMedia, currentDeck);
                    }
                }
            }
        }
    }

    /**
     * Listens on Deck A state
     *
     * @param state The state index of deckA
     */
    public void playStateListenerA(int state) {
        // Any state above 0 counts as playing. Listeners hear of it only while deck 0 is current;
        // the flag is kept either way for a later deck switch.
        isPlaying[0] = state > 0;
        if (currentDeck == 0) {
            synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onCurrentMediaPlayStateChanged(isPlaying[0]);
                }
            }
        }
    }

	/* ##################################################### */
    /* #####				  CURRENT MEDIA PLAY LISTENER		    ##### */
	/* ##################################################### */

    /**
     * Listens on Deck B state
     *
     * @param state The state index of deckB
     */
    public void playStateListenerB(int state) {
        isPlaying[1] = state > 0;
        if (currentDeck == 1) {
            synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onCurrentMediaPlayStateChanged(isPlaying[1]);
                }
            }
        }
    }

	/* ##################################################### */
    /* #####					 CURRENT MEDIA POS LISTENER			##### */
	/* ##################################################### */

    /**
     * Listens on Deck A playhead position
     *
     * @param currentPositionMs the current position of the deck.
     */
    public void positionListenerA(double currentPositionMs) {
        // Only changes are stored and forwarded; the stored value lets getCurrentPosition report
        // the right position after a deck switch.
        if (currentPositionMs != positionMs[0]) {
            positionMs[0] = currentPositionMs;
            if (currentDeck == 0) {
                synchronized (listeners) {
                    for (Listener listener : listeners) {
                        listener.onCurrentMediaPositionChanged(currentPositionMs);
                    }
                }
            }
        }
    }

    /**
     * Listens on Deck B playhead position
     *
     * @param currentPositionMs The current position of deckB
     */
    public void positionListenerB(double currentPositionMs) {
        if (currentPositionMs != positionMs[1]) {
            positionMs[1] = currentPositionMs;

            if (currentDeck == 1) {
                synchronized (listeners) {
                    for (Listener listener : listeners) {
                        listener.onCurrentMediaPositionChanged(currentPositionMs);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------------
    //								 		-- LISTENER IMPLEMENTATIONS --
    // -------------------------------------------------------------------------------

    // -------------------------------------------------------------------------------
    //								 	GETTERS/SETTERS
    // -------------------------------------------------------------------------------
    public int getCurrentDeck() {
        return currentDeck;
    }

    public int getNextDeck() {
        // Deck 0 maps to 1, and both 1 and -1 map to 0.
        return (currentDeck == 0) ? 1 : 0;
    }

    /**
     * This function clears the currentMedia instance.
     */
    public void clearCurrentMedia() {
        // Only currentMedia is cleared; nextMedia and the parked manual media stay, and no
        // listener is notified.
        currentMedia = null;
    }

    /**
     * Used to store the last info that was loading.
     */
    private void setLastLoadedInManualMode(MediaInfo media, int deck) {
        // Loading into a deck in manual mode also makes that deck current.
        lastMediaLoadedInManualMode = media;
        currentDeck = deck;
    }

    /**
     * interface CurrentMediaListener
     */
    public interface Listener {
        void onCurrentMediaChanged(MediaInfo currentMedia, int currentDeck);

        void onCurrentMediaPlayStateChanged(boolean isPlaying);

        void onCurrentMediaIsPreparing(MediaInfo currentMedia, int currentDeck);

        void onCurrentMediaPositionChanged(double currentPositionMs);
    }


    /**
     * Updates the metadata of the current media, if any.
     */
    public void updatecurrentMediaTitleAndArtist(String title,String album, String artist,String genre){
        // Fields are changed on the current object in place and no listener is notified.
        if (currentMedia!=null) {


            currentMedia.title = title;
            currentMedia.album = album;
            currentMedia.artist = artist;
            currentMedia.genre = genre;
        }
    }
}
