/*
 * Tests the recently played screen, which is BaseJumpActivity given a "name" extra that picks its
 * fragment. Before each test, the SessionManager singleton is cleared, the recent screen is opened
 * once, two songs are played from the song pager, and the recent screen is opened again to read
 * the history. The tests then reset the MediaQueue and check what a tap or a row menu puts into
 * it, using helpers from BaseJumpActivityTest.
 */
package com.cyrero.music5.fragments.concrete;

import static com.cyrero.music5.activities.BaseJumpActivityTest.awaitPlaying;
import static com.cyrero.music5.activities.BaseJumpActivityTest.queueTitles;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.BaseJumpActivity;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.media.MediaQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The recently played screen (BaseJumpActivity with "RecentlyPlayedFragment"): the songs played
 * since the history started, playing them again and the menu of a song.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedFragmentTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();
    private BaseJumpActivity recent;

    private BaseJumpActivity open(String name) {
        Intent intent = new Intent(library.app, BaseJumpActivity.class).putExtra("name", name);
        BaseJumpActivity activity = Robolectric.buildActivity(BaseJumpActivity.class, intent).setup().get();
        // Settling lets the fragment's list load before the activity is returned.
        PlaylistLibrary.settle();
        return activity;
    }

    private RecyclerView list() {
        return (RecyclerView) recent.findViewById(R.id.recycler_view);
    }

    /** The screen once seen (which starts the history), then two songs played from the library. */
    @Before
    public void playTwoSongs() throws Exception {
        // The history lives as long as the process; this test's player is new.
        ReflectionHelpers.setStaticField(SessionManager.class, "sSessionManagerInstance", null);
        open("RecentlyPlayedFragment");
        BaseJumpActivity songs = open("pagerFragment");
        for (String title : Arrays.asList("Night Drive", "Blue Hour")) {
            PlaylistLibrary.tap((RecyclerView) songs.findViewById(R.id.recycler_view), title);
            // Each song is confirmed playing before the next tap, so the history records both, in
            // play order.
            awaitPlaying(songs, title);
        }
        recent = open("RecentlyPlayedFragment");
    }

    @Test
    public void theSongsPlayedAreListedLastFirstAndPlayAgainFromTheOneTapped() throws Exception {
        // The history lists the last song played first.
        assertEquals(Arrays.asList("Blue Hour", "Night Drive"), PlaylistLibrary.titles(list()));
        // The queue is emptied, so it then holds only what the tap adds: the whole history, in
        // list order, with playback starting at the tapped song.
        MediaQueue.getInstance().reset();
        PlaylistLibrary.tap(list(), "Night Drive");
        assertEquals(Arrays.asList("Blue Hour", "Night Drive"), queueTitles());
        awaitPlaying(recent, "Night Drive");
    }

    @Test
    public void theMenuOfASongActsOnIt() {
        MediaQueue.getInstance().reset();
        PlaylistLibrary.row(list(), "Night Drive").findViewById(R.id.item_menu_image_button).performClick();
        // Add to queue adds only the song whose menu was opened.
        PlaylistLibrary.dialog().findViewById(R.id.action_add_to_queue).performClick();
        PlaylistLibrary.settle();
        assertEquals(Arrays.asList("Night Drive"), queueTitles());
    }
}
