/*
 * Drives a lock-screen player view that shows the current track's title, artist, artwork, progress
 * and time-synced lyrics, plus a clock with date, weekday and Lunar text and previous, play/pause,
 * next and camera buttons. Media callbacks flow into setCurrentMediaInfo, which parses lyrics and
 * restarts two one-second Handler loops, and into a UI-thread runnable that calls displayInfo and
 * loads artwork. Position callbacks only store currentPlayTime, which the lyric loop reads on its
 * next tick. onStart must run before clicks or events arrive, since it looks up the views and
 * creates the subscriber that onStop removes. Loader results rebuild the shared
 * AppContext.queueMap and copy a favorite flag onto the current media.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.AppContext;
import com.cyrero.music5.util.DBUtils;
import com.cyrero.music5.util.FileManager;
import com.cyrero.music5.util.Lunar;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.widget.AuditionAlertDialog;
import com.cyrero.music5.widget.GlideCircleTransform;
import com.cyrero.music5.widget.JogWheel;
import com.cyrero.music5.widget.PlayMusicButton;
import com.cyrero.music5.widget.lyric.DefaultLrcBuilder;
import com.cyrero.music5.widget.lyric.ILrcBuilder;
import com.cyrero.music5.widget.lyric.LrcRow;
import com.cyrero.music5.widget.lyric.LrcView_v2;
import com.bumptech.glide.Glide;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.downloader.DownloadTask;
import com.selvanix.sdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides showing views, it receives current-media play state, track and position callbacks,
 * automix and mix-mode notifications, button clicks and cursor loader results.
 */
public class ScreenLockFragment extends APortaitPlayFragment
        implements CurrentMedia.Listener, View.OnClickListener,
        MixAutoEngine.AutomixStateListener, MixSession.ModeListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static String TAG = "ScreenLockActivity";
    private TextView screen_sing;
    protected TextView screen_singer_name;
    private JogWheel jog_wheel;
    private ImageView screen_play_next;
    private ImageView screen_play_previous;
    private PlayMusicButton playMusicButton;
    private TopicSubscriber playMusicSubscriber;
    private TextView screen_time_hour, screen_time_minute, screen_timelunar, screen_timew,
            screen_timeC;
    private ImageView screen_play_bg;
    private ImageView Camerabtn;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private Intent intent;
    protected MediaInfo mCurrentMediaInfo;
    private ImageFetcher mImageFetcher;
    private TextView sing_duration;
    private TextView played_time;
    private ProgressBar progressBar;
    private String mTotalDurationString;
    private ImageView iv_player_artwork_bitmap;
    protected boolean isFinallyPosition = false;
    private LrcView_v2 lyricView;
    int count = 0;
    /**
     * Lyric rows parsed in setCurrentMediaInfo, keyed by songRemoteId; a later song with the same
     * id replaces the earlier entry.
     */
    private HashMap<String, List<LrcRow>> map = new HashMap<String, List<LrcRow>>();
    /**
     * Playback position in milliseconds, written by onCurrentMediaPositionChanged and read by
     * updateRunable, so the lyric view only catches up on the loop's next tick.
     */
    private int currentPlayTime = 0;

    Handler mHandler = new Handler();
    /**
     * Lyric loop: every DELAY_TIME ms it seeks lyricView to the last stored position; removing
     * pending copies before posting keeps only one copy queued, even when setCurrentMediaInfo or
     * onResume also post it.
     */
    Runnable updateRunable = new Runnable() {

        @Override
        public void run() {
            lyricView.seekLrcToTime(currentPlayTime);
            mHandler.removeCallbacks(updateRunable);
            mHandler.postDelayed(updateRunable, DELAY_TIME);

        }
    };
    /**
     * Clock loop: each tick builds its formatters anew and reads the current time, so at 09:05 the
     * hour and minute views show "09" and "05", the date uses two-digit month and day fields, the
     * weekday is the full name in the default locale, and the last view gets whatever Lunar's
     * toString gives for the same moment.
     */
    Runnable updateTime = new Runnable() {

        @Override
        public void run() {
            SimpleDateFormat formatter = new SimpleDateFormat("HH");
            Date curdate = new Date(System.currentTimeMillis());
            String str = formatter.format(curdate);
            screen_time_hour.setText(str);
            SimpleDateFormat formatter1 = new SimpleDateFormat("mm");
            String miunte = formatter1.format(System.currentTimeMillis());
            screen_time_minute.setText(miunte);
            SimpleDateFormat formatter2 = new SimpleDateFormat("MM月dd日");
            String date = formatter2.format(System.currentTimeMillis());
            screen_timelunar.setText(date);
            SimpleDateFormat formatter3 = new SimpleDateFormat("EEEE");
            String week = formatter3.format(System.currentTimeMillis());
            screen_timew.setText(week);
            Calendar calendar = Calendar.getInstance();
            Lunar lunar = new Lunar(calendar);
            screen_timeC.setText(lunar.toString());
            mHandler.removeCallbacks(updateTime);
            // The clock reschedules itself every DELAY_TIME. It is started from
            // setCurrentMediaInfo and onResume.
            mHandler.postDelayed(updateTime, DELAY_TIME);
        }
    };
    /**
     * Period in milliseconds shared by the lyric loop and the clock loop.
     */
    public static final int DELAY_TIME = 1000;

    /**
     * Creates the keyguard lock the camera button uses later; the layout is inflated without a
     * parent, so no layout params from the container are applied to its root.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keyguardManager = (KeyguardManager) getActivity().getSystemService(getActivity().KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("");
        return inflater.inflate(R.layout.activity_lock_screen, null);
    }

    /**
     * initView must run first because it creates playMusicSubscriber and the button views the
     * following lines use; since it runs on every start, each start subscribes a fresh subscriber
     * object, which the matching onStop unsubscribes.
     */
    @Override
    public void onStart() {
        super.onStart();
        initView();
        screen_play_previous.setOnClickListener(this);
        playMusicButton.setOnClickListener(this);
        screen_play_next.setOnClickListener(this);
        Camerabtn.setOnClickListener(this);
        MixSession.registerModeListener(this);
        NotificationCenter.defaultCenter().subscriber("play_music_now", playMusicSubscriber);

    }

    /**
     * Views are looked up through the Activity rather than through the fragment's own view, so
     * they resolve in whatever hierarchy the Activity holds when onStart runs.
     */
    private void initView() {
        screen_play_bg = (ImageView) getActivity().findViewById(R.id.screen_iv_play_bg);
        screen_sing = (TextView) getActivity().findViewById(R.id.screen_sing);
        screen_singer_name = (TextView) getActivity().findViewById(R.id.screen_singer_name);
        screen_play_previous = (ImageView) getActivity().findViewById(R.id.screen_play_previous);
        playMusicButton = (PlayMusicButton) getActivity().findViewById(R.id.screen_play_pause);
        playMusicButton.setPlayBarImg(R.drawable.play_pause_lockscreen_selector);
        playMusicButton.setProgressImg(R.drawable.picto_play_loading);
        screen_play_next = (ImageView) getActivity().findViewById(R.id.screen_play_next);
        playMusicSubscriber = new PlayMusicSubscriber();
        jog_wheel = (JogWheel) getActivity().findViewById(R.id.jog_wheel);
        lyricView = (LrcView_v2) getActivity().findViewById(R.id.screen_mylrc);
        screen_time_hour = (TextView) getActivity().findViewById(R.id.screen_time_hour);
        screen_time_minute = (TextView) getActivity().findViewById(R.id.screen_time_minute);
        screen_timelunar = (TextView) getActivity().findViewById(R.id.screen_time_date);
        screen_timeC = (TextView) getActivity().findViewById(R.id.screen_time_lunar);
        screen_timew = (TextView) getActivity().findViewById(R.id.screen_time_weekday);
        sing_duration = (TextView) getActivity().findViewById(R.id.time_total);
        played_time = (TextView) getActivity().findViewById(R.id.time_played);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.screen_progress_bar);
        Camerabtn = (ImageView) getActivity().findViewById(R.id.camera_button);
        final int mArtworkHeightPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.play_bitmap_size);
        mImageFetcher = new ImageFetcher(getActivity(), mArtworkHeightPixels, R.drawable.default_cover_menu);
        iv_player_artwork_bitmap = (ImageView) getActivity().findViewById(R.id.iv_player_artwork_bitmap);
        // ImageView.setAlpha(int) takes 0 to 255, so 95 draws the artwork at about 37 percent
        // opacity.
        iv_player_artwork_bitmap.setAlpha(95);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.e(TAG, "onResume postDelayed updateRunable");
        // This restarts the lyric loop one second after resuming, because onStop removes it.
        // The clock loop is restarted at once for the same reason.
        mHandler.removeCallbacks(updateRunable);
        mHandler.postDelayed(updateRunable, DELAY_TIME);
        mHandler.removeCallbacks(updateTime);
        mHandler.post(updateTime);
    }

    @Override
    protected int inflateContentView() {
        return 0;
    }

    /**
     * Undoes what onStart and onResume set up: the mode listener, both Handler loops and the
     * play_music_now subscription, before the superclass stops.
     */
    @Override
    public void onStop() {
        MixSession.unRegisterModeListener(this);
        mHandler.removeCallbacks(updateRunable);
        mHandler.removeCallbacks(updateTime);
        NotificationCenter.defaultCenter().unsubscribe("play_music_now", playMusicSubscriber);
        super.onStop();
    }

    /**
     * data is used without a null check, so the loader must deliver a cursor.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        NLog.d(TAG, "onLoadFinished Cursor count =  " + data.getCount());
        parseCursorData(data);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

    }

    /**
     * Called when play state of media is changed.
     *
     * @param isPlaying Current play state of media.
     */
    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
        playMusicButton.setPlayState(isPlaying);
    }

    /**
     * Progress max is only changed when media is non-null, while progress and the play button are
     * reset on every call; setCurrentMediaInfo then loads lyrics and restarts both loops on the
     * caller's thread, and the rest runs on the UI thread only while an Activity is present and
     * the fragment is not detached.
     */
    @Override
    public void onCurrentMediaChanged(final MediaInfo media, int deckIndex) {
        if (media != null)
            progressBar.setMax((int) media.durationMs);
        progressBar.setProgress(0);
        playMusicButton.setPlayState(true);
        setCurrentMediaInfo(media);
        NLog.d(TAG, "onCurrentMediaChanged media = " + media);
        final Activity activity = getActivity();
        if (activity != null && !isDetached()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // displayInfo runs before the artwork code because it may fill
                    // media.artworkPath from the download table, which the checks below then read.
                    displayInfo(media);
                    if (media != null)
                        NotificationCenter.defaultCenter().publish(
                                "PlayMusicButton", "current_media_changed");
                    if (activity != null) {
                        // Content observers registered on the media provider's base URI are told
                        // its data changed; null means no observer is excluded.
                        activity.getContentResolver().notifyChange(
                                Uri.parse("content://com.cyrero.music5.providers.MediaContentProvider/"), null);
                    }
                    // With artwork, the background gets the image as loaded and the jog wheel a
                    // circle-cropped copy, both through transferImgUrl with 300; without artwork
                    // only the background is cleared, and the jog wheel keeps its previous image.
                    if (media != null && !TextUtils.isEmpty(media.artworkPath)) {
                        try {
                            Glide.with(getActivity())
                                    .load(ImageUtil.transferImgUrl(media.artworkPath, 300))
                                    .into(screen_play_bg);
                            screen_play_bg.invalidate();

                            Glide.with(getContext())
                                    .load(ImageUtil.transferImgUrl(media.artworkPath, 300))
                                    .transform(new GlideCircleTransform(getContext()))
                                    .placeholder(R.drawable.albumart_mp_unknown)
                                    .into(jog_wheel);
                            jog_wheel.invalidate();
                        } catch (Exception e) {
                            NLog.e(TAG, "set bg Excetpion: " + e.getMessage());
                        }
                    } else {
                        NLog.e(TAG, "set background to null");
                        screen_play_bg.setImageBitmap(null);
                        screen_play_bg.invalidate();
                    }
                    // mCurrentMediaInfo holds what setCurrentMediaInfo last stored; a path not
                    // starting with "http" is decoded through mImageFetcher and cropped by
                    // toRoundBitmap, while other paths go through Glide's circle transform.
                    if (mCurrentMediaInfo != null) {

                        if (mCurrentMediaInfo.artworkPath != null && !mCurrentMediaInfo.artworkPath.startsWith("http")) {
                            Bitmap bitmap = mImageFetcher.getArtWorkBitmap(mCurrentMediaInfo.artworkPath);
                            iv_player_artwork_bitmap.setImageBitmap(toRoundBitmap(bitmap));
                        } else {
                            try {
                                Glide.with(getActivity())
                                        .load(ImageUtil.transferImgUrl(mCurrentMediaInfo.artworkPath, 300))
                                        .transform(new GlideCircleTransform(getActivity()))
                                        .into(iv_player_artwork_bitmap);
                                iv_player_artwork_bitmap.invalidate();
                            } catch (Exception e) {
                                NLog.e(TAG, "set bg Excetpion: " + e.getMessage());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Called when the media is preparing.
     *
     * @param media     the media info.
     * @param deckIndex the index of the deck.
     */
    @Override
    public void onCurrentMediaIsPreparing(MediaInfo media, int deckIndex) {

    }

    /**
     * Called each time the position of the current media changes.
     *
     * @param position the position in milliseconds.
     */
    @Override
    public void onCurrentMediaPositionChanged(double position) {
        // position is in milliseconds, so the played-time text only changes past 1000 ms: 800 or
        // exactly 1000 leave the previous text, 1500 shows the converted time, while the progress
        // bar follows every value.
        if ((position / 1000) > 1) {
            played_time.setText(Utils.convertTimeToPresentableString((long) position, true));
        }
        progressBar.setProgress((int) position);
        count++;
        currentPlayTime = (int) position;
    }

    @Override
    public void automixStateChanged(boolean automixStarted) {

    }


    /**
     * Between modeWillChange and modeHasChanged neither current-media nor automix callbacks reach
     * this fragment; the pair removes and re-adds the same two listeners in reverse order.
     */
    @Override
    public void modeWillChange() {
        MediaQueue.currentMedia.unRegisterListener(this);
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
    }

    @Override
    public void modeHasChanged() {
        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
        MediaQueue.currentMedia.registerListener(this);
    }

    /**
     * Loads lyrics for the new media and restarts both loops. The string FileManager returns for
     * title and artist is parsed by DefaultLrcBuilder; with null media an empty string is parsed
     * instead, and the resulting rows, even null or empty, replace the lyric view's content.
     */
    public void setCurrentMediaInfo(MediaInfo media) {
        mCurrentMediaInfo = media;
        NLog.d(TAG, "setCurrentMediaInfo mCurrentMediaInfo = " + media);
        String lrc = "";
        if (mCurrentMediaInfo != null) {

            lrc = FileManager.readLrcFileBySongTitleAndArtist(mCurrentMediaInfo.title, mCurrentMediaInfo.artist);
            NLog.d(TAG, "setCurrentMediaInfo lrc file name = " + lrc);

        }
        ILrcBuilder iLrcBuilder = new DefaultLrcBuilder();
        List<LrcRow> rows = iLrcBuilder.getLrcRows(lrc);
        // Rows are cached only when the text and the parsed rows are non-empty and the media has a
        // songRemoteId, so media without a remote id never enter map.
        if (!TextUtils.isEmpty(lrc) && rows != null && rows.size() > 0 &&
                mCurrentMediaInfo != null && !TextUtils.isEmpty(mCurrentMediaInfo.songRemoteId))
            map.put(mCurrentMediaInfo.songRemoteId, rows);

        // lyricView is null until initView has run in onStart, and this public method can be
        // reached before that.
        if (lyricView != null)
            lyricView.setLrc(rows);
        // Posting with no delay updates the lyric view and the clock at once for the new song
        // instead of after a full tick.
        mHandler.removeCallbacks(updateRunable);
        mHandler.post(updateRunable);
        mHandler.removeCallbacks(updateTime);
        mHandler.post(updateTime);

    }

    /**
     * Shows title, artist and total duration for mediaInfo and, when its artworkPath is null,
     * fills it from the first DownloadTask whose song_name equals the resolved title. The passed
     * object is changed in place, which onCurrentMediaChanged relies on when it loads artwork
     * afterwards. Null input does nothing.
     */
    public void displayInfo(MediaInfo mediaInfo) {
        NLog.i(TAG, "displayInfo");
        MediaInfo mediainfo = mediaInfo;
        if (mediainfo != null) {
            NLog.i("displayinfo", "mediainfo:" + mediainfo.toString());
            // MixUtil resolves both names from the audio id as a string together with the stored
            // title and artist.
            String strTitle = MixUtil.getSongName(getActivity(), String.valueOf(mediainfo.audioId), mediaInfo.title);
            String strArtist = MixUtil.getArtistName(getActivity(), String.valueOf(mediainfo.audioId), mediaInfo.artist);
            updateSongInfoView(strTitle, strArtist);
            mTotalDurationString = Utils.convertTimeToPresentableString((long) mediaInfo.durationMs, true);
            sing_duration.setText(mTotalDurationString);
            if (mediainfo.artworkPath == null) {
                Selector selector = Selector.create().where(
                        "song_name", "=", strTitle);
                EntityManager<DownloadTask> manager = DBUtils.getDownloadTaskManager(
                        Music5Application.getInstance(), null);
                DownloadTask task = manager.findFirst(selector);
                if (task != null && task.album_logo != null) {
                    mediainfo.artworkPath = task.album_logo;
                }
                // artist_logo is used only when no album_logo was found; a task with both sets the
                // album logo and skips this branch.
                if (task != null && task.artist_logo != null && mediainfo.artworkPath == null) {
                    mediainfo.artworkPath = task.artist_logo;
                }
            }
        }
    }

    private void updateSongInfoView(String title, String artist) {
        NLog.d(TAG, "updateSongInfoView title = " + title + ", artist = " + artist);
        MixUtil.updatePlayBarSongNameTextView(screen_sing, title);
        // indexOf is case-sensitive, so only an empty artist or one containing lowercase "unknown"
        // switches to the R.string.unknown text.
        if (!TextUtils.isEmpty(artist) && artist.indexOf("unknown") < 0)
            screen_singer_name.setText(artist);
        else
            screen_singer_name.setText(R.string.unknown);
    }

    /**
     * Click debounce state: mCurrentClickTime is the time of the last click, starting at fragment
     * construction, and each sum gathers the time elapsed between clicks since its last reset.
     */
    private long mCurrentClickTime = System.currentTimeMillis();
    private long mSumDeltaTime = 0;
    private long mLeftSumDeltaTime = 0;
    private long mPlayTime = 0;


    /**
     * Every click, on any button, first adds the time since the previous click to all three sums,
     * so play/pause or camera clicks also count toward the next and previous debounces.
     */
    @Override
    public void onClick(View v) {
        long temp = System.currentTimeMillis() - mCurrentClickTime;
        mSumDeltaTime += temp;
        mLeftSumDeltaTime += temp;
        mPlayTime += temp;
        mCurrentClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.screen_play_previous:
                // After a previous skip the sum is set to 200 rather than 0, so another skip needs
                // 800 more milliseconds: clicks 500 ms and then 400 ms later reach 700 and 1100,
                // and only the second one acts.
                if (mLeftSumDeltaTime >= 1000) {
                    NLog.i(TAG, "click previous");
                    mLeftSumDeltaTime = 200;
                    onClickPlayRrevious();
                    // The track change is requested first and the dialog is shown afterwards
                    // without a listener, so it does not gate the skip; it only receives whether
                    // the queue's previous entry is local.
                    final MediaInfo mediaInfo = MediaQueue.getInstance().getPrev();
                    if (mediaInfo != null) {
                        AuditionAlertDialog.getInstance(getActivity()).showWrapper(
                                mediaInfo.isLocal());
                    }
                }
                break;
            case R.id.screen_play_pause:
                onClickpauseOrPlay(v);
                break;
            case R.id.screen_play_next:
                // Uses its own sum with the same 1000 and 200 values, so next and previous are
                // debounced separately.
                if (mSumDeltaTime >= 1000) {
                    NLog.i(TAG, "click next");
                    mSumDeltaTime = 200;
                    final MediaInfo curMediaInfo = MediaQueue.getInstance()
                            .getCurrent();
                    if (curMediaInfo != null) {
                        // Unlike previous, the skip to the next track happens only in the dialog's
                        // onPlay callback, and nothing happens when the queue has no current
                        // media.
                        AuditionAlertDialog
                                .getInstance(getActivity())
                                .showWrapper(
                                        curMediaInfo.isLocal(),
                                        new AuditionAlertDialog.OnSelectedListener() {
                                            @Override
                                            public void onPlay() {
                                                NotificationCenter.defaultCenter().publish(
                                                        "PlayMusicButton",
                                                        "click_next");
                                                MixSession
                                                        .getInstance()
                                                        .autoMixEngine()
                                                        .nextTrack();
                                            }
                                        });
                    }

                }
                break;
            case R.id.camera_button:
                // The keyguard is turned off before the secure still-image camera is launched with
                // request code 1; onActivityResult turns it back on.
                keyguardLock.disableKeyguard();
                Intent intent = new Intent();
                intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    private void onClickPlayRrevious() {
        NLog.d(TAG, "onClickPlayRrevious");
        NotificationCenter.defaultCenter().publish(
                "PlayMusicButton", "click_previous");
        MixSession.getInstance().autoMixEngine().prevTrack();
    }

    private void onClickPlayNext() {
        NotificationCenter.defaultCenter().publish("PlayMusicButton", "click_next");
        MixSession.getInstance().autoMixEngine().nextTrack();
    }

    private void onClickpauseOrPlay(View v) {
        NLog.d(TAG, "onClickpauseOrPlay v.isSelected() = " + v.isSelected());

        playMusicButton.playOrPause(getActivity());
    }

    /**
     * Rebuilds the shared AppContext.queueMap from the cursor, then copies a favorite flag onto
     * the current media. For sourceType 5 the flag comes from a provider query; for other types
     * from the rebuilt map, using the same key rule as getDataFromCursor. isExist is only logged.
     */
    private void parseCursorData(Cursor cursor) {
        if (AppContext.queueMap != null)
            AppContext.queueMap.clear();
        getDataFromCursor(cursor);
        boolean isExist = false;
        if (mCurrentMediaInfo != null) {
            if (mCurrentMediaInfo.sourceType == 5) {
                Cursor cursor1 = null;
                if (getActivity() != null) {
                    try {
                        ContentResolver resolver = getActivity().getContentResolver();
                        // Matches rows whose title starts with the trimmed current title, with an
                        // equal artist and source_type below 2; "Song " becomes "Song%" and
                        // matches "Song (Live)", and only the first row's favorite is used. Any
                        // exception, such as from a null title, is printed and leaves Favorite
                        // unchanged.
                        cursor1 = resolver.query(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                                new String[]{"favorite"},
                                "title like ? AND artist = ? AND source_type < ? ",
                                new String[]{mCurrentMediaInfo.title.trim() + "%", mCurrentMediaInfo.artist, "2"},
                                null
                        );
                        // The early return still passes through finally, which skips closing
                        // because the cursor is null.
                        if (cursor1 == null) {
                            return;
                        }
                        if (cursor1.moveToFirst()) {
                            mCurrentMediaInfo.Favorite = cursor1.getInt(0) != 0;
                            isExist = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor1 != null)
                            cursor1.close();
                    }
                }
            } else {
                // The loop stops at the first entry whose key equals the unique key; an empty key
                // matches nothing and Favorite stays as it was.
                if (AppContext.queueMap.size() > 0) {
                    String uniqueKey = "";
                    if (mCurrentMediaInfo.sourceType == 3 ||
                            mCurrentMediaInfo.sourceType == 4) {
                        uniqueKey = mCurrentMediaInfo.songRemoteId;
                    } else {
                        uniqueKey = String.valueOf(mCurrentMediaInfo.audioId);
                    }
                    for (Map.Entry<String, MediaInfo> entry : AppContext.queueMap.entrySet()) {
                        if (!TextUtils.isEmpty(uniqueKey) && uniqueKey.equals(entry.getKey())
                                && entry.getValue() != null) {
                            MediaInfo mMediaInfo = entry.getValue();
                            NLog.d(TAG, "map key = " + entry.getKey() + ", value song name = " + mMediaInfo.title
                                    + ", isFavorite = " + mMediaInfo.Favorite + ", sourceType = " + mMediaInfo.sourceType);
                            mCurrentMediaInfo.Favorite = entry.getValue().Favorite;
                            isExist = true;
                            break;
                        }
                    }
                    NLog.d(TAG, "uniqueKey = " + uniqueKey + ", isExist = " + isExist);
                }

            }
        }
    }

    /**
     * Reads from the cursor's current position onward, so a fresh cursor yields every row while
     * one already moved skips the rows before it; rows sharing a key overwrite earlier entries.
     * Any nonzero favorite or downloaded value counts as true.
     */
    private void getDataFromCursor(Cursor cursor) {
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            String song_remote_id = cursor.getString(cursor.getColumnIndex("song_remote_id"));
            String song_title = cursor.getString(cursor.getColumnIndex("title"));
            String song_artist = cursor.getString(cursor.getColumnIndex("artist"));
            int audio_id = cursor.getInt(cursor.getColumnIndex("audio_id"));
            int sourceType = cursor.getInt(cursor.getColumnIndex("source_type"));
            boolean isFavorite = (cursor.getInt(cursor.getColumnIndex("favorite")) == 0) ? false : true;
            int sourceType1 = cursor.getInt(cursor.getColumnIndex("source_type"));
            boolean isDownloaded = (cursor.getInt(cursor.getColumnIndex("downloaded")) == 0) ? false : true;
            String mAlbum = cursor.getString(cursor.getColumnIndex("album"));
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.Id = _id;
            mediaInfo.audioId = audio_id;
            mediaInfo.songRemoteId = song_remote_id;
            mediaInfo.sourceType = sourceType;
            mediaInfo.title = song_title;
            mediaInfo.artist = song_artist;
            mediaInfo.Favorite = isFavorite;
            mediaInfo.sourceType = sourceType1;
            mediaInfo.downloaded = isDownloaded;
            mediaInfo.album = mAlbum;
            // remote songs are keyed by remote id, others by audio id
            if (sourceType == 3
                    || sourceType == 4)
                AppContext.queueMap.put(song_remote_id, mediaInfo);
            else
                AppContext.queueMap.put(String.valueOf(audio_id), mediaInfo);
        }
    }

    /**
     * The keyguard is re-enabled for any request code and result, including a cancelled camera
     * launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        keyguardLock.reenableKeyguard();
    }


    /**
     * On "play_music_now" it marks the button as playing with a loading indicator, then, for a
     * non-null payload, stops the automix engine with true and shows its title and artist through
     * displayInfo; exceptions from those two calls are logged.
     */
    class PlayMusicSubscriber implements TopicSubscriber {
        @Override
        public void onEvent(String topic, Object data) {
            if ("play_music_now".equals(topic)) {
                playMusicButton.setPlayState(true);
                playMusicButton.startLoading();
                NLog.i(TAG, "--msg--play--music--");
                MediaInfo mediaInfo = (MediaInfo) data;
                if (mediaInfo != null) {
                    try {
                        MixSession.getInstance().autoMixEngine().stop(true);
                        displayInfo(mediaInfo);
                    } catch (Exception e) {
                        NLog.e(TAG, e.toString());
                    }

                }

            }

        }
    }

    /**
     * Crops the bitmap to a square and masks it to a circle: a tall image keeps its top square, a
     * wide one its centred square. For 200×300 the source is (0,0,200,200) with radius 100; for
     * 300×200 clip is 50, the source (50,0,250,200), radius 100. Null input returns null.
     */
    private Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        Bitmap output;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            // Both branches divide integers before assigning to a float, so an odd side such as
            // 201 gives a radius of 100.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the output to transparent, draws an opaque rounded square whose radius is half
        // its side, which is a circle, and SRC_IN then keeps only the bitmap pixels inside that
        // circle.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

}
