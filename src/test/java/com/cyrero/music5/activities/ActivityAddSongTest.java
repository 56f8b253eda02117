/*
 * Drives the add-songs path through four screens by hand. The playlists list opens the empty Road
 * Trip playlist's details, and its add button asks ActivityAddSong for a result. Two songs are
 * ticked and saved there, and the result is handed back to the details screen, which must write
 * them into the playlist and list them.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Adding songs to a playlist: its details screen's "add songs" opens ActivityAddSong, the songs
 * picked there are saved into the playlist when the details screen gets them back, and it shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddSongTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();

    @Test
    public void songsPickedAreSavedIntoThePlaylistShown() throws Exception {
        final long roadTrip = library.playlist("Road Trip");
        BaseJumpActivity playlists = Robolectric.buildActivity(BaseJumpActivity.class,
                new Intent(library.app, BaseJumpActivity.class).putExtra("name", "LocalPlaylistFragment")).setup().get();
        PlaylistLibrary.settle();
        PlaylistLibrary.tap((RecyclerView) playlists.findViewById(R.id.recycler_view), "Road Trip");
        // Robolectric only records the intent a tap starts, so the test builds the details screen
        // from that recorded intent itself.
        MusicInformationActivity details = Robolectric.buildActivity(MusicInformationActivity.class,
                shadowOf(playlists).getNextStartedActivity()).setup().get();
        PlaylistLibrary.settle();

        details.findViewById(R.id.add_songs).performClick();
        // The recorded request keeps the intent that receiveResult needs later to match the
        // picker's answer to this request.
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        ActivityAddSong add = Robolectric.buildActivity(ActivityAddSong.class, request.intent).setup().get();
        PlaylistLibrary.settle();
        RecyclerView songs = (RecyclerView) add.findViewById(R.id.recycler_view);
        PlaylistLibrary.tap(songs, "Night Drive");
        PlaylistLibrary.tap(songs, "Blue Hour");
        assertEquals("Selected(2)", ((TextView) add.findViewById(R.id.has_select)).getText().toString());
        add.findViewById(R.id.add_save).performClick();

        // Robolectric does not pass the picker's result back on its own: this runs the details
        // screen's onActivityResult with the code and data the picker set on save.
        shadowOf(details).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        OnlineServers.await("the songs saved", () -> library.playlistSongs(roadTrip).size() == 2);
        // Blue Hour comes before Night Drive although Night Drive was ticked first, so the saved
        // order does not follow the taps.
        assertEquals(Arrays.asList("Blue Hour", "Night Drive"), library.playlistSongs(roadTrip));
        PlaylistLibrary.settle();
        assertEquals(Arrays.asList("Blue Hour", "Night Drive"),
                PlaylistLibrary.titles((RecyclerView) details.findViewById(R.id.recycler_view)));
    }
}
