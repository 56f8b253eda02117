package com.cyrero.music5.network;

import android.content.Context;

import com.cyrero.music5.bean.CollectionBean;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one page (counted from "1") of the collections whose name or description holds the
 * keyword (an empty keyword gives every collection): the CollectionBeans themselves, data type 14.
 */
public class LiveMusicSearchCollectsByKeywordTask extends LiveMusicBaseTask {
    private final String mKey;
    private final String mPage;

    public LiveMusicSearchCollectsByKeywordTask(Context context, ILoadData listener, String key, String page) {
        super(context, listener, 14);
        mKey = key;
        mPage = page;
    }

    @Override
    protected String getPath() {
        return "search/collects" + pageQuery(mKey, mPage);
    }

    @Override
    protected List parse(String json) {
        return GSON.fromJson(JsonParser.parseString(json).getAsJsonObject().get("collects"),
                new TypeToken<ArrayList<CollectionBean>>() {
                }.getType());
    }
}
