/*
 * After the playlists query on the background thread, counts the favourites and then each returned
 * playlist with one count(*) query each, and keeps the counts for the screen. It also watches the
 * media and playlist-song URIs. Each load replaces the list as a whole.
 */
package com.cyrero.music5.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the playlists and counts their tracks: getNumTracksList() gives the number of favourite
 * tracks first, then the number of tracks of each loaded playlist, in cursor order.
 */
public class PlaylistLoader extends CommonCursorLoader {

    /**
     * Starts empty, so reading it before the first load gives an empty list, not null.
     */
    private List<Integer> mNumTracksList = new ArrayList<>();

    public PlaylistLoader(Context context, Uri uri, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder) {
        // The counts change with the tracks and the playlists' entries.
        super(context, uri, projection, selection, selectionArgs, sortOrder,
                MusicMediaDatabaseHelper.Media.CONTENT_URI, MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        List<Integer> numTracks = new ArrayList<>();
        numTracks.add(count(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI));
        if (cursor != null) {
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            // The position is restored after the scan so the cursor is handed on where the query
            // left it. For 3 playlists the list gets 4 entries, with the favourites at index 0.
            int position = cursor.getPosition();
            while (cursor.moveToNext()) {
                Uri playlistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(cursor.getLong(idIndex))).build();
                numTracks.add(count(playlistUri));
            }
            cursor.moveToPosition(position);
        }
        mNumTracksList = numTracks;
        return cursor;
    }

    private int count(Uri uri) {
        int count = 0;
        // Gives 0 when the provider returns no cursor or no row.
        Cursor c = getContext().getContentResolver().query(uri, new String[]{"count(*)"}, null, null, null);
        if (c != null) {
            if (c.moveToFirst())
                count = c.getInt(0);
            c.close();
        }
        return count;
    }

    public List<Integer> getNumTracksList() {
        return mNumTracksList;
    }
}
