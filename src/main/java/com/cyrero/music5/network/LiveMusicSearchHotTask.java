/*
 * Sends a GET to search/hot with no parameters and parses the whole answer into one
 * LiveMusicSearchHotBean, reported under data type 13.
 */
package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.LiveMusicSearchHotBean;

import java.util.List;

/**
 * Fetches the hot search words: one LiveMusicSearchHotBean, data type 13.
 */
public class LiveMusicSearchHotTask extends LiveMusicBaseTask {

    public LiveMusicSearchHotTask(Context context, ILoadData listener) {
        super(context, listener, 13);
    }

    @Override
    protected String getPath() {
        return "search/hot";
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, LiveMusicSearchHotBean.class);
    }
}
