/*
 * Types into MusicSearchActivity's search box and checks the sectioned results and what a tap on
 * them does, against the songs of the PlaylistLibrary rule. search builds the activity on its
 * first call only and keeps activity and results for later calls. It then sets the query without
 * submitting and settles. Results are read as row titles in list order: each section header, its
 * matches, and a "See all ... online" row.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.evlevan.common.media.MediaQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The local search (MusicSearchActivity): what is typed is looked for in the songs, artists,
 * albums and playlists; a tap on a song plays it, on the others opens their songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchActivityTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();

    private MusicSearchActivity activity;
    private RecyclerView results;

    private void search(String text) {
        // The activity is built once per test, so a later search reuses the same screen and list.
        if (activity == null) {
            activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
            PlaylistLibrary.settle();
            results = (RecyclerView) activity.findViewById(R.id.recycler_view);
        }
        ((SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.SearchView)).setQuery(text, false);
        PlaylistLibrary.settle();
    }

    @Test
    public void findsTheTypedTextInSongsArtistsAlbumsAndPlaylists() {
        // The playlist is created before the first search so that it is among the results.
        library.playlist("Road Trip", "Night Drive");

        search("r");

        // Matching ignores case: "Ada Rivers" and "Low Roads" are found by "r" through their
        // capital R, and the "Recently played" playlist matches as well.
        assertEquals(Arrays.asList("Artists", "Ada Rivers", "See all artists online",
                "Albums", "First Steps", "Low Roads", "See all albums online",
                "Playlists", "Recently played", "Road Trip", "See all playlists online",
                "Songs", "Blue Hour", "Morning Light", "Night Drive", "See all songs online"), PlaylistLibrary.titles(results));
    }

    @Test
    public void aSongFoundPlaysWhenTapped() throws Exception {
        search("drive");

        PlaylistLibrary.tap(results, "Night Drive");

        // await repeats the check until the tapped song is in the queue, because playback is
        // queued later.
        OnlineServers.await("the song in the queue", () -> MediaQueue.getInstance(library.app).getCount() == 1);
        assertEquals("Night Drive", MediaQueue.getInstance(library.app).getMediaInfo(0).title);
        assertEquals(0, MediaQueue.getInstance(library.app).getCurrentIndex());
    }

    @Test
    public void anArtistAnAlbumOrAPlaylistFoundOpensItsSongsWhenTapped() {
        library.playlist("Road Trip", "Blue Hour", "Morning Light");
        search("r");

        PlaylistLibrary.tap(results, "Ada Rivers");
        // openedSongs returns the songs that the tap opened for the given kind of item.
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), library.openedSongs(activity, "ARTIST"));
        PlaylistLibrary.tap(results, "Low Roads");
        assertEquals(Arrays.asList("Blue Hour"), library.openedSongs(activity, "ALBUM"));
        PlaylistLibrary.tap(results, "Road Trip");
        assertEquals(Arrays.asList("Blue Hour", "Morning Light"), library.openedSongs(activity, "PLAYLIST"));
    }

    @Test
    public void nothingFoundShowsEverySectionEmpty() {
        search("zzz");

        assertEquals(Arrays.asList("Artists", "See all artists online", "Albums", "See all albums online",
                "Playlists", "See all playlists online", "Songs", "See all songs online"), PlaylistLibrary.titles(results));
        // Any row that holds an empty-result view must show it; section headers and online rows
        // have none and are skipped.
        for (int i = 0; i < results.getChildCount(); i++) {
            View empty = results.getChildAt(i).findViewById(R.id.empty_result_text_view);
            if (empty != null) {
                assertEquals(View.VISIBLE, empty.getVisibility());
            }
        }
    }
}
