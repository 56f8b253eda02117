package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.LiveMusicSinger;

import java.util.List;

/**
 * Fetches one page (counted from "1") of the singers whose name holds the keyword: one
 * LiveMusicSinger, data type 18.
 */
public class LiveMusicSearchSingerByKeywordTask extends LiveMusicBaseTask {
    private final String mKey;
    private final String mPage;

    public LiveMusicSearchSingerByKeywordTask(Context context, ILoadData listener, String key, String page) {
        super(context, listener, 18);
        mKey = key;
        mPage = page;
    }

    @Override
    protected String getPath() {
        return "search/artists" + pageQuery(mKey, mPage);
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, LiveMusicSinger.class);
    }
}
