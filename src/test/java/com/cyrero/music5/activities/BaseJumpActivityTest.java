/*
 * Checks the library screen opened on its pager. Each test opens it fresh over PlaylistLibrary's
 * three tracks, picks a tab by clicking its header, and reads the list of the page the pager then
 * shows. Playback checks read the shared play queue and wait until the screen's play bar shows the
 * title while the player reports playing.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The library screen (BaseJumpActivity with "pagerFragment"): its tabs, and playing from the songs.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseJumpActivityTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();
    private BaseJumpActivity activity;

    @Before
    public void open() {
        Intent intent = new Intent(library.app, BaseJumpActivity.class).putExtra("name", "pagerFragment");
        activity = Robolectric.buildActivity(BaseJumpActivity.class, intent).setup().get();
        PlaylistLibrary.settle();
    }

    /**
     * Clicks a tab header, settles so the page can fill its list, and returns that page's
     * RecyclerView for titles() or a tap.
     */
    private RecyclerView tab(int header) {
        activity.findViewById(header).performClick();
        PlaylistLibrary.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        return (RecyclerView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.recycler_view);
    }

    /** The titles the play queue holds, in order. */
    public static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < MediaQueue.getInstance().getCount(); i++) {
            titles.add(MediaQueue.getInstance().getMediaInfo(i).title);
        }
        return titles;
    }

    /** Waits until the play bar of the screen shows the title, playing. */
    public static void awaitPlaying(android.app.Activity screen, final String title) throws Exception {
        // Both the bar's title and the player's state must match, so the title shown while not
        // playing does not pass.
        final TextView bar = (TextView) screen.findViewById(R.id.layout_play_bar_new).findViewById(R.id.title_text_view);
        OnlineServers.await(title + " playing", () -> title.equals(bar.getText().toString()) && CurrentMedia.isPlaying());
    }

    @Test
    public void theTabsListSongsArtistsAlbumsAndFolders() {
        // The expected names are in alphabetical order, and the folder tab expects the same two
        // names as the album tab.
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Night Drive"), PlaylistLibrary.titles(tab(R.id.heard_song)));
        assertEquals(Arrays.asList("Ada Rivers", "Ben Stone"), PlaylistLibrary.titles(tab(R.id.heard_singer)));
        assertEquals(Arrays.asList("First Steps", "Low Roads"), PlaylistLibrary.titles(tab(R.id.heard_album)));
        assertEquals(Arrays.asList("First Steps", "Low Roads"), PlaylistLibrary.titles(tab(R.id.heard_folder)));
    }

    @Test
    public void aSongTappedPlaysWithTheOthersQueued() throws Exception {
        // The queue holds the whole list in the order shown rather than starting from the tapped
        // song, so Morning Light is second and plays from there.
        PlaylistLibrary.tap(tab(R.id.heard_song), "Morning Light");
        awaitPlaying(activity, "Morning Light");
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Night Drive"), queueTitles());
    }

    @Test
    public void shuffleAllPlaysTheWholeLibraryInARandomOrder() throws Exception {
        List<String> inOrder = Arrays.asList("Blue Hour", "Morning Light", "Night Drive");
        List<String> queued = inOrder;
        // One shuffle in six keeps the order: a few tries tell a shuffle from none.
        for (int i = 0; i < 12 && queued.equals(inOrder); i++) {
            // Each try starts from an empty queue, so the titles read afterwards come only from
            // this shuffle.
            MediaQueue.getInstance().reset();
            tab(R.id.heard_song).getChildAt(0).findViewById(R.id.shuffle_all_btn).performClick();
            PlaylistLibrary.settle();
            queued = queueTitles();
            // Comparing as sets checks that each try queued the library's titles, whatever their
            // order.
            assertEquals(new HashSet<>(inOrder), new HashSet<>(queued));
        }
        assertNotEquals(inOrder, queued);
        // The shuffled queue plays from its first title.
        awaitPlaying(activity, queued.get(0));
    }
}
