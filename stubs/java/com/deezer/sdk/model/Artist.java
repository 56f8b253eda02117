/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Artist (not
 * served), with only the members the app calls: a singer, read from the service's JSON object
 * with the key the app reads of it (a track's singer's name). Its id, albums and picture come
 * only with the SDK's answers, and no request of the stand-in is ever answered (see
 * AsyncDeezerTask).
 */
package com.deezer.sdk.model;

import org.json.JSONObject;

public class Artist {

    private long mId;
    private final String mName;
    private int mNbAlbums;
    private String mPictureUrl;

    public Artist(JSONObject json) {
        mName = json.optString("name", "");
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
