/*
 * Starts MusicPickerActivity under Robolectric with each picker action and checks what the taps
 * return to the caller. start builds the activity and lets it settle. page clicks a tab header and
 * searches the fragments of the pager in main_container for a page of the given class. okResult
 * presses OK and requires a finishing activity with RESULT_OK before returning the result intent.
 * The songs and playlists come from the PlaylistLibrary rule. Some tests also check audio focus,
 * the broadcasts sent to the app, and the nested details picker, whose result is fed back by hand.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.LocalMediaFragment;
import com.cyrero.music5.fragments.concrete.LocalPlaylistFragment;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.media.MediaInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

/**
 * The picker other apps start with its four actions (and the DJ decks without one): what is
 * tapped, and what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerActivityTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();

    private static MusicPickerActivity start(Intent intent) {
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class, intent).setup().get();
        PlaylistLibrary.settle();
        return picker;
    }

    /** The list of the page that shows this kind of items, brought to the front by its header. */
    private static RecyclerView page(MusicPickerActivity picker, int header, Class<? extends Fragment> kind) {
        // The header click must settle before the pager's child fragments are read, or the new
        // page may be missing.
        picker.findViewById(header).performClick();
        PlaylistLibrary.settle();
        Fragment pager = picker.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The first child fragment that is an instance of kind is returned, and it must be a
        // RecyclerViewFragment for the cast to work.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return ((RecyclerViewFragment) f).getRecyclerView();
            }
        }
        // When no page of that class exists, the test fails with the class's simple name in the
        // message.
        throw new AssertionError("no page of " + kind.getSimpleName());
    }

    private static Intent okResult(Activity picker) {
        picker.findViewById(R.id.ok_btn).performClick();
        // Each caller of okResult thereby also requires that OK closes the picker with RESULT_OK.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void theTrackPickerReturnsTheTrackTappedAfterPreviewingItOnTheRingStream() {
        MusicPickerActivity picker = start(new Intent("com.cyrero.music5.TRACK_PICKER"));
        RecyclerView songs = page(picker, R.id.heard_song, LocalMediaFragment.class);
        // The songs page lists all three songs of the library.
        assertEquals(3, songs.getAdapter().getItemCount());
        PlaylistLibrary.tap(songs, "Blue Hour");

        // The track picker previews on the ring stream: both the volume keys and a transient focus
        // request target STREAM_RING.
        assertEquals(AudioManager.STREAM_RING, picker.getVolumeControlStream());
        ShadowAudioManager.AudioFocusRequest focus = shadowOf((AudioManager) picker.getSystemService(
                Activity.AUDIO_SERVICE)).getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, focus.durationHint);
        assertEquals(AudioManager.STREAM_RING, focus.streamType);
        Intent result = okResult(picker);
        String audioId = library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "android_audio_id", "title = ?", "Blue Hour").get(0);
        assertEquals("content://media/external/audio/media/" + audioId, result.getDataString());
        assertEquals("Blue Hour", result.getStringExtra("media_title"));
        assertEquals(Long.parseLong(audioId), result.getLongExtra("android_id", -1));
    }

    @Test
    public void aTrackThatCannotBeOpenedGivesTheFocusBack() {
        MusicPickerActivity picker = start(new Intent("com.cyrero.music5.TRACK_PICKER"));
        RecyclerView songs = page(picker, R.id.heard_song, LocalMediaFragment.class);
        String audioId = library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "android_audio_id", "title = ?", "Blue Hour").get(0);
        // The shadow player throws an IOException for this song's content Uri, so the preview
        // fails to open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(picker,
                Uri.parse("content://media/external/audio/media/" + audioId)), new IOException("no file"));
        PlaylistLibrary.tap(songs, "Blue Hour");

        // The picker, acting as the focus listener, must be the last one whose focus was abandoned
        // after the failure.
        assertEquals(picker, shadowOf((AudioManager) picker.getSystemService(
                Activity.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void theTrackOrPlaylistPickerReturnsAPlaylist() {
        // library.playlist returns the new playlist's id, which is needed to build the expected
        // playlist_uri.
        long roadTrip = library.playlist("Road Trip", "Blue Hour", "Night Drive");
        MusicPickerActivity picker = start(new Intent("com.cyrero.music5.TRACK_OR_PLAYLIST_PICKER"));
        // This picker previews on the alarm stream rather than the ring stream.
        assertEquals(AudioManager.STREAM_ALARM, picker.getVolumeControlStream());
        // page returns the first LocalPlaylistFragment among the pager's fragments; the header
        // click decides which page is brought to the front.
        PlaylistLibrary.tap(page(picker, R.id.heard_singer, LocalPlaylistFragment.class), "Road Trip");

        Intent result = okResult(picker);
        // The playlist's Uri is Playlists.CONTENT_URI followed by "/" and its id.
        assertEquals(MusicMediaDatabaseHelper.Playlists.CONTENT_URI + "/" + roadTrip, result.getStringExtra("playlist_uri"));
        assertEquals("Road Trip", result.getStringExtra("playlist_title"));
    }

    @Test
    public void thePlaylistPickerStartedByAFunctionAlsoBroadcastsThePlaylist() {
        // With from_func set, the result is also broadcast to the app; the last broadcast must
        // carry the same playlist_uri.
        MusicPickerActivity picker = start(new Intent("com.cyrero.music5.PLAYLIST_PICKER").putExtra("from_func", true));
        PlaylistLibrary.tap(page(picker, R.id.heard_song, LocalPlaylistFragment.class), picker.getString(R.string.my_favorite));

        Intent result = okResult(picker);
        assertEquals(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI.toString(), result.getStringExtra("playlist_uri"));
        List<Intent> sent = shadowOf(library.app).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.tct.mix.action.PLAYLIST", broadcast.getAction());
        assertEquals(result.getStringExtra("playlist_uri"), broadcast.getStringExtra("playlist_uri"));
    }

    @Test
    public void theMultiSongsPickerReturnsTheIdsOfTheSongsTicked() {
        // Each tap toggles a song's tick, so Blue Hour, tapped twice, ends up unticked.
        MusicPickerActivity picker = start(new Intent(MusicPickerActivity.ACTION_MULTI_PICKER));
        RecyclerView songs = page(picker, R.id.heard_song, LocalMediaFragment.class);
        PlaylistLibrary.tap(songs, "Night Drive");
        PlaylistLibrary.tap(songs, "Blue Hour");
        PlaylistLibrary.tap(songs, "Morning Light");
        PlaylistLibrary.tap(songs, "Blue Hour");

        // The ids are joined in tap order, each followed by ":"; for ids 7 and 5 the extra would
        // be "7:5:".
        assertEquals(id("Night Drive") + ":" + id("Morning Light") + ":", okResult(picker).getStringExtra("id"));
    }

    @Test
    public void theMultiSongsPickerReturnsNothingWhenTheOnlySongTickedIsUnticked() {
        MusicPickerActivity picker = start(new Intent(MusicPickerActivity.ACTION_MULTI_PICKER));
        RecyclerView songs = page(picker, R.id.heard_song, LocalMediaFragment.class);
        PlaylistLibrary.tap(songs, "Blue Hour");
        PlaylistLibrary.tap(songs, "Blue Hour");
        // With nothing ticked, OK neither finishes the picker nor sets a result.
        picker.findViewById(R.id.ok_btn).performClick();

        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void cancelReturnsNothingAndTellsTheFunctionThatStartedIt() {
        MusicPickerActivity picker = start(new Intent("com.cyrero.music5.TRACK_PICKER").putExtra("from_func", true));
        PlaylistLibrary.tap(page(picker, R.id.heard_song, LocalMediaFragment.class), "Blue Hour");
        // Cancel ignores the song tapped before it: the picker finishes with RESULT_CANCELED and
        // no intent.
        picker.findViewById(R.id.cancel_btn).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
        List<Intent> sent = shadowOf(library.app).getBroadcastIntents();
        // Because from_func was set, the last broadcast tells the caller that the pick was
        // cancelled.
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("func_cancel", false));
    }

    @Test
    public void aPlaylistThatIsNotPickableOpensItsSongsAndTheSongPickedThereComesBack() {
        library.playlist("Road Trip", "Blue Hour", "Night Drive");
        MusicPickerActivity picker = start(new Intent("com.cyrero.music5.TRACK_PICKER"));
        PlaylistLibrary.tap(page(picker, R.id.heard_singer, LocalPlaylistFragment.class), "Road Trip");

        // In the track picker, tapping a playlist starts MusicPickerDetailsActivity for a result;
        // the test builds that activity from the recorded intent.
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        MusicPickerDetailsActivity details = Robolectric.buildActivity(MusicPickerDetailsActivity.class, open).setup().get();
        PlaylistLibrary.settle();
        RecyclerView songs = ((RecyclerViewFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).getRecyclerView();
        PlaylistLibrary.tap(songs, "Night Drive");
        Intent picked = okResult(details);
        // The details' result code and intent are delivered back to the picker by hand, which then
        // finishes with the picked song.
        shadowOf(picker).receiveResult(open, shadowOf(details).getResultCode(), picked);

        assertTrue(picker.isFinishing());
        assertEquals("Night Drive", shadowOf(picker).getResultIntent().getStringExtra("media_title"));
    }

    @Test
    public void theDjDeckGetsTheTrackTappedAtOnce() {
        // The "landscape" extra is set and no action is given.
        MusicPickerActivity picker = start(new Intent(library.app, MusicPickerActivity.class).putExtra("landscape", true));
        PlaylistLibrary.tap(page(picker, R.id.heard_song, LocalMediaFragment.class), "Morning Light");

        // The tap alone finishes the picker with no OK press, and the song comes back as a
        // MediaInfo in "media_info".
        assertTrue(picker.isFinishing());
        MediaInfo media = shadowOf(picker).getResultIntent().getParcelableExtra("media_info");
        assertEquals("Morning Light", media.title);
    }

    private String id(String title) {
        // Reads the song's row id from the media table; the multi picker returns these ids.
        return library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "_id", "title = ?", title).get(0);
    }
}
