/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Album (not
 * served), with only the members the app calls: an album, read from the service's JSON object
 * (durations in seconds).
 */
package com.deezer.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends AImageOwner {

    private final long mId;
    private final String mTitle;
    private final Artist mArtist;
    private final String mCoverUrl;
    private final String mBigCoverUrl;
    private final int mDuration;
    private final String mLabel;
    private final String mLink;

    public Album(JSONObject json) throws JSONException {
        mId = json.getLong("id");
        mTitle = json.optString("title", "");
        JSONObject artist = json.optJSONObject("artist");
        mArtist = artist != null ? new Artist(artist) : null;
        mCoverUrl = json.optString("cover", "");
        mBigCoverUrl = json.optString("cover_big", mCoverUrl);
        mDuration = json.optInt("duration", 0);
        mLabel = json.optString("label", "");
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
        return mBigCoverUrl;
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
