package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.SongDetailBean;

import java.util.List;

/**
 * Fetches a song's details (lyric URL, pictures, stream URL) for a download: one SongDetailBean,
 * data type 11, handed to the IDownloadData with the two flags given here.
 */
public class LiveMusicSongTaskForLyric extends LiveMusicBaseTask {
    private final IDownloadData mDownloadListener;
    private final String mSongId;
    private final boolean mIsBatchDownload;
    private final boolean mIsDownloadMusic;

    public LiveMusicSongTaskForLyric(Context context, IDownloadData listener, String songId,
                                     boolean isBatchDownload, boolean isDownloadMusic) {
        super(context, null, 11);
        mDownloadListener = listener;
        mSongId = songId;
        mIsBatchDownload = isBatchDownload;
        mIsDownloadMusic = isDownloadMusic;
    }

    @Override
    protected String getPath() {
        return "song/detail?song_id=" + encode(mSongId);
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, SongDetailBean.class);
    }

    @Override
    protected void onLoadSuccess(int dataType, List datas) {
        if (mDownloadListener != null) {
            mDownloadListener.onLoadSuccess(dataType, datas, mIsBatchDownload, mIsDownloadMusic);
        }
    }

    @Override
    protected void onLoadFail(int dataType, String message) {
        if (mDownloadListener != null) {
            mDownloadListener.onLoadFail(dataType, message);
        }
    }
}
