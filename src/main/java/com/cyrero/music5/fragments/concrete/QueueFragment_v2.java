/*
 * Drives the now-playing panel that sits above a child queue list: it shows the current track's
 * title, artist, artwork background, elapsed and total time and a seek bar, and it routes
 * transport, play-mode and favorite taps to the mix session and media queue. While started, it
 * listens for mix-mode changes. Around each change it detaches from the automix engine and the
 * current media and then reattaches, so track, position and play-state callbacks keep updating the
 * views. The total duration stored when the media changes is what turns percentage seek-bar
 * progress into positions and back. Button taps are rate-limited through shared elapsed-time
 * counters.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.widget.AuditionAlertDialog;
import com.cyrero.music5.widget.PlayMusicButton;
import com.bumptech.glide.Glide;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.selvanix.sdk.utils.ImageUtil;

/**
 * Fragment that is its own listener for clicks, seek-bar drags, mix-mode changes, current-media
 * events and automix state.
 */
public class QueueFragment_v2 extends Fragment implements
        View.OnClickListener,
        MixSession.ModeListener, CurrentMedia.Listener, MixAutoEngine.AutomixStateListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Used as the log tag in every NLog call here.
     */
    public static final String TAG = QueueFragment_v2.class.getSimpleName();
    private TextView tv_play_time;
    private TextView tv_total_time;
    private SeekBar tv_seek_progress;

    //previous play mode next layout views.
    private ImageView iv_play_previous;
    private PlayMusicButton playMusicButton;
    private ImageView iv_play_next;

    //private view;
    private TextView iv_queue_artist;
    private TextView iv_queue_title;

    //action layout views.
    protected ImageView iv_play_mode;
    protected ImageView iv_favorite;


    private View mRootView;

    private PlayMusicSubscriber playMusicSubscriber;

    /**
     * Time of the previous click, starting at construction. onClick adds each gap since then to
     * the three counters below.
     */
    private long mCurrentClickTime = System.currentTimeMillis();
    /**
     * Accumulated click gap that gates the next button. It must reach 1000 ms before next fires,
     * and it is then set back to 200.
     */
    private long mSumDeltaTime = 0;

    /**
     * Accumulated click gap that gates the previous button, reset to 200 after each accepted
     * press.
     */
    private long mLeftSumDeltaTime = 0;

    /**
     * Accumulated click gap that gates the play/pause button, reset to 200 after each accepted
     * press.
     */
    private long mPlayTime = 0;

    /**
     * Duration of the current media, copied from durationMs in onCurrentMediaChanged. Progress is
     * computed against it in both directions, so it must be in the same unit as positions.
     */
    private double dTotalDuration;//Duration
    /**
     * Target position computed from the user's last drag. It keeps that value until the next drag,
     * so onStopTrackingTouch after a touch with no movement seeks to it (0 before any drag).
     */
    private double dPos; //Current playing time
    private ImageView iv_play_bg_queue;
    private ImageFetcher mImageFetcher;
    private MediaInfo mCurrentMediaInfo;

    private FrameLayout mActionbar;
    /**
     * Child fragment holding the queue list, placed in queue_fragment_container by onCreateView.
     */
    private QueueFragment mQueueFragment;
    private ImageView mDragview;
    private ImageView mCoverView;

    private Handler mHandler = new Handler();
    private Toast mToast;
    /**
     * Hides the reused mode toast. showUnrepeatNoramlToast posts it one second after each show and
     * removes any earlier pending copy.
     */
    private Runnable mHideToastRunnable = new Runnable() {
        @Override
        public void run() {
            mToast.cancel();
        }
    };

    private BroadcastReceiver mBluetoothReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        mRootView = inflater.inflate(R.layout.fragment_queue_v2, null);

        mQueueFragment = new QueueFragment();
        // commitAllowingStateLoss lets the replace go through even after the host saved its state;
        // the child fragment may then be missing after a restore.
        getChildFragmentManager().beginTransaction().replace(R.id.queue_fragment_container, mQueueFragment, "QueueFragment").commitAllowingStateLoss();
        // initView looks everything up through mRootView, so it has to run after the inflate
        // above.
        initView();
        // The artwork size dimension sets the image fetcher's target size, with default_cover_menu
        // as its fallback drawable.
        final int mArtworkHeightPixels = getActivity().getResources().getDimensionPixelSize(
                R.dimen.play_bitmap_size);
        mImageFetcher = new ImageFetcher(getActivity(), mArtworkHeightPixels, R.drawable.default_cover_menu);

        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Only a QueueListenerActivity receives the drag handle. Other hosts get no drag view.
        if (activity instanceof QueueListenerActivity) {
            ((QueueListenerActivity) activity).setPanelDragView(mActionbar);
        }
    }
    /**
     * Finds the bottom-bar controls inside queue_play_layout and the title, artist, drag and cover
     * views in the root. It wires this fragment as click and seek listener and creates the
     * subscriber that onStart registers.
     */
    private void initView(){

        View layout_bottom = (View) mRootView.findViewById(R.id.queue_play_layout);

        //initialize bottom action bar views.
        iv_favorite = (ImageView) layout_bottom.findViewById(R.id.iv_favorite_v2);
        iv_play_mode = (ImageView) layout_bottom.findViewById(R.id.play_mode_btn);
        tv_play_time = (TextView) layout_bottom.findViewById(R.id.tv_play_time_v2);
        tv_total_time = (TextView) layout_bottom.findViewById(R.id.tv_total_time_v2);
        tv_seek_progress = (SeekBar) layout_bottom.findViewById(R.id.tv_seek_progress_v2);
        tv_seek_progress.setOnSeekBarChangeListener(this);

        //previous_play_next_layout
        iv_play_previous = (ImageView)layout_bottom.findViewById(R.id.iv_play_previous_v2);
        playMusicButton = (PlayMusicButton)layout_bottom.findViewById(R.id.iv_play_pause_v2);
        iv_play_next = (ImageView)layout_bottom.findViewById(R.id.iv_play_next_v2);
        playMusicButton.setPlayBarImg(R.drawable.play_pause_btn_selector);
        playMusicButton.setProgressImg(R.drawable.picto_play_loading);

        //private view;
        iv_queue_artist = (TextView)mRootView.findViewById(R.id.iv_queue_artist);
        iv_queue_title = (TextView)mRootView.findViewById(R.id.iv_queue_title);
        // Selecting the title is what lets a marquee-style TextView scroll long text.
        iv_queue_title.setSelected(true);
        mActionbar = (FrameLayout)mRootView.findViewById(R.id.queue_drag_layout);
        mDragview = (ImageView)mRootView.findViewById(R.id.drag_up_down_imageview);
        mCoverView = (ImageView)mRootView.findViewById(R.id.playlist_cover);
        iv_play_bg_queue = (ImageView)mRootView.findViewById(R.id.iv_play_bg_queue);


        iv_favorite.setOnClickListener(this);
        iv_play_mode.setOnClickListener(this);
        iv_play_previous.setOnClickListener(this);
        playMusicButton.setOnClickListener(this);

        iv_play_next.setOnClickListener(this);

        playMusicSubscriber = new PlayMusicSubscriber();



    }

    /**
     * Restyles the panel for two looks: vis true gives the white icon set and white text, vis
     * false the dark set and the unselected title color. The status bar is set to white_f8 with
     * light icons for either value. The favorite selection is re-applied from the current media
     * after the drawable swap.
     */
    public void changeActionbar(boolean vis) {
        mDragview.setBackgroundResource(vis?R.drawable.picto_down_white:R.drawable.picto_up);
        mCoverView.setBackgroundResource(vis?R.color.tct_btn_disabled:R.color.music_theme_color);
        iv_play_mode.setImageResource(vis?R.drawable.play_mode_btn_drawable_white:R.drawable.play_mode_btn_drawable);
        iv_favorite.setImageResource(vis?R.drawable.favorite_btn_drawable_white:R.drawable.favorite_btn_drawable);
        iv_play_previous.setImageResource(vis?R.drawable.picto_music_perous_white:R.drawable.picto_music_perous);
        playMusicButton.setPlayBarImg(vis?R.drawable.play_pause_btn_selector:R.drawable.play_pause_white_btn_selector);
        iv_play_next.setImageResource(vis?R.drawable.picto_music_next_white:R.drawable.picto_music_next);
        iv_queue_title.setTextColor(vis ? getResources().getColor(R.color.white) : getResources().getColor(R.color.base_title_unselect_color));
        iv_queue_artist.setTextColor(vis ? getResources().getColor(R.color.white) : getResources().getColor(R.color.base_title_unselect_color));
        tv_play_time.setTextColor(vis ? getResources().getColor(R.color.white) : getResources().getColor(R.color.base_title_unselect_color));
        tv_total_time.setTextColor(vis ? getResources().getColor(R.color.white) : getResources().getColor(R.color.base_title_unselect_color));
        if (mCurrentMediaInfo != null) {
            iv_favorite.setSelected(mCurrentMediaInfo.Favorite);
        }
        if (getActivity() instanceof QueueListenerActivity) {
        }
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white_f8));
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Like changeActionbar, except the transport icons and text are always white. Only the drag
     * arrow, cover color and status bar follow vis: true gives the action_bar_bg status bar with
     * default icons, false gives white_f8 with light icons.
     */
    public void changeActionbarWhite(boolean vis) {
        mDragview.setBackgroundResource(vis?R.drawable.picto_down_white:R.drawable.picto_up);
        mCoverView.setBackgroundResource(vis?R.color.tct_btn_disabled:R.color.music_theme_color);
        iv_play_mode.setImageResource(R.drawable.play_mode_btn_drawable_white);
        iv_favorite.setImageResource(R.drawable.favorite_btn_drawable_white);
        iv_play_previous.setImageResource(R.drawable.picto_music_perous_white);
        playMusicButton.setPlayBarImg(R.drawable.play_pause_btn_selector);
        iv_play_next.setImageResource(R.drawable.picto_music_next_white);
        iv_queue_title.setTextColor(getResources().getColor(R.color.white));
        iv_queue_artist.setTextColor(getResources().getColor(R.color.white));
        tv_play_time.setTextColor(getResources().getColor(R.color.white));
        tv_total_time.setTextColor(getResources().getColor(R.color.white));
        if (mCurrentMediaInfo != null) {
            iv_favorite.setSelected(mCurrentMediaInfo.Favorite);
        }
        if (getActivity() instanceof QueueListenerActivity) {
        }
        if (vis) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.action_bar_bg));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white_f8));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Called before the mix mode switches. The automix and current-media listeners are dropped so
     * no callbacks reach the views mid-switch.
     */
    @Override
    public void modeWillChange() {
        NLog.d(TAG,"modeWillChange unregister listener");
        //here we received a change waiting for changing
        //we remove the listener from the automix engine
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
        MediaQueue.currentMedia.unRegisterListener(this);
    }

    /**
     * Re-attaches to the automix engine and current media once the new mode is in place. In the
     * shown code this is the only place the fragment registers as a current-media listener.
     */
    @Override
    public void modeHasChanged() {
        NLog.d(TAG,"PortraintPlayerViewPageFragment modeHasChanged register listener");
        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
        MediaQueue.currentMedia.registerListener(this);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only user drags move dPos; progress set by code is ignored. Progress is read as a percentage
     * of the duration: with 200000 total and progress 40, dPos is 80000 and that time is shown.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            dPos = ((dTotalDuration * progress) / 100.0);

            if (tv_play_time != null) {
                tv_play_time.setText(Utils.convertTimeToPresentableString((long) dPos, true));
            }

        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is applied once, when the finger lifts, rather than on every progress step.
        MediaQueue.currentMedia.setCurrentPosition(dPos);
    }


    /**
     * Each click adds the time since the previous click, on any button, to all three rate-limit
     * counters before dispatching by view id. Example for next: counter at 200, taps 300 ms and
     * then 500 ms later give 500 (ignored) and then 1000 (fires). Play-mode and favorite taps are
     * not rate-limited, but they still feed the counters.
     */
    @Override
    public void onClick(View v) {
        long delta_time = System.currentTimeMillis() - mCurrentClickTime;
        mSumDeltaTime += delta_time;
        mLeftSumDeltaTime += delta_time;
        mPlayTime += delta_time;
        mCurrentClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.play_mode_btn:
                onClickPlayMode();
                break;
            case R.id.iv_favorite_v2:
                onClickFavorite();
                break;
            case R.id.iv_play_previous_v2:
                // After an accepted press, the counter restarts at 200 rather than 0, so at least
                // 800 ms more of accumulated gaps is needed before the next press fires.
                if (mLeftSumDeltaTime >= 1000) {
                    NLog.i(TAG, "click previous");
                    mLeftSumDeltaTime = 200;
                    onClickPlayRrevious();
                    // After prevTrack, the queue's previous item is looked up only to decide
                    // whether the audition dialog shows the local or non-local variant.
                    MediaInfo mediaInfo = MediaQueue.getInstance().getPrev();
                    if (mediaInfo != null) {
                        AuditionAlertDialog.getInstance(getActivity()).showWrapper(mediaInfo.isLocal());
                    }
                }
                break;
            case R.id.iv_play_pause_v2:
                if (mPlayTime >= 1000) {
                    mPlayTime = 200;
                    onClickpauseOrPlay(v);
                }
                break;
            case R.id.iv_play_next_v2:
                if (mSumDeltaTime >= 1000) {
                    NLog.i(TAG, "click next");
                    mSumDeltaTime = 200;
                    // In manual mode, next skips the automix engine. Audio output is switched off,
                    // the next playable item after the current queue index is fetched, and it is
                    // loaded into the deck given by the player_idx argument (0 if the key is
                    // absent). The early return keeps nextTrack from also running.
                    if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                        final CurrentMedia currentMedia = MediaQueue.currentMedia;
                        if (currentMedia != null && currentMedia.getCurrentMedia() != null) {
                            MediaInfo media = currentMedia.getCurrentMedia();
                            MixSession.getInstance().engine().changeAudioOutState(false);
                            media = MediaQueue.getInstance().getNextPlayableMedia(media.tmpQueueIndex);
                            MixSession.getInstance().mediaLoader().loadMedia(media, getArguments().getInt("player_idx"), null, true);
                        }
                        return;
                    }
                    MixSession.getInstance().autoMixEngine().nextTrack();
                }
                break;
            default:
                break;
        }
    }
    /**
     * click previous button
     */
    private void onClickPlayRrevious() {
        resetPlayTimeView();
        NLog.d(TAG,"onClickPlayRrevious");
        NotificationCenter.defaultCenter().publish("PlayMusicButton","click_previous");
        MixSession.getInstance().autoMixEngine().prevTrack();
    }

    /**
     * pause or play
     */
    private void onClickpauseOrPlay(View v) {
        NLog.d(TAG,"onClickpauseOrPlay v.isSelected() = "+v.isSelected());
        playMusicButton.playOrPause(getActivity());
    }

    private void onClickPlayNext() {
        resetPlayTimeView();
        NotificationCenter.defaultCenter().publish("PlayMusicButton","click_next");
        MixSession.getInstance().autoMixEngine().nextTrack();
    }


    /**
     * Puts the seek bar and both time labels back to the zero placeholder while a new track is
     * pending.
     */
    private void resetPlayTimeView() {
        tv_seek_progress.setProgress(0);
        tv_play_time.setText(DEFAULT_TIME_STR);
        tv_total_time.setText(DEFAULT_TIME_STR);
    }


    @Override
    public void onCurrentMediaIsPreparing(MediaInfo media, int deckId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tv_play_time != null && tv_total_time != null) {
                    tv_play_time.setText(DEFAULT_TIME_STR);
                    tv_total_time.setText(DEFAULT_TIME_STR);
                }
                if (tv_seek_progress != null) {
                    tv_seek_progress.setProgress(0);
                }
                playMusicButton.startLoading();
            }
        });
    }

    @Override
    public void onCurrentMediaChanged(final MediaInfo media, int deckId) {
        // Stored before the UI runnables run, so both runnables and later clicks read the newest
        // media even when an earlier runnable is still pending.
        mCurrentMediaInfo = media;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // http artwork is fetched through ImageUtil.transferImgUrl at size 300, and other
                // paths are handed to Glide as is. Load errors are caught and logged so a bad path
                // leaves the placeholder instead of failing the callback.
                if (media != null && !TextUtils.isEmpty(media.artworkPath)) {
                    if (media.artworkPath.startsWith("http")) {

                        try {
                            Glide.with(getActivity())
                                    .load(ImageUtil.transferImgUrl(media.artworkPath, 300))
                                    .placeholder(R.drawable.picto_background)
                                    .into(iv_play_bg_queue);
                            iv_play_bg_queue.invalidate();
                        } catch (Exception e) {
                            NLog.e(TAG, "set bg Excetpion: "+e.getMessage());
                        }

                    } else {

                        try {
                            Glide.with(getActivity())
                                    .load(mCurrentMediaInfo.artworkPath)
                                    .placeholder(R.drawable.picto_background)
                                    .into(iv_play_bg_queue);
                            iv_play_bg_queue.invalidate();
                        } catch (Exception e) {
                            NLog.e(TAG, "set bg Excetpion: "+e.getMessage());
                        }

                    }
                } else {

                    try {
                        Glide.with(getActivity())
                                .load(media.artworkPath)
                                .placeholder(R.drawable.picto_background)
                                .into(iv_play_bg_queue);
                        iv_play_bg_queue.invalidate();
                    } catch (Exception e) {
                        NLog.e(TAG, "set bg Excetpion: "+e.getMessage());
                    }

                }

            }
        });

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mCurrentMediaInfo is read when this runnable runs, not when it was posted. Title
                // and artist pass through MixUtil with the audio id as a string, and the panel
                // then publishes current_media_changed for the play bar.
                if (mCurrentMediaInfo != null) {
                    dTotalDuration = mCurrentMediaInfo.durationMs;
                    final String mTotalDurationString = Utils.convertTimeToPresentableString((long) mCurrentMediaInfo.durationMs, true);

                    if (tv_play_time != null && tv_total_time != null) {
                        tv_play_time.setText(DEFAULT_TIME_STR);
                        tv_total_time.setText(mTotalDurationString);
                    }
                    if (tv_seek_progress != null) {
                        tv_seek_progress.setProgress(0);
                    }

                    final String strTitle = MixUtil.getSongName(getActivity(), String.valueOf(mCurrentMediaInfo.audioId), mCurrentMediaInfo.title);
                    if (iv_queue_title != null) {
                        iv_queue_title.setText(strTitle);
                    }
                    if (iv_queue_artist != null) {
                        String artistName = MixUtil.getArtistName(getActivity(), String.valueOf(mCurrentMediaInfo.audioId), mCurrentMediaInfo.artist);
                        iv_queue_artist.setText(artistName);
                    }

                    iv_favorite.setSelected(mCurrentMediaInfo.Favorite);

                    //notify play bar
                    NotificationCenter.defaultCenter().publish("PlayMusicButton","current_media_changed");
                }

            }
        });


    }

    /**
     * Toggles the favorite flag of the current track. A fresh MediaInfo carrying only Id, title,
     * artist, sourceType and the new flag is saved, and then the cached media and the button
     * selection are updated to match. Nothing happens when no media is known.
     */
    private void onClickFavorite() {
        if (mCurrentMediaInfo != null) {
            if(mCurrentMediaInfo.Favorite){
                showToast(R.string.cancel_favorite);
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.Id = mCurrentMediaInfo.Id;
                mediaInfo.title = mCurrentMediaInfo.title;
                mediaInfo.artist = mCurrentMediaInfo.artist;
                mediaInfo.Favorite = false;
                mediaInfo.sourceType = mCurrentMediaInfo.sourceType;
                MediaPlaylist.saveToFavouriteOnlyIfExist(getActivity(),mediaInfo);
                mCurrentMediaInfo.Favorite = false;
            }else{
                showToast(R.string.add_favorite);
                PlaylistManager.AddPlaylistParameter addPlaylistParameter = new PlaylistManager.AddPlaylistParameter();
                addPlaylistParameter.addType = PlaylistManager.AddTypes.MEDIA;
                addPlaylistParameter.id = mCurrentMediaInfo.Id;


                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.Id = mCurrentMediaInfo.Id;
                mediaInfo.title = mCurrentMediaInfo.title;
                mediaInfo.artist = mCurrentMediaInfo.artist;
                mediaInfo.Favorite = true;
                mediaInfo.sourceType = mCurrentMediaInfo.sourceType;
                MediaPlaylist.saveToFavouriteOnlyIfExist(getActivity(),mediaInfo);
                mCurrentMediaInfo.Favorite = true;


            }
            iv_favorite.setSelected(mCurrentMediaInfo.Favorite);
        }
    }


    @Override
    public void automixStateChanged(final boolean automixStarted) {
        NLog.d(TAG,"automixStateChanged automixStarted = "+automixStarted);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (automixStarted) {
                    playMusicButton.setPlayState(true);
                }
            }
        });
    }

    /**
     * click playmode
     */
    private void onClickPlayMode() {
        // Advances the queue mode and then reads back its index to choose the toast: 0 is listing,
        // 1 random, and any other index single cycle.
        MusicService.QueueModes.setNextQueueMode();
        if (MusicService.QueueModes.getCurrentModeIndex() == 0) {
            showUnrepeatNoramlToast(R.string.play_mode_listing);
        } else if (MusicService.QueueModes.getCurrentModeIndex() == 1) {
            showUnrepeatNoramlToast(R.string.play_mode_random);
        } else {
            showUnrepeatNoramlToast(R.string.play_mode_single_cycle);
        }
    }

    /**
     * Skipped when the fragment is detached, since there is no context for the toast.
     */
    private void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reuses one toast so rapid mode taps replace its text instead of queueing new toasts. The
     * pending hide is removed and re-posted on each call, so the toast closes one second after the
     * last tap.
     */
    private void showUnrepeatNoramlToast(int messageId) {
        mHandler.removeCallbacks(mHideToastRunnable);
        if (mToast != null) {
            mToast.setText(messageId);
        } else {
            mToast = Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT);
        }
        mHandler.postDelayed(mHideToastRunnable, 1000);
        mToast.show();
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
        // Mirrors the engine's playing flag straight onto the play button.
        playMusicButton.setPlayState(isPlaying);
    }

    @Override
    public void onCurrentMediaPositionChanged(double position) {
        String timeStr = Utils.convertTimeToPresentableString((long) position, true);
        if (tv_play_time != null) {
            tv_play_time.setText(timeStr);
        }
        int progress = (int) (position * 100 / dTotalDuration);
        if (tv_seek_progress != null) {
            tv_seek_progress.setProgress(progress);
        }
    }
    /**
     * Placeholder shown in both time labels whenever the position or duration is being reset.
     */
    private static final String DEFAULT_TIME_STR = "00:00";
    @Override
    public void onStart() {
        super.onStart();

        // The mode listener and the play_music_now subscription last from onStart to onStop.
        // Current-media and automix listeners are only added in modeHasChanged.
        MixSession.registerModeListener(this);
        NotificationCenter.defaultCenter().subscriber("play_music_now", playMusicSubscriber);
    }

    @Override
    public void onStop() {
        MixSession.unRegisterModeListener(this);
        if (playMusicSubscriber != null) {
            NotificationCenter.defaultCenter().unsubscribe("play_music_now", playMusicSubscriber);
        }
        super.onStop();
    }
    /**
     * Reacts to the play_music_now topic before the media is actually playing. It zeroes the time
     * and progress, shows the title and artist from the MediaInfo payload when one is given, and
     * puts the button into playing-and-loading state. Only Resources.NotFoundException is caught
     * around the payload handling.
     */
    class PlayMusicSubscriber implements TopicSubscriber {

        @Override
        public void onEvent(String s, Object o) {
            if ("play_music_now".equals(s)) {
                //reset play time
                if (tv_play_time != null && tv_total_time != null) {
                    tv_play_time.setText(DEFAULT_TIME_STR);
                    tv_total_time.setText(DEFAULT_TIME_STR);
                }
                if (tv_seek_progress != null) {
                    tv_seek_progress.setProgress(0);
                }

                try {
                    NLog.i(TAG, "--msg--play--music--");
                    MediaInfo mediaInfo = (MediaInfo) o;
                    if (mediaInfo != null) {
                        String strTitle = MixUtil.getSongName(getActivity(), String.valueOf(mediaInfo.audioId), mediaInfo.title);
                        String strArtist = MixUtil.getArtistName(getActivity(), String.valueOf(mediaInfo.audioId), mediaInfo.artist);
                        iv_queue_title.setText(strTitle);
                        iv_queue_artist.setText(strArtist);
                    }

                    playMusicButton.setPlayState(true);
                    playMusicButton.startLoading();
                } catch (Resources.NotFoundException e) {
                    NLog.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Shows or hides the artwork background. The view is touched only when its visibility actually
     * changes, so repeated calls with the same value do nothing.
     */
    public void updatePlayBg(boolean isShow){
        int visibility = isShow?View.VISIBLE:View.GONE;
        NLog.i(TAG, "--dev--4343updatePlayBg--music--  isShow:" + isShow);
        if(iv_play_bg_queue!=null && iv_play_bg_queue.getVisibility() != visibility){
            iv_play_bg_queue.setVisibility(visibility);
            iv_play_bg_queue.invalidate();
        }
    }
}
