/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Album (not
 * served), with only the members the app calls: an album, read from the service's JSON object
 * (duration in seconds) with the keys the app reads of it. Its artist and label come only with
 * the SDK's answers, and no request of the stand-in is ever answered (see AsyncDeezerTask).
 */
package com.deezer.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends AImageOwner {

    private final long mId;
    private final String mTitle;
    private Artist mArtist;
    private final String mCoverUrl;
    private final int mDuration;
    private String mLabel;
    private final String mLink;

    public Album(JSONObject json) throws JSONException {
        mId = json.getLong("id");
        mTitle = json.optString("title", "");
        mCoverUrl = json.optString("cover", "");
        mDuration = json.optInt("duration", 0);
        mLink = json.optString("link", "");
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Artist getArtist() {
        return mArtist;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    @Override
    public String getImageUrl(ImageSize size) {
        return mCoverUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getLink() {
        return mLink;
    }
}
