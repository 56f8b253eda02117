/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Track (not
 * served), with only the members the app calls: a track, read from the service's JSON object.
 */
package com.deezer.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Track {

    private final long mId;
    private final String mTitle;
    private final Album mAlbum;
    private final Artist mArtist;
    private final String mPreviewUrl;

    public Track(JSONObject json) throws JSONException {
        mId = json.getLong("id");
        mTitle = json.optString("title", "");
        JSONObject album = json.optJSONObject("album");
        mAlbum = album != null ? new Album(album) : null;
        JSONObject artist = json.optJSONObject("artist");
        mArtist = artist != null ? new Artist(artist) : null;
        mPreviewUrl = json.optString("preview", "");
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public Artist getArtist() {
        return mArtist;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }
}
