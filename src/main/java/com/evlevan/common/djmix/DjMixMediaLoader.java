/*
 * Loads audio tracks onto the two DJ decks and samples onto sampler pads, doing the player work on
 * background HandlerThreads and reporting progress through LoadingDelegate callbacks. loadMedia
 * compares the requested media with what the deck holds, then either runs the delegate callbacks
 * in place or builds a LoadAudioAsyncTask. launch first resolves a remote file path for source
 * types 3 and 4, and startLaunch posts a runnable to the deck's own loader thread or to the shared
 * sample thread. A newer load on a deck flags the previous runnable as cancelled, and each deck's
 * numWaiting, guarded by numWaitingLock, counts deck loads that are queued but not yet started.
 * doInBackground hands the path to the DJ mix player and turns its error code into a message and a
 * string resource id.
 */
package com.evlevan.common.djmix;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.cyrero.music5.R;
import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.fragments.lyric.PortaitPlayLyricFragment;
import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.network.LiveMusicSongDetailTask;
import com.cyrero.music5.util.FileManager;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.Util;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.utils.DRMUtils;
import com.evlevan.common.utils.MemoryUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.IDownloader;

import java.util.List;

public final class DjMixMediaLoader extends MixMediaLoader implements MixSession.ModeListener {
    /**
     * One loader thread per deck, indexed by player index 0 or 1; the threads are started once in
     * the static block and shared by every instance of this loader.
     */
    public static HandlerThread[] audioLoaderLooper = new HandlerThread[2];
    private static Handler mSampleHandler;
    /**
     * Handlers on those threads; each thread runs one task at a time, so loads for one deck run in
     * the order they were posted.
     */
    private static Handler[] mAudioHandler = new Handler[2];
    /**
     * The latest runnable posted for each deck, kept so that the next load on that deck can flag
     * it as cancelled.
     */
    private static LoadAudioPlayerRunnable[] mCurrentRunnables = new LoadAudioPlayerRunnable[2];
    /**
     * Guards every change to a deck's numWaiting and to each runnable's numWaitingDecreaseFlag, so
     * that run and cancel together decrement the count at most once.
     */
    private static final Object numWaitingLock = new Object();

    static {
        for (int i = 0; i < audioLoaderLooper.length; i++) {
            audioLoaderLooper[i] = new HandlerThread("DjMixAudioLoader" + i);
            audioLoaderLooper[i].start();
            mAudioHandler[i] = new Handler(audioLoaderLooper[i].getLooper());
        }
        HandlerThread sampleLoaderLooper = new HandlerThread("DjMixSampleLoader");
        sampleLoaderLooper.start();
        mSampleHandler = new Handler(sampleLoaderLooper.getLooper());
    }
    protected String TAG = DjMixMediaLoader.class.getSimpleName();
    /**
     * Serialises setPlayerTrack calls in doInBackground: the two decks load on different threads,
     * and this lock keeps them from setting tracks at the same time within one loader instance.
     */
    private Object setTrackLock = new Object();

    /**
     * Registers for mode changes so the decks' beat-grid listeners can be moved; exit undoes the
     * registration.
     */
    public DjMixMediaLoader(Context context) {
        super(context);
        MixSession.registerModeListener(this);
    }


    @Override
    public void exit(MixSession session) {
        MixSession.unRegisterModeListener(this);
        super.exit(session);
    }

    /**
     * Maps a player loading error to a string resource id, which is stored in errorString; codes
     * with no case of their own, such as remoteTrackTooLong or accessForbiddenFile, fall to the
     * unspecified error.
     */
    private int getLoadingErrorStringId(LoadingError errorCode, Context context) {

        int resource;

        switch (errorCode) {
            case noError:
                resource = R.string.no_error;
                break;
            case fileTooBig:
                resource = R.string.file_too_big_to_be_loaded_into_memory;
                break;
            case notEnoughMemorySpace:
                resource = R.string.there_s_not_enough_space_in_your_internal_storage_try_to_do_some_clean_up;
                break;
            case unknownFormat:
                NLog.d(TAG, "getLoadingErrorStringId unknownFormat");
                resource = R.string.the_format_is_unknown;
                break;
            case invalidFile:
                resource = R.string.the_file_is_invalid;
                break;
            case missingFile:
                resource = R.string.file_not_found;
                break;
            case noAudioCallback:
                resource = R.string.check_your_audio_settings;
                break;
            case unspecifiedError:
            default:
                resource = R.string.unspecified_error;
                break;
        }

        return resource;
    }

    /**
     * Same mapping as getLoadingErrorStringId, but resolves the text through the given context;
     * keep the two switches in step when a case is added.
     */
    private String getLoadingError(LoadingError errorCode, Context context) {


        String errorString;
        switch (errorCode) {
            case noError:
                errorString = context.getString(R.string.no_error);
                break;
            case fileTooBig:
                errorString = context.getString(R.string.file_too_big_to_be_loaded_into_memory);
                break;
            case notEnoughMemorySpace:
                errorString = context.getString(R.string.there_s_not_enough_space_in_your_internal_storage_try_to_do_some_clean_up);
                break;
            case unknownFormat:
                errorString = context.getString(R.string.the_format_is_unknown);
                break;
            case invalidFile:
                errorString = context.getString(R.string.the_file_is_invalid);
                break;
            case missingFile:
                errorString = context.getString(R.string.file_not_found);
                break;
            case noAudioCallback:
                errorString = context.getString(R.string.check_your_audio_settings);
                break;
            case unspecifiedError:
            default:
                errorString = context.getString(R.string.unspecified_error);
                break;
        }

        return errorString;
    }

    /**
     * Unloads a deck by loading null media. With waitUntilDone, the calling thread blocks for at
     * most 1000 ms until the loading thread reports completion or cancellation; after the timeout
     * it returns even if the unload is still queued.
     */
    @Override
    public void unLoadMedia(final int playerIndex, boolean waitUntilDone) {
        final Object lockObject = new Object();
        // Holds whether the caller still has to wait. It is set before the load starts, so a
        // callback that arrives early clears it and the later check skips the wait.
        class WaitFlag {
            private boolean waitFlag = false;

            public synchronized boolean getWaitFlag() {
                return waitFlag;
            }

            public synchronized void setWaitFlag(boolean _waitFlag) {
                waitFlag = _waitFlag;
            }
        }
        WaitFlag wFlag = new WaitFlag();
        wFlag.setWaitFlag(waitUntilDone);

        LoadingDelegate listener = null;
        // Only a waiting caller needs to be woken, so when waitUntilDone is false no delegate is
        // passed.
        if (waitUntilDone) {
            listener = new LoadingDelegate() {

                @Override
                public void onCancelledOnLoadingThread(boolean wasLoaded) {
                    synchronized (lockObject) {
                        wFlag.setWaitFlag(false);
                        lockObject.notify();
                    }
                    super.onCancelledOnLoadingThread(wasLoaded);
                }

                @Override
                public void onPostExecuteOnLoadingThread(boolean wasLoaded) {
                    synchronized (lockObject) {
                        wFlag.setWaitFlag(false);
                        lockObject.notify();
                    }
                    super.onPostExecuteOnLoadingThread(wasLoaded);
                }

            };
        }
        // If the deck already has no media, loadMedia runs the delegate callbacks at once on this
        // thread, which clears the flag before the wait below.
        loadMedia(null, playerIndex, listener, true);
        try {
            synchronized (lockObject) {
                // Checking the flag under the same lock the callbacks use means a notify sent
                // before this point is not missed: the flag is already false, so no wait starts.
                if (wFlag.getWaitFlag()) {
                    lockObject.wait(1000);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void loadMedia(final MediaInfo media, final int playerIndex, final LoadingDelegate delegate, boolean resetPositionIfAlreadyLoaded) {
        // A negative index names no deck; nothing is loaded and the delegate is never called.
        if (playerIndex < 0) {
            return;
        }
        // Loads only when the new media differs from the deck's current one, both by reference and
        // by equals. For example, both null counts as the same and goes to the else branch, while
        // current media set and new media null counts as different and unloads the deck.
        if (getMedia(playerIndex) != media && (media == null || !media.equals(getMedia(playerIndex)))) {

            // The deck's media is set before the background load starts, not after it succeeds.
            djMixDeck[playerIndex].setMedia(media);
            // The wrapper passes the caller's delegate to its base class and adds listener
            // notification and failure handling around the load.
            LoadAudioAsyncTask loadTrackAsyncTask = new LoadAudioAsyncTask(context, media, playerIndex, new MixMediaLoader.LoadingDelegate(delegate) {
                @Override
                public void onPostExecuteOnLoadingThread(boolean wasLoaded) {
                    // On a failed load, the player's track is unloaded on the loading thread
                    // before the remaining callbacks run.
                    if (!wasLoaded) {
                        //if we can't read the file then we shouldn't need to keep the meta data
                        DjMixSession.instance.player().unloadTrack(playerIndex);
                    }
                    super.onPostExecuteOnLoadingThread(wasLoaded);
                }

                @Override
                public void onPreExecuteOnCallingThread() {

                    // startLaunch calls this before posting the runnable, so listeners hear
                    // onMediaLoading before any loading work starts.
                    for (Listener listener : listeners) {
                        listener.onMediaLoading(playerIndex, media);
                    }
                    super.onPreExecuteOnCallingThread();
                }

                @Override
                public void onPostExecuteOnUIThread(boolean wasLoaded) {
                    // Runs on the UI thread through uiThreadHandler, after the loading-thread
                    // callback has already fired.
                    for (Listener listener : listeners) {
                        listener.onMediaLoaded(playerIndex, media, wasLoaded);
                    }
                    super.onPostExecuteOnUIThread(wasLoaded);
                }
            });
            loadTrackAsyncTask.launch();
        } else {
            // The same media is already on the deck. The callbacks run synchronously on the
            // calling thread, with the UI callback before the loading-thread one (the reverse of
            // the asynchronous path), and both report success.
            if (delegate != null) {
                delegate.onPreExecuteOnCallingThread();
            }
            // Asking for the same media again can restart it from the beginning without loading it
            // again.
            if (resetPositionIfAlreadyLoaded) {
                DjMixSession.instance.player().setPlayerParameter(playerIndex, IMixPlayer.Parameters.SEEK_TO, 0.0);
            }
            if (delegate != null) {
                delegate.onPostExecuteOnUIThread(true);
                delegate.onPostExecuteOnLoadingThread(true);
            }
        }
    }

    /**
     * Samples always go through the single sample thread; the pad is addressed by the combined
     * index that the sample constructor of LoadAudioAsyncTask computes.
     */
    @Override
    public void loadSample(String samplePath, int samplerIdx, int padIdx, boolean isLoop, double bpm, LoadingDelegate delegate) {

        LoadAudioAsyncTask loadSampleAsyncTask = new LoadAudioAsyncTask(samplePath, samplerIdx, padIdx, delegate);
        loadSampleAsyncTask.launch();
    }

    @Override
    public void cancelTasksForSampler() {
        // Drops sample loads that are still queued; a load that is already running finishes and
        // still calls its delegate.
        mSampleHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void cancelTasksForPlayer() {
        // Drops queued deck loads on both threads without running their cancel callbacks; a load
        // that is already running continues.
        for (int i = 0; i < mAudioHandler.length; i++) {
            mAudioHandler[i].removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void modeWillChange() {
        // Before the mode switches, both decks stop listening to the DJ mix player; modeHasChanged
        // registers them again as BEATGRID_END listeners under the same name.
        if (djMixDeck != null && djMixDeck.length >= 2) {
            MixSession.getDjMixInstance().player().unRegisterListener(0, djMixDeck[0]);
            MixSession.getDjMixInstance().player().unRegisterListener(1, djMixDeck[1]);
        }

    }

    @Override
    public void modeHasChanged() {
        if (djMixDeck != null && djMixDeck.length >= 2) {
            MixSession.getDjMixInstance().player().registerListener(0, IMixPlayer.ListenableParam.BEATGRID_END, "endBeatGridEditListener",
                    djMixDeck[0]);
            MixSession.getDjMixInstance().player().registerListener(1, IMixPlayer.ListenableParam.BEATGRID_END, "endBeatGridEditListener",
                    djMixDeck[1]);
        }

    }

    /**
     * Order matters here: doInBackground indexes values() with the code returned by
     * getLoadingErrorCode, so each constant's ordinal must equal its code, as the trailing numbers
     * show.
     */
    private enum LoadingError {
        noError, // 0
        fileTooBig, // 1
        remoteTrackTooLong, // 2
        notEnoughMemorySpace, // 3
        unknownFormat, // 4
        invalidFile, // 5
        accessForbiddenFile, // 6
        unspecifiedError, // 7
        missingFile, // 8
        noAudioCallback, // 9
        numLoadingErrors // 10
    }

    /**
     * One load request for one deck or one sampler pad. launch may first resolve a remote path,
     * startLaunch posts the work, and doInBackground runs on the loader thread.
     */
    public class LoadAudioAsyncTask {
        protected String errorTitle;
        protected String errorMessage;
        MediaInfo media;
        /**
         * Path handed to the player. For decks it is taken from media.filePath in the constructor
         * and, for source types 3 and 4, recomputed on the loading thread.
         */
        String audioPath;
        String trackUniqueId;
        /**
         * The deck index, or for samples the combined sample index.
         */
        int playerIdx;
        Context mApplicationContext;
        double totalSongDuration;
        boolean isSample;
        private LoadingDelegate delegate;

        public String getErrorMessageString() {
            return errorMessage;
        }

        public String getErrorTitleString() {
            return errorTitle;
        }

        public void launch() {

            // For source types 3 and 4 the file path is fetched first. On failure or an empty list
            // the load still runs, with empty paths, so that it fails as an unreadable file does.
            if (media != null && (media.sourceType == 3 || media.sourceType == 4))
            {
                new LiveMusicSongDetailTask(context, new ILoadData() {
                    @Override
                    public void onLoadSuccess(int page, List data) {
                        if (data == null || data.size() == 0) {
                            onLoadFail(page, "empty song detail");
                            return;
                        }
                        // Only the first entry is used; its listen_file becomes both the file path
                        // and the remote import path.
                        List<SongDetailBean> songs = data;
                        SongDetailBean model = songs.get(0);
                        media.filePath = model.listen_file;
                        media.remoteImportPath = model.listen_file;
                        // The load starts before the lyric check, so a lyric download never delays
                        // it.
                        startLaunch();

                        NLog.d(PortaitPlayLyricFragment.TAG, "DjMixMediaLoader song detail lyric = " + model.lyric + ", song_id = " + model.song_id);
                        if (!TextUtils.isEmpty(model.lyric)) {

                            // A lyric is downloaded only when a link is present and no lyric file
                            // exists yet for this song and artist.
                            if (!FileManager.isLrcFileExistedv2(model.song_name, model.artist_name)) {
                                NLog.d(PortaitPlayLyricFragment.TAG, "APMixMediaLoader lyric file not existed, start donload lriic url = " + model.lyric);
                                IDownloader downloader = DownloadManager.getInstance(Music5Application.getInstance()).getDownloader();
                                String lyricName = MixUtil.generateLiricFileName(model.song_name, model.artist_name);
                                downloader.startLyricDownload(model.lyric, lyricName);
                            } else {
                                NLog.d(PortaitPlayLyricFragment.TAG, "APMixMediaLoader lyric file already existed sogn anme = " + model.song_name + ", artist = " + model.artist_name);
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(int page, String msg) {
                        media.filePath = "";
                        media.remoteImportPath = "";
                        startLaunch();
                    }
                }, media.songRemoteId).executeMultiTask(); // 启动task, 获取歌曲链接地址
            } else {
                startLaunch();
            }
        }

        private void startLaunch() {
            // Records whether handler.post accepted the runnable; if a deck load was not accepted,
            // the numWaiting increment is undone at the end.
            final boolean[] returnFlag = {false};
            // Called before anything is queued, on whatever thread reached startLaunch.
            delegate.onPreExecuteOnCallingThread();
            Handler handler = null;
            Runnable runnable = null;
            if (isSample) {
                handler = mSampleHandler;
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        final boolean result;
                        if (delegate != null) {
                            // Sample loads have no cancellation: the runnable always runs
                            // doInBackground and reports the result on both threads.
                            delegate.onPreExecuteOnLoadingThread();
                        }
                        result = doInBackground();
                        if (delegate != null) {
                            delegate.onPostExecuteOnLoadingThread(result);
                        }
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onPostExecuteOnUIThread(result);
                            }
                        });
                    }
                };
            } else {
                // Counts this load as waiting on the deck; the matching decrement happens once, in
                // run or in cancel, whichever comes first.
                synchronized (numWaitingLock) {
                    djMixDeck[playerIdx].numWaiting++;
                }
                // start the background task on this player's loader handler
                handler = mAudioHandler[playerIdx];
                /*
                 * we need to cancel the current one if there's one. we can't do
                 * it directly with this handler because since it's a single thread
                 * it might be doing something else so calling handler#cancel will
                 * have no effects on it. so we'll use a "cancel flag" that will
                 * allow us to tell in the if the task has been cancelled.
                 */
                LoadAudioPlayerRunnable currentRunnable = mCurrentRunnables[playerIdx];
                // Example: loads A then B are made on deck 0 before A starts. numWaiting goes from
                // 0 to 1 to 2, and cancelling A lowers it to 1 and sets A's flag. A later runs
                // without decrementing and reports cancellation, and B's run brings the count to
                // 0.
                if (currentRunnable != null) {
                    currentRunnable.cancel();
                }
                mCurrentRunnables[playerIdx] = new LoadAudioPlayerRunnable(playerIdx) {

                    public void run() {

                        synchronized (numWaitingLock) {
                            // The flag stops a second decrement when cancel has already run for
                            // this runnable.
                            if (!numWaitingDecreaseFlag) {
                                djMixDeck[playerIdx].numWaiting--;
                                numWaitingDecreaseFlag = true;
                            }
                        }
                        if (delegate != null) {
                            delegate.onPreExecuteOnLoadingThread();
                        }

                        // The deck's current track is unloaded before the cancel check, so even a
                        // cancelled load leaves the deck empty.
                        DjMixSession.instance.player().unloadTrack(playerIdx);
                        // audioPath was captured in the constructor before launch's fetch replaced
                        // media.filePath, so for remote source types it is rebuilt here from the
                        // fetched path.
                        if (!mCancelled && media != null && (media.sourceType == 3 || media.sourceType == 4)) {
                            audioPath = Util.getMediaUrl(media.filePath);
                        }
                        if (mCancelled) {
                            if (delegate != null) {
                                delegate.onCancelledOnLoadingThread(false);
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        delegate.onCancelledOnUIThread(false);
                                    }
                                });
                            }
                        } else {
                            // A success clears the deck's stored error resource id; a failure
                            // keeps whatever id doInBackground set.
                            final boolean result = doInBackground();
                            if (result) {
                                errorString[playerIdx] = 0;
                            }
                            // A newer load may have cancelled this one while the player was
                            // loading. In that case the delegate gets the cancel callbacks with
                            // the real result instead of the post callbacks.
                            if (mCancelled) {
                                if (delegate != null) {
                                    delegate.onCancelledOnLoadingThread(result);
                                    uiThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            delegate.onCancelledOnUIThread(result);
                                        }
                                    });

                                }
                            } else {
                                if (delegate != null) {
                                    delegate.onPostExecuteOnLoadingThread(result);
                                    uiThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            delegate.onPostExecuteOnUIThread(result);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        synchronized (numWaitingLock) {
                            if (!numWaitingDecreaseFlag) {
                                djMixDeck[playerIndex].numWaiting--;
                                numWaitingDecreaseFlag = true;
                            }
                        }
                        super.cancel();
                    }
                };
                runnable = mCurrentRunnables[playerIdx];
            }

            // Handler.post returns false when the looper is quitting; in that case a deck load
            // stops being counted as waiting.
            boolean postResult = handler.post(runnable);
            if (postResult) {
                returnFlag[0] = true;
            }
            if (!returnFlag[0] && !isSample) {
                synchronized (numWaitingLock) {
                    djMixDeck[playerIdx].numWaiting--;
                }
            }
        }

        /**
         * Deck constructor: with null media every captured field stays empty, and doInBackground
         * then treats the empty path as a completed unload.
         */
        public LoadAudioAsyncTask(Context context, MediaInfo media,
                                  int playerIdx, LoadingDelegate delegate) {

            this.delegate = delegate;
            this.media = media;
            this.audioPath = media != null ? media.filePath : null;
            this.trackUniqueId = media != null ? media.mvUniqueId : null;
            this.playerIdx = playerIdx;
            this.mApplicationContext = context.getApplicationContext();
            this.totalSongDuration = media != null ? media.durationMs : 0;
            this.isSample = false;
        }


        /**
         * Sample constructor: media, trackUniqueId and the application context stay null, which
         * works because the sample branch of doInBackground uses none of them.
         */
        public LoadAudioAsyncTask(String audioPath, int playerIdx, int sampleIdx, LoadingDelegate delegate) {

            this.delegate = delegate;
            this.playerIdx = DjMixSamplesManager.getSampleIndex(playerIdx, sampleIdx);
            this.isSample = true;
            this.audioPath = audioPath;
        }

        protected boolean doInBackground() {
            boolean returnValue = false;
            // No path means nothing to load, which counts as success; unloading a deck goes
            // through here.
            if (audioPath == null || audioPath.isEmpty()) {
                returnValue = true;
            } else {
                if (isSample) {
                    // Samples load with an empty track id and zero caching parameters.
                    returnValue = DjMixSession.instance.player().setPlayerTrack(playerIdx, audioPath, "", 0, 0L);
                } else if (trackUniqueId == null || trackUniqueId.isEmpty()) {
                    returnValue = false;
                } else {
                    // DRM-protected files are rejected before the caching mode is computed, with
                    // their own resource id and no title or message.
                    if (!TextUtils.isEmpty(audioPath) && DRMUtils.isDRMFile(context, audioPath)) {
                        errorString[playerIdx] = R.string.drm_file_is_not_allowed;
                        return false;
                    }
                    // The caching mode depends on the file and the song's duration; a null pair is
                    // reported as a missing song file.
                    Pair<Integer, Long> cacheModePair = MemoryUtils.getCachingMode(mApplicationContext, audioPath, totalSongDuration);

                    if (cacheModePair == null) {
                        errorTitle = mApplicationContext.getString(R.string.invalid_track);
                        NLog.d(TAG, "doInBackground errorMessage = " + errorMessage);
                        errorMessage = mApplicationContext.getString(R.string.song_file_not_found);
                        errorString[playerIdx] = R.string.song_file_not_found;
                        returnValue = false;
                    } else {
                        synchronized (setTrackLock) {
                            if (!DjMixSession.instance.player().setPlayerTrack(playerIdx, audioPath, trackUniqueId, cacheModePair.first, cacheModePair.second)) {
                                errorTitle = mApplicationContext.getString(R.string.track_error);
                                // The player's error code selects both the message text and the
                                // resource id through the LoadingError ordinal.
                                int errorCode = DjMixSession.instance.player().getLoadingErrorCode(playerIdx);
                                errorMessage = getLoadingError(LoadingError.values()[errorCode], mApplicationContext);
                                errorString[playerIdx] = getLoadingErrorStringId(LoadingError.values()[errorCode], mApplicationContext);
                                returnValue = false;
                            } else {
                                returnValue = true;
                            }
                        }
                    }
                }
            }

            return returnValue;

        }
    }

    private abstract static class LoadAudioPlayerRunnable implements Runnable {
        /**
         * Written by cancel on the calling thread and read by run on the loader thread, hence
         * volatile.
         */
        protected volatile boolean mCancelled = false;
        protected int playerIndex = 0;
        /**
         * Set under numWaitingLock by whichever of run and cancel decrements numWaiting first.
         */
        protected boolean numWaitingDecreaseFlag = false;

        public LoadAudioPlayerRunnable(int playerIndex) {

            this.playerIndex = playerIndex;
        }

        public void cancel() {
            this.mCancelled = true;
        }
    }
}
