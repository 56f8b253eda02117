/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Playlist
 * (not served), with only the members the app calls: a playlist, read from the service's JSON
 * object (duration in seconds).
 */
package com.deezer.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist extends AImageOwner {

    private final long mId;
    private final String mTitle;
    private final String mPictureUrl;
    private final String mBigPictureUrl;
    private final int mDuration;
    private final String mLink;
    private final User mCreator;
    private final boolean mLovedTracks;

    public Playlist(JSONObject json) throws JSONException {
        mId = json.getLong("id");
        mTitle = json.optString("title", "");
        mPictureUrl = json.optString("picture", "");
        mBigPictureUrl = json.optString("picture_big", mPictureUrl);
        mDuration = json.optInt("duration", 0);
        mLink = json.optString("link", "");
        JSONObject creator = json.optJSONObject("creator");
        mCreator = creator != null ? new User(creator) : null;
        mLovedTracks = json.optBoolean("is_loved_track", false);
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    @Override
    public String getImageUrl(ImageSize size) {
        return mBigPictureUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getLink() {
        return mLink;
    }

    public User getCreator() {
        return mCreator;
    }

    /**
     * Whether this is the user's own playlist of loved tracks.
     */
    public boolean isLovedTracks() {
        return mLovedTracks;
    }
}
