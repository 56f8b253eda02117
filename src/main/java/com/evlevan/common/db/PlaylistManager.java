package com.evlevan.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

/**
 * Reads and changes the queue and the playlists through the media content provider: adds (by
 * media, album, artist, playlist...), moves, removals and reads of single entries.
 *
 * The shared instance comes from the factory the application sets (see setFactory); the
 * subclass also sets the column names below when it is loaded.
 */
public abstract class PlaylistManager {

    private static final String TAG = PlaylistManager.class.getSimpleName();

    /** Column of a playlist entry holding the id of its media. */
    public static String COLUMN_AUDIO_ID = "audio_id";
    /** Column holding the 1-based order of an entry in its playlist. */
    public static String COLUMN_PLAY_ORDER = "play_order";
    public static String COLUMN_PLAYLIST_NAME = "name";
    public static String COLUMN_SOURCE_TYPE = "source_type";
    /** Columns read for getMediaInfoFromCursor, in the order it reads them. */
    public static String[] MEDIA_INFO_COLUMNS;

    /** What an add request puts into the playlist: ItemId then names a media, an album... */
    public enum AddTypes {
        MEDIA, ALBUM, ARTIST, GENRE, FOLDER, PLAYLIST, QUEUE, FAVORITE, HIDDEN, RECORDS, LASTADD,
        ALL, ALL_LOCAL, ALL_ONLINE, DOWNLOADED, DEEZER, DEEZER_FAVORITE, REMOTE_FOLDER, REMOTE_MEDIA
    }

    /**
     * One add request. positionOffset is the 0-based position of the first added entry, -1 to
     * append; limit caps the number of added entries when above 0.
     */
    public static class AddPlaylistParameter {
        public AddTypes addType = AddTypes.MEDIA;
        public long id;
        public String path;
        public String folder_name;
        public int positionOffset = -1;
        public int limit;
        public int transitionId;
        public boolean isRandomlyAdded;
        public boolean autoAdded;
        public boolean clearQueue;
    }

    public interface PlaylistManagerFactory {
        PlaylistManager create(Context context);
    }

    private static PlaylistManagerFactory sFactory;
    private static PlaylistManager sInstance;

    public static void setFactory(PlaylistManagerFactory factory) {
        sFactory = factory;
    }

    /**
     * The first call made while a factory is set creates the single instance; without a factory,
     * null is returned.
     */
    public static synchronized PlaylistManager getInstance(Context context) {
        if (sInstance == null && sFactory != null) {
            sInstance = sFactory.create(context.getApplicationContext());
        }
        return sInstance;
    }

    protected Context mContext;

    protected PlaylistManager(Context context) {
        mContext = context;
    }

    protected abstract MediaInfo getMediaInfoFromCursor(Cursor c);

    public abstract boolean removeAll(Uri playlistUri);

    public abstract void callSpecificAction(Uri playlistUri, int actionId, Bundle options);

    public abstract int getIndexInQueuebyMediaId(long mediaId, boolean isRandomized);

    public abstract void initRandomized(boolean isRandom);

    public abstract boolean isRandomized();

    public abstract int setRandomOrderAndGiveNewIndex(boolean isRandomizedOrder, int currentIndexBase0);

    public String getColumnPlayOrder(Uri pListUri) {
        return COLUMN_PLAY_ORDER;
    }

    /**
     * @return the number of entries of the playlist, or with a selection the number of them that
     * match it.
     */
    public int getNumTracks(Uri playlistUri, String selection, String[] selectionArgs) {
        int count = 0;
        Cursor c = mContext.getContentResolver().query(playlistUri, new String[]{"count(*)"},
                selection, selectionArgs, null);
        if (c != null) {
            if (c.moveToFirst())
                count = c.getInt(0);
            c.close();
        }
        return count;
    }

    public int getNumTracks(Uri playlistUri) {
        return getNumTracks(playlistUri, null, null);
    }

    /**
     * Adds the entries the parameter names to the playlist (its ".../Add" URI).
     */
    public void addToPlaylist(Uri playlistUri, AddPlaylistParameter parameter) {
        Uri.Builder builder = playlistUri.buildUpon().appendPath("Add")
                .appendQueryParameter("AddType", parameter.addType.toString())
                .appendQueryParameter("ItemId", String.valueOf(parameter.id))
                .appendQueryParameter("Position", String.valueOf(parameter.positionOffset))
                .appendQueryParameter("Limit", String.valueOf(parameter.limit))
                .appendQueryParameter("Random", String.valueOf(parameter.isRandomlyAdded))
                .appendQueryParameter("AutoAdded", String.valueOf(parameter.autoAdded))
                .appendQueryParameter("Transition", String.valueOf(parameter.transitionId));
        if (parameter.path != null)
            builder.appendQueryParameter("Path", parameter.path);
        if (parameter.folder_name != null)
            builder.appendQueryParameter("folder_name", parameter.folder_name);
        Uri addUri = builder.build();
        NLog.d(TAG, "addToPlaylist " + addUri);
        mContext.getContentResolver().insert(addUri, new ContentValues());
    }

    /**
     * Moves the entry at position from to position to (0-based positions in play order).
     */
    public void move(Uri playlistUri, int from, int to) {
        String column = getColumnPlayOrder(playlistUri);
        Uri moveUri = playlistUri.buildUpon().appendPath(String.valueOf(from))
                .appendQueryParameter("move", String.valueOf(true))
                .appendQueryParameter("column_name", column)
                .build();
        ContentValues values = new ContentValues();
        values.put(column, to);
        mContext.getContentResolver().update(moveUri, values, null, null);
    }

    /**
     * @return the media at the 0-based position in play order, or null if there is none.
     */
    public MediaInfo getMediaInfo(Uri playlistUri, int position) {
        if (position < 0)
            return null;
        MediaInfo mediaInfo = null;
        Cursor c = mContext.getContentResolver().query(playlistUri, MEDIA_INFO_COLUMNS, null, null,
                getColumnPlayOrder(playlistUri));
        if (c != null) {
            if (c.moveToPosition(position))
                mediaInfo = getMediaInfoFromCursor(c);
            c.close();
        }
        return mediaInfo;
    }

    /**
     * Removes every entry of the given media from the playlist; for the media list itself, removes
     * the media.
     */
    public boolean removeFromPlaylist(long audioId, Uri contentUri) {
        String column = MusicMediaDatabaseHelper.Media.CONTENT_URI.equals(contentUri) ? "_id" : COLUMN_AUDIO_ID;
        return removeWithSelection(contentUri, column + " = ?", new String[]{String.valueOf(audioId)});
    }

    public boolean removeWithSelection(Uri contentUri, String selection, String[] selectionArgs) {
        return mContext.getContentResolver().delete(contentUri, selection, selectionArgs) != 0;
    }

    /**
     * Removes the entry at the 0-based position in play order.
     */
    public boolean removeFromPlaylistAtPosition(int position, Uri playlistUri) {
        long rowId = -1;
        Cursor c = mContext.getContentResolver().query(playlistUri, new String[]{"_id"}, null, null,
                getColumnPlayOrder(playlistUri));
        if (c != null) {
            if (position >= 0 && c.moveToPosition(position))
                rowId = c.getLong(0);
            c.close();
        }
        if (rowId < 0)
            return false;
        Uri rowUri = playlistUri.buildUpon().appendPath(String.valueOf(rowId)).build();
        return mContext.getContentResolver().delete(rowUri, null, null) != 0;
    }
}
