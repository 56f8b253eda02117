package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.LiveMusicSearchSongBean;

import java.util.List;

/**
 * Fetches one page (counted from "1") of the songs whose title, singer or album holds the
 * keyword: one LiveMusicSearchSongBean, data type 16.
 */
public class LiveMusicSearchSongByKeywordTask extends LiveMusicBaseTask {
    private final String mKey;
    private final String mPage;

    public LiveMusicSearchSongByKeywordTask(Context context, ILoadData listener, String key, String page) {
        super(context, listener, 16);
        mKey = key;
        mPage = page;
    }

    @Override
    protected String getPath() {
        return "search/songs" + pageQuery(mKey, mPage);
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, LiveMusicSearchSongBean.class);
    }
}
