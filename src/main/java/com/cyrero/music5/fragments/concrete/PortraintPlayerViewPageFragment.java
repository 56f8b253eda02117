/*
 * Drives a portrait now-playing screen: a two-page pager (player page and lyric page) plus shared
 * controls for favorite, play mode, previous, play/pause, next and seek. Playback events come in
 * through the CurrentMedia and automix listener callbacks, which update the time labels, seek bar,
 * title and play button; those listeners are dropped and re-added around mix mode changes. The
 * play_music_now topic resets the views when a new song starts. A cursor loader over the media
 * table refills the shared AppContext.queueMap whenever it delivers, and that map sets the current
 * song's favorite state.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.lyric.PortaitPlayLyricFragment;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment;
import com.cyrero.music5.providers.MediaContentProvider;
import com.cyrero.music5.providers.MusicContentProvider;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.AppContext;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.cyrero.music5.util.SystemUtility;
import com.cyrero.music5.widget.AuditionAlertDialog;
import com.cyrero.music5.widget.PlayMusicButton;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.IDownloader;

import java.util.ArrayList;
import java.util.Map;

public class PortraintPlayerViewPageFragment extends ATabTitlePagerFragment<ATabTitlePagerFragment.TabTitlePagerBean> implements View.OnClickListener, MixSession.ModeListener, CurrentMedia.Listener
        , LoaderManager.LoaderCallbacks<Cursor>, MixAutoEngine.AutomixStateListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = PortraintPlayerViewPageFragment.class.getSimpleName();

    /**
     * Latest media from onCurrentMediaChanged; read by the favorite, download and cursor-parsing
     * code, and given to the lyric page when that page is created.
     */
    protected MediaInfo mCurrentMediaInfo;

    protected ImageView iv_play_mode;

    private View layout_left_icon;
    private View layout_right_icon;

    Fragment currentFragment;

    public PortaitPlayLyricFragment lyricFragment;
    public PortraitPlayerFragment_v3 playerFragment;

    private TextView tv_play_time;
    private TextView tv_total_time;

    private SeekBar tv_seek_progress;
    private ImageView iv_play_bg;

    protected ImageView iv_favorite;

    /**
     * Total length of the current media in milliseconds, copied from durationMs; the seek bar maps
     * its 0..100 progress against it.
     */
    private double dTotalDuration;
    /**
     * Seek target in milliseconds, set while the user drags and applied only when the drag ends,
     * so playback is not moved on every step.
     */
    private double dPos;

    private ImageView iv_play_previous, iv_play_next;
    private PlayMusicButton playMusicButton;

    private PlayMusicSubscriber playMusicSubscriber;
    /**
     * Set once a source type 4 track sits at the end of the queue or at index 5 or later; nothing
     * here clears it again, so it stays set for the rest of the fragment's life.
     */
    protected boolean isFinallyPosition = false;

    private BroadcastReceiver mBluetoothReceiver;

    /**
     * Time of the last click on any control; each click adds the time since then to the three
     * throttle sums below.
     */
    private long mCurrentClickTime = System.currentTimeMillis();
    /**
     * Accumulated click interval for the next button; next fires only when this reaches 1000 ms.
     */
    private long mSumDeltaTime = 0;
    /**
     * Accumulated click interval for the previous button, with the same 1000 ms threshold.
     */
    private long mLeftSumDeltaTime = 0;
    /**
     * Accumulated click interval for the play/pause button, with the same 1000 ms threshold.
     */
    private long mPlayTime = 0;

    /**
     * Content URI that automixStateChanged writes the automix on/off state to.
     */
    Uri mUri = MusicContentProvider.VipCallItem.CONTENT_URI;

    @Override
    protected ArrayList<TabTitlePagerBean> getPageTitleBeans() {
        // Type "0" builds the player page and every other type builds the lyric page (see
        // newFragment and onPageSelected).
        ArrayList<TabTitlePagerBean> arrayList = new ArrayList<TabTitlePagerBean>();
        arrayList.add(new TabTitlePagerBean("0", "song"));
        arrayList.add(new TabTitlePagerBean("1", "lymric"));
        return arrayList;
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_portait_play_pager;
    }

    @Override
    protected String setFragmentTitle() {
        return TAG;
    }

    @Override
    protected Fragment newFragment(TabTitlePagerBean pagerBean) {
        // Keeps typed references to both pages so that onCurrentMediaChanged and setJogWheelImg
        // can reach them later.
        Fragment fragment = null;
        if ("0".equals(pagerBean.getType())) {
            playerFragment = PortraitPlayerFragment_v3.newInstance(pagerBean);
            fragment = playerFragment;
        } else {
            lyricFragment = PortaitPlayLyricFragment.newInstance(pagerBean);
            // The lyric page gets the current media when it is created, because it may be created
            // after the last onCurrentMediaChanged has passed.
            lyricFragment.setCurrentMediaInfo(mCurrentMediaInfo);
            fragment = lyricFragment;
        }
        return fragment;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        initView();
        // Starts the media-table loader (id 0); its result goes to onLoadFinished and then
        // parseCursorData.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public FragmentManager getMyFragmentManager() {
        // Pages are hosted in the child fragment manager, so they stay nested inside this
        // fragment.
        return getChildFragmentManager();
    }

    private void initView() {


        iv_play_bg = (ImageView) rootView.findViewById(R.id.iv_play_bg);

        layout_left_icon = rootView.findViewById(R.id.layout_left_icon);
        layout_right_icon = rootView.findViewById(R.id.layout_right_icon);


        View layout_bottom = rootView.findViewById(R.id.layout_bottom);

        iv_favorite = (ImageView) layout_bottom.findViewById(R.id.iv_favorite);

        iv_play_mode = (ImageView) layout_bottom.findViewById(R.id.play_mode_btn);

        tv_play_time = (TextView) layout_bottom.findViewById(R.id.tv_play_time);

        tv_total_time = (TextView) layout_bottom.findViewById(R.id.tv_total_time);
        tv_seek_progress = (SeekBar) layout_bottom.findViewById(R.id.tv_seek_progress);

        // This fragment is the seek bar listener; the three callbacks below split dragging into a
        // preview step and a commit step.
        tv_seek_progress.setOnSeekBarChangeListener(this);

        iv_favorite.setOnClickListener(this);

        iv_play_mode.setOnClickListener(this);

        iv_play_previous = (ImageView) rootView.findViewById(R.id.iv_play_previous);

        playMusicButton = (PlayMusicButton) rootView.findViewById(R.id.iv_play_pause);
        playMusicButton.setPlayBarImg(R.drawable.play_pause_white_btn_selector);
        playMusicButton.setProgressImg(R.drawable.picto_play_loading);

        iv_play_next = (ImageView) rootView.findViewById(R.id.iv_play_next);

        iv_play_previous.setOnClickListener(this);
        playMusicButton.setOnClickListener(this);
        iv_play_next.setOnClickListener(this);

        // Created here but subscribed only in onStart and unsubscribed in onStop.
        playMusicSubscriber = new PlayMusicSubscriber();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        // Acts only on user drags; progress set by code in onCurrentMediaPositionChanged must not
        // rewrite the pending seek target.
        if (b) {
            // Progress is treated as a percentage of the track: with dTotalDuration 200000 ms and
            // progress 25, dPos is 50000 ms and the label shows that time.
            dPos = (dTotalDuration * progress) / 100;
            if (tv_play_time != null) {
                tv_play_time.setText(Utils.convertTimeToPresentableString((long) dPos, true));
            }
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the position chosen during the drag to the current media in one step.
        MediaQueue.currentMedia.setCurrentPosition(dPos);
    }


    @Override
    public void onClick(View v) {
        // Every click, whatever the button, adds the elapsed time to all three sums. Example: a
        // sum set back to 200 needs another 800 ms of clicking time before that button fires
        // again, so two next taps 500 ms apart leave the second one ignored.
        long delta_time = System.currentTimeMillis() - mCurrentClickTime;
        mSumDeltaTime = mSumDeltaTime + delta_time;
        mLeftSumDeltaTime = mLeftSumDeltaTime + delta_time;
        mPlayTime = mPlayTime + delta_time;
        mCurrentClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.play_mode_btn: {
                onClickPlayMode();
                break;
            }
            case R.id.iv_favorite: {
                onClickFavorite();
                break;
            }
            case R.id.iv_play_previous: {
                // Throttled like play/pause: below 1000 ms accumulated the click is dropped,
                // otherwise the sum is set back to 200.
                if (mLeftSumDeltaTime < 1000) {
                    break;
                } else if (mLeftSumDeltaTime >= 1000) {
                    NLog.i(TAG, "click previous");
                    mLeftSumDeltaTime = 200;
                    onClickPlayRrevious();
                    // After the previous-track request, an audition dialog is shown when the queue
                    // has a previous item; showWrapper is told whether that item is local.
                    MediaInfo mediaInfo = MediaQueue.getInstance().getPrev();
                    if (mediaInfo != null) {
                        AuditionAlertDialog dialog = AuditionAlertDialog.getInstance(getActivity());
                        dialog.showWrapper(mediaInfo.isLocal());
                    }
                }

                break;
            }

            case R.id.iv_play_pause: {
                // The play/pause toggle is throttled so rapid taps do not flip the state
                // repeatedly.
                if (mPlayTime < 1000) {
                    break;
                } else if (mPlayTime >= 1000) {
                    mPlayTime = 200;
                    onClickpauseOrPlay(v);
                }

                break;
            }

            case R.id.iv_play_next: {
                if (mSumDeltaTime < 1000) {
                    break;
                } else if (mSumDeltaTime >= 1000) {
                    NLog.i(TAG, "click next");
                    mSumDeltaTime = 200;
                    // In manual mix mode the next playable media after the current queue index is
                    // loaded straight into the deck from the "player_idx" argument, with audio
                    // output turned off first; in any other mode the automix engine picks the next
                    // track.
                    if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                        CurrentMedia currentMedia = MediaQueue.currentMedia;

                        if (currentMedia != null && currentMedia.getCurrentMedia() != null) {
                            MediaInfo media = currentMedia.getCurrentMedia();
                            MixSession.getInstance().engine().changeAudioOutState(false);
                            MediaInfo m = MediaQueue.getInstance().getNextPlayableMedia(media.tmpQueueIndex);

                            MixSession.getInstance().mediaLoader().loadMedia(m, getArguments().getInt("player_idx"), null, true);
                        }

                    } else {
                        MixSession.getInstance().autoMixEngine().nextTrack();
                    }
                    break;
                }
            }
        }
    }

    private void onClickPlayRrevious() {
        resetPlayTimeView();
        NLog.d(TAG, "onClickPlayRrevious");
        // Tells other listeners on the "PlayMusicButton" topic before asking the automix engine
        // for the previous track.
        NotificationCenter.defaultCenter().publish("PlayMusicButton", "click_previous");
        MixSession.getInstance().autoMixEngine().prevTrack();
    }


    private void onClickpauseOrPlay(View v) {
        NLog.d(TAG, "onClickpauseOrPlay v.isSelected() = " + v.isSelected());
        // The button decides whether to play or pause; the view's selected state is only logged.
        playMusicButton.playOrPause(getActivity());
    }

    private void onClickPlayNext() {
        resetPlayTimeView();
        NotificationCenter.defaultCenter().publish("PlayMusicButton", "click_next");
        MixSession.getInstance().autoMixEngine().nextTrack();

    }

    /**
     * Resets the seek bar and both time labels to zero while the next track loads.
     */
    private void resetPlayTimeView() {
        tv_seek_progress.setProgress(0);
        tv_play_time.setText("00:00");
        tv_total_time.setText("00:00");
    }

    @Override
    public void onPageSelected(int arg0) {
        super.onPageSelected(arg0);

        // Page fragments are looked up by title plus this fragment's title, the key format the
        // pager base class is expected to store them under.
        currentFragment = (Fragment) getFragments().get(mChanneList.get(arg0).getTitle() + setFragmentTitle());


        // The player page shows the left icon group and hides the song name in the parent's action
        // bar, since the player page shows it itself; the lyric page does the reverse.
        if ("0".equals(mChanneList.get(arg0).getType())) {

            layout_left_icon.setVisibility(View.VISIBLE);
            layout_right_icon.setVisibility(View.GONE);

            setSongNameVisbale(false);

        } else {

            layout_left_icon.setVisibility(View.GONE);
            layout_right_icon.setVisibility(View.VISIBLE);

            setSongNameVisbale(true);
        }


    }

    private void onClickFavorite() {
        // Does nothing when no media is current.
        if (mCurrentMediaInfo != null) {

            if (mCurrentMediaInfo.Favorite) {


                showToast(R.string.cancel_favorite);
                // A fresh MediaInfo carrying only id, title, artist, the new favorite flag and
                // source type is saved; the in-memory flag on the current media is then flipped to
                // match.
                MediaInfo mi = new MediaInfo();
                mi.Id = mCurrentMediaInfo.Id;
                mi.title = mCurrentMediaInfo.title;
                mi.artist = mCurrentMediaInfo.artist;
                mi.Favorite = false;
                mi.sourceType = mCurrentMediaInfo.sourceType;
                MediaPlaylist.saveToFavouriteOnlyIfExist(getActivity(), mi);
                mCurrentMediaInfo.Favorite = false;
            } else {

                showToast(R.string.add_favorite);

                PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
                parameter.addType = PlaylistManager.AddTypes.MEDIA;

                parameter.id = mCurrentMediaInfo.Id;

                MediaInfo mi = new MediaInfo();
                mi.Id = mCurrentMediaInfo.Id;
                mi.title = mCurrentMediaInfo.title;
                mi.artist = mCurrentMediaInfo.artist;
                mi.Favorite = true;
                mi.sourceType = mCurrentMediaInfo.sourceType;

                MediaPlaylist.saveToFavouriteOnlyIfExist(getActivity(), mi);

                if (mCurrentMediaInfo != null) {
                    mCurrentMediaInfo.Favorite = true;
                }

            }
            // The icon's selected state mirrors the flag just saved.
            iv_favorite.setSelected(mCurrentMediaInfo.Favorite);
        }
    }

    @Override
    public void automixStateChanged(final boolean automixStarted) {
        NLog.d(TAG, "automixStateChanged automixStarted = " + automixStarted);
        // Only a started automix changes the UI (forcing the play state); a stop leaves the button
        // as it is.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (automixStarted) {
                    playMusicButton.setPlayState(true);
                }
            }
        });
        // The automix state is also stored as 1 or 0 in the row with _id=1 under mUri, on the
        // thread that delivered the callback.
        ContentValues cv = new ContentValues();
        cv.put("state", Integer.valueOf(automixStarted ? 1 : 0));
        getActivity().getContentResolver().update(mUri, cv, "_id=1", null);
    }

    private void onClickPlayMode() {
        // Moves to the next queue mode first, then shows a toast for the new index: 0 and 1 have
        // their own messages, and any other index shows the single-cycle message.
        MusicService.QueueModes.setNextQueueMode();
        if (MusicService.QueueModes.getCurrentModeIndex() == 0) {
            showUnrepeatNoramlToast(R.string.play_mode_listing);
        } else if (MusicService.QueueModes.getCurrentModeIndex() == 1) {
            showUnrepeatNoramlToast(R.string.play_mode_random);
        } else {
            showUnrepeatNoramlToast(R.string.play_mode_single_cycle);
        }


    }

    private void onClickDownload() {
        NLog.d(TAG, "onClickDownload mCurrentMediaInfo = " + mCurrentMediaInfo);
        // Source types 3 and 4 are fetched by songRemoteId when a network is available; any other
        // type is reported as already stored locally.
        if (mCurrentMediaInfo != null) {

            if (mCurrentMediaInfo.sourceType == 3 || mCurrentMediaInfo.sourceType == 4) {
                NLog.d(TAG, "online song");
                if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
                    showNetworkInvalidToast();
                } else {
                    if (mCurrentMediaInfo != null && !TextUtils.isEmpty(mCurrentMediaInfo.songRemoteId)) {
                        IDownloader downloader = DownloadManager.getInstance(getActivity()).getDownloader();
                        downloader.startMusicDownload(mCurrentMediaInfo.songRemoteId);
                    }
                }

            } else {
                NLog.d(TAG, "local song, no need download again");
                showToast(R.string.song_exist_in_local);
            }

        }
    }

    private void onClickSwitchDisplayMode(View v) {
        NowPlayingFragment_v2 vipCallPlayingFragment = null;
        Fragment fragment = getParentFragment();
        // Delegates only when the parent is a NowPlayingFragment_v2; with any other parent the
        // request is ignored. setActiionBarSongName and setSongNameVisbale below use the same
        // check.
        if (fragment != null && fragment instanceof NowPlayingFragment_v2) {
            vipCallPlayingFragment = (NowPlayingFragment_v2) fragment;
        }
        if (vipCallPlayingFragment != null) {
            vipCallPlayingFragment.onClickSwitchDisplayMode();
        }
    }

    /**
     * Called before a mix mode switch; the automix and current-media listeners are removed so
     * nothing calls into this fragment during the switch.
     */
    @Override
    public void modeWillChange() {
        NLog.d(TAG, "modeWillChange unregister listener");
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
        MediaQueue.currentMedia.unRegisterListener(this);
    }

    @Override
    public void modeHasChanged() {
        NLog.d(TAG, "PortraintPlayerViewPageFragment modeHasChanged register listener");
        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
        MediaQueue.currentMedia.registerListener(this);
    }

    protected void setTextViewSingerName(String name) {
    }

    protected void setActiionBarSongName(String songName) {
        NowPlayingFragment_v2 vipCallPlayingFragment = null;
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof NowPlayingFragment_v2) {
            vipCallPlayingFragment = (NowPlayingFragment_v2) fragment;
        }
        NLog.d(TAG, "setActiionBarSongName songName = " + songName);
        if (vipCallPlayingFragment != null) {
            vipCallPlayingFragment.setActionBarTitle(songName);
        }
    }

    protected void setSongNameVisbale(boolean isVisbale) {
        NowPlayingFragment_v2 vipCallPlayingFragment = null;
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof NowPlayingFragment_v2) {
            vipCallPlayingFragment = (NowPlayingFragment_v2) fragment;
        }
        if (vipCallPlayingFragment != null) {
            vipCallPlayingFragment.setActionBarTitleVisable(isVisbale);
        }
    }

    private void displayInfo(MediaInfo mediaInfo) {
        // With no media the favorite icon is cleared and the title is left as it was.
        if (mediaInfo == null) {
            iv_favorite.setSelected(false);
        } else {
            // 显示歌曲名字
            String displayTitle = MixUtil.getSongName(getActivity(), String.valueOf(mediaInfo.audioId), mediaInfo.title);
            setActiionBarSongName(displayTitle);
            iv_favorite.setSelected(mediaInfo.Favorite);
        }

        // Source types 3 and 4 count as not downloaded; both branches only log here.
        if (mediaInfo != null && (mediaInfo.sourceType == 3 || mediaInfo.sourceType == 4)
                ) {
            NLog.d(TAG, "set to have not download");

        } else {
            NLog.d(TAG, "set to have download");

        }

    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo mediaInfo, int deckID) {
        // The callback may come from a non-UI thread, so the view reset and the loading spinner
        // are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tv_play_time != null && tv_total_time != null) {
                    tv_play_time.setText("00:00");
                    tv_total_time.setText("00:00");
                }
                if (tv_seek_progress != null) {
                    tv_seek_progress.setProgress(0);
                }

                playMusicButton.startLoading();
            }
        });
    }

    @Override
    public void onCurrentMediaChanged(MediaInfo mediaInfo, int deckID) {
        // Stored and handed to the lyric page on the calling thread; the view work below runs
        // later on the UI thread and reads the field again.
        mCurrentMediaInfo = mediaInfo;
        if (lyricFragment != null) {

            lyricFragment.setCurrentMediaInfo(mediaInfo);

        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //当前音乐信息存在时候才更新视图
                if (mCurrentMediaInfo != null) {
                    dTotalDuration = mCurrentMediaInfo.durationMs;
                    String mTotalDurationString = Utils.convertTimeToPresentableString((long) mCurrentMediaInfo.durationMs, true);

                    if (tv_play_time != null && tv_total_time != null) {
                        tv_play_time.setText("00:00");
                        tv_total_time.setText(mTotalDurationString);
                    }
                    if (tv_seek_progress != null) {
                        tv_seek_progress.setProgress(0);
                    }

                    // 仅对 deezer 数据源：在播放列表首尾处检查登录与订阅状态
                    final MediaInfo clone = mCurrentMediaInfo;
                    // Worked cases: in a queue of 8, index 5 sets the flag (5 >= 5) but is not
                    // checked (neither 0 nor > 5), while index 6 is checked. In a queue of 3,
                    // index 2 is last and sets the flag, and a later return to index 0 is checked
                    // because the flag stays set.
                    if (null != clone && 4 == clone.sourceType) {
                        if (
                                MediaQueue.getInstance().getCount() - 1 == clone.tmpQueueIndex
                                        || clone.tmpQueueIndex >= 5
                                ) {
                            isFinallyPosition = true;
                        }
                        if (isFinallyPosition && (clone.tmpQueueIndex == 0 || clone.tmpQueueIndex > 5)) {
                            // A user who is not logged in sees dialog 3 and a free user sees
                            // dialog 2; either way the queue is reset, the type 4 media info is
                            // removed, and the return skips the publish and displayInfo below.
                            if (!MusicUtils.isLogin(getActivity())) {
                                MusicUtils.showSubsrcibeDialog(getActivity(), 3);
                                MediaQueue.getInstance(getActivity()).reset();
                                RemoteMediaUtils.removeDeezerMediaInfo(getActivity());
                                return;
                            } else if (MusicUtils.isFreeDeezerUser(getActivity())) {
                                MusicUtils.showSubsrcibeDialog(getActivity(), 2);
                                MediaQueue.getInstance(getActivity()).reset();
                                RemoteMediaUtils.removeDeezerMediaInfo(getActivity());
                                return;
                            }
                        }
                    }
                    NotificationCenter.defaultCenter().publish("PlayMusicButton", "current_media_changed");

                }

                displayInfo(mCurrentMediaInfo);

            }
        });

    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean playing) {
        // Unlike the other media callbacks, this one updates the button on the calling thread.
        playMusicButton.setPlayState(playing);

    }

    @Override
    public void onCurrentMediaPositionChanged(double currentPositionMs) {

        String timeStr = Utils.convertTimeToPresentableString((long) currentPositionMs, true);
        if (tv_play_time != null) {
            tv_play_time.setText(timeStr);
        }

        // Converts position back to a percentage: 50000 ms of a 200000 ms track gives progress 25.
        int progress = (int) ((currentPositionMs * 100) / dTotalDuration);
        if (tv_seek_progress != null) {
            tv_seek_progress.setProgress(progress);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mode-change and play_music_now subscriptions live between onStart and onStop; the media
        // listeners follow modeWillChange and modeHasChanged.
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

    @Override
    protected boolean recoveryLastPositonEnable() {
        // 不使用上次位置
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads the whole media table with the favorite projection; there is no selection, so
        // every row ends up in AppContext.queueMap.
        Uri query_uri = MusicMediaDatabaseHelper.Media.CONTENT_URI;

        String[] projection = MediaContentProvider.MEDIA_FAVORITE;
        CursorLoader cursorLoader = new CursorLoader(getActivity(), query_uri, projection, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        NLog.d(TAG, "onLoadFinished Cursor count =  " + cursor.getCount());
        // Each delivery rebuilds the shared map and updates the favorite state of the current
        // media.
        parseCursorData(cursor);

    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void parseCursorData(final Cursor cursor) {
        if (AppContext.queueMap != null) {
            // The map is emptied first so rows removed from the table do not remain in it.
            AppContext.queueMap.clear();
        }
        getDataFromCursor(cursor);

        if (mCurrentMediaInfo == null) {
            return;
        }


        // Source type 5 media is not matched through the map; its favorite state comes from a row
        // with the same artist, a title starting with the trimmed current title, and source_type
        // below 2. Only the first matching row is read.
        if (mCurrentMediaInfo.sourceType == 5) {
            //根据歌名和歌手查询本地歌曲的收藏状态
            if (getActivity() != null) {
                Cursor favoritesCursor = null;
                try {
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    favoritesCursor = contentResolver.query(
                            MusicMediaDatabaseHelper.Media.CONTENT_URI,
                            new String[]{"favorite"},
                            "title like ? AND artist = ? AND source_type < ? ",
                            new String[]{mCurrentMediaInfo.title.trim() + "%", mCurrentMediaInfo.artist, "2"}, null);

                    if (favoritesCursor != null) {
                        if (favoritesCursor.moveToNext()) {
                            String str = favoritesCursor.getString(0);
                            // The column is read as text, and only "1" counts as favorite.
                            if ("1".equals(str)) {
                                mCurrentMediaInfo.Favorite = true;
                                iv_favorite.setSelected(true);
                            } else {
                                mCurrentMediaInfo.Favorite = false;
                                iv_favorite.setSelected(false);
                            }

                        }

                        // Closed and set to null on success so the finally block does not close it
                        // twice; the finally block covers the case where the query or reading
                        // throws.
                        favoritesCursor.close();
                        favoritesCursor = null;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (favoritesCursor != null) {
                        favoritesCursor.close();
                    }
                }
            }

        } else if (AppContext.queueMap.size() > 0) {
            boolean hasGet = false;
            String uniqueKey = null;
            // Uses the same key rule as getDataFromCursor: songRemoteId for source types 3 and 4,
            // audioId as text otherwise. An empty key matches nothing and leaves the favorite
            // state unchanged.
            if (mCurrentMediaInfo.sourceType != 3 && mCurrentMediaInfo.sourceType != 4) {
                uniqueKey = String.valueOf(mCurrentMediaInfo.audioId);
            } else {
                uniqueKey = mCurrentMediaInfo.songRemoteId;
            }
            for (Map.Entry<String, MediaInfo> entry : AppContext.queueMap.entrySet()) {
                if (!TextUtils.isEmpty(uniqueKey) && uniqueKey.equals(entry.getKey())) {
                    if (entry.getValue() != null) {
                        MediaInfo media = entry.getValue();
                        if (media != null) {
                            NLog.d(TAG, "map key = " + entry.getKey() + ", value song name = " + media.title + ", isFavorite = "
                                    + media.Favorite + ", sourceType = " + media.sourceType);
                            mCurrentMediaInfo.Favorite = media.Favorite;
                        } else {
                            mCurrentMediaInfo.Favorite = false;
                        }
                        hasGet = true;


                        if (mCurrentMediaInfo.Favorite) {
                            NLog.d(TAG, " set song name = " + mCurrentMediaInfo.title + " to favorite");
                            iv_favorite.setSelected(true);
                        } else {
                            NLog.d(TAG, " set song name = " + mCurrentMediaInfo.title + " to not favorite");
                            iv_favorite.setSelected(false);
                        }
                        break;
                    }

                }
            }
            NLog.d(TAG, "uniqueKey = " + uniqueKey + ", isExist = " + hasGet);
        }

    }

    private void getDataFromCursor(Cursor cursor) {

        // Rewinds before iterating, because the loader may hand over a cursor that has already
        // been read.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String songRemoteId = cursor.getString(cursor.getColumnIndex("song_remote_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            int audioId = cursor.getInt(cursor.getColumnIndex("audio_id"));
            int sourceType = cursor.getInt(cursor.getColumnIndex("source_type"));

            // Any non-zero value in favorite or downloaded is read as true.
            boolean Favorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
            int sourceTypeInt = cursor.getInt(cursor.getColumnIndex("source_type"));
            boolean downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) != 0;

            String album = cursor.getString(cursor.getColumnIndex("album"));



            MediaInfo mb = new MediaInfo();
            mb.Id = id;
            mb.audioId = audioId;
            mb.songRemoteId = songRemoteId;
            mb.sourceType = sourceType;
            mb.title = title;
            mb.artist = artist;
            mb.Favorite = Favorite;
            mb.sourceType = sourceTypeInt;
            mb.downloaded = downloaded;
            mb.album = album;

            // Keys must follow the lookup rule in parseCursorData; rows with a duplicate key
            // overwrite earlier ones, so the last row wins.
            if (sourceType == 3 || sourceType == 4) {
                AppContext.queueMap.put(songRemoteId, mb);
            } else {
                AppContext.queueMap.put(String.valueOf(audioId), mb);
            }
        }
    }

    public void setJogWheelImg(String url) {
        if (playerFragment != null) {
            // Forwarded only once the player page has been created through newFragment; before
            // that the image is dropped.
            playerFragment.setJogWheelImg(url);
        }
    }

    /**
     * Handles the play_music_now topic, whose message is expected to be the MediaInfo about to
     * play.
     */
    class PlayMusicSubscriber implements TopicSubscriber {

        @Override
        public void onEvent(String topic, Object msg) {
            if ("play_music_now".equals(topic)) {
                // Zeroes both time labels and the seek bar before the new song reports its
                // duration.
                if (tv_play_time != null && tv_total_time != null) {

                    String defaultTimeStr = "00:00";
                    tv_play_time.setText(defaultTimeStr);
                    tv_total_time.setText(defaultTimeStr);
                }
                if (tv_seek_progress != null) {
                    tv_seek_progress.setProgress(0);
                }

                try {
                    NLog.i(TAG, "--msg--play--music--");
                    MediaInfo mediaInfo = (MediaInfo) msg;
                    if (mediaInfo != null) {
                        String songNameStr = MixUtil.getSongName(getActivity(), String.valueOf(mediaInfo.audioId), mediaInfo.title);
                        setActiionBarSongName(songNameStr);

                    }
                    // Marks the button as playing and shows its loading state until the media
                    // reports preparing or playing through the listener callbacks.
                    playMusicButton.setPlayState(true);
                    playMusicButton.startLoading();
                } catch (Resources.NotFoundException e) {
                    NLog.e(TAG, e.toString());
                }


            }
        }


    }

}
