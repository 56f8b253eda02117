package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.LiveMusicSearchMatchSongBean;

import java.util.List;

/**
 * Finds the catalogue songs matching local tracks. The key is a JSON array of objects with
 * song_name, album_name and artist_name, sent as the body of a POST: one
 * LiveMusicSearchMatchSongBean, data type 19.
 */
public class LiveMusicMatchSongByKeywordTask extends LiveMusicBaseTask {
    private final String mKey;

    public LiveMusicMatchSongByKeywordTask(Context context, ILoadData listener, String key) {
        super(context, listener, 19);
        mKey = key;
    }

    @Override
    protected String getPath() {
        return "match/songs";
    }

    @Override
    protected String getBody() {
        return mKey;
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, LiveMusicSearchMatchSongBean.class);
    }
}
