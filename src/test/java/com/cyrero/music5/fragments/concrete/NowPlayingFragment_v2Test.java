/*
 * Tests the now-playing screen's "more" menu on the track that the NowPlaying rule puts on, which
 * is "Blue Hour" according to these assertions. choose opens the screen, presses the menu button,
 * taps an entry in the latest alert dialog, and settles. Local actions are checked against the
 * app's content provider, the system ringtone setting, MediaStore and the file system. The online
 * actions first switch to an online song through the rule, then poll with OnlineServers.await,
 * because their results do not appear at once.
 */
package com.cyrero.music5.fragments.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.AlbumDetailActivity;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.cyrero.music5.activities.SingerDetailActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.mie.downloader.MusicDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The now-playing screen's "more" menu on the current track: add it to a playlist, make it the
 * ringtone, delete it, download it, go to its album or singer (the last three on an online song
 * of the catalogue's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingFragment_v2Test {
    @Rule
    public final NowPlaying nowPlaying = new NowPlaying();

    private QueueListenerActivity activity;

    /** Opens the now-playing screen, its "more" menu, and picks the entry. */
    private void choose(int entry) {
        // Each call builds a new activity, so the second choose in the album and singer test opens
        // a fresh screen, and awaitStarted reads that screen's intents.
        activity = nowPlaying.open();
        activity.findViewById(R.id.item_menu_image_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
        NowPlaying.settle(0);
    }

    private List<String> titles(Uri uri) {
        // Rows are sorted by title, so the lists compare in a fixed order.
        Cursor c = nowPlaying.app.getContentResolver().query(uri, new String[]{"title"}, null, null, "title");
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    @Test
    public void addsTheTrackToAChosenPlaylist() {
        ContentValues playlist = new ContentValues();
        playlist.put("name", "Road Trip");
        // The playlist exists before the screen opens, so the chooser lists it; its returned uri
        // is then queried directly for its song titles.
        Uri roadTrip = nowPlaying.app.getContentResolver().insert(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, playlist);
        choose(R.id.action_add_to_playlist);
        // The chooser: "new playlist", then the playlists by name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        NowPlaying.settle(0);
        assertEquals(Arrays.asList("Blue Hour"), titles(roadTrip));
    }

    @Test
    public void makesTheTrackTheRingtone() {
        choose(R.id.action_as_ringtone);
        String ringtone = Settings.System.getString(nowPlaying.app.getContentResolver(), Settings.System.RINGTONE);
        // The ringtone setting holds a content uri as a string; querying it shows which media row
        // it names and whether that row is flagged as a ringtone (1).
        Cursor c = nowPlaying.app.getContentResolver().query(Uri.parse(ringtone),
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
        c.moveToFirst();
        assertEquals("Blue Hour", c.getString(0));
        assertEquals(1, c.getInt(1));
        c.close();
    }

    @Test
    public void deletesTheTrackOnceConfirmed() {
        // The file path is read before the delete, while the track is still the current media.
        String path = MediaQueue.currentMedia.getCurrentMedia().filePath;
        choose(R.id.action_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A 100 ms settle gives the confirmed delete time to remove the file and its MediaStore
        // row.
        NowPlaying.settle(100);
        assertFalse(new File(path).exists());
        // Only the other two local tracks remain in MediaStore, in title order.
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), titles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void downloadsAnOnlineSong() throws Exception {
        nowPlaying.playOnline("Love in Neon");
        choose(R.id.action_download);
        // The downloaded file is named "title - artist.wav" inside the downloader's song
        // directory.
        File song = new File(MusicDownloader.getSongDir(), "Love in Neon - Nova Lane.wav");
        OnlineServers.await("the download", () -> song.isFile());
    }

    @Test
    public void goesToTheAlbumAndTheSingerOfAnOnlineSong() throws Exception {
        nowPlaying.playOnline("Love in Neon");
        choose(R.id.action_go_to_album);
        Intent album = awaitStarted();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Neon Rivers", album.getStringExtra("album_name"));

        choose(R.id.action_go_to_artist);
        Intent singer = awaitStarted();
        assertEquals(SingerDetailActivity.class.getName(), singer.getComponent().getClassName());
        assertEquals("Nova Lane", singer.getStringExtra("artistName"));
    }

    private Intent awaitStarted() throws Exception {
        final Intent[] started = new Intent[1];
        // The intent is stored inside the condition because each getNextStartedActivity call
        // removes what it returns; a one-element array is used because a lambda can only capture
        // effectively final locals.
        OnlineServers.await("a screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Guards the case where await returns without having seen an intent.
        assertNotNull(started[0]);
        return started[0];
    }
}
