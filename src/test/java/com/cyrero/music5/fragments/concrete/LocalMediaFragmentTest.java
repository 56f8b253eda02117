/*
 * Opens BaseJumpActivity on its pagerFragment page, where the library's songs list sits in
 * recycler_view, and exercises each action in a song's row menu. The menu helper clicks the row's
 * menu button, picks the action in the dialog, and settles. Each test then checks the outcome
 * through one of several sources: the queue's titles, media table columns, a playlist's songs, the
 * file system, or the system ringtone setting.
 */
package com.cyrero.music5.fragments.concrete;

import static com.cyrero.music5.activities.BaseJumpActivityTest.awaitPlaying;
import static com.cyrero.music5.activities.BaseJumpActivityTest.queueTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.BaseJumpActivity;
import com.cyrero.music5.adapters.SimplePlaylistChooserAdapter;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The menu of a song in the library's songs list (LocalMediaFragment in BaseJumpActivity): each
 * of its actions on the song.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaFragmentTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();
    private BaseJumpActivity activity;

    @Before
    public void open() {
        // The name extra carries pagerFragment, the page whose songs list these tests use.
        Intent intent = new Intent(library.app, BaseJumpActivity.class).putExtra("name", "pagerFragment");
        activity = Robolectric.buildActivity(BaseJumpActivity.class, intent).setup().get();
        PlaylistLibrary.settle();
    }

    private RecyclerView songs() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** Opens the menu of the song's row and picks the action in it. */
    private void menu(String song, int action) {
        PlaylistLibrary.row(songs(), song).findViewById(R.id.item_menu_image_button).performClick();
        PlaylistLibrary.dialog().findViewById(action).performClick();
        PlaylistLibrary.settle();
    }

    /**
     * Returns the first value of the column for the media row with this title, or null when no row
     * matches.
     */
    private String track(String title, String column) {
        List<String> values = library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, column, "title = ?", title);
        return values.isEmpty() ? null : values.get(0);
    }

    @Test
    public void playNextPutsTheSongAfterTheOnePlaying() throws Exception {
        // Tapping Blue Hour starts playback; awaitPlaying holds until it is the current track, so
        // play next has a track to follow.
        PlaylistLibrary.tap(songs(), "Blue Hour");
        awaitPlaying(activity, "Blue Hour");
        menu("Night Drive", R.id.action_play_next);
        // The queue already held the three songs in list order. Play next puts a second Night
        // Drive at index 1, and the first copy stays last.
        assertEquals(Arrays.asList("Blue Hour", "Night Drive", "Morning Light", "Night Drive"), queueTitles());
    }

    @Test
    public void addToQueuePutsTheSongAtTheEnd() {
        menu("Night Drive", R.id.action_add_to_queue);
        menu("Blue Hour", R.id.action_add_to_queue);
        // Nothing was queued beforehand, so the two adds leave the songs in the order they were
        // added.
        assertEquals(Arrays.asList("Night Drive", "Blue Hour"), queueTitles());
    }

    @Test
    public void addToPlaylistAddsTheSongToThePlaylistChosen() {
        // Creates Road Trip holding Blue Hour and keeps its id for reading the playlist's songs
        // back.
        long roadTrip = library.playlist("Road Trip", "Blue Hour");
        menu("Night Drive", R.id.action_add_to_playlist);
        ListView playlists = PlaylistLibrary.dialog().getListView();
        SimplePlaylistChooserAdapter chooser = (SimplePlaylistChooserAdapter) playlists.getAdapter();
        // Rows that offer a new playlist are skipped, so only the existing Road Trip row is
        // clicked.
        for (int i = 0; i < chooser.getCount(); i++) {
            if (!chooser.isNewPlaylist(i) && "Road Trip".equals(chooser.getPlaylistName(i))) {
                shadowOf(playlists).performItemClick(i);
            }
        }
        PlaylistLibrary.settle();
        // Night Drive is appended after the song already in the playlist.
        assertEquals(Arrays.asList("Blue Hour", "Night Drive"), library.playlistSongs(roadTrip));
    }

    @Test
    public void favouriteMarksTheSong() {
        menu("Night Drive", R.id.favorite_playlist);
        // Column values come back as strings, so the mark reads "1".
        assertEquals("1", track("Night Drive", "favorite"));
    }

    @Test
    public void unfavouriteClearsTheMark() {
        // The mark is set directly and settled so the list reflects it before the menu opens.
        library.setTrack("Night Drive", "favorite", 1);
        PlaylistLibrary.settle();
        menu("Night Drive", R.id.cancle_favorite_playlist);
        assertEquals("0", track("Night Drive", "favorite"));
    }

    @Test
    public void removeDeletesTheSongAndItsFileOnceConfirmed() {
        // The file path is read before removal, since the row is gone afterwards.
        File file = new File(track("Blue Hour", "path"));
        menu("Blue Hour", R.id.action_remove);
        // Removal waits for the positive button of the confirm dialog.
        PlaylistLibrary.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        // The list then shows only the two remaining songs.
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), PlaylistLibrary.titles(songs()));
    }

    @Test
    public void setAsRingtoneMakesTheSongTheRingtone() {
        // android_audio_id links the library row to its MediaStore entry, whose content URI the
        // ringtone setting must hold.
        String storeId = track("Morning Light", "android_audio_id");
        menu("Morning Light", R.id.action_as_ringtone);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + storeId,
                Settings.System.getString(library.app.getContentResolver(), Settings.System.RINGTONE));
        // The MediaStore row itself is also flagged as a ringtone.
        assertEquals(Arrays.asList("1"), library.column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.IS_RINGTONE, "_id = ?", storeId));
    }
}
