/*
 * Base activity that starts and binds a mix engine service and drives a shared now-playing bar
 * with artwork, title, artist, progress and prev, play/pause and next buttons. onCreate either
 * sends the user to a welcome screen when permissions must be requested, or sets the subclass
 * layout, starts the service when no DJ mix session exists, and wires the bar. onStart and onStop
 * pair up: they bind and unbind the service, register and unregister the mode listener, and
 * subscribe and unsubscribe the play-now topic. Mode switches move the current-media and automix
 * listeners from the old session's engine to the new one, and the preparing, changed and automix
 * callbacks post their view updates to a UI thread. The bar is hidden whenever the media queue
 * holds no tracks.
 */
package com.evlevan.common.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.Music5WelcomeActivity;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.DBUtils;
import com.cyrero.music5.util.DialogMenuUtils;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.PermissionsUtil;
import com.cyrero.music5.util.WantToPlay;
import com.cyrero.music5.widget.AuditionAlertDialog;
import com.cyrero.music5.widget.MediaProgressBar;
import com.cyrero.music5.widget.PlayMusicButton;
import com.bumptech.glide.Glide;
import com.evlevan.common.djmix.DjMixSession;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.downloader.DownloadTask;

/**
 * Class common to all activities that bind the {@link MixEngineService}.
 * It takes care of binding/unbinding the service when needed and gives access to the binder.
 */
public abstract class MixEngineActivity extends ActionBarActivity implements CurrentMedia.Listener, MixAutoEngine.AutomixStateListener, MixSession.ModeListener {

    private ImageView mArtworkImageView;
    private ImageButton mPlayPrevBtn;
    private ImageButton mPlayNextBtn;

    private PlayMusicButton mPlayStopBtn;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private View mLoadingTrackLayout;

    /**
     * Milliseconds of time between clicks on any bar button, summed; play/pause acts only once
     * this reaches 1000.
     */
    private long mPlayButtonTime = 0;
    /**
     * Time of the previous bar click, starting at construction, so the first click adds the time
     * since the activity was created.
     */
    private long mCurrentClickTime = System.currentTimeMillis();

    private TopicSubscriber playMusicSubscriber = null;
    private WantToPlay mWantToPlay = null;

    /**
     * A subclass may return null so that onCreate neither starts nor binds a service.
     */
    protected Class<? extends MixEngineService> getMusicServiceClass() {
        return MusicService.class;
    }

    /**
     * Hook run each time the service connects, after mIMusicService is set, so an override can use
     * the binder.
     */
    protected void doSomeMixSessionInit() {
    }

    /**
     * onCreate calls this just before looking up the play bar views, so an override must set a
     * layout that contains them.
     */
    protected void setContetView() {
    }

    /**
     * Returns null here, so automixStateChanged and onCurrentMediaIsPreparing skip their UI
     * updates, and the dialogs and playOrPause receive null unless a subclass overrides this.
     */
    protected Activity getMainActivity() {
        return null;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // mIMusicService is only set here, so it is non-null only while a binding made in
            // onCreate or onStart is connected.
            mIMusicService = IMusicService.Stub.asInterface(serviceBinder);

            doSomeMixSessionInit();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mIMusicService = null;
        }
    };

    protected IMusicService mIMusicService = null;
    /**
     * Set only when startService in onCreate returned a component, so onStart rebinds only for an
     * activity that started the service itself.
     */
    private Intent mServiceIntent = null;
    /**
     * Tracks whether mConnection is bound, so onStart does not bind twice after onCreate and
     * onStop unbinds only a live binding.
     */
    private boolean mServiceBound = false;
    private ViewGroup mPlayBar;
    private MediaProgressBar mMediaProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // When permissions are still needed, the activity finishes without setting up the bar, the
        // service or the listeners.
        if (PermissionsUtil.shouldRequestPermissions(this)){

            Intent i = new Intent(this, Music5WelcomeActivity.class);
            startActivity(i);
            finish();

        } else {

            setContetView();

            mPlayBar = (ViewGroup) findViewById(R.id.layout_play_bar_new);
            mPlayBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MixEngineActivity.this, QueueListenerActivity.class);
                    MixEngineActivity.this.startActivity(intent);
                }
            });

            Class<? extends MixEngineService> musicServiceClass = getMusicServiceClass();
            // The service is started and bound only when no DJ mix session instance exists yet.
            if (DjMixSession.instance == null && musicServiceClass != null) {
                Intent intent = new Intent(this, musicServiceClass);
                ComponentName name = startService(intent);
                // startService returns null when the service cannot be found, and then nothing is
                // bound and mServiceIntent stays null.
                if (name != null) {
                    mServiceIntent = intent;
                    mServiceBound = bindService(intent, mConnection, BIND_AUTO_CREATE);
                }
            }


            mArtworkImageView = (ImageView) mPlayBar.findViewById(R.id.artwork_image_view);
            mPlayPrevBtn = (ImageButton) mPlayBar.findViewById(R.id.track_prev_image_btn);
            mPlayNextBtn = (ImageButton) mPlayBar.findViewById(R.id.track_next_image_btn);

            mPlayStopBtn = (PlayMusicButton) mPlayBar.findViewById(R.id.track_play_pause_image_btn);
            mPlayStopBtn.setPlayBarImg(R.drawable.play_btn_drawable);
            mPlayStopBtn.setProgressImg(R.drawable.picto_play_loading_black);
            mPlayPrevBtn.setOnClickListener(mOnPlayBarClickListener);
            mPlayNextBtn.setOnClickListener(mOnPlayBarClickListener);
            mPlayStopBtn.setOnClickListener(mOnPlayBarClickListener);
            mTitleTextView = (TextView) mPlayBar.findViewById(R.id.title_text_view);
            mSubtitleTextView = (TextView) mPlayBar.findViewById(R.id.subtitle_text_view);
            mLoadingTrackLayout = mPlayBar.findViewById(R.id.fetching_progress);

            mMediaProgressBar = (MediaProgressBar) mPlayBar.findViewById(R.id.mediaProgressBar);

            playMusicSubscriber = new PlayMusicSubscriber();
            int numTracksInQueue = MediaQueue.getInstance(this).getCount();

            // An empty queue starts with the bar hidden; onResume re-evaluates this every time the
            // activity comes to the front.
            if (numTracksInQueue <= 0) {
                mPlayBar.setVisibility(View.GONE);
            }

            mWantToPlay = WantToPlay.getInstance(this);
            // Registered here and removed in onDestroy, so the listener lives for the whole
            // activity rather than only while it is started.
            mWantToPlay.registWantToPlayObv(mWantToPlayListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        int numTracksInQueue = MediaQueue.getInstance(this).getCount();
        if (numTracksInQueue <= 0) {
            mPlayBar.setVisibility(View.GONE);
        } else {
            mPlayBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        // mWantToPlay is non-null only when onCreate took the setup branch, so this unregisters
        // exactly what was registered.
        if (mWantToPlay != null && mWantToPlayListener != null) {
            mWantToPlay.unregistWantToPlayObv(mWantToPlayListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        MixSession.registerModeListener(this);

        // Paired with the unsubscribe in onStop, so play-now events reach this activity only while
        // it is started.
        NotificationCenter.defaultCenter().subscriber("play_music_now", playMusicSubscriber);

        // After an onStop unbind, this restores the binding with the intent kept from onCreate.
        if (mServiceIntent != null && !mServiceBound) {
            mServiceBound = bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        // Unbind only while bound, since unbindService on a connection that is not bound
        // throws.
        if (mServiceBound) {
            unbindService(mConnection);
            mServiceBound = false;
            mIMusicService = null;
        }
        super.onStop();
        // Removing the mode listener here means mode changes made while the activity is stopped do
        // not move its media and automix listeners.
        MixSession.unRegisterModeListener(this);

        if (playMusicSubscriber != null) {
            NotificationCenter.defaultCenter().unsubscribe("play_music_now", playMusicSubscriber);
        }
    }

    protected void cancelTask(AsyncTask task) {
        if (task != null) {
            // Passing true lets the task's thread be interrupted if it is already running; a null
            // task is ignored.
            task.cancel(true);
        }
    }

    @Override
    public void modeWillChange() {
        // Before the mode switches, the listeners are removed from the current session's engine,
        // because the instance returned by MixSession.getInstance may change with the mode.
        MediaQueue.currentMedia.unRegisterListener(this);
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
    }

    @Override
    public void modeHasChanged() {
        // After the switch, the same listeners are attached to the engine of the session now
        // current.
        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
        MediaQueue.currentMedia.registerListener(this);
    }

    @Override
    public void automixStateChanged(final boolean automixStarted) {
        if (getMainActivity() != null)
            getMainActivity().runOnUiThread(new Runnable() {
                // in order to make UI calls on Ui thread implies the activity is not null
                @Override
                public void run() {
                    // Only a started automix changes the button; a stopped one leaves its state as
                    // it is.
                    if (automixStarted) {
                        mPlayStopBtn.setPlayState(true);
                    }
                }
            });
    }

    @Override
    public void onCurrentMediaIsPreparing(final MediaInfo media, int deckIndex) {
        if (getMainActivity() != null)
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A preparing track makes the bar visible even if the queue count had hidden
                    // it.
                    mPlayBar.setVisibility(View.VISIBLE);
                    displayInfo(media);
                }
            });
    }

    @Override
    public void onCurrentMediaChanged(final MediaInfo media, int deckIndex) {
        if (media != null && this != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayInfo(media);
                    if (media != null) {
                        // Other listeners, such as play buttons subscribed to this topic, learn
                        // that the track changed.
                        NotificationCenter.defaultCenter().publish("PlayMusicButton", "current_media_changed");
                    }
                    if (MixEngineActivity.this != null) {

                        // Notifying the provider's root URI tells observers of that content to
                        // reload, for example lists that mark the playing track.
                        getContentResolver().notifyChange(Uri.parse("content://com.cyrero.music5.providers.MediaContentProvider/"), null);
                    }
                }
            });
        }
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
        // Unlike the preparing and changed callbacks, this sets the button on the calling thread
        // without posting to the UI thread.
        mPlayStopBtn.setPlayState(isPlaying);
    }

    @Override
    public void onCurrentMediaPositionChanged(double position) {
    }

    public void displayInfo(MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            NLog.i("displayinfo", "mediainfo:" + mediaInfo.toString());
            // The audio id is turned into a string so MixUtil can resolve a display name, falling
            // back to the title carried by the media.
            String strTitle = MixUtil.getSongName(this, mediaInfo.audioId + "", mediaInfo.title);
            String strArtist = MixUtil.getArtistName(this, mediaInfo.audioId + "", mediaInfo.artist);
            updateSongInfoView(strTitle, strArtist);

            // Without artwork, the first download task whose song_name equals the resolved title
            // supplies the album logo, or else the artist logo. The path is written into
            // mediaInfo, so later calls for the same object skip the query.
            if (mediaInfo.artworkPath == null) {
                String trackTile = strTitle;
                if (trackTile == null) {
                    // Returning here leaves the artwork view showing whatever image it had before.
                    return;
                }

                Selector selector = Selector.create()
                        .where("song_name", "=", trackTile);
                EntityManager<DownloadTask> entityManager = DBUtils.getDownloadTaskManager(Music5Application.getInstance(), null);
                DownloadTask task = entityManager.findFirst(selector);
                //the data have been stored in the database
                if (task != null && task.album_logo != null) {
                    mediaInfo.artworkPath = task.album_logo;
                }

                if (task != null && task.artist_logo != null && mediaInfo.artworkPath == null) {
                    mediaInfo.artworkPath = task.artist_logo;
                }
            }

            // The application context is used so the Glide request is not tied to this activity's
            // lifecycle; the default cover shows while the image loads.
            Glide.with(getApplicationContext()).load(mediaInfo.artworkPath)
                    .placeholder(R.drawable.default_cover_menu)
                    .into(mArtworkImageView);
        }
    }

    private void updateSongInfoView(String title, String artist) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.title = title;

        MixUtil.updatePlayBarSongNameTextView(mTitleTextView, title);
        // The check is case-sensitive: "unknown artist" shows the localized unknown string, while
        // "Unknown" is displayed as given.
        if (!TextUtils.isEmpty(artist) && artist.indexOf("unknown") < 0) {
            mSubtitleTextView.setText(artist);
        } else {
            mSubtitleTextView.setText(R.string.unknown);
        }
    }

    private View.OnClickListener mOnPlayBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each bar click adds the time since the previous click. Example: right after a
            // play/pause toggle the total is 200; a click 500 ms later gives 700 and is ignored,
            // one 400 ms after that gives 1100 and toggles.
            long delta_time = System.currentTimeMillis() - mCurrentClickTime;
            mPlayButtonTime += delta_time;
            mCurrentClickTime = System.currentTimeMillis();
            // The time is summed before these early returns, so ignored clicks still count toward
            // the play/pause threshold.
            if (MixSession.getCurrentMode() == MixSession.Mode.NOTSET) {
                return;
            }
            if (MixSession.getInstance() == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.track_prev_image_btn:
                    NotificationCenter.defaultCenter().publish("PlayMusicButton", "click_previous");
                    MixSession.getInstance().autoMixEngine().prevTrack();
                    // After stepping back, the queue's previous entry decides whether the audition
                    // dialog treats the track as local.
                    MediaInfo mediaInfo = MediaQueue.getInstance().getPrev();
                    if (mediaInfo != null)
                        AuditionAlertDialog.getInstance(getMainActivity()).showWrapper(mediaInfo.isLocal());
                    break;
                case R.id.track_play_pause_image_btn:
                    // Resetting to 200 rather than 0 means the next toggle needs only 800 more
                    // milliseconds.
                    if (mPlayButtonTime >= 1000) {
                        mPlayButtonTime = 200;
                        mPlayStopBtn.playOrPause(getMainActivity());
                    }
                    break;
                case R.id.track_next_image_btn:
                    MediaInfo curMediaInfo = MediaQueue.getInstance().getCurrent();
                    if (curMediaInfo != null) {
                        // Next does not advance at once: the engine moves on only when the dialog
                        // reports onPlay, and with no current media nothing happens.
                        AuditionAlertDialog.getInstance(getMainActivity()).showWrapper(curMediaInfo.isLocal(), new AuditionAlertDialog.OnSelectedListener() {
                            @Override
                            public void onPlay() {
                                NotificationCenter.defaultCenter().publish("PlayMusicButton", "click_next");
                                MixSession.getInstance().autoMixEngine().nextTrack();
                            }
                        });
                    }
                    break;
            }
        }
    };

    class PlayMusicSubscriber implements TopicSubscriber {
        @Override
        public void onEvent(String s, Object o) {
            if ("play_music_now".equals(s)) {
                // The payload of this topic is expected to be the MediaInfo to play.
                MediaInfo mediaInfo = (MediaInfo) o;
                try {
                    if (mediaInfo != null) {
                        // The auto mix engine is stopped before the bar shows the requested track
                        // as loading with its progress reset to zero.
                        MixSession.getInstance().autoMixEngine().stop(true);
                        displayInfo(mediaInfo);
                        mPlayStopBtn.setPlayState(true);
                        mPlayStopBtn.startLoading();
                        mMediaProgressBar.setProgress(0);
                    }
                } catch (Exception ex) {
                    // errors while updating the play bar are ignored
                }
            }
        }
    }

    private WantToPlay.WantToPlayListener mWantToPlayListener = new WantToPlay.WantToPlayListener() {
        @Override
        public void wantToPlay() {
            // Guarded because the button is assigned only in onCreate's setup branch.
            if (mPlayStopBtn != null) {
                mPlayStopBtn.setPlayState(true);
            }
        }
    };

    public void hideNowPlayingbar() {
        mPlayBar.setVisibility(View.GONE);

    }

    /**
     * Applies the same queue-count rule as onResume, for callers that change the queue while the
     * activity stays in front.
     */
    public void postManageNowPlayingbarVisibity() {
        int numTracksInQueue = MediaQueue.getInstance(this).getCount();
        if (numTracksInQueue <= 0) {
            mPlayBar.setVisibility(View.GONE);
        } else {
            mPlayBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The shared static dialog is dismissed when the activity pauses, so it is not left
        // showing over a screen that is no longer in front.
        if (DialogMenuUtils.mDialog != null && DialogMenuUtils.mDialog.isShowing()) {
            DialogMenuUtils.mDialog.dismiss();
        }
    }

    /**
     * The Interface for activities that want to use a service connection.
     */
    public static interface MixEngineConnectionListener {
        /**
         * Called when the mix engine is available in the activity.
         */
        public void onMixEngineAvailable();
    }

}
