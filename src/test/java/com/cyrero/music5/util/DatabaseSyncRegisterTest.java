/*
 * Tests filling the library table from the MediaStore provider registered before each test: a full
 * sync copying tags and folders, and a listening sync carrying renames, deletions and additions
 * into the library. Rows come back sorted by title_key as pipe-joined column values, so the
 * assertions can use positions.
 */
package com.cyrero.music5.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The library sync from the device's media store (its stand-in lists three tagged WAV files).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncRegisterTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registered before each test, so MediaStore URIs on the resolver reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        resolver = context.getContentResolver();
    }

    private List<String> libraryRows(String... columns) {
        // Ordering by title_key gives a fixed alphabetical order for checks by index.
        return PlaylistLibrary.rows(MusicMediaDatabaseHelper.Media.CONTENT_URI, columns, null, null, "title_key");
    }

    /** A track added to the media store (no file behind it), of 200 KB. */
    private void addToStore(String title, long durationMs) {
        ContentValues added = new ContentValues();
        added.put(MediaStore.Audio.Media.DATA, new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".wav").getPath());
        added.put(MediaStore.Audio.Media.TITLE, title);
        added.put(MediaStore.Audio.Media.ARTIST, "Cy Hale");
        added.put(MediaStore.Audio.Media.ALBUM, "Weather");
        added.put(MediaStore.Audio.Media.DURATION, durationMs);
        added.put(MediaStore.Audio.Media.SIZE, 200 * 1024);
        // DATE_ADDED is in seconds, so milliseconds are divided by 1000.
        added.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, added);
    }

    @Test
    public void firstSyncCopiesTheStoreTracksWithTheirTagsAndFolders() {
        addToStore("Voice Memo", 6000);
        new DatabaseSyncRegister(context).syncDatabaseDefault();

        // Duration is cast so it reads as whole milliseconds, such as 11000.
        List<String> rows = libraryRows("title", "artist", "album", "genre", "album_track", "CAST(duration AS INTEGER)",
                "folder_name", "source_type");
        // Voice Memo sorts after these three, so the first three rows are checked by index and the
        // total is compared with getSongCount.
        assertEquals("Blue Hour|Ben Stone|Low Roads|Jazz|1|11000|Low Roads|0", rows.get(0));
        assertEquals("Morning Light|Ada Rivers|First Steps|Pop|1|12000|First Steps|0", rows.get(1));
        assertEquals("Night Drive|Ada Rivers|First Steps|Pop|2|15000|First Steps|0", rows.get(2));
        assertEquals(MusicUtils.getSongCount(context), rows.size());
    }

    @Test
    public void whileListeningStoreChangesReachTheLibraryAndTheTrackRowsAreKept() throws Exception {
        DatabaseSyncRegister register = new DatabaseSyncRegister(context);
        register.syncDatabaseDefault();
        // Index 2 is Night Drive in title order; the first field is its _id.
        String nightId = libraryRows("_id", "title").get(2).split("\\|")[0];
        ContentValues favorite = new ContentValues();
        favorite.put("favorite", 1);
        // Favorite exists only in the library, so keeping it across the store rename shows the row
        // was updated in place.
        resolver.update(MusicMediaDatabaseHelper.Media.CONTENT_URI, favorite, "_id = ?", new String[]{nightId});

        register.startListeningDBSync();
        ContentValues renamed = new ContentValues();
        renamed.put(MediaStore.Audio.Media.TITLE, "Night Drive (Live)");
        // The store gets one rename, one deletion and one insertion.
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, renamed, "title = ?", new String[]{"Night Drive"});
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title = ?", new String[]{"Blue Hour"});
        addToStore("Rain", 12000);

        List<String> expected = new ArrayList<>();
        expected.add("Morning Light|0");
        expected.add("Night Drive (Live)|1");
        expected.add("Rain|0");
        // The listener syncs asynchronously, so this polls up to 250 times at 20 ms (about 5 s),
        // idling the main looper each time; the assertion after the loop reports any mismatch.
        for (int i = 0; i < 250 && !expected.equals(libraryRows("title", "favorite")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        register.stopListeningDBSync();
        assertEquals(expected, libraryRows("title", "favorite"));
        // With Blue Hour gone, the renamed track is at index 1 and must keep its original _id.
        assertEquals(nightId + "|Night Drive (Live)", libraryRows("_id", "title").get(1));
        // The newly added track must also appear in the last-added playlist.
        Cursor lastAdded = resolver.query(MusicMediaDatabaseHelper.Playlists.LAST_ADD_URI, new String[]{"title"},
                "title = ?", new String[]{"Rain"}, null);
        assertTrue(lastAdded.moveToFirst());
        lastAdded.close();
    }
}
