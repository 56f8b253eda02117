/*
 * Tests the go-to-album and go-to-artist menu actions on a local track cursor, with the catalogue
 * served by the OnlineServers rule. A track the catalogue knows opens the album or singer page
 * with its catalogue id; an unknown one shows a no-results toast and starts nothing. The lookups
 * finish asynchronously, so started activities and toasts are polled for.
 */
package com.cyrero.music5.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.AlbumDetailActivity;
import com.cyrero.music5.activities.SingerDetailActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * "Go to artist" and "go to album" of a local track's menu: its singer's or album's page in the
 * online catalogue, or "no results" for a track the catalogue does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class GoToOnlineArtistAlbumTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void aLocalTrackLeadsToItsOnlineAlbumAndSinger() throws Exception {
        // A plain host activity is enough, since the test only reads the intents its shadow
        // records.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cursor known = localTrack(activity, "Kite String", "The Paper Kites Club", "Unknown album");
        LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA,
                new RoboMenuItem(R.id.action_go_to_album), activity, known);
        Intent album = awaitStarted(activity, AlbumDetailActivity.class);
        // The album id expected from the catalogue that the rule serves.
        assertEquals("al3", album.getStringExtra(LibraryNavigationUtil.ALBUM_ID));
        AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class, album).setup().get();
        // The album page built from that intent shows "3 songs" as its subtitle once it has
        // loaded.
        OnlineServers.await("the album's 3 songs", () -> "3 songs".equals(String.valueOf(page.getSupportActionBar().getSubtitle())));
        LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA,
                new RoboMenuItem(R.id.action_go_to_artist), activity, known);
        assertEquals("ar2", awaitStarted(activity, SingerDetailActivity.class).getStringExtra(LibraryNavigationUtil.ARTIST_ID));

        // A title and singer the catalogue does not know.
        Cursor unknown = localTrack(activity, "Blue Hour", "Ben Stone", "Low Roads");
        LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA,
                new RoboMenuItem(R.id.action_go_to_artist), activity, unknown);
        OnlineServers.await("no results", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.no_results_found), ShadowToast.getTextOfLatestToast());
        // The failed lookup must not start any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A track of the local library, as the library's lists hand it to the menu. */
    private static Cursor localTrack(Activity activity, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("path", "/sdcard/Music/" + title + ".mp3");
        activity.getContentResolver().insert(MusicMediaDatabaseHelper.Media.CONTENT_URI, values);
        Cursor c = activity.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null,
                "title = ?", new String[]{title}, null);
        // The cursor is left on the first row matching the title and is not closed; the menu reads
        // the track from it.
        c.moveToFirst();
        return c;
    }

    private static Intent awaitStarted(final Activity activity, Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda store the intent, because captured locals must be
        // effectively final.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each wait takes the next new
        // start.
        OnlineServers.await(type.getSimpleName(), () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
