/*
 * Builds the GET path collect/detail with the URL-encoded list id. The base task fetches it and
 * parses the whole answer into one CollectionBean, reported under data type 12.
 */
package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.CollectionBean;

import java.util.List;

/**
 * Fetches a collection's details with its songs: one CollectionBean, data type 12.
 */
public class LiveMusicCollectDetailTask extends LiveMusicBaseTask {
    private final String mListId;

    public LiveMusicCollectDetailTask(Context context, ILoadData listener, String listId) {
        super(context, listener, 12);
        mListId = listId;
    }

    @Override
    protected String getPath() {
        // A null id encodes as an empty string, giving "list_id=".
        return "collect/detail?list_id=" + encode(mListId);
    }

    @Override
    protected List parse(String json) {
        return parseOne(json, CollectionBean.class);
    }
}
