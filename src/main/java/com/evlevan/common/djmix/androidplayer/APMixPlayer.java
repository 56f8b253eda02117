/*
 * Plays tracks on two decks, 0 and 1, each backed by an Android MediaPlayer. Because MediaPlayer
 * does not report its own state, a tracked MP_STATE is kept beside each player. setPlayerTrack
 * resets or creates the deck's player, sets its source and hands it to setMediaPlayer, which
 * starts async preparation. onPrepared then either marks the deck PREPARED or, if play was asked
 * for meanwhile, seeks and starts it. Play state and position go to registered callbacks under the
 * id playerIdx * 100 + the ListenableParam ordinal, and position is polled every callbackPeriod ms
 * while a deck plays and the screen is on. Beat, cue, locator, sync and peak methods are empty or
 * return fixed values.
 */
package com.evlevan.common.djmix.androidplayer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.providers.MusicContentProvider;
import com.cyrero.music5.util.AppConstants;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class APMixPlayer extends DjMixLikeListening implements IMixPlayer, OnPreparedListener, OnErrorListener {

    /**
     * Polling interval in milliseconds for position callbacks, used between ticks and as the first
     * delay after screen-on.
     */
    public static final int callbackPeriod = 50;
    /**
     * exit, unloadTrack, the failure path of setPlayerTrack and onPrepared take this lock while
     * they reset, release or look up players.
     */
    private Object mediaResetLock = new Object();
    /**
     * Set from the scheme of the last path given to setPlayerTrack, whichever deck it went to.
     */
    private boolean isOnlineMusic = false;
    protected MP_STATE mpState[];
    /**
     * Start position in ms per deck, stored by SEEK_TO and applied by onPrepared only when a start
     * was deferred until preparation ended.
     */
    private int positionToStart[];
    private MediaPlayer mediaPlayer[];
    private Handler handler;
    private OnCompletionListener completionListener;
    private UpdateProgressReceiver mBroadcastReceiver;

    private Context context;
    protected Uri mUri = MusicContentProvider.VipCallItem.CONTENT_URI;

    /**
     * Optional single callback told when preparation begins and whether it succeeded.
     */
    Listener listener = null;
    /**
     * Deck and path of the last setPlayerTrack call, read by the reload runnable and by the
     * delayed-reset test in startPreparing.
     */
    private int mPlayerIdx;
    private String mTrackPath;
    /**
     * One-shot flag: if set before a load, startPreparing schedules a reload of that track; every
     * startPreparing clears it.
     */
    public boolean postDelay = false;
    /**
     * Reloads the last track on the same deck with no id and no caching; onPrepared removes it, so
     * it only runs when no preparation completes within the delay.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            NLog.d(TAG, "reset PlayerTrack:" + mTrackPath);
            setPlayerTrack(mPlayerIdx, mTrackPath, null, 0, 0);
        }
    };
    private Handler resetHandler = new Handler();
    /**
     * Left and right volume given to every player when it is prepared or when the master volume
     * changes; starts at full volume.
     */
    private float mMasterVolumeValue = 1.0f;

    /**
     * Static, so one toast per 3500 ms is shown across all instances.
     */
    private static boolean noscratchToastDisplayed = false;
    private static final String TAG = "APMixPlayer";

    /**
     * The declared order matters: SEEK_TO treats any state whose ordinal is at least MP_PREPARED
     * as ready to seek.
     */
    protected enum MP_STATE {
        MP_IDLE, MP_INITIALIZED, MP_PREPARING, MP_START_AFTER_PREPARING, MP_PREPARED, MP_STARTED, MP_PAUSED, MP_STOPPED, MP_COMPLETE
    }


    /**
     * Both decks start empty and IDLE; the screen receiver is only registered on the first
     * setMediaPlayer call.
     */
    public APMixPlayer(Context _context) {
        super();
        mediaPlayer = new MediaPlayer[2];
        mpState = new MP_STATE[2];
        positionToStart = new int[2];
        mBroadcastReceiver = null;
        handler = new Handler();
        completionListener = null;
        context = _context;
        for (int i = 0; i < mediaPlayer.length; i++) {
            mediaPlayer[i] = null;
            mpState[i] = MP_STATE.MP_IDLE;
        }
    }

    @Override
    public boolean isOnlineMusicPlaying() {
        return isOnlineMusic;
    }

    public void setListener(Listener _listener) {
        listener = _listener;
    }

    /**
     * Informs one observer about the preparation of each deck, on success and on failure.
     */
    interface Listener {
        void mediaIsPreparing(int playerIdx);

        void mediaIsPrepared(int playerIdx, boolean success);
    }

    @Override
    public float getPlayerBpm(int playerIdx) {
        return 0;
    }

    @Override
    public int getLoadingErrorCode(int playerIdx) {
        return 0;
    }

    /**
     * Reuses the deck's player after reset, which returns it to MediaPlayer's idle state so
     * setDataSource may be called again, or creates a new one. The result is not stored in the
     * array here; setMediaPlayer does that. It synchronizes on this, not on mediaResetLock.
     */
    private synchronized MediaPlayer allocateMP(int playerIdx) {
        MediaPlayer mp = mediaPlayer[playerIdx];
        if (mp == null)
            mp = new MediaPlayer();
        else
            mp.reset();
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        return mp;
    }

    @Override
    public long getTrackDuration(int playerIdx) {
        // Returns 0 when the deck is empty.
        return (mediaPlayer[playerIdx] == null) ? 0 : mediaPlayer[playerIdx].getDuration();
    }

    /**
     * Stops, resets and releases both players, then unregisters the screen receiver.
     */
    @Override
    public void exit() {
        synchronized (mediaResetLock) {
            try {
                for (int i = 0; i < mediaPlayer.length; i++) {
                    if (mediaPlayer[i] != null) {
                        // stop throws IllegalStateException for a player that was never prepared;
                        // catching it here lets reset and release still run.
                        try {
                            mediaPlayer[i].stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer[i].reset();
                        mediaPlayer[i].release();
                        mediaPlayer[i] = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so that case is only logged.
        try {
            if (context != null) {
                context.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * False for an empty deck and for a player whose isPlaying call throws in its current state.
     */
    public boolean isPlaying(int playerIdx) {
        try {
            if (mediaPlayer[playerIdx] != null) {
                return mediaPlayer[playerIdx].isPlaying();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPlaying() {
        return isPlaying(0) || isPlaying(1);
    }

    /**
     * Matches by identity and returns 0 or 1, or -1 for a player that no deck holds.
     */
    public int getDeck(MediaPlayer mp) {

        for (int i = 0; i < mediaPlayer.length; i++) {
            if (mp == mediaPlayer[i])
                return i;
        }
        return -1;
    }

    /**
     * Releases the deck's player and empties it; callbacks registered for the deck stay in place.
     */
    @Override
    public void unloadTrack(int playerIdx) {

        synchronized (mediaResetLock) {
            if (mediaPlayer[playerIdx] != null) {
                mediaPlayer[playerIdx].reset();
                mediaPlayer[playerIdx].release();
                mpState[playerIdx] = MP_STATE.MP_IDLE;
                mediaPlayer[playerIdx] = null;
            }
        }
    }

    /**
     * Only PLAY or PAUSE can come back, since the value comes from isPlaying alone; a stopped or
     * empty deck reports PAUSE.
     */
    @Override
    public PlayerState getPlayerState(int playerIdx) {

        return (isPlaying(playerIdx)) ? PlayerState.PLAY : PlayerState.PAUSE;

    }

    @Override
    public void setPlayerState(int playerIdx, PlayerState state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state == PlayerState.PLAY ? 1 : 0);
        // The play flag is written to row _id=1 of mUri before the deck is checked, so it is
        // stored even when no track is loaded. The first write creates the row.
        if (context.getContentResolver().update(mUri, cv, "_id=1", null) == 0) {
            cv.put("_id", 1);
            context.getContentResolver().insert(mUri, cv);
        }

        NLog.i("--APMixAutoEngine--", "play--setPlayerState--state= " + state);
        if (mediaPlayer[playerIdx] != null) {
            if (state == PlayerState.PLAY) {
                NLog.i("--APMixAutoEngine--", "play--play--state = " + state);
                // A repeated PLAY is ignored while the deck already plays or is waiting to start.
                if (mpState[playerIdx] == MP_STATE.MP_START_AFTER_PREPARING ||
                        mpState[playerIdx] == MP_STATE.MP_STARTED) {
                    return;
                }

                // Play right after a load: preparation begins and sets PREPARING, so the next
                // check defers the start.
                if (mpState[playerIdx] == MP_STATE.MP_INITIALIZED) {
                    startPreparing(playerIdx, false, false);
                }

                // The start is deferred; onPrepared sees START_AFTER_PREPARING and starts the
                // deck.
                if (mpState[playerIdx] == MP_STATE.MP_PREPARING) {
                    mpState[playerIdx] = MP_STATE.MP_START_AFTER_PREPARING;
                    NLog.i("APPlayer", "not prepared --> delay start : " + playerIdx);
                    return;
                }

                // The deck is prepared or paused, so the player resumes from its own position and
                // the stored start position is cleared.
                positionToStart[playerIdx] = 0;
                startPlayer(playerIdx);
                mpState[playerIdx] = MP_STATE.MP_STARTED;
            } else if (state == PlayerState.STOP) {
                NLog.i("--APMixAutoEngine--", "play--stop ");
                // STOP while a start is pending only cancels the start. Otherwise the player is
                // stopped and prepared again, as MediaPlayer needs before another start;
                // onPrepared then sets PREPARED.
                if (mpState[playerIdx] == MP_STATE.MP_START_AFTER_PREPARING) {
                    mpState[playerIdx] = MP_STATE.MP_PREPARING;
                } else if (mpState[playerIdx] != MP_STATE.MP_PREPARING) {
                    mediaPlayer[playerIdx].stop();
                    mpState[playerIdx] = MP_STATE.MP_PREPARING;
                    mediaPlayer[playerIdx].prepareAsync();
                }

            } else if (state == PlayerState.PAUSE) {
                // PAUSE during preparation changes nothing, and a pending start is cancelled
                // rather than paused.
                if (mpState[playerIdx] != MP_STATE.MP_PREPARING) {
                    if (mpState[playerIdx] == MP_STATE.MP_START_AFTER_PREPARING) {
                        mpState[playerIdx] = MP_STATE.MP_PREPARING;
                    } else {
                        try {
                            mediaPlayer[playerIdx].pause();
                            mpState[playerIdx] = MP_STATE.MP_PAUSED;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else if (state == PlayerState.RESET) {
                // RESET pauses the player and, unlike the other states, triggers no callback
                // below.
                try {
                    mediaPlayer[playerIdx].pause();
                    mpState[playerIdx] = MP_STATE.MP_PAUSED;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }

            // For example, a PLAY on deck 1 is reported under id 100 + PLAYSTATE.ordinal() with 1
            // if the player is really playing.
            if (state != PlayerState.RESET) {
                callListeners(playerIdx * 100 + ListenableParam.PLAYSTATE.ordinal(),
                        (isPlaying(playerIdx)) ? 1 : 0);
            }
        }

    }

    @Override
    public boolean setCueState(int playerIdx, IMixPlayer.CueState state) {

        return true;
    }

    @Override
    public void locatorAction(int playerIdx, int LocatorIdx, IMixPlayer.LocatorAction Action) {
    }

    @Override
    public void syncPlayer(int playerIdx) {
    }

    @Override
    public void setMasterDownBeat(int playerIdx) {
    }

    @Override
    public void setDbParams(int playerIdx, double[] dbParams) {
    }

    @Override
    public byte[] getPlayerPeakArray(int playerIdx, int bufferIdx) {

        return null;
    }

    @Override
    public double getPlayerDownBeat(int playerIdx) {
        return 0.0;
    }

    @Override
    public void scratchEvent(int playerIdx, IMixPlayer.Parameters paramdId, double deltaPositionMs, double time) {
        // Scratching does nothing here; only a toast is shown. The flag is set before the
        // lite-mode test and is cleared only by the runnable posted with the toast, 3500 ms later.
        if (paramdId == IMixPlayer.Parameters.SCRATCH_START) {
            if (!noscratchToastDisplayed) {
                noscratchToastDisplayed = true;

                if (!(Utils.isModeLite(context))) {
                    Toast.makeText(context, R.string.scratching_is_disabled_in_no_mix_mode, Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            noscratchToastDisplayed = false;
                        }
                    }, 3500);
                }
            }
        }
    }

    @Override
    public void setPlayerParameter(int playerIdx, IMixPlayer.Parameters paramdId, double value) {

        // Only SEEK_TO is handled; other parameters are ignored.
        switch (paramdId) {
            case SEEK_TO:
                // The request is clamped to 0..duration; for example, -5 becomes 0, and 500000 on
                // a 180000 ms track becomes 180000. The upper bound is applied only once the
                // deck is prepared, since the duration is not known before.
                int requestedPosMs = (int) value;
                if (requestedPosMs < 0)
                    requestedPosMs = 0;
                if (mpState[playerIdx].ordinal() >= MP_STATE.MP_PREPARED.ordinal()
                        && requestedPosMs > (int) getTrackDuration(playerIdx))
                    requestedPosMs = (int) getTrackDuration(playerIdx);
                positionToStart[playerIdx] = requestedPosMs;
                // Before preparation ends, the value is only stored; afterwards the player seeks
                // and the position it actually reached is reported.
                if (mpState[playerIdx].ordinal() >= MP_STATE.MP_PREPARED.ordinal() && mediaPlayer[playerIdx] != null) {
                    mediaPlayer[playerIdx].seekTo(positionToStart[playerIdx]);
                    callListeners(playerIdx * 100 + ListenableParam.POSITION.ordinal(),
                            mediaPlayer[playerIdx].getCurrentPosition());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true once the source is set and preparation has begun, and false for an empty path
     * or any exception during loading. The loaded deck and path are recorded before loading for
     * the reload runnable.
     */
    @Override
    public boolean setPlayerTrack(int playerIdx, String trackPath, String trackUniqueId,
                                  int cachingMode, long maxAllowedBytes) {
        NLog.i(TAG, "--setPlayerTrack--trackPath= " + trackPath);
        if (TextUtils.isEmpty(trackPath)) {
            return false;
        }
        if (trackPath.startsWith("http://") || trackPath.startsWith("https://")) {
            isOnlineMusic = true;
        } else {
            isOnlineMusic = false;
        }
        NLog.i(TAG, "--isOnlineMusic = " + isOnlineMusic);

        mPlayerIdx = playerIdx;
        mTrackPath = trackPath;
        MediaPlayer mp = null;
        positionToStart[playerIdx] = 0;
        try {
            mp = allocateMP(playerIdx);

            // Uri.parse accepts both local paths and URLs; a bad source throws and falls to the
            // cleanup below.
            mp.setDataSource(context, Uri.parse(trackPath));
            setMediaPlayer(playerIdx, mp, false);
            return true;

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loading failed: drop the player for this deck
        synchronized (mediaResetLock) {
            mpState[playerIdx] = MP_STATE.MP_IDLE;
            mediaPlayer[playerIdx] = null;

            if (mp != null)
                try {
                    mp.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return false;
    }

    /**
     * Installs mp on the deck with the current completion listener, marks it INITIALIZED and
     * starts async preparation, forwarding isFromRdio as rdioPatch.
     */
    public void setMediaPlayer(int playerIdx, MediaPlayer mp, boolean isFromRdio) {

        mpState[playerIdx] = MP_STATE.MP_IDLE;
        mediaPlayer[playerIdx] = mp;
        mp.setOnCompletionListener(completionListener);
        positionToStart[playerIdx] = 0;
        if (mp != null) {
            mpState[playerIdx] = MP_STATE.MP_INITIALIZED;
            startPreparing(playerIdx, false, isFromRdio);
        }

        // The screen receiver is registered once, on the first load, and stays until exit.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new UpdateProgressReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * PLAYSTATE callbacks take an int, POSITION callbacks a double, and each new callback is sent
     * the current value at once. For example, deck 1 position uses id 100 + POSITION.ordinal().
     * Other parameters are not registered and return false.
     */
    @Override
    public boolean registerListener(int playerIdx, ListenableParam paramToListen,
                                    String callbackName, Object object) {
        Class<?> paramClass = null;
        switch (paramToListen) {
            case PLAYSTATE:
                paramClass = Integer.TYPE;
                addListenerAndNotify(object, callbackName, paramClass, playerIdx * 100
                        + paramToListen.ordinal(), (isPlaying(playerIdx)) ? 1 : 0);
                break;
            case POSITION:
                paramClass = Double.TYPE;
                addListenerAndNotify(object, callbackName, paramClass, playerIdx * 100
                        + paramToListen.ordinal(), (double) ((mediaPlayer[playerIdx] != null) ? mediaPlayer[playerIdx].getCurrentPosition() : 0));
                break;

            default:
                break;
        }
        if (paramClass == null)
            return false;
        else
            return true;
    }

    @Override
    public boolean unRegisterListener(int playerIdx, Object object) {
        List<JNLLike> toRemove = new ArrayList<JNLLike>();
        for (JNLLike jnl : listeners) {
            // The test keeps paramId within playerIdx * 100 .. playerIdx * 100 + 99, so only
            // the object's listeners on the given deck are removed.
            if (jnl.object == object && jnl.paramId >= playerIdx * 100
                    && jnl.paramId < (playerIdx + 1) * 100)
                toRemove.add(jnl);
        }
        listeners.removeAll(toRemove);
        return true;
    }


    /**
     * Sets PREPARING before calling prepare, so a PLAY arriving during async preparation is
     * deferred rather than started.
     */
    private void startPreparing(int playerIdx, boolean syncPreparation, boolean rdioPatch) {
        boolean success = true;
        NLog.i(TAG, "start preparing : " + playerIdx);
        mpState[playerIdx] = MP_STATE.MP_PREPARING;
        mediaPlayer[playerIdx].setOnErrorListener(this);
        if (listener != null)
            listener.mediaIsPreparing(playerIdx);
        try {
            if (syncPreparation)
                mediaPlayer[playerIdx].prepare();
            else
                mediaPlayer[playerIdx].prepareAsync();
        } catch (IllegalStateException e) {
            // On IllegalStateException the deck is emptied without release, the loader gets the
            // cannot-play message and the listener is told the load failed.
            NLog.i(TAG, "start preparing try exception: " + playerIdx);

            e.printStackTrace();

            APMixMediaLoader mediaLoader = (APMixMediaLoader) MixSession.getAPInstance().mediaLoader();

            Log.d("Canot_play", "APMixPlayer start preparing try exception ");

            mediaLoader.setLoadErrorString(playerIdx, R.string.the_track_cannot_be_played);
            if (listener != null)
                listener.mediaIsPrepared(playerIdx, false);

            success = false;

            mediaPlayer[playerIdx] = null;
            mpState[playerIdx] = MP_STATE.MP_IDLE;

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        NLog.i(TAG, "start preparing end: " + playerIdx);

        // The reload is scheduled only for a successful local load on a deck other than the auto
        // engine's other deck; it runs after 1000 ms unless onPrepared cancels it first.
        if (postDelay && success && !mTrackPath.contains("http://") && !mTrackPath.contains("https://") &&
                mPlayerIdx != ((APMixAutoEngine) MixSession.getAPInstance().autoMixEngine()).otherDeck()) {
                NLog.d("APMixPlayer", "postDelayed for reset");
                resetHandler.postDelayed(runnable, 1000);

        }
        postDelay = false;

        // With rdioPatch, onPrepared is called directly on this thread, after blocking it for 1000
        // ms when preparation is async.
        if (rdioPatch == true && success == true) {
            if (!syncPreparation) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            onPrepared(mediaPlayer[playerIdx]);

        }


    }

    /**
     * When no deck was playing, polling is restarted with a first tick after 1000 ms; if a deck
     * already plays, the loop is already running.
     */
    private void startPlayer(int playerIdx) {
        NLog.i(TAG, "--startPlayer--playerIdx=" + playerIdx);
        if (!isPlaying()) {
            handler.removeCallbacks(periodicPositionGetter);
            handler.postDelayed(periodicPositionGetter, 1000);
        }

        try {
            if (mediaPlayer[playerIdx] != null)
                mediaPlayer[playerIdx].start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored for players loaded later and applied at once to players already on the decks.
     */
    public void setMediaPlayerCompletionListener(OnCompletionListener _completionListener) {

        completionListener = _completionListener;

        for (int i = 0; i < mediaPlayer.length; i++) {
            if (mediaPlayer[i] != null) {
                mediaPlayer[i].setOnCompletionListener(completionListener);
            }
        }
    }

    /**
     * Cancels any pending reload, then finds the deck by identity; a player no deck holds is
     * ignored. A deferred start seeks to the stored position first when it is above 0.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        NLog.i(TAG, "--onPrepared--");

        resetHandler.removeCallbacks(runnable);

        synchronized (mediaResetLock) {
            for (int i = 0; i < mediaPlayer.length; i++) {
                if (mp == mediaPlayer[i]) {
                    NLog.i(TAG, "--onPrepared--state=" + mpState[i]);
                    if (mpState[i] == MP_STATE.MP_START_AFTER_PREPARING) {
                        if (positionToStart[i] > 0)
                            mediaPlayer[i].seekTo(positionToStart[i]);
                        startPlayer(i);
                        mpState[i] = MP_STATE.MP_STARTED;


                        callListeners(i * 100 + ListenableParam.PLAYSTATE.ordinal(),
                                (isPlaying(i)) ? 1 : 0);
                    } else if (mpState[i] == MP_STATE.MP_PREPARING) {

                        mpState[i] = MP_STATE.MP_PREPARED;

                    } else
                        NLog.e("APPlayer", "onPrepared called in Bad State : " + i);

                    // Applied on every prepare, so a reset or new player also gets the current
                    // master volume.
                    mediaPlayer[i].setVolume(mMasterVolumeValue, mMasterVolumeValue);

                    if (listener != null) {
                        // The listener hears success even when the state was unexpected.
                        listener.mediaIsPrepared(i, true);
                    }
                }
            }
        }
    }

    /**
     * Only MEDIA_ERROR_UNKNOWN is acted on. A STARTED deck owning mp is released, a toast is shown
     * and the current media is removed from the queue. Each other deck in the loop runs the else
     * branch, where exit releases everything if no deck is STARTED. For example, an error on
     * playing deck 0 releases it at i=0; at i=1 exit also runs unless deck 1 is STARTED.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                for (int i = 0; i < mediaPlayer.length; i++) {
                    NLog.i("ErrorCheck", "meida--： " + i + "state: " + mpState[i]);
                    if (mediaPlayer[i] == mp && mpState[i] == MP_STATE.MP_STARTED) {

                        if (mediaPlayer[i] != null) {
                            try {
                                mediaPlayer[i].stop();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            mediaPlayer[i].reset();
                            mediaPlayer[i].release();
                            mediaPlayer[i] = null;
                            mpState[i] = MP_STATE.MP_IDLE;

                            Log.d("Canot_play", "APMixPlayer onError 11");
                            Toast.makeText(context, R.string.the_track_cannot_be_played, Toast.LENGTH_SHORT).show();
                            MediaQueue queue = MediaQueue.getInstance(context);
                            queue.removeMediaAtPosition(MediaQueue.currentMedia
                                    .getCurrentMedia().tmpQueueIndex);

                        }

                    } else {
                        if (!checkMediaState()) {
                            Log.d("Canot_play", "APMixPlayer onError 22 ");
                            exit();
                            Toast.makeText(context, R.string.the_track_cannot_be_played, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
        }
        NLog.i("ErrorCheck", "onError--" + what + ", extra=" + extra);
        // Returning false makes MediaPlayer then call its OnCompletionListener.
        return false;
    }


    /**
     * Reads the tracked state, not the player, so a deck counts only after setPlayerState or
     * onPrepared marked it STARTED.
     */
    public boolean checkMediaState() {
        for (int i = 0; i < mediaPlayer.length; i++) {
            if (mpState[i] == MP_STATE.MP_STARTED)
                return true;
        }

        return false;
    }

    /**
     * Screen-on clears the shared background flag and restarts polling after callbackPeriod;
     * screen-off sets it, which stops polling at the next tick.
     */
    private class UpdateProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                AppConstants.isAppGoToBackground = false;
                handler.removeCallbacks(periodicPositionGetter);
                handler.postDelayed(periodicPositionGetter, callbackPeriod);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                AppConstants.isAppGoToBackground = true;
            }
        }
    }

    /**
     * Runs on the main-thread handler and synchronizes on this, the same monitor as allocateMP.
     */
    private Runnable periodicPositionGetter = new Runnable() {
        @Override
        public void run() {
            synchronized (APMixPlayer.this) {
                // Each tick reports every playing deck. Polling
                // stops rescheduling once neither deck plays or the screen is off, and it needs
                // startPlayer or a screen-on broadcast to restart.
                if (isPlaying(0) && !AppConstants.isAppGoToBackground) {
                    callListeners(ListenableParam.POSITION.ordinal() + 0, mediaPlayer[0].getCurrentPosition());
                }
                if (isPlaying(1) && !AppConstants.isAppGoToBackground) {
                    callListeners(ListenableParam.POSITION.ordinal() + 100, mediaPlayer[1].getCurrentPosition());
                }
                if (isPlaying() && !AppConstants.isAppGoToBackground) {
                    handler.postDelayed(this, callbackPeriod);
                }

            }
        }
    };

    /**
     * Takes effect at once on loaded players and later on each player when it is prepared.
     */
    public void setMasterVolume(float value) {
        mMasterVolumeValue = value;
        applyMasterVolume();
    }

    public float getMasterVolume() {
        return mMasterVolumeValue;
    }

    private void applyMasterVolume() {

        for (int i = 0; i < mediaPlayer.length; i++) {
            if (mediaPlayer[i] != null)
                mediaPlayer[i].setVolume(mMasterVolumeValue, mMasterVolumeValue);
        }
    }
}
