/*
 * Keeps the latest media and play position in volatile fields, which callbacks may write from any
 * thread. Work is posted to a main-thread Handler: mLoadLyric reads and parses the lyric file, and
 * mSeekLyric moves the view to the latest position. Both runnables tolerate a missing view. Rows
 * stored before the view exists are shown by layoutInit. The current-media listener is detached in
 * modeWillChange and reattached in modeHasChanged. The download listener lives from onStart to
 * onStop, and a finished lyric download reloads lyrics for the media held at that moment.
 */
package com.cyrero.music5.fragments.lyric;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.concrete.APortaitPlayFragment;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment;
import com.cyrero.music5.util.FileManager;
import com.cyrero.music5.widget.lyric.DefaultLrcBuilder;
import com.cyrero.music5.widget.lyric.LrcRow;
import com.cyrero.music5.widget.lyric.LrcView_v2;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.DownloadTask;
import com.ralsadex.mie.downloader.IDownloadListener;
import com.ralsadex.mie.downloader.IDownloader;
import com.ralsadex.mie.downloader.MusicDownloader;

import java.util.List;

/**
 * Lyric page of the portrait now-playing pager: shows the .lrc lyrics of the current media and
 * keeps the line being sung in the middle as the play position moves. The lyric file of an online
 * song may arrive after the song has started (the media loader downloads it beside the track), so
 * a finished lyric download reloads the lyrics.
 */
public class PortaitPlayLyricFragment extends APortaitPlayFragment
        implements CurrentMedia.Listener, MixSession.ModeListener {
    public static final String TAG = PortaitPlayLyricFragment.class.getSimpleName();

    /** Media and position callbacks may come from any thread; the views are updated here. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * It is volatile because callback threads write it while the main-thread runnables read it.
     */
    private volatile MediaInfo mCurrentMediaInfo;
    /**
     * Holds the latest play position in milliseconds, reset to 0 when the media changes.
     */
    private volatile double mPositionMs;
    /**
     * The parsed rows are written and read only on the main thread; null or empty shows the empty
     * text.
     */
    private List<LrcRow> mRows;

    private LrcView_v2 lyricView;
    private TextView emptyText;
    private IDownloader mDownloader;

    /**
     * The bean is stored under "titlePagerBean" in the arguments.
     */
    public static PortaitPlayLyricFragment newInstance(ATabTitlePagerFragment.TabTitlePagerBean bean) {
        PortaitPlayLyricFragment fragment = new PortaitPlayLyricFragment();
        Bundle args = new Bundle();
        args.putSerializable("titlePagerBean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_portait_play_lyric;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        lyricView = (LrcView_v2) rootView.findViewById(R.id.lyric_view);
        emptyText = (TextView) rootView.findViewById(R.id.lyric_empty_text);
        // Rows loaded before the view existed are shown now, at the current position.
        showLyric();
    }

    /**
     * The lyrics shown become those of this media (none for null). May be called before the view
     * exists and from any thread.
     */
    public void setCurrentMediaInfo(MediaInfo mediaInfo) {
        mCurrentMediaInfo = mediaInfo;
        // Removing before posting coalesces calls. Three calls made before the main thread runs
        // lead to one load, of the latest media.
        mHandler.removeCallbacks(mLoadLyric);
        mHandler.post(mLoadLyric);
    }

    private final Runnable mLoadLyric = new Runnable() {
        @Override
        public void run() {
            // The volatile field is read once, so the title and the artist come from the same
            // media.
            MediaInfo media = mCurrentMediaInfo;
            String lrc = null;
            if (media != null) {
                // Lyrics are looked up by the song's title and artist; with no media, lrc stays
                // null.
                lrc = FileManager.readLrcFileBySongTitleAndArtist(media.title, media.artist);
            }
            mRows = new DefaultLrcBuilder().getLrcRows(lrc);
            NLog.d(TAG, "lyric of %s: %d rows", media, mRows == null ? 0 : mRows.size());
            showLyric();
        }
    };

    private final Runnable mSeekLyric = new Runnable() {
        @Override
        public void run() {
            if (lyricView != null) {
                // The cast drops the fraction, so 1234.9 ms seeks to 1234.
                lyricView.seekLrcToTime((long) mPositionMs);
            }
        }
    };

    private void showLyric() {
        if (lyricView == null) {
            return;
        }
        lyricView.setLrc(mRows);
        // Seeking right after setting rows makes a fresh load open at the line being sung, not at
        // the top.
        lyricView.seekLrcToTime((long) mPositionMs);
        // The empty text shows exactly when there are no rows.
        emptyText.setVisibility(mRows == null || mRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private final IDownloadListener mLyricDownloadListener = new IDownloadListener() {
        @Override
        public void onDownloadStatusChange(DownloadTask item) {
            // Only the finished status matters here; other status changes and progress are
            // ignored.
            if (item.mStatus == MusicDownloader.STATUS_FINISHED) {
                // Reloading for the media held now lets a lyric file that has just arrived be
                // read.
                setCurrentMediaInfo(mCurrentMediaInfo);
            }
        }

        @Override
        public void onDownloadProgress(DownloadTask item, long downloadSize, long totalSize, int lastSpeed, int maxSpeed, long remaining) {
        }

        @Override
        public boolean acceptItem(DownloadTask item) {
            // The listener receives only lyric downloads.
            return item.isLyric;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        MixSession.registerModeListener(this);
        // The downloader is fetched on every start; onStop removes the listener from it.
        mDownloader = DownloadManager.getInstance(getActivity()).getDownloader();
        mDownloader.addDownloadListener(mLyricDownloadListener);
    }

    @Override
    public void onStop() {
        MixSession.unRegisterModeListener(this);
        if (mDownloader != null) {
            mDownloader.removeDownloadListener(mLyricDownloadListener);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A pending seek is dropped. A pending load may still run, but it only stores rows,
        // because showLyric returns without a view.
        mHandler.removeCallbacks(mSeekLyric);
        lyricView = null;
        emptyText = null;
        super.onDestroyView();
    }

    @Override
    public void modeHasChanged() {
        // The listener is attached to MediaQueue.currentMedia once the new mode is in place.
        MediaQueue.currentMedia.registerListener(this);
    }

    @Override
    public void modeWillChange() {
        // Detaching before the switch means no media callbacks arrive while the mode changes.
        MediaQueue.currentMedia.unRegisterListener(this);
    }

    @Override
    public void onCurrentMediaChanged(MediaInfo currentMedia, int currentDeck) {
        // Setting the position to 0 before the load is posted lets the new song's lyrics open at
        // its start.
        mPositionMs = 0;
        setCurrentMediaInfo(currentMedia);
    }

    @Override
    public void onCurrentMediaPositionChanged(double currentPositionMs) {
        mPositionMs = currentPositionMs;
        // As with loads, only the latest position reaches the view when several updates arrive
        // before the main thread runs.
        mHandler.removeCallbacks(mSeekLyric);
        mHandler.post(mSeekLyric);
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo currentMedia, int currentDeck) {
    }
}
