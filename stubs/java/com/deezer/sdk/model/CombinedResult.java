/*
 * Stands in for the streaming service's Android SDK model class
 * com.deezer.sdk.model.CombinedResult (not served), with only the members the app calls: the
 * answer of a search over everything. No request of the stand-in is ever answered (see
 * AsyncDeezerTask), so it never makes one.
 */
package com.deezer.sdk.model;

import java.util.List;

public class CombinedResult {

    private List<Album> mAlbums;
    private List<Artist> mArtists;
    private List<Track> mTracks;

    public List<Album> getAlbums() {
        return mAlbums;
    }

    public List<Artist> getArtists() {
        return mArtists;
    }

    public List<Track> getTracks() {
        return mTracks;
    }
}
