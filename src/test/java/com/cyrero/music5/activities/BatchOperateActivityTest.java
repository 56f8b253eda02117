/*
 * Tests BatchOperateActivity under Robolectric. Each test opens the screen with an action of the
 * form "com.cyrero.music5.<key>.operate" and optional string extras, selects rows by title,
 * presses a button, and then checks both the visible list and the library rows that
 * PlaylistLibrary reads. Any work the screen finishes later is waited for with
 * OnlineServers.await, which polls a condition. PlaylistLibrary.settle() follows every open, click
 * and deletion, before the test reads the screen again. The servers rule wraps the library rule,
 * so the library is set up inside the running servers and torn down before them.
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
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.DBUtils;
import com.ralsadex.mie.downloader.DownloadTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * The songs' batch screen, as the song lists open it (BatchOperateActivity with their actions):
 * select songs, then add them to a playlist, download them, or delete / remove them after a
 * confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchOperateActivityTest {
    /**
     * Order 0 makes OnlineServers the outer rule: it starts before PlaylistLibrary and ends after
     * it.
     */
    @Rule(order = 0)
    public final OnlineServers servers = new OnlineServers();
    @Rule(order = 1)
    public final PlaylistLibrary library = new PlaylistLibrary();

    /**
     * Each call to open replaces both fields, so a test that opens several screens always reads
     * the one opened last.
     */
    private BatchOperateActivity activity;
    private RecyclerView list;

    private void open(String action, String... extras) {
        // For example, open("local") sends the action "com.cyrero.music5.local.operate".
        Intent intent = new Intent(library.app, BatchOperateActivity.class).setAction("com.cyrero.music5." + action + ".operate");
        // Extras are key/value pairs read two at a time, so their count must be even. For example,
        // ("id", "7", "title", "Road Trip") puts id=7 and title=Road Trip, and an odd count throws
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() drives the activity through create, start and resume before the list is looked
        // up.
        activity = Robolectric.buildActivity(BatchOperateActivity.class, intent).setup().get();
        PlaylistLibrary.settle();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private void select(String title) {
        // The row is found by its shown title, and clicking it changes its selection on this
        // screen.
        PlaylistLibrary.row(list, title).performClick();
        PlaylistLibrary.settle();
    }

    /** Deletes (removes) the selection after its confirmation, and waits until it is done. */
    private void deleteSelection(Callable<Boolean> done) throws Exception {
        // Order matters: the delete button only opens a confirmation, the positive button starts
        // the removal, and the removal ends later, so the caller's condition is polled until it
        // holds.
        click(R.id.button_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        OnlineServers.await("the removal", done);
        PlaylistLibrary.settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        PlaylistLibrary.settle();
    }

    @Test
    public void selectAllAddsEverySongToTheChosenPlaylist() throws Exception {
        long roadTrip = library.playlist("Road Trip");
        open("local");
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Night Drive"), PlaylistLibrary.titles(list));
        // Nothing is selected yet, so the operate button starts out disabled.
        assertFalse(activity.findViewById(R.id.button_operate).isEnabled());

        click(R.id.text_select_all);
        assertEquals("Deselect all", ((TextView) activity.findViewById(R.id.text_select_all)).getText().toString());
        assertTrue(activity.findViewById(R.id.button_operate).isEnabled());
        click(R.id.button_operate);
        // Item 0 of the chooser is "new playlist", so item 1 is Road Trip, the only playlist made
        // here.
        shadowOf(dialog()).clickOnItem(1);

        // The count is awaited first because the songs arrive later; the exact order is compared
        // only once all three are there.
        OnlineServers.await("the songs added", () -> library.playlistSongs(roadTrip).size() == 3);
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Night Drive"), library.playlistSongs(roadTrip));
    }

    @Test
    public void downloadsTheSelectedOnlineSongThroughTheDownloadEngine() throws Exception {
        // This gives the favourites list one online song, City of Glass, which has no local file
        // yet.
        PlaylistLibrary.addOnlineFavourite();
        open("favorite");
        assertEquals(Arrays.asList("City of Glass"), PlaylistLibrary.titles(list));

        select("City of Glass");
        click(R.id.button_operate);

        // The task is stored under the key "s1". The test waits for status 3 and only then reads
        // the final file, which must be non-empty.
        OnlineServers.await("the download", () -> {
            DownloadTask task = DBUtils.getDownloadTaskManager(library.app, null).findById("s1");
            return task != null && task.mStatus == 3;
        });
        assertTrue(new File(DBUtils.getDownloadTaskManager(library.app, null).findById("s1").getFinalFilePath()).length() > 0);
    }

    @Test
    public void deletesTheSelectedFilesAfterConfirmation() throws Exception {
        // The path is read before the screen opens so the wait can test the file on disk rather
        // than the list.
        String path = library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "path", "title = ?", "Blue Hour").get(0);
        open("local");

        select("Blue Hour");
        deleteSelection(() -> !new File(path).exists());

        assertEquals(Arrays.asList("Morning Light", "Night Drive"), PlaylistLibrary.titles(list));
    }

    @Test
    public void removesTheSelectedSongsFromRecentlyPlayed() throws Exception {
        // The songs go into playlist 2, the list the "recently" screen shows; the removal is then
        // checked on that same id.
        library.addTo(2, "Night Drive");
        library.addTo(2, "Blue Hour");
        open("recently");

        select("Night Drive");
        deleteSelection(() -> library.playlistSongs(2).equals(Arrays.asList("Blue Hour")));
    }

    @Test
    public void removesTheSelectedSongsFromTheFavourites() throws Exception {
        // The favorite column is set to 1 on two tracks, so the favourites screen lists both of
        // them.
        library.setTrack("Blue Hour", "favorite", 1);
        library.setTrack("Night Drive", "favorite", 1);
        open("favorite");

        select("Night Drive");
        deleteSelection(() -> library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "title", "favorite = 1")
                .equals(Arrays.asList("Blue Hour")));
    }

    @Test
    public void removesTheSelectedSongsFromThePlaylist() throws Exception {
        long roadTrip = library.playlist("Road Trip", "Night Drive", "Blue Hour");
        // The playlist id travels as a string extra, next to its title.
        open("playlist", "id", String.valueOf(roadTrip), "title", "Road Trip");

        select("Night Drive");
        deleteSelection(() -> library.playlistSongs(roadTrip).equals(Arrays.asList("Blue Hour")));
        // All three Media rows remain, because removing a song from a playlist deletes no track.
        assertEquals(3, library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "title", null).size());
    }

    @Test
    public void listsTheSongsOfAnAlbumAnArtistAFolderAndTheLastAddedDays() throws Exception {
        // The album id is taken from Blue Hour's row, and only Blue Hour is expected under it; the
        // artist of Night Drive has two songs.
        open("album", "id", library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "album_id", "title = ?", "Blue Hour").get(0),
                "title", "Low Roads");
        assertEquals(Arrays.asList("Blue Hour"), PlaylistLibrary.titles(list));
        open("artist", "id", library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "artist_id", "title = ?", "Night Drive").get(0),
                "title", "Ada Rivers");
        assertEquals(2, PlaylistLibrary.titles(list).size());
        open("folder", "foldername", "Low Roads");
        assertEquals(Arrays.asList("Blue Hour"), PlaylistLibrary.titles(list));

        // Added more than R.integer.numdays (14) days ago: no longer among the last added.
        library.setTrack("Night Drive", "date_add", System.currentTimeMillis() / 1000 - 15 * 86400);
        // date_add is in seconds (millis / 1000). 15 * 86400 = 1,296,000 s puts Night Drive one
        // day past the 14-day window before the screen opens.
        open("lastadded");
        // Sets are compared, so the order of the last-added list is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Blue Hour", "Morning Light")), new HashSet<>(PlaylistLibrary.titles(list)));
    }
}
