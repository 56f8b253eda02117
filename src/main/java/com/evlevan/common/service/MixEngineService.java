/*
 * Runs music playback as an Android service that mirrors the state of MixSession and MediaQueue to
 * the lock screen or media session, a status-bar notification, a home-screen widget, bound IPC
 * clients and broadcasts. Control arrives three ways: through start intents (notification buttons,
 * widgets, external play requests), through media buttons via MediaSession or a pre-Lollipop
 * receiver, and through the IMusicService binder. Most of it is forwarded to MixSession's static
 * handlers, and a 150 ms isLoading window drops repeated transport requests. State flows back out
 * when current-media, position, automix and deck play-state callbacks call publishAppState,
 * directly or through a background handler thread, which refreshes session state, the notification
 * and the widget. The notification is shown only while the app is in the background, and an
 * ongoing one keeps the service in the foreground. Subclasses supply queue-mode handling, allowed
 * modes, the widget class and the DJ mix initializer.
 */
package com.evlevan.common.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.Rating;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.providers.MusicContentProvider;
import com.cyrero.music5.util.AppConstants;
import com.cyrero.music5.util.NetWrokChangeManager;
import com.cyrero.music5.util.SystemUtility;
import com.cyrero.music5.widget.striptab.DownloadNotification;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.DjMixSession;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.androidplayer.APMixAutoEngine;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.AudioFocusManager;
import com.evlevan.common.utils.DRMHelper;
import com.evlevan.common.utils.RemoteControlClientManager;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.IDownloader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class MixEngineService extends Service implements MixAutoEngine.AutomixStateListener, CurrentMedia.Listener, MvApplication.AppBackgroundListener, MixSession.ModeListener {

    /**
     * Activity class opened by the notification's content intent. buildNotification returns null
     * while this is null, so no notification can appear until setServiceBackground has recorded an
     * activity.
     */
    protected Class<?> activityClass;

    /**
     * One ID is shared by notify, cancel and startForeground, so the foreground notification and
     * the plain one replace each other rather than stacking.
     */
    public final static int ONGOING_NOTIFICATION_ID = 1;

    /**
     * Request codes for the notification's PendingIntents. Play and pause both use 1, but their
     * intents carry different actions, so they still yield separate PendingIntents.
     */
    public final static int REQUESTCODE_PLAYPAUSE_BUTTON = 1;
    public final static int REQUESTCODE_NEXT_BUTTON = 2;
    public final static int REQUESTCODE_PREV_BUTTON = 3;
    public final static int REQUESTCODE_QUIT = 4;
    public final static int REQUESTCODE_WIDGET_OFFSET = 3;

    /**
     * Actions handled by handleIntent when the service is started with them; the comparison there
     * ignores case.
     */
    public final static String ACTION_PLAY_PAUSE = "action_play_pause";
    public final static String ACTION_PLAY = "action_play";
    public final static String ACTION_PAUSE = "action_pause";
    public final static String ACTION_NEXT = "action_next";
    public final static String ACTION_PREVIOUS = "action_previous";
    public final static String ACTION_FAST_FORWARD = "action_fast_foward";
    public final static String ACTION_REWIND = "action_rewind";
    public final static String ACTION_STOP = "action_stop";
    public final static String ACTION_QUEUE_MODE = "action_queue_mode";
    public final static String ACTION_QUIT = "action_quit";
    /**
     * Static, so it is shared by every instance in the process. handleIntent sets it when an
     * external request names a nonzero track or playlist while nothing is playing, and clears it
     * when the id is 0.
     */
    public static boolean externalPlayback = false;
    private static final String EXTERNAL_ACTION_PLAY = "com.cyrero.music5.PLAY_TRACK";
    private static final String EXTERNAL_ACTION_PLAYLIST = "com.cyrero.music5.PLAY_PLAYLIST";
    protected MediaInfo mCurrentMediaInfo;
    /**
     * Static flags for the listen-and-download check in onCurrentMediaPositionChanged. The first
     * records that a play-state change was reported; the second records that the track was seen at
     * or below 30000.
     */
    private static boolean playStateChangedFlag = false;
    private static boolean playedTimeFlag=false;

    /**
     * Builds a PendingIntent that starts the given service class with the action. With
     * FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and an equal
     * intent is reused and its extras are updated, so distinct buttons need distinct actions or
     * request codes.
     */
    public static PendingIntent createPendingAction(String action, Context context, int requestCode, Class<? extends MixEngineService> thisClass) {
        Intent intent = new Intent(context.getApplicationContext(), thisClass);
        intent.setAction(action);
        PendingIntent pending = PendingIntent.getService(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pending;
    }

    private static final String TAG = MixEngineService.class.getSimpleName();
    /**
     * Bound to the thread that runs onCreate, which for a service is the main thread;
     * runOnUiThread posts to it.
     */
    private Handler uiThreadHandler;
    /**
     * Message codes for mPublishAppStateHandler. Code 1 publishes position-related state only;
     * code 2 also rebuilds the notification.
     */
    public final int ASYNC_REQUEST_PUBLISH_APP_STATE_POSITION_ONLY_TRUE = 1;
    public final int ASYNC_REQUEST_PUBLISH_APP_STATE_POSITION_ONLY_FALSE = 2;


    protected Uri mUri = MusicContentProvider.VipCallItem.CONTENT_URI;

    @Override
    public void onCreate() {
        super.onCreate();
        uiThreadHandler = new Handler();
        // A dedicated handler thread lets frequent publishing (artwork decode, notification build,
        // widget refresh) run off the main thread; publishAppStateAsync feeds it.
        HandlerThread publishAppStateThread = new HandlerThread("Publish App State Handler");
        publishAppStateThread.start();
        mPublishAppStateHandler = new Handler(publishAppStateThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ASYNC_REQUEST_PUBLISH_APP_STATE_POSITION_ONLY_TRUE:
                        publishAppState(true);
                        break;
                    case ASYNC_REQUEST_PUBLISH_APP_STATE_POSITION_ONLY_FALSE:
                        publishAppState(false);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // The DRM helper, the queue and MixSession are created before initMediaSession and the
        // listener registrations, because those reach into MixSession and MediaQueue.currentMedia.
        DRMHelper.createInstance(this);
        MediaQueue.getInstance(this);
        MixSession.createAP(this);
        initMediaSession();
        MixSession.registerModeListener(this);
        registerQueueListeners();
        ((MvApplication) getApplication()).registerAppBackgroundListener(this);
        // Applies the current foreground or background state at once; the call returns early if
        // MixSession or its automix engine is still missing.
        setServiceBackground(MvApplication.isInBackground(), null);
        // Lets other code push a ready-made Notification through the "updateNotification" topic;
        // updateNotification(Notification) shows it under the same background rules.
        NotificationCenter.defaultCenter().subscriber("updateNotification", updateNotificationSubscriber);
        registerNetWorkStateListener();
        AppConstants.isAppGoToBackground = false;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate already initialises the session and sets the flag, so this only runs if that
        // did not happen.
        if (!mediaSessionInited) {
            initMediaSession();
        }
        // Every start intent goes through handleIntent first, including the background-play
        // actions below. Those actions fall into its debounced branch and so open the 150 ms
        // isLoading window.
        handleIntent(intent);

        // Background play request. When mix_play_bg is true, the service switches to background
        // mode; an empty queue is then filled with all local tracks in shuffle order and started
        // at index 0, and a non-empty queue simply resumes. When it is false, playback pauses.
        if (null != intent &&
                ("action_mix_play_bg".equalsIgnoreCase(intent.getAction()) || "com.cyrero.music5.services.MusicService".equalsIgnoreCase(intent.getAction()))) {
            boolean isPlay = intent.getBooleanExtra("mix_play_bg", false);
            Log.i(TAG, "onStartCommand() isPlay:" + isPlay);
            if (isPlay) {
                setServiceBackground(true, null);
                MediaQueue models = MediaQueue.getInstance(this);
                if (models.getCount() == 0) {
                    PlaylistManager.AddPlaylistParameter params = new PlaylistManager.AddPlaylistParameter();
                    params.addType = PlaylistManager.AddTypes.ALL_LOCAL;
                    params.id = 0;
                    params.autoAdded = true;
                    models.addAtStart(params, MediaQueue.QueueMode.SHUFFLE);
                    models.changeQueuePositonAndStart(0);
                } else {
                    MixSession.handlePlayRequest();
                }
            } else {
                MixSession.handlePauseRequest();
            }
        }
        // START_NOT_STICKY: if the system kills the process, it does not recreate the service
        // unless start intents are still pending.
        return START_NOT_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service, and onDestroy then ends the whole process.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        NLog.d(TAG,"onDestroy start here");
        // Listeners are dropped first, so no callbacks arrive while the session, queue and DRM
        // helper are being dismantled.
        NotificationCenter.defaultCenter().unsubscribe("updateNotification", updateNotificationSubscriber);
        ((MvApplication) getApplication()).unRegisterAppBackgroundListener(this);
        MixSession.unRegisterModeListener(this);
        unRegisterQueueListeners();
        cancelNotification();
        deinitMediaSession();
        mNetWrokChangeManager.destoryInstance();
        // The queue index is saved before clearCurrentMedia below wipes the current media.
        MediaQueue.currentMedia.saveQueueIndex();
        getDjMixInitializer().exitMixSessionInstance();
        MixSession.destroy();
        DRMHelper.deleteInstance();
        MediaQueue.currentMedia.clearCurrentMedia();
        mCurrentMediaPosition = 0;
        // kill() unregisters all remote callbacks, so IPC clients stop receiving trackHasChanged
        // and stateHasChanged.
        mCallbacks.kill();
        // Releases the partial wake lock taken in automixStateChanged in case automix was still
        // running.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        super.onDestroy();
        AppConstants.isAppGoToBackground = false;
        DownloadNotification.getInstance().cancleNotifaction();
        Log.d(TAG,"onDestroy killProcess here");
        // Kills the app's own process after teardown, so all static state in the process (queue,
        // flags, callback list) is gone and the next start begins from scratch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients receive the IMusicService stub, not a LocalBinder.
        return mIPCBinder;
    }


    /**
     * Binder giving clients direct access to this service.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service object itself, for callers in the same process.
         */
        public MixEngineService getService() {
            return MixEngineService.this;
        }
    }


    public void runOnUiThread(Runnable runnable) {
        // The runnable runs on the thread that created the service in onCreate, not on the calling
        // thread.
        uiThreadHandler.post(runnable);
    }

    /**
     * Fills a three-slot array with the current media's title, artist and album and returns that
     * media. With no current media, every slot becomes an empty string and null is returned; a
     * media whose fields are null still yields null slots.
     */
    private static class TrackInfoHelper {
        static final int TITLE = 0;
        static final int ARTIST = 1;
        static final int ALBUM = 2;
        /**
         * 1 + ALBUM = 3, one slot for each index above; callers size their arrays with it.
         */
        static final int NUM_INFOS = 1 + ALBUM;

        static MediaInfo getCurrentTrackInfo(String[] info) {
            MediaInfo mediaInfo = null;
            if (MediaQueue.currentMedia != null) {
                mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            }
            info[TITLE] = (null != mediaInfo) ? mediaInfo.title : "";
            info[ARTIST] = (null != mediaInfo) ? mediaInfo.artist : "";
            info[ALBUM] = (null != mediaInfo) ? mediaInfo.album : "";
            return mediaInfo;
        }
    }

    /**
     * Sends a system-wide broadcast with the given action, carrying title, artist, album and a
     * "started" flag that is true while MixSession reports anything playing.
     */
    private void notifyChanged(final String what) {
        Intent intent = new Intent(what);

        //get title, artist, album strings
        String[] infos = new String[TrackInfoHelper.NUM_INFOS];
        TrackInfoHelper.getCurrentTrackInfo(infos);

        intent.putExtra("title", infos[TrackInfoHelper.TITLE]);
        intent.putExtra("artist", infos[TrackInfoHelper.ARTIST]);
        intent.putExtra("album", infos[TrackInfoHelper.ALBUM]);

        boolean isAutomixStarted = MixSession.isAnythingPlaying();
        intent.putExtra("started", isAutomixStarted);

        MixEngineService.this.sendBroadcast(intent);
    }

    /**
     * Unlike notifyChanged, this goes through LocalBroadcastManager, so only receivers in this
     * process see it. The "message" extra is always the string "data".
     */
    public void sendMessage(String action) {
        Intent intent = new Intent(action);
        // You can also include some extra data.
        intent.putExtra("message", "data");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Message codes for mHandler; POSITION_HAS_CHANGED is accepted but does nothing.
     */
    private static final int POSITION_HAS_CHANGED = 3;
    /**
     * Broadcast actions that notifyChanged sends on track changes and on automix-state changes.
     */
    private static final String CALLBACK_TRACK_HAS_CHANGED = "com.cyrero.music5.TRACK_HAS_CHANGED";
    private static final String CALLBACK_STATE_HAS_CHANGED = "com.cyrero.music5.STATE_HAS_CHANGED";
    private final static int TRACK_HAS_CHANGED = 1;
    private final static int STATE_HAS_CHANGED = 2;
    /**
     * Static registry of IPC callbacks registered through the binder; RemoteCallbackList drops an
     * entry when its remote process dies.
     */
    static final RemoteCallbackList<IMusicServiceCallback> mCallbacks = new RemoteCallbackList<IMusicServiceCallback>();
    /**
     * Bound to the looper of the thread that first loads the class. Every message is ignored in
     * MANUAL mode, so IPC clients get no track or state callbacks there.
     */
    private static final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
                switch (msg.what) {
                    case TRACK_HAS_CHANGED:
                        String[] infos = new String[TrackInfoHelper.NUM_INFOS];
                        TrackInfoHelper.getCurrentTrackInfo(infos);

                        // beginBroadcast returns a snapshot count and must be paired with
                        // finishBroadcast before another broadcast can begin. A RemoteException is
                        // caught for each callback separately, so one dead client does not stop
                        // the rest.
                        int N = mCallbacks.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).trackHasChanged(
                                        infos[TrackInfoHelper.TITLE], infos[TrackInfoHelper.ARTIST], infos[TrackInfoHelper.ALBUM]);
                            } catch (RemoteException e) {
                                // The RemoteCallbackList will take care of removing
                                // the dead object for us.
                            }
                        }
                        mCallbacks.finishBroadcast();
                        break;

                    case STATE_HAS_CHANGED:
                        // Tells clients only whether anything is playing, not which track.
                        boolean isAutomixStarted = MixSession.isAnythingPlaying();

                        N = mCallbacks.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).stateHasChanged(isAutomixStarted);
                            } catch (RemoteException e) {
                                // The RemoteCallbackList will take care of removing
                                // the dead object for us.
                            }
                        }
                        mCallbacks.finishBroadcast();
                        break;
                    case POSITION_HAS_CHANGED:
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    };

    /**
     * Set at the end of initMediaSession; onStartCommand checks it to avoid initialising twice.
     */
    boolean mediaSessionInited = false;
    private MediaSession mMediaSession;

    public MixEngineService() {
    }

    /**
     * Sets up audio focus and media button handling. On Lollipop and later, a MediaSession
     * receives buttons and transport controls; earlier releases register
     * remoteControlClientManager as a high-priority ACTION_MEDIA_BUTTON receiver and as a media
     * control client. deinitMediaSession undoes whichever branch ran.
     */
    @SuppressLint("NewApi")
    private void initMediaSession() {
        audioFocusManager.init(this);
        if (Utils.hasLollipop()) {
            mMediaSession = new MediaSession(getApplicationContext(), "MixEngineService");
            mMediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    // Any media button pressed while the queue is empty starts all local tracks in
                    // shuffle order from index 0, whatever the key.
                    boolean result = true;
                    MediaQueue mediaQueue = MediaQueue.getInstance();
                    if (null != mediaQueue && mediaQueue.getCount() == 0) {
                        PlaylistManager.AddPlaylistParameter params = new PlaylistManager.AddPlaylistParameter();
                        params.addType = PlaylistManager.AddTypes.ALL_LOCAL;
                        params.id = 0;
                        params.autoAdded = true;
                        mediaQueue.addAtStart(params, MediaQueue.QueueMode.SHUFFLE);
                        mediaQueue.changeQueuePositonAndStart(0);
                    } else {
                        KeyEvent keyEvent = (KeyEvent) mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                        long eventtime = keyEvent.getEventTime();
                        switch (keyEvent.getKeyCode()) {

                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE://耳机线控 暂停播放
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                // Debounce for the play and pause keys. An event more than 200 ms
                                // after the recorded one toggles playback and becomes the new
                                // reference; an event within 200 ms resets the reference to 0 and
                                // goes to default handling. Example: events at 5000 and 5100
                                // toggle once, and a later event at 5400 toggles again because the
                                // reference is now 0.
                                if (eventtime - RemoteControlClientManager.mFirstClickTime > 200L) {
                                    RemoteControlClientManager.mFirstClickTime = eventtime;
                                } else {
                                    RemoteControlClientManager.mFirstClickTime = 0;
                                    result = super.onMediaButtonEvent(mediaButtonIntent);
                                    break;
                                }
                                // Toggles on the current play state through the service wrappers,
                                // so MANUAL mode also publishes the state at once.
                                if (!MixSession.getInstance().isAnythingPlaying()) {
                                    handlePlayRequest();
                                } else if (MixSession.getInstance().isAnythingPlaying()) {
                                    handlePauseRequest();
                                } else {
                                    result = super.onMediaButtonEvent(mediaButtonIntent);
                                }
                                break;
                            case KeyEvent.KEYCODE_HEADSETHOOK://耳机线控 单击播放暂停，双击下一首
                                // Only key-down counts for the hook button. A press within
                                // QUICK_CLICK of the last recorded one skips to the next track and
                                // resets the timer; otherwise it toggles play/pause and records
                                // the time. So two quick presses give a toggle followed by a skip.
                                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                    Log.i(TAG, "onHeadsetHook");
                                    if (eventtime - RemoteControlClientManager.mLastClickTime < RemoteControlClientManager.QUICK_CLICK) {
                                        RemoteControlClientManager.mLastClickTime = 0;
                                        MixSession.handleNextRequest();
                                    } else {
                                        RemoteControlClientManager.mLastClickTime = eventtime;
                                        MixSession.handlePlayPauseRequest();
                                    }

                                    // Posts the background notification when a hook press left
                                    // something playing while the app is in the background.
                                    if (MvApplication.isInBackground() && MixSession.isAnythingPlaying()) {
                                        setServiceBackground(true, null);
                                    }
                                }

                                break;
                            default:
                                result = super.onMediaButtonEvent(mediaButtonIntent);
                                break;
                        }
                    }
                    return result;
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    Log.i(TAG, "onSkipToNext");
                    MixSession.handleNextRequest();
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    Log.i(TAG, "onSkipToPrevious");
                    MixSession.handlePrevRequest();
                }

                @Override
                public void onFastForward() {
                    super.onFastForward();
                    Log.i(TAG, "onFastForward");
                    MixSession.handleFastForward();
                }

                @Override
                public void onRewind() {
                    super.onRewind();
                    Log.i(TAG, "onRewind");
                    MixSession.handleRewind();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.i(TAG, "onStop");
                    // A stop from a controller only pauses; the session and the service stay
                    // alive.
                    handlePauseRequest();
                }

                @Override
                public void onSeekTo(long pos) {
                    super.onSeekTo(pos);
                }

                @Override
                public void onSetRating(Rating rating) {
                    super.onSetRating(rating);
                }
            });
            // The flags request media buttons and transport controls, and setActive(true) lets the
            // session receive them. publishAppState then pushes the initial state and metadata
            // right away.
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mMediaSession.setActive(true);
            publishAppState(false);
        } else {
            if (remoteControlClientManager != null) {
                IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                // A priority of 10000 puts this receiver ahead of lower-priority receivers of the
                // ordered media-button broadcast.
                mediaFilter.setPriority(10000);
                mediaFilter.addCategory(this.getApplication().getPackageName());
                registerReceiver(remoteControlClientManager, mediaFilter);
                remoteControlClientManager.registerMediaControlClient(this);
            }
        }

        mediaSessionInited = true;
    }

    /**
     * Undoes initMediaSession. On Lollipop and later it releases mMediaSession, so it must only
     * run after initMediaSession has created the session.
     */
    @SuppressLint("NewApi")
    private void deinitMediaSession() {
        audioFocusManager.deinit();
        if (Utils.hasLollipop()) {
            mMediaSession.release();
        } else if (remoteControlClientManager != null) {
            unregisterReceiver(remoteControlClientManager);
            remoteControlClientManager.unRegisterMediaControlClient(this);
        }
    }

    /**
     * Acts as the media-button receiver and remote control client on releases before Lollipop.
     */
    private RemoteControlClientManager remoteControlClientManager = new RemoteControlClientManager();
    // pauses online playback when the network becomes unusable
    private NetWrokChangeManager.NetworkChangeObv mNetworkChangeObv = new NetWrokChangeManager.NetworkChangeObv() {
        @Override
        public void canUsingNetWork() {
        }

        @Override
        public void canNotUsingNetWork() {
            Log.d("shawtest", "MixengeService  to pause");
            stopPlayingWhileNoNetwork();
        }
    };



    /**
     * Called from onCreate. onDestroy calls destoryInstance on the manager fetched here, so this
     * must have run before the service is destroyed.
     */
    private void registerNetWorkStateListener() {
        mNetWrokChangeManager = NetWrokChangeManager.getInstance(MixEngineService.this);
        mNetWrokChangeManager.registNetworkChangeObv(mNetworkChangeObv);
    }

    /**
     * Receives the playing state on every publish through setPlaybackState.
     */
    private AudioFocusManager audioFocusManager = new AudioFocusManager();

    /**
     * Subclass hooks: advance to the next queue mode for ACTION_QUEUE_MODE, expose the allowed mix
     * modes, read and set the queue mode that IPC clients see as the repeat mode, and supply the
     * initializer whose mix session is exited in onDestroy.
     */
    protected abstract void setNextQueueMode();

    public abstract MixSession.Mode[] getMixSessionModesAllowedMode();

    protected abstract int getCurrentQueueMode();

    protected abstract void setCurrentQueueMode(int currentQueueMode);


    protected abstract DjMixSession.DjMixInitializer getDjMixInitializer();


    /**
     * IPC interface returned by onBind. The transport calls share the isLoading flag with
     * handleIntent, so one call opens a 150 ms window in which further play, pause, prev or next
     * requests from any source are dropped.
     */
    private final IMusicService.Stub mIPCBinder = new IMusicService.Stub() {
        @Override
        public boolean isPlaying() throws RemoteException {
            return MixSession.isAnythingPlaying();
        }

        @Override
        public void pause() throws RemoteException {
            // Example: pause at 0 ms followed by next at 100 ms ignores next; next at 200 ms runs.
            if (!isLoading) {
                isLoading = true;
                handlePauseRequest();
                myHandler.postDelayed(delayRunnable, 150);
            }
        }

        @Override
        public void play() throws RemoteException {
            if (!isLoading) {
                isLoading = true;
                handlePlayRequest();
                myHandler.postDelayed(delayRunnable, 150);
            }
        }

        @Override
        public void prev() throws RemoteException {
            if (!isLoading) {
                isLoading = true;
                MixSession.handlePrevRequest();
                myHandler.postDelayed(delayRunnable, 150);
            }
        }

        @Override
        public void next() throws RemoteException {
            if (!isLoading) {
                isLoading = true;
                MixSession.handleNextRequest();
                myHandler.postDelayed(delayRunnable, 150);
            }
        }

        // Returns the current media's durationMs cast to long, or 0 when there is no current
        // media.
        @Override
        public long duration() throws RemoteException {
            MediaInfo mediaInfo = null;
            if (MediaQueue.currentMedia != null) {
                mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            }
            return (null != mediaInfo) ? (long) mediaInfo.durationMs : 0;
        }

        // Reported as 0 in MANUAL mode; otherwise it is the last value from
        // onCurrentMediaPositionChanged, truncated to long.
        @Override
        public long position() throws RemoteException {
            return (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) ? 0 : (long) mCurrentMediaPosition;
        }

        // Seek requests are ignored in MANUAL mode.
        @Override
        public void seek(long pos) throws RemoteException {
            if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
                MediaQueue.currentMedia.setCurrentPosition(pos);
            }
        }

        // Unlike TrackInfoHelper, these getters return null rather than an empty string when there
        // is no current media.
        @Override
        public String getTitleName() throws RemoteException {
            MediaInfo mediaInfo = null;
            if (MediaQueue.currentMedia != null) {
                mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            }
            return (null != mediaInfo) ? mediaInfo.title : null;
        }

        @Override
        public String getAlbumName() throws RemoteException {
            MediaInfo mediaInfo = null;
            if (MediaQueue.currentMedia != null) {
                mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            }
            return (null != mediaInfo) ? mediaInfo.album : null;
        }

        @Override
        public String getArtistName() throws RemoteException {
            MediaInfo mediaInfo = null;
            if (MediaQueue.currentMedia != null) {
                mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            }
            return (null != mediaInfo) ? mediaInfo.artist : null;
        }

        @Override
        public String getPath() throws RemoteException {
            MediaInfo mediaInfo = null;
            if (MediaQueue.currentMedia != null) {
                mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            }
            return (null != mediaInfo) ? mediaInfo.filePath : null;
        }

        // Decodes the artwork file on every call; an unreadable path gives a null bitmap.
        @Override
        public Bitmap getAlbumCover() throws RemoteException {
            MediaInfo mediaInfo = null;
            if (MediaQueue.currentMedia != null) {
                mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            }
            return (null != mediaInfo) ? BitmapFactory.decodeFile(mediaInfo.artworkPath) : null;
        }

        @Override
        public Bitmap getIcon() throws RemoteException {
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            return null;
        }



        // Null is ignored. Registered callbacks receive the TRACK_HAS_CHANGED and
        // STATE_HAS_CHANGED messages posted to mHandler.
        @Override
        public void registerCallback(IMusicServiceCallback cb) throws RemoteException {
            if (cb != null) mCallbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IMusicServiceCallback cb) throws RemoteException {
            if (cb != null) mCallbacks.unregister(cb);
        }

        // The repeat mode maps straight onto the subclass's queue-mode integer in both directions.
        @Override
        public void setRepeatMode(int repeatmode) throws RemoteException {
            ((MixEngineService.this)).setCurrentQueueMode(repeatmode);
        }

        @Override
        public int getRepeatMode() throws RemoteException {
            return ((MixEngineService.this)).getCurrentQueueMode();
        }

        @Override
        public boolean isInBackground() throws RemoteException {
            return MvApplication.isInBackground();
        }
    };


    /**
     * Handler on the thread that creates the service; it is used only to clear isLoading after 150
     * ms.
     */
    private Handler myHandler = new Handler();
    /**
     * Shared by the binder methods; handleIntent posts its own equivalent runnable.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            isLoading = false;
        }
    };

    /**
     * Pauses only when an online track is playing, so local playback continues without a network.
     */
    private void stopPlayingWhileNoNetwork() {
        if (MixSession.getInstance() != null && MixSession.getInstance().isOnlineMusicPlaying()) {
            Log.d("shawtest", "handlePauseRequest  to pause");
            MixSession.handlePauseRequest();
        }
    }

    /**
     * Receives notifications published on the "updateNotification" topic. It is subscribed in
     * onCreate and unsubscribed in onDestroy.
     */
    private TopicSubscriber<Notification> updateNotificationSubscriber = new TopicSubscriber<Notification>() {
        @Override
        public void onEvent(String topic, Notification message) {
            updateNotification(message);
        }
    };

    /**
     * Partial wake lock held while automix runs. It is created lazily and set back to null when
     * automix stops.
     */
    private PowerManager.WakeLock wakeLock = null;
    private NetWrokChangeManager mNetWrokChangeManager;

    /**
     * Widget class whose static updateWidget(Context, double) is called by reflection on each
     * publish; returning null disables widget updates.
     */
    protected abstract Class<? extends AppWidgetProvider> getWidgetClass();

    protected final boolean shouldHideNotificationWhenAppIsInBackground = true;

    /**
     * Read by both updateNotification methods; notifications are posted only while this is true.
     */
    protected boolean appIsInBackground = false;
    /**
     * True while startForeground is in effect, so that updateNotification and cancelNotification
     * know whether to leave the foreground or just notify or cancel.
     */
    private boolean foregroundService = false;

    /**
     * Does nothing until MixSession and its automix engine exist. Going to the background takes
     * activityClass from a non-null activity and posts a notification only if something is playing.
     * Coming to the foreground takes activityClass from the given activity, or null, and removes
     * the notification.
     */
    protected void setServiceBackground(boolean isNowInBAckground, Activity activity) {
        if (MixSession.getInstance() == null || MixSession.getInstance().autoMixEngine() == null) {
            return;
        }


        appIsInBackground = isNowInBAckground;
        if (isNowInBAckground) {
            // In the background, a null activity keeps the class recorded earlier, so start
            // intents and media buttons that pass null still reuse the last activity.
            if (activity != null) {
                activityClass = activity.getClass();
            }
            if (MixSession.isAnythingPlaying()) {
                updateNotification();
            }
        } else {
            if (activity != null) {
                // In the foreground, a null activity clears the class. Later background posts with
                // a null activity then build nothing until an activity is recorded again.
                activityClass = activity.getClass();
            } else {
                activityClass = null;
            }
            cancelNotification();
        }
    }

    /**
     * Before a mode switch, the service detaches from the automix engine and from player decks 0
     * and 1; modeHasChanged attaches to the new ones.
     */
    @Override
    public void modeWillChange() {
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
        MixSession.getInstance().player().unRegisterListener(0, this);
        MixSession.getInstance().player().unRegisterListener(1, this);
    }

    /**
     * Called for play-state changes on either deck, as registered in modeHasChanged, and publishes
     * the full state on the calling thread.
     */
    public void playStateListener(int deckIndex) {

        publishAppState(false);

    }

    @Override
    public void modeHasChanged() {
        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
        // The listener method is named by the string "playStateListener", so that string must keep
        // matching the public method above.
        MixSession.getInstance().player().registerListener(0, IMixPlayer.ListenableParam.PLAYSTATE, "playStateListener", this);
        MixSession.getInstance().player().registerListener(1, IMixPlayer.ListenableParam.PLAYSTATE, "playStateListener", this);
    }

    /**
     * When currentMedia is still null, getInstance(this) is called first so that the listener can
     * be attached to it.
     */
    private void registerQueueListeners() {
        if (MediaQueue.currentMedia == null) {
            MediaQueue.getInstance(this);
        }
        MediaQueue.currentMedia.registerListener(this);
    }

    private void unRegisterQueueListeners() {
        if (MediaQueue.currentMedia != null) {
            MediaQueue.currentMedia.unRegisterListener(this);
        }
    }

    /**
     * Updates app state including Notification and representation on Compatible Devices
     */
    private void publishAppState(boolean positionOnly) {
        // Session state and the widget are refreshed on every call, the notification only when
        // positionOnly is false, which keeps notification work off the frequent position path.
        updateMediaSessionState();
        if (!positionOnly) {
            updateNotification();
        }
        updateWidget();
    }

    /**
     * Latest playback position from onCurrentMediaPositionChanged, and the value at the last
     * position publish, which is used to throttle publishing.
     */
    private double mCurrentMediaPosition = 0.0d;
    private double mLastSentCurrentMediaPosition = 0.0d;

    /**
     * Created in onCreate, so publishAppStateAsync must not be called before then.
     */
    private Handler mPublishAppStateHandler = null;

    /**
     * Queues a publish on the background thread and keeps at most one pending message of each
     * kind. A full request replaces any pending position-only or full request; a position-only
     * request replaces only another position-only one. Example: position, position, full sent in
     * quick succession leave just the full request.
     */
    private void publishAppStateAsync(boolean positionOnly) {
        mPublishAppStateHandler.removeMessages(ASYNC_REQUEST_PUBLISH_APP_STATE_POSITION_ONLY_TRUE); // never publish only position after a full position!
        if (!positionOnly) {
            mPublishAppStateHandler.removeMessages(ASYNC_REQUEST_PUBLISH_APP_STATE_POSITION_ONLY_FALSE);
            mPublishAppStateHandler.sendEmptyMessage(ASYNC_REQUEST_PUBLISH_APP_STATE_POSITION_ONLY_FALSE);
        } else {
            mPublishAppStateHandler.sendEmptyMessage(ASYNC_REQUEST_PUBLISH_APP_STATE_POSITION_ONLY_TRUE);
        }
    }

    /**
     * Shows a notification supplied from outside. Ongoing ones go through startForeground. A
     * dismissible one is posted with notify, and if the service was in the foreground it then
     * calls stopForeground(false), leaving the foreground while keeping the notification just
     * posted.
     */
    private void updateNotification(Notification n) {

        if (MixSession.getInstance() == null || MixSession.getInstance().autoMixEngine() == null || !appIsInBackground || n == null) {
            return;
        }

        if ((n.flags & Notification.FLAG_ONGOING_EVENT) == 0) { // if notification can be discarded let Android manage it
            if (foregroundService) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(ONGOING_NOTIFICATION_ID, n);
                stopForeground(false);
                foregroundService = false;
            } else {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(ONGOING_NOTIFICATION_ID, n);
            }
        } else { // an ongoing notification keeps the service in the foreground
            startForeground(ONGOING_NOTIFICATION_ID, n);
            foregroundService = true;
        }

    }

    /**
     * Updates the Notification data
     */
    private void updateNotification() {

        // Same rules as the overload, but the notification is built here. buildNotification gives
        // null while activityClass is null, and nothing is shown then.
        if (MixSession.getInstance() == null || MixSession.getInstance().autoMixEngine() == null || !appIsInBackground) {
            return;
        }

        Notification n = buildNotification();
        if (n == null) {
            return;
        }


        if ((n.flags & Notification.FLAG_ONGOING_EVENT) == 0) { // if notification can be discarded let Android manage it
            if (foregroundService) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(ONGOING_NOTIFICATION_ID, n);
                stopForeground(false);
                foregroundService = false;
            } else {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(ONGOING_NOTIFICATION_ID, n);
            }
        } else { // an ongoing notification keeps the service in the foreground
            startForeground(ONGOING_NOTIFICATION_ID, n);
            foregroundService = true;
        }

    }

    private void cancelNotification() {
        if (foregroundService) {
            stopForeground(true); // will remove the old notification
            foregroundService = false;
        } else {
            // Outside the foreground, any notification was posted with notify and is cancelled by
            // its shared ID.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(ONGOING_NOTIFICATION_ID);
        }
    }

    /**
     * The method is found with getMethod, so updateWidget must be public, and invoke gets a null
     * receiver, so it must be static. The current position is passed boxed as a Double. Reflection
     * failures are only printed, and the widget keeps its old content.
     */
    private void updateWidget() {
        Class<? extends AppWidgetProvider> widgetClass = getWidgetClass();
        if (widgetClass == null) return;
        try {
            Method method = widgetClass.getMethod("updateWidget", new Class[]{Context.class, double.class});
            if (method != null) {
                method.invoke(null, this, Double.valueOf(mCurrentMediaPosition));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes play state, allowed actions, position and metadata to the MediaSession on Lollipop
     * and later, or to remoteControlClientManager on earlier releases.
     */
    @SuppressLint("NewApi")
    private void updateMediaSessionState() {

        MediaInfo mediaInfo = null;

        if (MediaQueue.currentMedia != null) {
            mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
        }

        Bitmap albumArt = null;
        // Artwork is decoded from file on each publish, including position-only ones, whenever the
        // path is non-empty.
        if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.artworkPath)) {
            albumArt = BitmapFactory.decodeFile(mediaInfo.artworkPath);
        }
        String[] infos = new String[TrackInfoHelper.NUM_INFOS];
        TrackInfoHelper.getCurrentTrackInfo(infos);

        final boolean isPlaying = MixSession.isAnythingPlaying();
        audioFocusManager.setPlaybackState(isPlaying);
        long duration = (long) ((mediaInfo != null) ? mediaInfo.durationMs : 0);
        if (Utils.hasLollipop()) {
            // Actions: PLAY_PAUSE always, PLAY when paused or PAUSE when playing, plus rewind and
            // fast forward; skip next and previous are offered only outside MANUAL mode. Example:
            // playing in NORMAL mode gives PLAY_PAUSE, PAUSE, REWIND, FAST_FORWARD, SKIP_TO_NEXT
            // and SKIP_TO_PREVIOUS.
            int PlaybackStateCompatState = (MixSession.isAnythingPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED);
            long actions = (PlaybackState.ACTION_PLAY_PAUSE
                    | (PlaybackStateCompatState != PlaybackState.STATE_PLAYING ? PlaybackState.ACTION_PLAY : PlaybackState.ACTION_PAUSE))
                    | PlaybackState.ACTION_REWIND | PlaybackState.ACTION_FAST_FORWARD;
            if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
                actions |= PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS;
            }
            PlaybackState mediaSessionState = new PlaybackState.Builder()
                    .setActions(actions)
                    .setState(PlaybackStateCompatState, (long) mCurrentMediaPosition, 1, SystemClock.elapsedRealtime()).build();
            mMediaSession.setPlaybackState(mediaSessionState);

            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, infos[TrackInfoHelper.ARTIST]);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, infos[TrackInfoHelper.ALBUM]);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, infos[TrackInfoHelper.TITLE]);
            metadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);
            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, albumArt);
            mMediaSession.setMetadata(metadataBuilder.build());

        } else {
            // The platform PlaybackState constants are reused as the state values for the older
            // client.
            int playbackState = (MixSession.isAnythingPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED);
            remoteControlClientManager.updateMetadata(infos[TrackInfoHelper.TITLE],
                    infos[TrackInfoHelper.ARTIST],
                    infos[TrackInfoHelper.ALBUM],
                    duration,
                    albumArt);
            remoteControlClientManager.setPlaybackState(playbackState, (long) mCurrentMediaPosition, 1.0f);
        }
    }


    /**
     * Builds a notification with title, artist, a tap target that opens activityClass, and
     * previous, play-or-pause and next actions that restart this service with the matching action.
     * It returns null without an application context or a recorded activityClass; subclasses may
     * override it.
     */
    protected Notification buildNotification() {
        Notification returnedNotif = null;
        if (getApplicationContext() != null && activityClass != null) {

            MediaInfo mediaInfo = null;
            if (MediaQueue.currentMedia != null) {
                mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
            }

            // Title and artist are null when there is no current media.
            final String title = (null != mediaInfo) ? mediaInfo.title : null;
            final String artist = (null != mediaInfo) ? mediaInfo.artist : null;
            Intent notificationIntent = new Intent(getApplicationContext(), activityClass);

            // Request code 1 is also used by the play/pause service action, but activity and
            // service PendingIntents are kept apart by their type. FLAG_IMMUTABLE keeps the sender
            // from filling in the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), REQUESTCODE_PLAYPAUSE_BUTTON, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(artist)
                    .setContentIntent(pendingIntent);
            NotificationCompat.Action action = generateAction(android.R.drawable.ic_media_previous, "", ACTION_PREVIOUS, REQUESTCODE_PREV_BUTTON);
            if (action != null) {
                notifBuilder.addAction(action);
            }


            // The middle button reflects the state at build time, play while nothing plays and
            // pause otherwise, so the notification must be rebuilt to flip it.
            if (!MixSession.isAnythingPlaying()) {
                action = generateAction(android.R.drawable.ic_media_play, "", ACTION_PLAY, REQUESTCODE_PLAYPAUSE_BUTTON);
                if (action != null) {
                    notifBuilder.addAction(action);
                }
            } else {
                action = generateAction(android.R.drawable.ic_media_pause, "", ACTION_PAUSE, REQUESTCODE_PLAYPAUSE_BUTTON);
                if (action != null) {
                    notifBuilder.addAction(action);
                }
            }

            action = generateAction(android.R.drawable.ic_media_next, "", ACTION_NEXT, REQUESTCODE_NEXT_BUTTON);
            if (action != null) {
                notifBuilder.addAction(action);
            }
            Notification notification = notifBuilder.build();

            returnedNotif = notification;
        }
        return returnedNotif;
    }

    /**
     * Titles are passed as empty strings. getClass() targets the concrete subclass, so button
     * intents reach the running service class.
     */
    protected NotificationCompat.Action generateAction(int icon, String title, String intentAction, int requestCode) {
        PendingIntent pendingIntent = createPendingAction(intentAction, this, requestCode, getClass());

        NotificationCompat.Action action = new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
        return action;
    }

    /**
     * Dispatches a start intent; intents without an action, or arriving before MixSession exists,
     * are ignored. Play/pause, queue mode, external requests and background quit run at once.
     * Every other action, recognised or not, goes through the isLoading check, which opens a 150
     * ms window that drops further such requests.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getAction() == null) {
                return;
            }
            final String action = intent.getAction();
            final MixSession mixSession = MixSession.getInstance();
            if (mixSession == null) {
                return;
            }

            if (action.equalsIgnoreCase(ACTION_PLAY_PAUSE)) {
                MixSession.handlePlayPauseRequest();
            } else if (action.equalsIgnoreCase(ACTION_QUEUE_MODE)) {
                setNextQueueMode();
            } else if (EXTERNAL_ACTION_PLAY.equalsIgnoreCase(action)) {
                // A nonzero trackId marks external playback only if nothing is playing yet; a
                // missing or zero id clears the mark. Nothing is queued or played here.
                long trackId = intent.getLongExtra("trackId", 0);
                if (trackId != 0) {
                    if (!CurrentMedia.isPlaying()) {
                        externalPlayback = true;
                    }
                } else {
                    if (externalPlayback) {
                        externalPlayback = false;
                    }

                }
            } else if (EXTERNAL_ACTION_PLAYLIST.equalsIgnoreCase(action)) {
                long playlistId = intent.getLongExtra("playlistId", 0);
                if (playlistId != 0) {
                    if (!CurrentMedia.isPlaying()) {
                        externalPlayback = true;
                    }
                } else {
                    if (externalPlayback) {
                        externalPlayback = false;
                    }

                }
            } else if (action.equalsIgnoreCase(ACTION_QUIT) && MvApplication.isInBackground()) {
                stopSelf();
            } else if (!isLoading) {
                isLoading = true;
                if (action.equalsIgnoreCase(ACTION_PLAY)) {
                    // The audio output state is changed before starting. In NORMAL mode with a
                    // non-empty queue, playback starts through the APMixAutoEngine widget entry if
                    // that is the engine type, and nothing happens for other engine types; every
                    // other case goes through handlePlayRequest.
                    mixSession.engine().changeAudioOutState(false);
                    if (MixSession.getCurrentMode() == MixSession.Mode.NORMAL && MediaQueue.getInstance(this).getCount() > 0) {
                        if (mixSession.autoMixEngine() instanceof APMixAutoEngine) {
                            ((APMixAutoEngine) mixSession.autoMixEngine()).startInWidget(true);
                        }
                    } else {
                        handlePlayRequest();
                    }
                } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                    handlePauseRequest();
                } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
                    MixSession.handlePrevRequest();

                } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
                    MixSession.handleNextRequest();
                }
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 150);
            }
        }
    }

    /**
     * Forwards to MixSession and publishes the state at once on the calling thread only in MANUAL
     * mode; in the other modes the automix and deck listeners publish.
     */
    private void handlePauseRequest() {
        MixSession.handlePauseRequest();
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            publishAppState(false);
        }
    }

    private void handlePlayRequest() {
        MixSession.handlePlayRequest();
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            publishAppState(false);
        }
    }

    /**
     * Called by the automix engine when automix starts or stops. It stores the state for the cover
     * preference, publishes everything and informs IPC callbacks and broadcast receivers. It also
     * holds a partial wake lock only while automix runs, so the CPU keeps going with the screen
     * off.
     */
    @TargetApi(17)
    @Override
    public void automixStateChanged(boolean automixStarted) {
        Utils.setCoverPref(MixEngineService.this, automixStarted);
        publishAppState(false);

        // RemoteCallbackList.getRegisteredCallbackCount needs API 17, hence the version check;
        // older releases skip the IPC callbacks.
        if (Utils.hasJellyBeanMr1()) {
            boolean hasRemoteCallbacks = MixEngineService.mCallbacks.getRegisteredCallbackCount() > 0;
            if (hasRemoteCallbacks) {
                mHandler.sendMessage(mHandler.obtainMessage(STATE_HAS_CHANGED));
            }
        }

        notifyChanged(CALLBACK_STATE_HAS_CHANGED);
        if (automixStarted) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            // The lock is released and dropped, so the next start creates a fresh one.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }


    @TargetApi(17)
    @Override
    public void onCurrentMediaChanged(MediaInfo currentMedia, int deck) {
        // For the new track, the position and the throttle reference both become 0, so the next
        // position publish happens once playback passes 1000. A full publish is queued on the
        // background thread, and IPC callbacks and a broadcast then announce the track.
        mCurrentMediaInfo = currentMedia;
        mCurrentMediaPosition = 0.0d;
        publishAppStateAsync(false);
        mLastSentCurrentMediaPosition = mCurrentMediaPosition;

        String str = "";
        str += "onCurrentMediaChanged deckIndex:" + deck + " title:";
        str += currentMedia != null ? currentMedia.title + "," + currentMedia.durationMs : "";
        Log.d("MixEngineService", str);

        if (Utils.hasJellyBeanMr1()) {
            boolean hasRemoteCallbacks = MixEngineService.mCallbacks.getRegisteredCallbackCount() > 0;
            if (hasRemoteCallbacks) {
                mHandler.sendMessage(mHandler.obtainMessage(TRACK_HAS_CHANGED));
            }
        }

        notifyChanged(CALLBACK_TRACK_HAS_CHANGED);

    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo currentMedia, int deckIndex) {

    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
        // Only records that a change happened; the download check in onCurrentMediaPositionChanged
        // consumes the flag.
        playStateChangedFlag = true;
    }

    @Override
    public void onCurrentMediaPositionChanged(double v) {
        mCurrentMediaPosition = v;
        // A position-only publish is queued only when the value moved more than 1000 from the last
        // published one and the screen is on. Example: with a reference of 5000, an update to 5800
        // does nothing, while 6100 publishes and becomes the reference. With the screen off the
        // reference is not advanced.
        if (Math.abs(mCurrentMediaPosition - mLastSentCurrentMediaPosition) > 1000) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            if (isScreenOn) { // only publish position updates while the screen is on
                publishAppStateAsync(true);
                mLastSentCurrentMediaPosition = mCurrentMediaPosition;
            }
        }

        // Listen-and-download. With the preference on, the first update past 30000 downloads the
        // current track when its sourceType is 3 or 4, provided the track was seen at or below
        // 30000 and a play-state change was recorded. Both flags are then cleared, so it fires
        // again only after positions at or below 30000 and a new play-state change. With the
        // preference off both flags stay set, so switching it on past 30000 fires on the next
        // update.
        final SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean DownloadSetting = mgr.getBoolean("listening_and_download", false);

        if(DownloadSetting){
            if (v>30000){
                if(playStateChangedFlag&&playedTimeFlag){
                    playedTimeFlag = false;
                    playStateChangedFlag =false;
                    if(mCurrentMediaInfo.sourceType ==3||mCurrentMediaInfo.sourceType==4){
                        onClickDownload();
                    }
                }
                playedTimeFlag=false;
                playStateChangedFlag = false;
            }else{
                playedTimeFlag = true;
            }
        }else{
            playedTimeFlag = true;
            playStateChangedFlag = true;
        }
    }

    /**
     * For sourceType 3 or 4, starts a download by songRemoteId, or shows a network-error toast
     * when there is no network; an empty songRemoteId does nothing. Other tracks only show the
     * song_exist_in_local toast.
     */
    private void onClickDownload() {
        if (mCurrentMediaInfo != null) {
            if (mCurrentMediaInfo.sourceType == 3 || mCurrentMediaInfo.sourceType == 4) {
                NLog.d(TAG, "online song");
                if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_network_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mCurrentMediaInfo == null || TextUtils.isEmpty(mCurrentMediaInfo.songRemoteId)) {
                    return;
                }
                IDownloader downloader = DownloadManager.getInstance(getApplicationContext()).getDownloader();
                downloader.startMusicDownload(mCurrentMediaInfo.songRemoteId);

            } else {
                NLog.d(TAG, "local song, no need download again");
                Toast.makeText(getApplicationContext(), R.string.song_exist_in_local, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared by the binder methods and handleIntent; it is cleared 150 ms after being set.
     */
    private boolean isLoading = false;// 防止短时间内重复处理控制请求

    @Override
    public void appGoToBackground(Activity activity) {

        // When the app leaves the foreground with nothing playing, changeAudioOutState(true) is
        // called. The service then enters background mode with this activity, recording its class
        // and posting the notification if anything plays.
        if (!MixSession.isAnythingPlaying()) {
            MixSession.getInstance().engine().changeAudioOutState(true);
        }

        setServiceBackground(true, activity);

    }

    @Override
    public void appComeToForeground(Activity activity) {
        // On return, changeAudioOutState gets true only when neither sampler nor music is playing
        // and the mode is not MANUAL, and false otherwise. The notification is then removed and
        // activityClass cleared.
        if (!MixSession.isAnySamplerOrMusicPlaying() && MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            MixSession.getInstance().engine().changeAudioOutState(true);
        } else {
            MixSession.getInstance().engine().changeAudioOutState(false);
        }
        setServiceBackground(false, null);
    }
}
