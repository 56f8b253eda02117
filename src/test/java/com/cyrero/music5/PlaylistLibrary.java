package com.cyrero.music5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrero.music5.activities.AbsMusicInformationActivity;
import com.cyrero.music5.activities.MusicInformationActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.media.MediaQueue;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Set-up of the playlist, batch and search screens' tests: the media store's stand-in with its
 * three tracks (Morning Light and Night Drive by Ada Rivers in First Steps, Blue Hour by Ben Stone
 * in Low Roads) synced into the library, the storage permissions granted, the player running with
 * an empty queue. Steps: library rows changed and read back, playlists made, lists read and
 * tapped, the buttons of the dialog shown last pressed.
 */
public class PlaylistLibrary extends ExternalResource {

    public final Application app = RuntimeEnvironment.getApplication();

    @Override
    protected void before() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        new DatabaseSyncRegister(app).syncDatabaseDefault();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OnlineServers.forgetPlayer();
        OnlineServers.startPlayer();
        // The queue lives as long as the process, but each test has a new database.
        MediaQueue queue = MediaQueue.getInstance(app);
        queue.setMode(MediaQueue.QueueMode.NORMAL);
        queue.reset();
    }

    /** Lets the loaders, the queue's worker and the background tasks finish, and the main thread take their results. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                LibraryNavigationUtil.queueChangeExecutorService.submit(new Runnable() {
                    public void run() {
                    }
                }).get();
                Thread.sleep(5);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The titles the list shows, in order (rows without a title, such as headers, left out). */
    public static List<String> titles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.media_title);
            if (title != null && title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row of the list showing the title. */
    public static View row(RecyclerView list, String title) {
        List<String> shown = titles(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.media_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + shown);
    }

    /** Taps the row showing the title, and lets what it starts finish. */
    public static void tap(RecyclerView list, String title) {
        row(list, title).performClick();
        settle();
    }

    /** Sets one column of the library track with this title. */
    public void setTrack(String title, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        setTrack(title, values);
    }

    /** Sets one text column of the library track with this title; null empties it. */
    public void setTrack(String title, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        setTrack(title, values);
    }

    private void setTrack(String title, ContentValues values) {
        app.getContentResolver().update(MusicMediaDatabaseHelper.Media.CONTENT_URI, values, "title = ?",
                new String[]{title});
    }

    /** Puts the catalogue's song s1, "City of Glass" by Nova Lane, in the library as an online favourite. */
    public static void addOnlineFavourite() {
        ContentValues online = new ContentValues();
        online.put("title", "City of Glass");
        online.put("artist", "Nova Lane");
        online.put("source_type", 3);
        online.put("song_remote_id", "s1");
        online.put("favorite", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MusicMediaDatabaseHelper.Media.CONTENT_URI, online);
    }

    /** A new playlist holding the library tracks with these titles; gives its id. */
    public long playlist(String name, String... titles) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        Uri uri = app.getContentResolver().insert(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, values);
        long id = Long.parseLong(uri.getLastPathSegment());
        for (String title : titles) {
            addTo(id, title);
        }
        return id;
    }

    /** Adds the library track with this title to the playlist (2: the recently played one). */
    public void addTo(long playlistId, String title) {
        ContentValues song = new ContentValues();
        song.put("playlist_id", playlistId);
        song.put("media_id", Long.parseLong(column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "_id", "title = ?", title).get(0)));
        app.getContentResolver().insert(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI, song);
    }

    /** The titles of a playlist's songs, in play order. */
    public List<String> playlistSongs(long playlistId) {
        return column(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(playlistId)).build(), "title", null);
    }

    /** The values of a column in the rows a query finds. */
    public List<String> column(Uri uri, String column, String where, String... args) {
        List<String> values = new ArrayList<>();
        Cursor c = app.getContentResolver().query(uri, new String[]{column}, where,
                args == null || args.length == 0 ? null : args, null);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    /** The rows a query finds, each as its columns' values joined by "|". */
    public static List<String> rows(Uri uri, String[] columns, String selection, String[] args, String order) {
        List<String> rows = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, selection, args, order);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    /** The songs of the details screen (MusicInformationActivity) the activity started last, by title. */
    public List<String> openedSongs(Activity activity, String itemType) {
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicInformationActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(itemType, details.getStringExtra(AbsMusicInformationActivity.ITEM_TYPE));
        LocalQueryMediaInfo query = details.getParcelableExtra(AbsMusicInformationActivity.QUERY_INFO_INTENT_KEY);
        List<String> titles = new ArrayList<>();
        Cursor c = app.getContentResolver().query(query.getContentMediaUri(), new String[]{"title"},
                query.getSelectionAndFilterStr(), query.getSelectionAndFilterArgs(), query.getSortOrder());
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    /** The dialog shown last. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last, and lets what it starts finish. */
    public static void press(int whichButton) {
        dialog().getButton(whichButton).performClick();
        settle();
    }
}
