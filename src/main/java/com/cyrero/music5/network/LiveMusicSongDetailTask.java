package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.SongDetailBean;

import java.util.List;

/**
 * Fetches a song's details, with its stream URL (listen_file) and lyric URL: one SongDetailBean,
 * data type 10.
 */
public class LiveMusicSongDetailTask extends LiveMusicBaseTask {
    private final String mSongId;

    public LiveMusicSongDetailTask(Context context, ILoadData listener, String songId) {
        this(context, listener, songId, 10);
    }

    /** The same request, its answer handed over as dataType. */
    protected LiveMusicSongDetailTask(Context context, ILoadData listener, String songId, int dataType) {
        super(context, listener, dataType);
        mSongId = songId;
    }

    @Override
    protected String getPath() {
        return "song/detail?song_id=" + encode(mSongId);
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, SongDetailBean.class);
    }
}
