/*
 * Builds the app's SQLite library on first open: onCreate makes five tables, four triggers that
 * keep the play order of playlist and queue entries, four grouped views over Media, and seeds the
 * recently-played playlist. The nested classes hold only the content URIs under the provider's
 * authority that callers use to reach each table or view. SQLiteOpenHelper calls onCreate only
 * when the database file does not exist yet. As a result, a change to the schema below reaches an
 * installed database only if DATABASE_VERSION is raised and onUpgrade applies it.
 */
package com.cyrero.music5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.cyrero.music5.R;
import com.ralsadex.framework.log.NLog;

/**
 * The app's own music library database, served by MediaContentProvider.
 *
 * Media holds one row per track (filled from the device's media store, plus online, streamed,
 * downloaded and recorded tracks); Playlists / PlaylistSongs the playlists and their entries;
 * Queue the play queue; Searchhistory the search words. Albums, Artists, Genres and Folders are
 * views over the local tracks of Media. Entries of PlaylistSongs and Queue carry a 1-based
 * play_order, given at the end when an insert leaves it out.
 */
public class MusicMediaDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = MusicMediaDatabaseHelper.class.getSimpleName();

    /**
     * File name of the database in the app's private storage; changing it starts an empty library
     * beside the old file.
     */
    private static final String DATABASE_NAME = "music5media.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is higher.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Must equal the authority the provider is registered under, or the URIs below resolve to
     * nothing.
     */
    private static final String AUTHORITY = "com.cyrero.music5.providers.MediaContentProvider";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /** Id of the automatic "recently played" playlist (the history session id). */
    public static final long RECENTLY_PLAYED_PLAYLIST_ID = 2;

    /** Condition of the tracks the library views show: local files that are not hidden. */
    private static final String LOCAL_VISIBLE = "source_type < 2 AND hidden != 1";

    public static final class Media {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Media");
    }

    public static final class Albums {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Albums");
    }

    public static final class Artists {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Artists");
    }

    public static final class Genres {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Genres");
    }

    public static final class Folders {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Folders");
    }

    /**
     * Besides its own table, this class carries four lists that are paths under Media, so they are
     * filtered views of track flags rather than rows of Playlists.
     */
    public static final class Playlists {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Playlists");
        /** The favourite tracks (favorite flag of Media). */
        public static final Uri FAVORITE_URI = Uri.withAppendedPath(BASE_URI, "Media/Favorite");
        /** The hidden tracks (hidden flag of Media). */
        public static final Uri HIDDEN_URI = Uri.withAppendedPath(BASE_URI, "Media/Hidden");
        /** The tracks added in the last days. */
        public static final Uri LAST_ADD_URI = Uri.withAppendedPath(BASE_URI, "Media/LastAdd");
        /** The recordings (source type 1). */
        public static final Uri RECORDS_URI = Uri.withAppendedPath(BASE_URI, "Media/Records");
    }

    public static final class PlaylistSongs {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "PlaylistSongs");
    }

    public static final class Queue {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Queue");
    }

    /**
     * The path is the table name Searchhistory, not the class name.
     */
    public static final class History {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Searchhistory");
    }

    /**
     * Kept so onCreate can read the localized name of the seeded playlist.
     */
    private final Context mContext;

    public MusicMediaDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NLog.i(TAG, "creating the library database");
        // UNIQUE (audio_id, source_type) lets one audio id appear once per source type; a second
        // insert of the same pair fails under SQLite's default ABORT rule. Rows whose audio_id is
        // NULL never collide, since SQLite treats NULLs as distinct in unique constraints.
        db.execSQL("CREATE TABLE Media ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "android_audio_id TEXT,"
                + "audio_id TEXT,"
                + "title TEXT,"
                + "title_key TEXT,"
                + "artist TEXT,"
                + "artist_key TEXT,"
                + "artist_id INTEGER,"
                + "artist_portrait TEXT,"
                + "album TEXT,"
                + "album_key TEXT,"
                + "album_id INTEGER,"
                + "album_track INTEGER,"
                + "genre TEXT,"
                + "genre_id INTEGER,"
                + "duration REAL,"
                + "favorite INTEGER DEFAULT 0,"
                + "hidden INTEGER DEFAULT 0,"
                + "downloaded INTEGER DEFAULT 0,"
                + "bpm REAL DEFAULT 0,"
                + "harmonic_key TEXT,"
                + "source_type INTEGER DEFAULT 0,"
                + "path TEXT,"
                + "remote_import_path TEXT,"
                + "artwork TEXT,"
                + "folder_name TEXT,"
                + "folder_path TEXT,"
                + "date_add INTEGER,"
                + "song_remote_id TEXT,"
                + "transition INTEGER DEFAULT 0,"
                + "UNIQUE (audio_id, source_type))");

        // type defaults to 0; the seeded recently-played row is the one written here with type 1.
        db.execSQL("CREATE TABLE Playlists ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "description TEXT,"
                + "type INTEGER DEFAULT 0,"
                + "artwork TEXT,"
                + "path TEXT)");

        // playlist_id and media_id are plain integers without foreign keys; only the
        // playlists_remove trigger ties entries to their playlist.
        db.execSQL("CREATE TABLE PlaylistSongs ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "playlist_id INTEGER NOT NULL,"
                + "media_id INTEGER NOT NULL,"
                + "play_order INTEGER,"
                + "transition INTEGER DEFAULT 0)");

        // Both order columns are filled by the queue_order trigger when an insert leaves
        // play_order out.
        db.execSQL("CREATE TABLE Queue ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "media_id INTEGER NOT NULL,"
                + "play_order INTEGER,"
                + "random_play_order INTEGER,"
                + "transition INTEGER DEFAULT 0,"
                + "auto_added INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE Searchhistory ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "searchstring TEXT,"
                + "timesearched INTEGER)");

        // New entries without a play order go to the end of their list.
        db.execSQL("CREATE TRIGGER playlistsongs_order AFTER INSERT ON PlaylistSongs"
                + " WHEN NEW.play_order IS NULL BEGIN"
                + " UPDATE PlaylistSongs SET play_order ="
                + " (SELECT COUNT(*) FROM PlaylistSongs WHERE playlist_id = NEW.playlist_id)"
                + " WHERE _id = NEW._id; END");
        // The trigger runs after the insert, so the count includes the new row. With 3 entries
        // already queued, a new one gets play_order 4, and random_play_order 4 unless the insert
        // gave one. The playlist trigger above counts only rows of the same playlist_id, so each
        // playlist numbers from 1.
        db.execSQL("CREATE TRIGGER queue_order AFTER INSERT ON Queue"
                + " WHEN NEW.play_order IS NULL BEGIN"
                + " UPDATE Queue SET play_order = (SELECT COUNT(*) FROM Queue),"
                + " random_play_order = IFNULL(NEW.random_play_order, (SELECT COUNT(*) FROM Queue))"
                + " WHERE _id = NEW._id; END");
        // The entries after a removed playlist entry move up, so the orders stay 1..n.
        // (The provider closes the gaps of the queue itself.)
        db.execSQL("CREATE TRIGGER playlistsongs_remove AFTER DELETE ON PlaylistSongs BEGIN"
                + " UPDATE PlaylistSongs SET play_order = play_order - 1"
                + " WHERE playlist_id = OLD.playlist_id AND play_order > OLD.play_order; END");
        // Deleting a playlist, the seeded one included, removes all its entries in the same
        // statement.
        db.execSQL("CREATE TRIGGER playlists_remove AFTER DELETE ON Playlists BEGIN"
                + " DELETE FROM PlaylistSongs WHERE playlist_id = OLD._id; END");

        // Only local, non-hidden tracks count, by LOCAL_VISIBLE: source_type 0 or 1 and hidden not
        // 1. A row whose hidden is NULL also drops out, because NULL != 1 is not true. MIN picks
        // one value per album, e.g. tracks by "B" and "A" show artist "A". The bare album and
        // album_key columns come from an arbitrary row of the group, as SQLite allows.
        db.execSQL("CREATE VIEW Albums AS SELECT album_id AS _id, album, album_key,"
                + " MIN(artist) AS artist, MIN(artist_id) AS artist_id, MIN(artwork) AS artwork,"
                + " MIN(artist_portrait) AS artist_portrait, COUNT(*) AS number_of_tracks"
                + " FROM Media WHERE album_id IS NOT NULL AND " + LOCAL_VISIBLE + " GROUP BY album_id");
        // COUNT(DISTINCT album_id) ignores NULL album ids, so tracks without an album add to
        // number_of_tracks but not to number_of_albums.
        db.execSQL("CREATE VIEW Artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " MIN(artist_portrait) AS artist_portrait,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM Media WHERE artist_id IS NOT NULL AND " + LOCAL_VISIBLE + " GROUP BY artist_id");
        // Rows are grouped by genre_id; the bare genre column takes its text from one row of the
        // group.
        db.execSQL("CREATE VIEW Genres AS SELECT genre_id AS _id, genre, COUNT(*) AS number_of_tracks"
                + " FROM Media WHERE genre_id IS NOT NULL AND " + LOCAL_VISIBLE + " GROUP BY genre_id");
        // A folder has no id column of its own, so the smallest Media _id in it serves as _id;
        // folder_number is its track count.
        db.execSQL("CREATE VIEW Folders AS SELECT MIN(_id) AS _id, folder_name, folder_path,"
                + " COUNT(*) AS folder_number"
                + " FROM Media WHERE folder_path IS NOT NULL AND " + LOCAL_VISIBLE + " GROUP BY folder_path");

        // The explicit _id of 2 also sets AUTOINCREMENT's sequence, so playlists inserted later
        // get ids from 3 up.
        ContentValues recentlyPlayed = new ContentValues();
        recentlyPlayed.put("_id", RECENTLY_PLAYED_PLAYLIST_ID);
        // The name is stored as text in the device language at creation, and does not follow a
        // later language change.
        recentlyPlayed.put("name", mContext.getString(R.string.recent_play));
        recentlyPlayed.put("type", 1);
        db.insert("Playlists", null, recentlyPlayed);
    }

    /**
     * Empty, so raising DATABASE_VERSION alone leaves an existing schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
