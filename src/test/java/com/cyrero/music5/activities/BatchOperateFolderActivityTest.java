/*
 * Tests BatchOperateFolderActivity, which lists whole albums, artists or folders instead of songs.
 * Each test opens it with an action like "com.cyrero.music5.localAlbums.operate" and reads the
 * group names from the RecyclerView. It then taps one group, adds it to a fresh playlist through
 * the chooser dialog and checks which songs arrived. Finally it deletes a group and waits until a
 * track's file is gone from disk. Every track's file is found through its path column in the Media
 * table.
 */
package com.cyrero.music5.activities;

import static com.cyrero.music5.PlaylistLibrary.dialog;
import static com.cyrero.music5.PlaylistLibrary.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The batch screen of the albums, artists and folders lists (BatchOperateFolderActivity): whole
 * albums, artists or folders are selected, then added to a playlist or deleted with their files.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchOperateFolderActivityTest {
    /**
     * Only the library rule is used here; OnlineServers is used only for its static await.
     */
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();

    /**
     * Both fields are replaced on each open, as in the last test, which opens the artists and then
     * the folders.
     */
    private BatchOperateFolderActivity activity;
    private RecyclerView list;

    private void open(String action) {
        Intent intent = new Intent(library.app, BatchOperateFolderActivity.class).setAction("com.cyrero.music5." + action + ".operate");
        activity = Robolectric.buildActivity(BatchOperateFolderActivity.class, intent).setup().get();
        PlaylistLibrary.settle();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /**
     * Selects the row and adds it to the playlist chosen in the dialog (the first after "new
     * playlist"); waits until the playlist holds that many songs.
     */
    private void selectAndAddToPlaylist(String row, long playlistId, int songs) throws Exception {
        // Tapping a group selects all of its songs at once, so the playlist count to await is the
        // number of songs in the group, for example 2 for First Steps.
        PlaylistLibrary.tap(list, row);
        activity.findViewById(R.id.button_operate).performClick();
        shadowOf(dialog()).clickOnItem(1);
        OnlineServers.await("the songs added", () -> library.playlistSongs(playlistId).size() == songs);
    }

    /** Deletes the selection after the confirmation; waits until the track's file is gone. */
    private void deleteAndAwait(String title) throws Exception {
        // The file is resolved before the delete, because the Media row with its path may be gone
        // afterwards.
        final File file = file(title);
        // The click and the confirmation run in that order: the delete button only opens the
        // dialog, and the positive button starts the deletion.
        activity.findViewById(R.id.button_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        OnlineServers.await("the deletion of " + file, () -> !file.exists());
    }

    private File file(String title) {
        // Takes the first path found for the title; the title must match a Media row or get(0)
        // throws.
        return new File(library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "path", "title = ?", title).get(0));
    }

    @Test
    public void albumsAreAddedToAPlaylistAndDeletedWithTheirFiles() throws Exception {
        long mix = library.playlist("Mix");
        File night = file("Night Drive");
        open("localAlbums");
        assertEquals(Arrays.asList("First Steps", "Low Roads"), PlaylistLibrary.titles(list));

        // First Steps holds Morning Light and Night Drive, so two songs are awaited.
        selectAndAddToPlaylist("First Steps", mix, 2);
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), library.playlistSongs(mix));

        // The First Steps album is still selected, so its deletion also removes Night Drive's
        // file, while Low Roads' Blue Hour stays.
        deleteAndAwait("Morning Light");
        assertFalse(night.exists());
        assertTrue(file("Blue Hour").exists());
    }

    @Test
    public void artistsAreAddedToAPlaylistAndDeletedWithTheirFiles() throws Exception {
        long mix = library.playlist("Mix");
        open("localArtists");
        assertEquals(Arrays.asList("Ada Rivers", "Ben Stone"), PlaylistLibrary.titles(list));

        selectAndAddToPlaylist("Ben Stone", mix, 1);
        assertEquals(Arrays.asList("Blue Hour"), library.playlistSongs(mix));

        deleteAndAwait("Blue Hour");
        assertTrue(file("Morning Light").exists());
    }

    @Test
    public void foldersAreAddedToAPlaylistAndDeletedWithTheirFiles() throws Exception {
        long mix = library.playlist("Mix");
        open("localFolder");
        assertEquals(Arrays.asList("First Steps", "Low Roads"), PlaylistLibrary.titles(list));

        selectAndAddToPlaylist("Low Roads", mix, 1);
        assertEquals(Arrays.asList("Blue Hour"), library.playlistSongs(mix));

        deleteAndAwait("Blue Hour");
        // The file is gone before the list is refreshed, so the test settles before reading the
        // folder names.
        PlaylistLibrary.settle();
        assertEquals(Arrays.asList("First Steps"), PlaylistLibrary.titles(list));
        assertTrue(file("Night Drive").exists());
    }

    @Test
    public void withHiddenTracksShownArtistsAndFoldersKeepTheirNames() {
        // commit() writes the preference at once, before the screen reads it in open.
        PreferenceManager.getDefaultSharedPreferences(library.app).edit().putBoolean("show_hidden_tracks", true).commit();
        open("localArtists");
        assertEquals(Arrays.asList("Ada Rivers", "Ben Stone"), PlaylistLibrary.titles(list));
        open("localFolder");
        assertEquals(Arrays.asList("First Steps", "Low Roads"), PlaylistLibrary.titles(list));
    }
}
