/*
 * Checks the local hub, the first tab of the home activity. Before each test, a JUnit rule seeds
 * the library, the home activity is built, and pending loads are settled, so the counters and the
 * grid are filled before any assertion. One test reads the counters and the playlist grid, then
 * taps the first grid cell. The other taps each navigation row and inspects the intent that the
 * click would start, which it reads from the activity's shadow.
 */
package com.cyrero.music5.fragments.concrete;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.AbsMusicInformationActivity;
import com.cyrero.music5.activities.BaseJumpActivity;
import com.cyrero.music5.activities.BaseMusicPlayerActivity;
import com.cyrero.music5.activities.DownloadManagerActivity;
import com.cyrero.music5.activities.MusicInformationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The local hub, the home's first tab: its counts, its playlist grid and the rows that open the
 * library's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicFragmentTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();
    private BaseMusicPlayerActivity home;

    @Before
    public void open() {
        library.playlist("Road Trip", "Night Drive");
        library.addTo(2, "Blue Hour");
        // The library is seeded before the activity is built, so the activity's first load already
        // sees the playlist and its songs.
        home = Robolectric.buildActivity(BaseMusicPlayerActivity.class).setup().get();
        // Settling lets the loads started during setup finish before any view is read.
        PlaylistLibrary.settle();
    }

    private String text(int id) {
        // Reads the text of a view that must be a TextView.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Taps the view; gives the screen that asks for. */
    private Intent tap(View view) {
        view.performClick();
        // getNextStartedActivity removes the intent it returns from the recorded queue, so each
        // tap sees only the intent its own click started, or null if the click started none.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theHubCountsTheSongsAndListsThePlaylistsFavouritesFirst() {
        assertEquals("3", text(R.id.local_total_textview));
        assertEquals("1", text(R.id.recentsplay_music_textview));
        assertEquals("0", text(R.id.my_download_textview));
        // "2" counts the favourites and Road Trip, the same two entries the grid holds below.
        assertEquals("2", text(R.id.playlist_number));
        GridView grid = (GridView) home.findViewById(R.id.playlist_grid_base);
        assertEquals(2, grid.getAdapter().getCount());
        // getView with a null convertView inflates a fresh cell, so the name is read without the
        // grid ever being laid out.
        assertEquals("My favorites", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.playlist_name)).getText());
        assertEquals("Road Trip", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.playlist_name)).getText());

        // Only position 0, the favourites cell, is given; the grid has no attached cell view to
        // pass.
        grid.performItemClick(null, 0, 0);
        Intent favourites = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicInformationActivity.class.getName(), favourites.getComponent().getClassName());
        assertEquals("My favorites", favourites.getStringExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY));
    }

    @Test
    public void theRowsOpenTheLibraryDownloadsRecentSettingsAndPlaylists() {
        // The library and recent rows start an activity that carries a "name" extra to pick the
        // fragment, as the playlist row does; downloads and settings are checked by their target
        // class instead.
        assertEquals("pagerFragment", tap(home.findViewById(R.id.local_linearlayout)).getStringExtra("name"));
        assertEquals(DownloadManagerActivity.class.getName(), tap(home.findViewById(R.id.download_inearlayout)).getComponent().getClassName());
        assertEquals("RecentlyPlayedFragment", tap(home.findViewById(R.id.recent_linearlayout)).getStringExtra("name"));
        assertEquals(PreferencesActivity.class.getName(), tap(home.findViewById(R.id.setting_linearlayout)).getComponent().getClassName());
        Intent playlists = tap(home.findViewById(R.id.playlist_linearlayout));
        assertEquals(BaseJumpActivity.class.getName(), playlists.getComponent().getClassName());
        assertEquals("LocalPlaylistFragment", playlists.getStringExtra("name"));
    }
}
