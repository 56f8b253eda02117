/*
 * Sends a GET to search/all with the URL-encoded key and parses the whole answer into one bean,
 * reported under data type 15.
 */
package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.LiveMusicSearchAllBean;

import java.util.List;

/**
 * Searches the whole catalogue for a keyword: one LiveMusicSearchAllBean, data type 15.
 */
public class LiveMusicSearchAllTask extends LiveMusicBaseTask {
    private final String mKey;

    public LiveMusicSearchAllTask(Context context, ILoadData listener, String key) {
        super(context, listener, 15);
        mKey = key;
    }

    @Override
    protected String getPath() {
        // Not paged: unlike the keyword searches, it uses no pageQuery. A null key is sent as an
        // empty key.
        return "search/all?key=" + encode(mKey);
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, LiveMusicSearchAllBean.class);
    }
}
