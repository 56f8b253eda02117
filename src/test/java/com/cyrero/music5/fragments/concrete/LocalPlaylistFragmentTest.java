/*
 * Tests the playlists screen, which is BaseJumpActivity started with the "LocalPlaylistFragment"
 * name extra. Each test seeds playlists or favourites through the library rule, opens the screen,
 * and acts on rows of its RecyclerView and on the dialogs those rows open. It then checks both the
 * visible titles and, where data changes, the stored rows, read back through the content provider.
 * Settle runs after each action, so the list has reloaded before it is read again.
 */
package com.cyrero.music5.fragments.concrete;

import static com.cyrero.music5.PlaylistLibrary.dialog;
import static com.cyrero.music5.PlaylistLibrary.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.BaseJumpActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The playlists screen (BaseJumpActivity "LocalPlaylistFragment"): a header row to create a
 * playlist, the favourites, then the user's playlists (the automatic recently played one left out).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistFragmentTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();

    private BaseJumpActivity activity;

    private RecyclerView open() {
        // The "name" extra selects which fragment BaseJumpActivity hosts.
        Intent intent = new Intent(library.app, BaseJumpActivity.class).putExtra("name", "LocalPlaylistFragment");
        activity = Robolectric.buildActivity(BaseJumpActivity.class, intent).setup().get();
        // Settling lets the list's load complete, so the returned RecyclerView already has its
        // rows.
        PlaylistLibrary.settle();
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** Opens the dialog of a playlist row's menu button and taps one of its actions. */
    private void playlistAction(RecyclerView list, String playlist, int action) {
        // The row is found by its title, so playlist titles must be unique within a test.
        PlaylistLibrary.row(list, playlist).findViewById(R.id.item_menu_image_button).performClick();
        shadowOf(dialog()).getView().findViewById(action).performClick();
        PlaylistLibrary.settle();
    }

    private static String subtitle(RecyclerView list, String title) {
        // Reads the subtitle line of the row with the given title.
        return ((TextView) PlaylistLibrary.row(list, title).findViewById(R.id.media_subtitle)).getText().toString();
    }

    @Test
    public void createsAPlaylistFromTheHeaderRow() {
        RecyclerView list = open();
        // titles leaves out the header row, so on a fresh library only the favourites are listed,
        // while child 0 is still the create row tapped next.
        assertEquals(Arrays.asList("My favorites"), PlaylistLibrary.titles(list));

        list.getChildAt(0).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText("Evening");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("My favorites", "Evening"), PlaylistLibrary.titles(list));
        // The new playlist is stored with type "0", read back by matching its name.
        assertEquals(Arrays.asList("0"), library.column(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, "type", "name = ?", "Evening"));
    }

    @Test
    public void renamesAPlaylistAndDescribesIt() {
        library.playlist("Road Trip", "Night Drive");
        RecyclerView list = open();

        // Both fields are filled before the positive button is pressed, so one save writes the
        // name and the description together.
        playlistAction(list, "Road Trip", R.id.action_edit);
        ((EditText) shadowOf(dialog()).getView().findViewById(R.id.edit_playlist_name)).setText("Long Road");
        ((EditText) shadowOf(dialog()).getView().findViewById(R.id.edit_playlist_description)).setText("for driving");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("My favorites", "Long Road"), PlaylistLibrary.titles(list));
        assertEquals(Arrays.asList("for driving"), library.column(MusicMediaDatabaseHelper.Playlists.CONTENT_URI,
                "description", "name = ?", "Long Road"));
    }

    @Test
    public void opensAPlaylistWithItsSongs() {
        library.playlist("Road Trip", "Night Drive", "Blue Hour");
        RecyclerView list = open();
        // The subtitle counts the playlist's songs and uses the singular for one song: "2 songs"
        // here, "1 song" for the favourites below.
        assertEquals("2 songs", subtitle(list, "Road Trip"));

        PlaylistLibrary.row(list, "Road Trip").performClick();

        // The songs open in the order they were added to the playlist, tagged with the "PLAYLIST"
        // source.
        assertEquals(Arrays.asList("Night Drive", "Blue Hour"), library.openedSongs(activity, "PLAYLIST"));
    }

    @Test
    public void deletesAPlaylistAfterConfirmation() {
        library.playlist("Road Trip", "Night Drive");
        library.playlist("Quiet", "Blue Hour");
        RecyclerView list = open();

        playlistAction(list, "Road Trip", R.id.action_remove);
        // Remove only opens a confirmation; nothing is deleted until the positive button is
        // pressed.
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("My favorites", "Quiet"), PlaylistLibrary.titles(list));
        // Deleting the playlist also removes its song rows, so only Quiet's "Blue Hour" is left in
        // PlaylistSongs.
        assertEquals(Arrays.asList("Blue Hour"), library.column(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI, "title", null));
    }

    @Test
    public void favouritesAreAnAutomaticPlaylistBeforeTheOthers() {
        // The favourites are not stored as a playlist row; setting the track's favorite column to
        // 1 is enough for it to appear there.
        library.setTrack("Blue Hour", "favorite", 1);
        RecyclerView list = open();
        assertEquals("1 song", subtitle(list, "My favorites"));

        PlaylistLibrary.row(list, "My favorites").performClick();

        assertEquals(Arrays.asList("Blue Hour"), library.openedSongs(activity, "FAVORITE"));
    }
}
