package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.ArtistAlbumsDataBean;

import java.util.List;

/**
 * Fetches one page (counted from "1") of the albums whose name or singer holds the keyword: one
 * ArtistAlbumsDataBean, data type 17.
 */
public class LiveMusicSearchAlbumByKeywordTask extends LiveMusicBaseTask {
    private final String mKey;
    private final String mPage;

    public LiveMusicSearchAlbumByKeywordTask(Context context, ILoadData listener, String key, String page) {
        super(context, listener, 17);
        mKey = key;
        mPage = page;
    }

    @Override
    protected String getPath() {
        return "search/albums" + pageQuery(mKey, mPage);
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, ArtistAlbumsDataBean.class);
    }
}
