/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Playlist
 * (not served), with only the members the app calls: a playlist, read from the service's JSON
 * object with the keys the app reads of it (a playlist search's result). Its duration, link,
 * creator and kind come only with the SDK's answers, and no request of the stand-in is ever
 * answered (see AsyncDeezerTask).
 */
package com.deezer.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist extends AImageOwner {

    private final long mId;
    private final String mTitle;
    private final String mPictureUrl;
    private int mDuration;
    private String mLink;
    private User mCreator;
    private boolean mLovedTracks;

    public Playlist(JSONObject json) throws JSONException {
        mId = json.getLong("id");
        mTitle = json.optString("title", "");
        mPictureUrl = json.optString("picture", "");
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
        return mPictureUrl;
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
