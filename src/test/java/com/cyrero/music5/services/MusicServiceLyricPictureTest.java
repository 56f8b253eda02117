package com.cyrero.music5.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.FileManager;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.mie.downloader.MusicDownloader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The library-wide fetch of lyrics and artwork ("download_lyric_picture"): when the network comes
 * back, each library track lacking them is looked up in the catalogue's stand-in by title and
 * singer. Native graphics, as in the host (ProgramStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicServiceLyricPictureTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService player;

    /** The player ends with the test, as when the app quits (the next test class starts its own). */
    @After
    public void stopPlayer() {
        if (player != null) {
            player.onDestroy();
        }
    }

    private void track(String title, String artist) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("path", "/sdcard/Music/" + title + ".mp3");
        values.put("source_type", 0);
        app.getContentResolver().insert(MusicMediaDatabaseHelper.Media.CONTENT_URI, values);
    }

    private String portrait(String title) {
        Cursor c = app.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                new String[]{"artist_portrait"}, "title = ?", new String[]{title}, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void tracksOfTheCatalogueGetTheirLyricsAndArtworkWhenTheNetworkComesBack() throws Exception {
        new DatabaseSyncRegister(app).syncDatabaseDefault();
        // A recording the catalogue does not know, then three of its songs in a row.
        track("Voice Memo", "Me");
        track("Snowfield", "Mira Solberg");
        track("Love in Neon", "Nova Lane");
        track("Undertow", "Echo Harbor");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_lyric_picture", true).commit();
        player = OnlineServers.startPlayer();

        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        OnlineServers.await("the walk's end", () -> FileManager.isLrcFileExistedv2("Love in Neon", "Nova Lane")
                && FileManager.isLrcFileExistedv2("Snowfield", "Mira Solberg")
                && FileManager.isLrcFileExistedv2("Undertow", "Echo Harbor")
                && portrait("Love in Neon") != null && portrait("Snowfield") != null && portrait("Undertow") != null);
        assertEquals(new File(MusicDownloader.getArtworkDir(), "Nova Lane.png").getPath(), portrait("Love in Neon"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("download_lyric_picture", true));

        // A song with its artwork plays (its artwork decoded for the media session). Robolectric's
        // native graphics set up their JNI constants at their first use, and two threads doing that
        // at once (here the publish thread and the track loader) abort the JVM: the first is here.
        assertNotNull(BitmapFactory.decodeFile(portrait("Love in Neon")));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/Love in Neon.mp3"), new ShadowMediaPlayer.MediaInfo(9000, 0));
        PlaylistManager.AddPlaylistParameter song = new PlaylistManager.AddPlaylistParameter();
        song.id = Long.parseLong(PlaylistLibrary.rows(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"_id"},
                "title = ?", new String[]{"Love in Neon"}, null).get(0));
        LibraryNavigationUtil.addAndPlayNow(song, 0, app, MediaQueue.QueueMode.NORMAL);
        NowPlaying.settle(1000);
        assertEquals("Love in Neon", NowPlaying.current());
        assertTrue(MixSession.isAnythingPlaying());
    }
}
