/*
 * Records which tracks are played into history sessions, leaving storage to subclasses. A single
 * instance is built lazily through a registered factory; it owns three wrapper listeners, one per
 * deck (0 and 1) and one for the queue's current track (2), each holding its latest media and
 * whether that media has been inserted. When a wrapper sees new media it ends the previous track,
 * then inserts the new one, opening a session first if none exists or the current one has run
 * longer than the limit. Mode callbacks move the wrappers between deck sources in manual mode and
 * the queue otherwise.
 */
package com.evlevan.common.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

import java.io.File;

/**
 * Keeps track of History sessions and the tracks played in them.
 *
 * Implementations store the History information.
 */
public abstract class SessionManager implements MixSession.ModeListener {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; it is compared with time elapsed since the session was
     * created, not with wall-clock time, and is not final, so it can be changed at run time.
     */
    public static long LIMIT_SESSION_TIME = 1000 * 60 * 60 * 24; //24 hours

    /**
     * Factory used by getInstance to build the single instance; it must be set before the first
     * getInstance call, or that call returns null.
     */
    private static SessionManagerFactory sFactory;
    private static SessionManager sSessionManagerInstance;
    public static void setFactory(SessionManagerFactory factory) {
        sFactory = factory;
    }

    /**
     * These values index mediaInfoSessionWrappers; the two deck values also serve as the player
     * and deck indexes passed to the mix engine.
     */
    private static final int LISTENER_PLAYER_A = 0;
    private static final int LISTENER_PLAYER_B = 1;
    private static final int LISTENER_CURRENT_TRACK = 2;
	/**
	 * Sizes the wrapper array when an instance is constructed, so it must stay at least 3 for the
	 * three indexes above.
	 */
	protected static int NUMBER_OF_MEDIA_LISTENERS =3;

    protected Context mContext;
    /**
     * A negative id means no session yet; updateHistorySessionWithNewTrack then starts one.
     */
    protected long historySessionId = -1;
    /**
     * SystemClock.elapsedRealtime() value taken when the current session started; 0 before any
     * session.
     */
    protected long creationTimeStamp = 0;

    protected SessionManager(Context context) {
        mContext = context;
    }


    /**
     * Entries stay null until getInstance fills them, right after the factory returns the
     * instance.
     */
    protected MediaInfoSessionWrapper[] mediaInfoSessionWrappers = new MediaInfoSessionWrapper[NUMBER_OF_MEDIA_LISTENERS];

    @Override
    public void modeWillChange() {
        // The mode read here is still the old one, so this removes exactly what modeHasChanged
        // registered for it.
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            // unregister manual natives listeners
            MixSession.getInstance().player().unRegisterListener(LISTENER_PLAYER_A, mediaInfoSessionWrappers[LISTENER_PLAYER_A]);
            MixSession.getInstance().player().unRegisterListener(LISTENER_PLAYER_B, mediaInfoSessionWrappers[LISTENER_PLAYER_B]);
            // Both deck wrappers listen to the same loader; each ignores loads for the other deck
            // in onMediaLoaded.
            MixSession.getInstance().mediaLoader().unRegisterListener(mediaInfoSessionWrappers[LISTENER_PLAYER_A]);
            MixSession.getInstance().mediaLoader().unRegisterListener(mediaInfoSessionWrappers[LISTENER_PLAYER_B]);
        } else {
            // unregister auto natives listeners
            MediaQueue.currentMedia.unRegisterListener(mediaInfoSessionWrappers[LISTENER_CURRENT_TRACK]);
        }
    }

    @Override
    public void modeHasChanged() {
        // Called after the switch, so the mode read here is the new one.
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            // Register listeners
            MixSession.getInstance().player().registerListener(
                    LISTENER_PLAYER_A,
                    IMixPlayer.ListenableParam.PLAYSTATE,
                    "playStateListener",
                    mediaInfoSessionWrappers[LISTENER_PLAYER_A]);

            MixSession.getInstance().player().registerListener(
                    LISTENER_PLAYER_B,
                    IMixPlayer.ListenableParam.PLAYSTATE,
                    "playStateListener",
                    mediaInfoSessionWrappers[LISTENER_PLAYER_B]);

            MixSession.getInstance().mediaLoader().registerListener(mediaInfoSessionWrappers[LISTENER_PLAYER_A]);
            MixSession.getInstance().mediaLoader().registerListener(mediaInfoSessionWrappers[LISTENER_PLAYER_B]);
        } else {
            MediaQueue.currentMedia.registerListener(mediaInfoSessionWrappers[LISTENER_CURRENT_TRACK]);
        }
    }

    /**
     * Returns the cached instance, otherwise builds one from the factory with the application
     * context, attaches the three wrappers and subscribes it to mode changes.
     */
    public static SessionManager getInstance(Context context) {
        if (sSessionManagerInstance != null) {
            return sSessionManagerInstance;
        } else if (sFactory != null) {
            sSessionManagerInstance = sFactory.create(context.getApplicationContext());
            // Wrappers are inner-class instances, so they are created through the new instance to
            // share its session state.
            sSessionManagerInstance.mediaInfoSessionWrappers[LISTENER_PLAYER_A] = sSessionManagerInstance.new MediaInfoSessionWrapper(LISTENER_PLAYER_A);
            sSessionManagerInstance.mediaInfoSessionWrappers[LISTENER_PLAYER_B] = sSessionManagerInstance.new MediaInfoSessionWrapper(LISTENER_PLAYER_B);
            sSessionManagerInstance.mediaInfoSessionWrappers[LISTENER_CURRENT_TRACK] = sSessionManagerInstance.new MediaInfoSessionWrapper(LISTENER_CURRENT_TRACK);
            MixSession.registerModeListener(sSessionManagerInstance);
            return sSessionManagerInstance;
        } else {
            return null;
        }
    }

    public interface SessionManagerFactory {
        SessionManager create(Context applicationContext);
    }

    /**
     *
     * @return current ID of history Session
     */
    public long getSessionId() {
        return historySessionId;
    }


    public abstract void startRecordingSession();

    public abstract void finishRecordingSession(File recordedFile);



    public void fillExtraDetailsForSoundcloud(final String tags, final String priv, final boolean addtrackList) {
        MixSession.getInstance().remoteMedia().fillSoundCloudExtraUploadDetails(tags, priv, addtrackList);
    }

    public void launchUpload(final DjMixRemoteMedia.RemoteServices remoterServices) {
        // The upload runs on an AsyncTask background thread; this method returns before it
        // finishes and reports no result.
        AsyncTask<Void, Void, Void> uploadThread = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MixSession.getInstance().remoteMedia().uploadTrack(remoterServices);
                return null;
            }
        };
        uploadThread.execute();
    }


    public abstract void preparedUpload(DjMixRemoteMedia.RemoteServices remoterServices, long recordId, String termsOfUse, String trackName, String artwork_path, String related, String tags);
    protected abstract long startNewSessionInternal(boolean isInRecording, String termsOfUse);
    protected abstract long retrieveHistoryIdWithRecordId(long recordId);
    protected abstract String processTrackList(long recordId);

    public boolean startNewSession(boolean isInRecording) {
        return startNewSession(isInRecording, null);
    }
    /**
     * Create a new History Session
     * @param isInRecording true if history session is in a record session
     * @return true if session was created false otherwise
     */
    public boolean startNewSession(boolean isInRecording, String sharingTag) {
        long newSessionId = startNewSessionInternal(isInRecording, sharingTag);
        // A negative id from the subclass means failure; the previous session id and timestamp are
        // left unchanged.
        if (newSessionId < 0) {
            return false;
        } else {
            historySessionId = newSessionId;
            // Elapsed realtime keeps counting through clock changes, so session age cannot jump
            // when the user changes the time.
            creationTimeStamp = SystemClock.elapsedRealtime();
            return true;
        }
    }

    public abstract MediaInfo getLastPlayedMediaInfo();

    public void updateHistorySessionWithNewTrack(int listenerType) {
        // An already inserted track is skipped, so repeated play-state callbacks for the same
        // media add one history row at most.
        if (listenerType >= NUMBER_OF_MEDIA_LISTENERS || mediaInfoSessionWrappers[listenerType].isInserted) {
            return;
        }
        final MediaInfo mediaInfo = mediaInfoSessionWrappers[listenerType].media;
        if (mediaInfo == null) {
            return;
        }
        // Example: a session created at 1,000 ms checked at 86,402,000 ms gives 86,401,000, above
        // the 86,400,000 limit, so a new session is started.
        long sessionTime = SystemClock.elapsedRealtime() - creationTimeStamp;

        // a new session is needed when none exists or the current one is too old
        if (historySessionId < 0 || sessionTime > LIMIT_SESSION_TIME) {

            if (!startNewSession(false)) {
                // cannot create a new session
                NLog.w("History", "Cannot create a new session");
                return;
            }
            // Recomputed against the new creation time, so the first track of a new session gets a
            // time near zero.
            sessionTime = SystemClock.elapsedRealtime() - creationTimeStamp;
        }

        // If we get here we have a valid session
        if (updateHistorySessionWithNewMediaInfo(mediaInfo, sessionTime)) {
            // Marked only on success; after a failure the flag stays false and the next callback
            // for this source tries again.
            mediaInfoSessionWrappers[listenerType].isInserted = true;
        }
    }

    /**
     * Update an existing History Session with a new track
     *
     * @param mediaInfo information on the track that is being added
     * @param sessionTime elapsed time session has running
     * @return true if history updated false otherwise
     */
    protected abstract boolean updateHistorySessionWithNewMediaInfo(MediaInfo mediaInfo, long sessionTime);

    public void updateHistorySessionWithEndingTrack(int listenerType, boolean isFinishingSession) {
        // Only a track that was actually inserted gets an end entry.
        if (listenerType < 0 || listenerType >= NUMBER_OF_MEDIA_LISTENERS || !mediaInfoSessionWrappers[listenerType].isInserted)
            return;
        final MediaInfo trackMediaInfo = mediaInfoSessionWrappers[listenerType].media;
        // Cleared before the null check so the source is ready for its next track even when no
        // media is held.
        mediaInfoSessionWrappers[listenerType].isInserted = false;
        if (trackMediaInfo == null) {
            return;
        }
        // set finish time to track
        updateHistorySessionWithEndingMediaInfo(trackMediaInfo, isFinishingSession);
    }


    protected abstract void updateHistorySessionWithEndingMediaInfo(MediaInfo mediaInfo, boolean isFinishingSession);

    /**
     * Set finish time to session
     */
    public abstract void finishSession();

    /**
     * Per-source state: the media last seen, its play state, whether it has been inserted into the
     * current session, and which index it serves.
     */
    public class MediaInfoSessionWrapper implements CurrentMedia.Listener, MixMediaLoader.Listener {
        public MediaInfo media;
        public boolean isPlaying = false;
        public boolean isInserted = false;
        public int mediaListenerType;

        MediaInfoSessionWrapper(int mediaListenerType) {
            this.mediaListenerType = mediaListenerType;
        }

        public void playStateListener(int playStateParam) {
            // Runs on both play and pause; insertion does not depend on isPlaying, and the
            // isInserted guard turns later calls into no-ops.
            this.isPlaying = playStateParam > 0;
            // The loaded media is re-read from the loader for this wrapper's deck, 0 for player A
            // and 1 otherwise.
            this.media = MixSession.getInstance().mediaLoader().getMedia(mediaListenerType == LISTENER_PLAYER_A ? LISTENER_PLAYER_A : LISTENER_PLAYER_B);
            updateHistorySessionWithNewTrack(mediaListenerType);
        }

        @Override
        public void onCurrentMediaChanged(MediaInfo newMedia, int indexRelativeToCurrent) {
            // The old track is closed before media is replaced, so its end is written against the
            // right media, then the new track is inserted.
            updateHistorySessionWithEndingTrack(mediaListenerType, false);
            this.media = newMedia;
            updateHistorySessionWithNewTrack(mediaListenerType);
        }

        @Override
        public void onCurrentMediaIsPreparing(MediaInfo newMedia, int indexRelativeToCurrent) {

        }

        @Override
        public void onCurrentMediaPlayStateChanged(boolean newPlayState) {
            // Only the flag changes here; history is updated on media changes, not play-state
            // changes.
            this.isPlaying = newPlayState;
        }

        @Override
        public void onCurrentMediaPositionChanged(double newPositionMs) {

        }

        @Override
        public void onMediaLoaded(int deckIdx, MediaInfo loadedMedia, boolean loadedSuccessfully) {
            // Failed loads and loads for the other deck are ignored, so the track already inserted
            // for this deck stays open.
            if (deckIdx == mediaListenerType && loadedSuccessfully) {
                updateHistorySessionWithEndingTrack(mediaListenerType, false);
                this.media = loadedMedia;
                updateHistorySessionWithNewTrack(mediaListenerType);
            }
        }

        @Override
        public void onMediaLoading(int deckIdx, MediaInfo loadingMedia) {

        }
    }

}
