/*
 * Shows the current track's title, artist and round artwork on the portrait player screen and
 * keeps them up to date. In onStart the fragment registers as a MixSession mode listener and
 * subscribes to the "play_music_now" topic; onStop undoes both. When the mix mode has changed, it
 * also listens to the automix engine and to MediaQueue.currentMedia, and it drops those listeners
 * just before the mode changes. Each current-media change is stored and then applied on the UI
 * thread. There, the play bar is notified, the text views are filled, and the artwork is loaded
 * either through Glide with a circle transform or through ImageFetcher plus toRoundBitmap.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.RecentlyPlayedManager;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.SystemUtility;
import com.cyrero.music5.widget.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.IDownloader;
import com.selvanix.sdk.utils.ImageUtil;

/**
 * Mode changes are heard from onStart onward, but the automix and current-media callbacks only
 * arrive after modeHasChanged has registered this instance with the session's engine and media.
 */
public class PortraitPlayerFragment_v3 extends APortaitPlayFragment implements MixAutoEngine.AutomixStateListener, CurrentMedia.Listener, MixSession.ModeListener {
    private final static String TAG = PortraitPlayerFragment_v3.class.getSimpleName();

    /**
     * This field is private and static, so every instance shares it; the only write in this class
     * is onCurrentMediaPlayStateChanged setting it to true.
     */
    private static boolean playStateChangedFlag = false;
    private static boolean playedTimeFlag = false;
    /**
     * Written at the top of onCurrentMediaChanged, before the isAdded check, so it holds the
     * latest media even when the fragment was not attached to show it.
     */
    protected MediaInfo mCurrentMediaInfo;

    private PlayMusicSubscriber playMusicSubscriber;
    private TextView iv_play_song_name;
    private TextView iv_play_singer_name;
    private ControllPlayBarListener mControllPlayBarListener;

    /**
     * The bean goes into the fragment arguments under "titlePagerBean", and arguments are kept
     * when Android re-creates the fragment.
     */
    public static PortraitPlayerFragment_v3 newInstance(ATabTitlePagerFragment.TabTitlePagerBean bean) {
        PortraitPlayerFragment_v3 fragment = new PortraitPlayerFragment_v3();
        Bundle args = new Bundle();
        args.putSerializable("titlePagerBean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int inflateContentView() {
        return R.layout.simple_player_layout_v3;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        // super.layoutInit runs first, then initView binds the views from rootView; they must be
        // bound before onCurrentMediaChanged or the subscriber write to them.
        super.layoutInit(inflater, savedInstanceSate);
        initView();
    }

    private void initView() {
        NLog.d(TAG, "initView ");

        initCircleView();
        // One subscriber instance is created per layout, so onStart subscribes and onStop
        // unsubscribes the same object.
        playMusicSubscriber = new PlayMusicSubscriber();

    }


    @Override
    public void onStart() {
        super.onStart();
        MixSession.registerModeListener(this);

        NotificationCenter.defaultCenter().subscriber("play_music_now", playMusicSubscriber);

    }

    @Override
    public void onStop() {
        // Only the mode listener and the topic subscription are removed here; the automix and
        // current-media listeners are removed in modeWillChange.
        MixSession.unRegisterModeListener(this);
        if (playMusicSubscriber != null)
            NotificationCenter.defaultCenter().unsubscribe("play_music_now", playMusicSubscriber);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The session manager is cast to RecentlyPlayedManager to clear its recording-session
        // listener; the null check skips this when the fragment no longer has an activity.
        if (getActivity() != null) {
            ((RecentlyPlayedManager) SessionManager.getInstance(getActivity())).setOnRecordingSessionListener(null);
        }
        super.onDestroy();
    }

    private ImageView iv_player_artwork_bitmap;
    private ImageFetcher mImageFetcher;

    private void initCircleView() {

        iv_play_song_name = (TextView) rootView.findViewById(R.id.iv_play_song_name);
        iv_player_artwork_bitmap = (ImageView) rootView.findViewById(R.id.iv_player_artwork_bitmap);
        iv_play_singer_name = (TextView) rootView.findViewById(R.id.iv_play_singer_name);

        // The artwork size in pixels comes from the play_bitmap_size dimension and is given to
        // ImageFetcher together with the default cover drawable.
        int mArtworkHeightPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.play_bitmap_size);
        mImageFetcher = new ImageFetcher(getActivity(), mArtworkHeightPixels, R.drawable.default_cover_menu);
    }

    // Crops the bitmap to a centered square and masks it into a circle
    private Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // For a tall image the source is the top square, not the centre: 200x300 gives src
        // (0,0,200,200) and roundPx 100. For a wide image the sides are trimmed equally: 300x200
        // gives clip 50, src (50,0,250,200) and a 200x200 output.
        if (width <= height) {
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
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

        // The output is a square whose side is the shorter edge, because width or height was
        // overwritten above.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // The canvas starts fully transparent, and an opaque rounded rect with radius half the
        // side then forms a circular mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps bitmap pixels only where the mask is opaque, so the scaled source square
        // appears inside the circle and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    @Override
    public void modeHasChanged() {
        NLog.d(TAG, "PortraitPlayerFragment_v2 modeHasChanged register listener");
        // This pairs with modeWillChange, so the listeners are attached to whichever engine and
        // media the session holds after the switch.
        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
        MediaQueue.currentMedia.registerListener(this);
    }

    @Override
    public void modeWillChange() {
        NLog.d(TAG, "PortraitPlayerFragment_v2 modeWillChange unRegister listener");
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
        MediaQueue.currentMedia.unRegisterListener(this);


    }

    @Override
    public void automixStateChanged(final boolean automixStarted) {
        NLog.d(TAG, "automixStateChanged automixStarted = " + automixStarted);
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (automixStarted) {
                }

            }
        });
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo media, int deckId) {
        NLog.i(TAG, "onCurrentMediaIsPreparing");
        final Activity activity = getActivity();
        if (isDetached() || !isAdded() || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isAdded is checked again inside the posted block because the fragment can detach
                // between posting and running.
                if (!isAdded()) {
                    return;
                }
            }
        });
    }

    public void setJogWheelImg(String url) {
    }

    @Override
    public void onCurrentMediaChanged(MediaInfo media, int deckId) {
        mCurrentMediaInfo = media;

        // Views are only touched while the fragment is added and has an activity; otherwise only
        // the stored media changes.
        if (!isAdded()) {
            return;
        }

        final Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strTitle;

                if (mCurrentMediaInfo != null) {
                    //notify play bar
                    NotificationCenter.defaultCenter().publish("PlayMusicButton", "current_media_changed");
                    // The title shown is chosen by MixUtil from the audio id and the media's own
                    // title; the artist below is chosen the same way.
                    strTitle = MixUtil.getSongName(getActivity(), String.valueOf(mCurrentMediaInfo.audioId), mCurrentMediaInfo.title);
                    iv_play_song_name.setText(strTitle);

                    strTitle = MixUtil.getArtistName(getActivity(), String.valueOf(mCurrentMediaInfo.audioId), mCurrentMediaInfo.artist);
                    iv_play_singer_name.setText(strTitle);

                    // A null path or one starting with "http" goes to Glide, with the URL passed
                    // through ImageUtil.transferImgUrl at size 300 and a circle transform. Any
                    // other path is treated as local and is read synchronously through
                    // mImageFetcher.
                    if (mCurrentMediaInfo.artworkPath == null || mCurrentMediaInfo.artworkPath.startsWith("http")) {
                        try {
                            Glide.with(getActivity()).load(ImageUtil.transferImgUrl(mCurrentMediaInfo.artworkPath, 300))
                                    .transform(new GlideCircleTransform(getActivity()))
                                    .into(iv_player_artwork_bitmap);
                            iv_player_artwork_bitmap.invalidate();
                        } catch (Exception e) {
                            NLog.e(TAG, "set bg Excetpion: " + e.getMessage());
                        }
                    } else {
                        final Bitmap bitmap = mImageFetcher.getArtWorkBitmap(mCurrentMediaInfo.artworkPath);
                        // toRoundBitmap returns null for a null bitmap, and setImageBitmap(null)
                        // then clears the artwork view.
                        iv_player_artwork_bitmap.setImageBitmap(toRoundBitmap(bitmap));
                    }
                }
                if (mCurrentMediaInfo != null && mCurrentMediaInfo.sourceType != 3 && mCurrentMediaInfo.sourceType == 4) {
                }
            }
        });
    }

    /**
     * Only one listener is held at a time; a later call replaces the previous one.
     */
    public void setControllPlayBarListener(ControllPlayBarListener listener) {
        this.mControllPlayBarListener = listener;
    }

    public interface ControllPlayBarListener {
        public void onControll(int controlId, int controllCount);
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
        NLog.d(TAG, "onCurrentMediaPlayStateChanged isPlaying = " + isPlaying);
        // Only the shared static flag is set; the views are not changed on a play-state change.
        playStateChangedFlag = true;
    }

    @Override
    public void onCurrentMediaPositionChanged(final double positionInSec) {
    }

    private void onClickDownload() {
        if (mCurrentMediaInfo == null) {
            return;
        }

        if (mCurrentMediaInfo.sourceType != 3 && mCurrentMediaInfo.sourceType != 4) {
            //本地的歌曲,不需要下载的
            NLog.d(TAG, "local song, no need download again");
            showToast(R.string.song_exist_in_local);
            return;
        } else {
            NLog.d(TAG, "online song");
            //没网络进行提示
            if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
                showNetworkInvalidToast();
                return;
            }

            if (mCurrentMediaInfo == null || TextUtils.isEmpty(mCurrentMediaInfo.songRemoteId)) {
                return;
            }

            IDownloader mDownloader = DownloadManager.getInstance(getActivity()).getDownloader();
            //提交下载任务
            mDownloader.startMusicDownload(mCurrentMediaInfo.songRemoteId);
        }
    }

    /**
     * On "play_music_now", only the song name is refreshed; the artist and artwork stay as
     * onCurrentMediaChanged last set them. A message that is not a MediaInfo throws
     * ClassCastException, which the catch for NotFoundException does not handle.
     */
    class PlayMusicSubscriber implements TopicSubscriber {

        @Override
        public void onEvent(String topic, Object msg) {
            if ("play_music_now".equals(topic)) {
                try {
                    NLog.i(TAG, "--msg--play--music--");
                    MediaInfo mediaInfo = (MediaInfo) msg;
                    if (mediaInfo != null) {
                        iv_play_song_name.setText(MixUtil.getSongName(getActivity(), String.valueOf(mediaInfo.audioId), mediaInfo.title));
                    }
                } catch (Resources.NotFoundException e) {
                    NLog.e(TAG, e.toString());
                }
            }

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
