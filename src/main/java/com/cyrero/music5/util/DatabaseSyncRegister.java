/*
 * Reads the device's music tracks from the media store and makes the library's local Media rows
 * (source types 0 and 1) match them, by inserting, updating or deleting rows through the library
 * provider. sync reads both sides into maps keyed by track id, takes the store map's keys out of
 * the library map one by one, and sorts each track into added, changed or left over (removed). A
 * media store observer can be started to queue syncs on a single background thread. A static lock
 * keeps a sync run on that thread from overlapping one called directly on another thread.
 */
package com.cyrero.music5.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the local tracks of the library database (Media rows of source types 0 and 1) in step with
 * the device's media store (MediaStore.Audio): syncDatabaseDefault adds the new tracks, updates
 * the changed ones and removes the ones gone from the store. While listening, every change of the
 * store starts a sync. The provider tells the library's observers (Media/Added, Media).
 */
public class DatabaseSyncRegister {

    private static final String TAG = DatabaseSyncRegister.class.getSimpleName();

    /** Columns of the media store read for each track. */
    private static final String[] STORE_COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED
    };

    /** Columns of a library row that come from the media store. */
    private static final String[] SYNCED_COLUMNS = {
            "audio_id", "android_audio_id", "title", "title_key", "artist", "artist_key", "artist_id",
            "album", "album_key", "album_id", "album_track", "duration", "path", "folder_name",
            "folder_path", "date_add", "genre", "genre_id"
    };

    private static final String NOT_FORMAT = " AND " + MediaStore.Audio.Media.DISPLAY_NAME + " NOT LIKE ?";
    /**
     * The store's tracks the library takes, those MusicUtils.getSongCount counts: music outside the
     * Android folder, longer than 10 s, larger than 100 KB and not of the excluded formats.
     */
    private static final String STORE_SELECTION = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND "
            + MediaStore.Audio.Media.DATA + " NOT LIKE ? AND " + MediaStore.Audio.Media.DURATION + " > ? AND "
            + MediaStore.Audio.Media.SIZE + " > ?" + NOT_FORMAT + NOT_FORMAT + NOT_FORMAT + NOT_FORMAT + NOT_FORMAT;
    /**
     * The order must follow the eight ? of STORE_SELECTION: the path pattern, the minimum duration
     * and size, then the five excluded endings, each turned into a LIKE pattern with a leading %.
     */
    private static final String[] STORE_SELECTION_ARGS = {"/storage/emulated/0/Android/%",
            MusicUtils.LOCAL_MEDIA_MIN_DURATION, MusicUtils.LOCAL_MEDIA_MIN_SIZE,
            "%" + MusicUtils.LOCAL_MEDIA_NOTMATCH_FORMAT1, "%" + MusicUtils.LOCAL_MEDIA_NOTMATCH_FORMAT2,
            "%" + MusicUtils.LOCAL_MEDIA_NOTMATCH_FORMAT3, "%" + MusicUtils.LOCAL_MEDIA_NOTMATCH_FORMAT4,
            "%" + MusicUtils.LOCAL_MEDIA_NOTMATCH_FORMAT5};

    /**
     * Each delete statement carries at most this many ? placeholders.
     */
    private static final int DELETE_CHUNK = 200;

    /**
     * Static, so that syncs are serialized across all instances and callers, not just within one
     * object.
     */
    private static final Object SYNC_LOCK = new Object();
    private static final ExecutorService SYNC_EXECUTOR = Executors.newSingleThreadExecutor();
    private static DatabaseSyncRegister sInstance;

    private final Context mContext;
    private final AtomicBoolean mSyncPending = new AtomicBoolean(false);
    private ContentObserver mStoreObserver;

    public static synchronized DatabaseSyncRegister getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so that the long-lived singleton holds no activity
            // or service context.
            sInstance = new DatabaseSyncRegister(context.getApplicationContext());
        }
        return sInstance;
    }

    public DatabaseSyncRegister(Context context) {
        mContext = context;
    }

    /**
     * Syncs the library again each time the media store changes, until stopListeningDBSync.
     */
    public synchronized void startListeningDBSync() {
        if (mStoreObserver != null)
            return;
        // onChange runs on the main thread, but it only queues work, so the main thread never
        // waits for a sync.
        mStoreObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                requestSync();
            }
        };
        // true also reports changes to URIs below the audio URI, such as a single track's URI.
        mContext.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                true, mStoreObserver);
    }

    public synchronized void stopListeningDBSync() {
        if (mStoreObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mStoreObserver);
            mStoreObserver = null;
        }
    }

    /**
     * Runs one sync in the background; changes arriving before it starts share it.
     */
    private void requestSync() {
        // Only the caller that flips false to true queues a run; changes arriving while one is
        // still waiting to start just find the flag set.
        if (mSyncPending.compareAndSet(false, true)) {
            SYNC_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the sync rather than after it, so a change that
                    // arrives during the sync queues one more pass instead of being dropped.
                    mSyncPending.set(false);
                    syncDatabaseDefault();
                }
            });
        }
    }

    /**
     * Brings the library's local tracks in step with the media store. Runs on the calling thread.
     */
    public void syncDatabaseDefault() {
        synchronized (SYNC_LOCK) {
            try {
                sync();
            } catch (RuntimeException e) {
                // the store can be unreadable (no permission, no storage)
                NLog.e(TAG, "sync failed: " + e);
            }
        }
    }

    private void sync() {
        ContentResolver resolver = mContext.getContentResolver();
        Map<String, ContentValues> storeTracks = readStore(resolver);
        // A null map means the store could not be queried, as opposed to an empty one; returning
        // here keeps every library track from being deleted as "gone".
        if (storeTracks == null) {
            NLog.w(TAG, "the media store gave no answer");
            return;
        }

        Uri libraryUri = MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon()
                .appendQueryParameter("showHidden", String.valueOf(true)).build();
        Map<String, ContentValues> libraryTracks = new HashMap<>();
        // Columns come back in SYNCED_COLUMNS order, so index i in the loop below matches
        // SYNCED_COLUMNS[i].
        Cursor c = resolver.query(libraryUri, SYNCED_COLUMNS, "source_type < ?", new String[]{"2"}, null);
        if (c != null) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                for (int i = 0; i < SYNCED_COLUMNS.length; i++) {
                    putCursorValue(row, SYNCED_COLUMNS[i], c, i);
                }
                // Keyed by the audio_id string, the same key that readStore uses for the store's
                // id, so the two maps can be matched. A later row with the same audio_id replaces
                // an earlier one.
                libraryTracks.put(row.getAsString("audio_id"), row);
            }
            c.close();
        }

        List<ContentValues> added = new ArrayList<>();
        ArrayList<ContentValues> changed = new ArrayList<>();
        ArrayList<String> changedIds = new ArrayList<>();
        for (Map.Entry<String, ContentValues> entry : storeTracks.entrySet()) {
            // Each store track is taken out of the library map, so once the loop ends, only the
            // library tracks missing from the store are left.
            ContentValues known = libraryTracks.remove(entry.getKey());
            if (known == null) {
                // The store's values are copied before source_type is added, so the store map
                // itself is left unchanged.
                ContentValues values = new ContentValues(entry.getValue());
                values.put("source_type", 0);
                added.add(values);
            } else if (!sameValues(entry.getValue(), known)) {
                // The values sent for a changed track hold only store columns, with no
                // source_type, so the row's source type is not part of the update.
                changed.add(entry.getValue());
                changedIds.add(entry.getKey());
            }
        }
        List<String> removedIds = new ArrayList<>(libraryTracks.keySet());

        // True only when the library had no local tracks. Example: an empty library and 120 store
        // tracks give 120 added out of 120 and nothing left over, so bulkInsert is used. If one of
        // those tracks was already in the library, 119 are added out of 120, so the provider
        // method add_to_last_added is called instead.
        boolean firstSync = libraryTracks.isEmpty() && changedIds.isEmpty() && added.size() == storeTracks.size();
        if (!added.isEmpty()) {
            ContentValues[] values = added.toArray(new ContentValues[added.size()]);
            if (firstSync) {
                resolver.bulkInsert(MusicMediaDatabaseHelper.Media.CONTENT_URI, values);
            } else {
                Bundle extras = new Bundle();
                extras.putParcelableArray("ContentValues", values);
                resolver.call(MusicMediaDatabaseHelper.Media.CONTENT_URI, "add_to_last_added", null, extras);
            }
        }
        if (!changed.isEmpty()) {
            Bundle extras = new Bundle();
            extras.putString("Uri", MusicMediaDatabaseHelper.Media.CONTENT_URI.toString());
            extras.putParcelableArray("ContentValues", changed.toArray(new ContentValues[changed.size()]));
            extras.putStringArrayList("Ids", changedIds);
            // The changed values and their ids go as two parallel lists in the same order, so
            // entry n of ContentValues belongs to entry n of Ids.
            resolver.call(MusicMediaDatabaseHelper.Media.CONTENT_URI, "bulk_update_with_id", null, extras);
            // Observers of the Media URI are told about the update here, after the provider call.
            resolver.notifyChange(MusicMediaDatabaseHelper.Media.CONTENT_URI, null);
        }
        // Example: 450 removed ids give chunks 0–199, 200–399 and 400–449, so three delete
        // statements.
        for (int from = 0; from < removedIds.size(); from += DELETE_CHUNK) {
            List<String> chunk = removedIds.subList(from, Math.min(removedIds.size(), from + DELETE_CHUNK));
            // The source_type condition limits deletes to local rows, even if another source uses
            // the same audio_id.
            StringBuilder where = new StringBuilder("source_type < 2 AND audio_id IN (");
            for (int i = 0; i < chunk.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
            }
            where.append(")");
            resolver.delete(MusicMediaDatabaseHelper.Media.CONTENT_URI, where.toString(), chunk.toArray(new String[chunk.size()]));
        }
        NLog.i(TAG, "sync: " + added.size() + " added, " + changed.size() + " changed, "
                + removedIds.size() + " removed");
    }

    /**
     * @return the store's tracks of STORE_SELECTION as library values, keyed by their store id;
     * null when the store cannot be read
     */
    private Map<String, ContentValues> readStore(ContentResolver resolver) {
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, STORE_COLUMNS,
                STORE_SELECTION, STORE_SELECTION_ARGS, null);
        // A null cursor is passed up as null, so sync can tell "store unreadable" from "store
        // empty".
        if (c == null)
            return null;
        Map<String, String[]> genres = readGenres(resolver);
        Map<String, ContentValues> tracks = new HashMap<>();
        try {
            while (c.moveToNext()) {
                // The cursor indices follow the order of STORE_COLUMNS.
                String id = c.getString(0);
                String title = c.getString(1);
                String artist = c.getString(2);
                String album = c.getString(4);
                String path = c.getString(8);

                ContentValues values = new ContentValues();
                values.put("audio_id", id);
                // Both the library's own id and the Android id are taken from the store's _ID.
                values.put("android_audio_id", id);
                values.put("title", title);
                values.put("title_key", MediaStore.Audio.keyFor(title));
                values.put("artist", artist);
                values.put("artist_key", MediaStore.Audio.keyFor(artist));
                values.put("artist_id", c.getLong(3));
                values.put("album", album);
                values.put("album_key", MediaStore.Audio.keyFor(album));
                values.put("album_id", c.getLong(5));
                values.put("album_track", c.getInt(6));
                values.put("duration", c.getLong(7));
                values.put("path", path);
                // Example: a path of /storage/emulated/0/Music/a.mp3 gives folder_path
                // /storage/emulated/0/Music and folder_name Music. A path with no parent leaves
                // both null.
                File folder = path != null ? new File(path).getParentFile() : null;
                values.put("folder_path", folder != null ? folder.getPath() : null);
                values.put("folder_name", folder != null ? folder.getName() : null);
                values.put("date_add", c.getLong(9));
                // Tracks with no genre get null genre_id and genre, so they still compare equal to
                // library rows that hold nulls.
                String[] genre = genres.get(id);
                values.put("genre_id", genre != null ? Long.valueOf(genre[0]) : null);
                values.put("genre", genre != null ? genre[1] : null);
                tracks.put(id, values);
            }
        } finally {
            c.close();
        }
        return tracks;
    }

    /**
     * @return for each track id of the store, its genre's id and name
     */
    private Map<String, String[]> readGenres(ContentResolver resolver) {
        Map<String, String[]> byTrack = new HashMap<>();
        Cursor genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
        if (genres == null)
            return byTrack;
        try {
            while (genres.moveToNext()) {
                String[] genre = {genres.getString(0), genres.getString(1)};
                // Each genre needs its own members query, so the number of queries grows with the
                // number of genres.
                Cursor members = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genres.getLong(0)),
                        new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                if (members == null)
                    continue;
                while (members.moveToNext()) {
                    // A track listed under several genres keeps the genre read last.
                    byTrack.put(members.getString(0), genre);
                }
                members.close();
            }
        } finally {
            genres.close();
        }
        return byTrack;
    }

    private static void putCursorValue(ContentValues row, String column, Cursor c, int index) {
        // Stored types are kept as they are, so sameValues can compare numbers by value. Blob
        // columns fall through to the string case.
        switch (c.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                row.putNull(column);
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                row.put(column, c.getLong(index));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                row.put(column, c.getDouble(index));
                break;
            default:
                row.put(column, c.getString(index));
        }
    }

    /**
     * @return true when every value of the store's track equals the library row's (numbers by value)
     */
    private static boolean sameValues(ContentValues store, ContentValues library) {
        // Only the store's keys are checked, so library columns outside the store's values play no
        // part.
        for (String key : store.keySet()) {
            Object a = store.get(key);
            Object b = library.get(key);
            if (a == null || b == null) {
                // One side null and the other not counts as a difference, and both null counts as
                // equal.
                if (a != b)
                    return false;
            } else if (a instanceof Number && b instanceof Number) {
                // Store values are Integer or Long, while library values read back as Long, so
                // numbers are compared as doubles. Example: store album_track 3 (Integer) equals
                // library 3L.
                if (((Number) a).doubleValue() != ((Number) b).doubleValue())
                    return false;
            } else if (!String.valueOf(a).equals(String.valueOf(b))) {
                return false;
            }
        }
        return true;
    }
}
