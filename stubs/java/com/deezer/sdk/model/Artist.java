/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Artist (not
 * served), with only the members the app calls: a singer, read from the service's JSON object.
 */
package com.deezer.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Artist {

    private final long mId;
    private final String mName;
    private final int mNbAlbums;
    private final String mPictureUrl;

    public Artist(JSONObject json) throws JSONException {
        mId = json.getLong("id");
        mName = json.optString("name", "");
        mNbAlbums = json.optInt("nb_album", 0);
        mPictureUrl = json.optString("picture", "");
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getNbAlbums() {
        return mNbAlbums;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }
}
