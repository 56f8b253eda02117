/*
 * Stands in for the streaming service's Android SDK class
 * com.deezer.sdk.network.request.DeezerRequestFactory (not served), with only the requests the app
 * makes. Each names the service's API path; "user/me" requests need a signed-in user.
 */
package com.deezer.sdk.network.request;

import java.util.List;

public class DeezerRequestFactory {

    private DeezerRequestFactory() {
    }

    public static DeezerRequest requestSearchAutocomplete(String query) {
        return new DeezerRequest("GET", "search/autocomplete").with("q", query);
    }

    public static DeezerRequest requestCurrentUserPlaylists() {
        return new DeezerRequest("GET", "user/me/playlists");
    }

    public static DeezerRequest requestCurrentUserCreatePlaylist(String title) {
        return new DeezerRequest("POST", "user/me/playlists").with("title", title);
    }

    public static DeezerRequest requestCurrentUserAddTrack(long trackId) {
        return new DeezerRequest("POST", "user/me/tracks").with("track_id", String.valueOf(trackId));
    }

    public static DeezerRequest requestCurrentUserRecommendedAlbums() {
        return new DeezerRequest("GET", "user/me/recommendations/albums");
    }

    public static DeezerRequest requestCurrentUserCharts() {
        return new DeezerRequest("GET", "user/me/charts");
    }

    public static DeezerRequest requestPlaylistTracks(long playlistId) {
        return new DeezerRequest("GET", "playlist/" + playlistId + "/tracks");
    }

    public static DeezerRequest requestPlaylistAddTracks(long playlistId, List<Long> trackIds) {
        StringBuilder songs = new StringBuilder();
        for (Long id : trackIds) {
            if (songs.length() > 0) {
                songs.append(',');
            }
            songs.append(id);
        }
        return new DeezerRequest("POST", "playlist/" + playlistId + "/tracks").with("songs", songs.toString());
    }

    public static DeezerRequest requestEditorials() {
        return new DeezerRequest("GET", "editorial");
    }

    public static DeezerRequest requestEditorialCharts(long editorialId) {
        return new DeezerRequest("GET", "editorial/" + editorialId + "/charts");
    }

    public static DeezerRequest requestEditorialSelection(long editorialId) {
        return new DeezerRequest("GET", "editorial/" + editorialId + "/selection");
    }

    public static DeezerRequest requestRadios() {
        return new DeezerRequest("GET", "radio");
    }

    public static DeezerRequest requestRadiosCategories() {
        return new DeezerRequest("GET", "radio/genres");
    }

    public static DeezerRequest requestGenreRadios(long genreId) {
        return new DeezerRequest("GET", "genre/" + genreId + "/radios");
    }

    public static DeezerRequest requestRadioTracks(long radioId) {
        return new DeezerRequest("GET", "radio/" + radioId + "/tracks");
    }

    public static DeezerRequest requestAlbumTracks(long albumId) {
        return new DeezerRequest("GET", "album/" + albumId + "/tracks");
    }

    public static DeezerRequest requestArtistTopTracks(long artistId) {
        return new DeezerRequest("GET", "artist/" + artistId + "/top");
    }
}
