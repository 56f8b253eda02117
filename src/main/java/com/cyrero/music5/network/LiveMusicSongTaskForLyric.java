package com.cyrero.music5.network;

import android.content.Context;

import java.util.List;

/**
 * Fetches a song's details (lyric URL, pictures, stream URL) for a download: the request of
 * LiveMusicSongDetailTask, one SongDetailBean, data type 11, handed to the IDownloadData with the
 * two flags given here.
 */
public class LiveMusicSongTaskForLyric extends LiveMusicSongDetailTask {
    private final IDownloadData mDownloadListener;
    private final boolean mIsBatchDownload;
    private final boolean mIsDownloadMusic;

    public LiveMusicSongTaskForLyric(Context context, IDownloadData listener, String songId,
                                     boolean isBatchDownload, boolean isDownloadMusic) {
        super(context, null, songId, 11);
        mDownloadListener = listener;
        mIsBatchDownload = isBatchDownload;
        mIsDownloadMusic = isDownloadMusic;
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
