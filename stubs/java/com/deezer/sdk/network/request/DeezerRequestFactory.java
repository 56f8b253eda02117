/*
 * Stands in for the streaming service's Android SDK class
 * com.deezer.sdk.network.request.DeezerRequestFactory (not served), with only the requests the app
 * makes, each carrying what the app passes it.
 */
package com.deezer.sdk.network.request;

import java.util.List;

/**
 * Each request keeps only the arguments the app passed, without the service path the SDK's own
 * factory sets, so requestPlaylistTracks(5) and requestRadioTracks(5) give requests that print
 * alike, as do requestRadios() and requestEditorials().
 */
public class DeezerRequestFactory {

    private DeezerRequestFactory() {
    }

    public static DeezerRequest requestSearchAutocomplete(String query) {
        return new DeezerRequest(query);
    }

    public static DeezerRequest requestCurrentUserPlaylists() {
        return new DeezerRequest();
    }

    public static DeezerRequest requestCurrentUserCreatePlaylist(String title) {
        return new DeezerRequest(title);
    }

    public static DeezerRequest requestCurrentUserAddTrack(long trackId) {
        return new DeezerRequest(trackId);
    }

    public static DeezerRequest requestCurrentUserRecommendedAlbums() {
        return new DeezerRequest();
    }

    public static DeezerRequest requestCurrentUserCharts() {
        return new DeezerRequest();
    }

    public static DeezerRequest requestPlaylistTracks(long playlistId) {
        return new DeezerRequest(playlistId);
    }

    public static DeezerRequest requestPlaylistAddTracks(long playlistId, List<Long> trackIds) {
        return new DeezerRequest(playlistId, trackIds);
    }

    public static DeezerRequest requestEditorials() {
        return new DeezerRequest();
    }

    public static DeezerRequest requestEditorialCharts(long editorialId) {
        return new DeezerRequest(editorialId);
    }

    public static DeezerRequest requestEditorialSelection(long editorialId) {
        return new DeezerRequest(editorialId);
    }

    public static DeezerRequest requestRadios() {
        return new DeezerRequest();
    }

    public static DeezerRequest requestRadiosCategories() {
        return new DeezerRequest();
    }

    public static DeezerRequest requestGenreRadios(long genreId) {
        return new DeezerRequest(genreId);
    }

    public static DeezerRequest requestRadioTracks(long radioId) {
        return new DeezerRequest(radioId);
    }

    public static DeezerRequest requestAlbumTracks(long albumId) {
        return new DeezerRequest(albumId);
    }

    public static DeezerRequest requestArtistTopTracks(long artistId) {
        return new DeezerRequest(artistId);
    }
}
