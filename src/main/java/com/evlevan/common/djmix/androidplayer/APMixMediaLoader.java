/*
 * Loads media into one of the two Android player decks, on a single background handler thread
 * shared by every instance. loadMedia rejects an invalid DRM file at once. For source types 3 and
 * 4 it first fetches a remote song detail, which supplies the file path and may start a lyric
 * download, then hands off to startLaunch. startLaunch saves the media and delegate for the deck,
 * counts the waiting load, cancels any pending load on that deck and posts a runnable that sets
 * the player track. The player then reports back through mediaIsPreparing and mediaIsPrepared,
 * which use the saved media and delegate to notify loader listeners and finish the delegate.
 */
package com.evlevan.common.djmix.androidplayer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cyrero.music5.R;
import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.fragments.lyric.PortaitPlayLyricFragment;
import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.network.LiveMusicSongDetailTask;
import com.cyrero.music5.util.FileManager;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.Util;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.utils.Connectivity;
import com.evlevan.common.utils.DRMUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.IDownloader;

import java.util.List;

public class APMixMediaLoader extends MixMediaLoader implements APMixPlayer.Listener {

    protected String TAG = APMixMediaLoader.class.getSimpleName();
    private Context context;
    /**
     * The thread and handler are started in the static block, so loads for both decks and every
     * instance run one at a time in posting order.
     */
    private static HandlerThread audioLoaderLooper = new HandlerThread(
            "AP_load_audio_handler_thread");
    static private Handler mAudioHandler;
    /**
     * The newest posted load per deck. Because the array is static, a later launch cancels the
     * pending load on that deck even when it came from another instance.
     */
    private static LoadAudioPlayerRunnable[] mCurrentRunnables = new LoadAudioPlayerRunnable[2];
    /**
     * Guards every deck's numWaiting count, which is changed from both the calling thread and the
     * loading thread.
     */
    private Object mWaitingNumLock = new Object();
    /**
     * Per-deck values saved at launch and read back when the player reports preparation. A later
     * launch on the same deck overwrites them, so callbacks see the newest.
     */
    private LoadingDelegate savedLoadingDelegate[] = new LoadingDelegate[2];
    private MediaInfo savedMediaInfo[] = new MediaInfo[2];
    private APMixPlayer apMixPlayer;

    static {
        audioLoaderLooper.start();
        mAudioHandler = new Handler(audioLoaderLooper.getLooper());
    }


    public APMixMediaLoader(Context _context) {
        super(_context);
        context = _context;
        apMixPlayer = (APMixPlayer) MixSession.getAPInstance().player();
        // Routes the player's preparing and prepared callbacks to this loader.
        apMixPlayer.setListener(this);
    }


    @Override
    public void loadMedia(final MediaInfo media, final int playerIndex,
                          final LoadingDelegate delegate, final boolean resetPositionIfAlreadyLoaded) {

        NLog.i("APMixMedialoader", "--play--loadMedia " + playerIndex
                + " " + (media != null ? media.title : null));

        //Do not try to load for playback an invalid drm file
        if (media != null && !DRMUtils.isRightValidFile(context, media.filePath)) {
            errorString[playerIndex] = R.string.invalid_drm_file;
            djMixDeck[playerIndex].setMedia(media);

            //We have to unload and notify here
            apMixPlayer.unloadTrack(playerIndex);
            for (MixMediaLoader.Listener listener : listeners) {
                listener.onMediaLoaded(playerIndex, media, false);
            }

            if (delegate != null) {
                delegate.onPostExecuteOnUIThread(false);
                savedLoadingDelegate[playerIndex] = null;
            }
            return;
        } else {
            if (delegate != null) {
                delegate.onPreExecuteOnCallingThread();
            }
            // The deck stays without media until mediaIsPrepared sets it. A null media stops after
            // this point, so nothing is launched.
            djMixDeck[playerIndex].setMedia(null);
        }

        if (media != null) {
            // These two source types need a remote song detail first. Its listen_file becomes both
            // filePath and remoteImportPath before the launch.
            if (media.sourceType == 3 ||
                    media.sourceType == 4) {
                new LiveMusicSongDetailTask(context, new ILoadData() {
                    @Override
                    public void onLoadSuccess(int dataType, List response) {
                        // A null or empty response is handled like a failed detail fetch.
                        if (response == null || response.size() == 0) {
                            onLoadFail(dataType, "empty song detail");
                            return;
                        }
                        List<SongDetailBean> contents = response;
                        SongDetailBean remoteSongInfo = contents.get(0);
                        // A null first entry ends the callback without launching.
                        if (remoteSongInfo != null) {
                            media.filePath = remoteSongInfo.listen_file;
                            media.remoteImportPath = remoteSongInfo.listen_file;
                            startLaunch(media, playerIndex, delegate, resetPositionIfAlreadyLoaded);
                            // 在加载歌曲的时候  检查歌词文件，如果没有就启动下载
                            NLog.d(PortaitPlayLyricFragment.TAG, "APMixMediaLoader song detail lyric = " + remoteSongInfo.lyric
                                    + ", song_id = " + remoteSongInfo.song_id);
                            // A lyric download starts only when a lyric URL is given and no lyric
                            // file exists yet for this song name and artist.
                            if (!TextUtils.isEmpty(remoteSongInfo.lyric)) {
                                if (!FileManager.isLrcFileExistedv2(remoteSongInfo.song_name, remoteSongInfo.artist_name)) {
                                    NLog.d(PortaitPlayLyricFragment.TAG, "APMixMediaLoader lyric file not existed, start donload lriic url = " + remoteSongInfo.lyric);
                                    IDownloader downloader = DownloadManager.getInstance(Music5Application.getInstance()).getDownloader();
                                    downloader.startLyricDownload(remoteSongInfo.lyric, MixUtil.generateLiricFileName(remoteSongInfo.song_name, remoteSongInfo.artist_name));
                                } else {
                                    NLog.d(PortaitPlayLyricFragment.TAG, "APMixMediaLoader lyric file already existed sogn anme = " + remoteSongInfo.song_name + ", artist = " + remoteSongInfo.artist_name);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(int dataType, String errContent) {
                        NLog.i(TAG, "--load--song--detail--fail--" + errContent);
                        // The paths are blanked and the launch still goes ahead, so the load
                        // continues through startLaunch as for any other media.
                        media.filePath = "";
                        media.remoteImportPath = "";
                        startLaunch(media, playerIndex, delegate, resetPositionIfAlreadyLoaded);
                    }
                }, media.songRemoteId).executeMultiTask();
            } else {
                startLaunch(media, playerIndex, delegate, resetPositionIfAlreadyLoaded);
            }
        }
    }


    /**
     * 开始加载歌曲
     */
    private void startLaunch(MediaInfo media,
                             final int playerIndex,
                             final LoadingDelegate delegate,
                             final boolean resetPositionIfAlreadyLoaded) {
        savedLoadingDelegate[playerIndex] = delegate;
        savedMediaInfo[playerIndex] = media;

        synchronized (mWaitingNumLock) {
            // numWaiting counts loads that are posted but not yet started. Two quick launches on
            // deck 0 raise it to 2, and each run lowers it by one as it begins.
            this.djMixDeck[playerIndex].numWaiting++;
        }
        final Handler hanlder = mAudioHandler;
        Runnable aRunnable = mCurrentRunnables[playerIndex];
        // The earlier pending load for this deck is flagged cancelled. It still runs, lowers the
        // waiting count and reports the cancel; if already running, it sees the flag at its next check.
        if (aRunnable != null) {
            ((LoadAudioPlayerRunnable) aRunnable).cancel();
        }

        // Runs on the loader thread. The cancel flag is checked before and after setPlayerTrack,
        // so a cancel can arrive at either point.
        mCurrentRunnables[playerIndex] = new LoadAudioPlayerRunnable(playerIndex) {
            public void run() {
                NLog.i("APMixMediaLoader", "--play--loadAudioPlaerRunnable--start ");
                synchronized (mWaitingNumLock) {
                    djMixDeck[playerIndex].numWaiting--;
                    NLog.i("APMixMediaLoader", "--play--loadAudioPlaerRunnable-- numWaiting-- playerIndex=" + playerIndex + ",numWaiting="
                            + djMixDeck[playerIndex].numWaiting + "mCancel=" + mCancelled);
                }

                // Called even for a load that turns out to be cancelled.
                if (delegate != null) {
                    delegate.onPreExecuteOnLoadingThread();
                }

                if (!mCancelled) {
                    if (media != null) {
                        if (media.sourceType == 3 ||
                                media.sourceType == 4) {
                            // For source types 3 and 4 the fetched path is converted by
                            // Util.getMediaUrl before it is passed to the player.
                            media.filePath = Util.getMediaUrl(media.filePath);
                        }
                    }
                }

                // Cancelled before touching the player: the delegate is told on both the loading
                // and UI threads, with result false.
                if (mCancelled) {
                    if (delegate != null) {
                        delegate.onCancelledOnLoadingThread(false);
                        uiThreadHandler.post(new Runnable() {
                            public void run() {
                                delegate.onCancelledOnUIThread(false);
                            }
                        });
                    }
                    return;
                }

                if (!mCancelled) {
                    if (media.sourceType == 0
                            || media.sourceType == 5) {
                        //eg:content://media/external/audio/media/0
                        if (media.filePath.contains(":"))
                            apMixPlayer.setPlayerTrack(playerIndex, "content://media/external/audio/media/" + media.audioId,
                                    null, 0, 0);
                        else
                            apMixPlayer.setPlayerTrack(playerIndex, media.filePath,
                                    null, 0, 0);
                    } else {
                        apMixPlayer.setPlayerTrack(playerIndex, media.filePath,
                                null, 0, 0);
                    }
                }

                // Cancelled while the track was being set: the cancel result is true only if no
                // error id is recorded for the deck. A load that is not cancelled completes the
                // delegate later, in mediaIsPrepared.
                if (mCancelled) {
                    if (delegate != null) {
                        boolean result = errorString[playerIndex] == 0 ? true : false;
                        delegate.onCancelledOnLoadingThread(result);
                        final boolean result2 = result;
                        uiThreadHandler.post(new Runnable() {
                            public void run() {
                                delegate.onCancelledOnUIThread(result2);
                            }
                        });
                    }
                    return;
                }
            }
        };
        Runnable currentRunnable = mCurrentRunnables[playerIndex];
        boolean handlerResult = hanlder.post(currentRunnable);
        NLog.i("APMixMediaLoader", "--play--loadAudioPlaerRunnable-thread.isAlive=" + audioLoaderLooper.isAlive() + ",thread.isInterrupted" + audioLoaderLooper.isInterrupted());
        // Handler.post returns false when the looper is exiting, so the count added above is taken
        // back, because the runnable will never run.
        if (!handlerResult) {
            synchronized (mWaitingNumLock) {
                this.djMixDeck[playerIndex].numWaiting--;
                NLog.i("APMixMediaLoader", "--play--loadAudioPlaerRunnable-hanlder.post=false- numWaiting-- playerIndex=" + playerIndex + ",numWaiting=" + djMixDeck[playerIndex].numWaiting);
            }
        }
    }


    @Override
    public void mediaIsPreparing(int playerIndex) {
        // Reports the media saved by the latest launch on this deck.
        final MediaInfo media = savedMediaInfo[playerIndex];
        for (MixMediaLoader.Listener listener : listeners)
            listener.onMediaLoading(playerIndex, media);
    }


    @Override
    public void mediaIsPrepared(int playerIndex, boolean isPrepared) {
        NLog.i("APMixMediaLoader", "mediaIsprepared--playIndex=" + playerIndex);
        final MediaInfo media = savedMediaInfo[playerIndex];
        final LoadingDelegate delegate = savedLoadingDelegate[playerIndex];
        // The deck gets the media whether or not preparation succeeded. The error id is cleared
        // only on success, and the delegate is completed once, then dropped.
        djMixDeck[playerIndex].setMedia(media);
        if (isPrepared) {
            errorString[playerIndex] = 0;
        }

        for (MixMediaLoader.Listener listener : listeners)
            listener.onMediaLoaded(playerIndex, media, isPrepared);


        if (delegate != null) {
            delegate.onPostExecuteOnUIThread(isPrepared);
            savedLoadingDelegate[playerIndex] = null;
        }
    }


    /**
     * Set the current load error string resId
     *
     * @param playerIndex The player index (0 or 1)
     */
    public void setLoadErrorString(int playerIndex, int resId) {
        // Indices outside 0 and 1 are ignored.
        if (playerIndex < 0 || playerIndex > 1)
            return;
        errorString[playerIndex] = resId;
    }


    /**
     * Returns true on Wi-Fi. Off Wi-Fi it returns false only when the "stream_via_wifi_only"
     * preference is set, and if asked it then shows the Wi-Fi-only dialog.
     */
    private boolean canCurrentlyStreamNetwork(boolean displayWarningIfNeeded) {
        boolean canStream = true;
        boolean wifiOK = Connectivity.isConnectedWifi(context);

        if (!wifiOK) {
            boolean streamViaWifiOnly = PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getBoolean("stream_via_wifi_only", false);
            canStream = !streamViaWifiOnly;

            if (!canStream && displayWarningIfNeeded) {
                String msgTitle = context.getString(R.string.dialog_wifi_only_stream_title);
                String msgtext = context.getString(R.string.dialog_wifi_only_stream_message);
                MixSession.getInstance().juce().showMessage(msgTitle, msgtext);
            }
        }

        return canStream;
    }


    /**
     * A load with a cancel flag that is set from the calling thread and read on the loader thread,
     * hence volatile.
     */
    private static abstract class LoadAudioPlayerRunnable implements Runnable {
        protected volatile boolean mCancelled = false;
        protected int playerIndex = 0;

        public LoadAudioPlayerRunnable(int playIdx) {
            playerIndex = playIdx;
        }


        public void cancel() {
            mCancelled = true;
        }
    }
}
