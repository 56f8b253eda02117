/*
 * Types "low" into MusicSearchActivity's search box while the StreamingService rule refuses the
 * service's requests. It checks the local results together with each section's "See all ...
 * online" row. Clicking the albums row removes it while the request runs, and after the refusal
 * the list is back as before.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.StreamingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The search (MusicSearchActivity) asking the streaming service, through the stand-in of its SDK,
 * which answers no request without a signed-in session.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchActivityStreamingTest {
    @Rule
    public final StreamingService service = new StreamingService();

    @Test
    public void theServiceRefusesAnOnlineSearchAndTheSearchCanBeAskedAgain() {
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        ((SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.SearchView)).setQuery("low", false);
        PlaylistLibrary.settle();
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Each section lists a header, its local matches and a "See all ... online" row; only Low
        // Roads and Blue Hour match "low".
        List<String> found = Arrays.asList("Artists", "See all artists online", "Albums", "Low Roads",
                "See all albums online", "Playlists", "See all playlists online", "Songs", "Blue Hour", "See all songs online");
        assertEquals(found, PlaylistLibrary.titles(results));

        PlaylistLibrary.row(results, "See all albums online").performClick();
        // This is checked before settling: the row is gone only while the online request is
        // pending.
        assertFalse(PlaylistLibrary.titles(results).contains("See all albums online"));
        PlaylistLibrary.settle();

        // After the refusal, the list is restored exactly as it was.
        assertEquals(found, PlaylistLibrary.titles(results));
    }
}
