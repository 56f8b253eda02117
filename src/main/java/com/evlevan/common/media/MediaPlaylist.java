package com.evlevan.common.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.evlevan.common.db.PlaylistManager;
import com.ralsadex.framework.log.NLog;

/**
 * A list of media of the library database (the queue, a playlist, the favourites...), named by its
 * content URI. Changes go through the shared PlaylistManager.
 */
public class MediaPlaylist {

    private static final String TAG = MediaPlaylist.class.getSimpleName();

    protected Context mContext;
    protected Uri mPlaylistUri;
    /** Number of entries, as last read from the database. */
    protected int mNumTracks = 0;
    /** Number of online entries (source type 2), as last read from the database. */
    protected int mNumOnlineTracks = 0;

    public MediaPlaylist(Context context, Uri playlistUri) {
        mContext = context;
        mPlaylistUri = playlistUri;
        updateNumTracksFromDB();
    }

    protected PlaylistManager getPlaylistManager() {
        return PlaylistManager.getInstance(mContext);
    }

    /**
     * Reads the number of entries (and of online entries) again from the database.
     */
    protected void updateNumTracksFromDB() {
        PlaylistManager pm = getPlaylistManager();
        if (pm == null || mPlaylistUri == null) {
            mNumTracks = 0;
            mNumOnlineTracks = 0;
            return;
        }
        mNumTracks = pm.getNumTracks(mPlaylistUri);
        mNumOnlineTracks = pm.getNumTracks(mPlaylistUri, "source_type = ?", new String[]{"2"});
    }

    public int getCount() {
        return mNumTracks;
    }

    public void add(PlaylistManager.AddPlaylistParameter parameter) {
        getPlaylistManager().addToPlaylist(mPlaylistUri, parameter);
        updateNumTracksFromDB();
    }

    /**
     * Moves the entry at reqPos to toPos (0-based positions).
     */
    public void move(int reqPos, int toPos) {
        getPlaylistManager().move(mPlaylistUri, reqPos, toPos);
    }

    /**
     * @return the media at the 0-based position, or null when there is none.
     */
    public MediaInfo getMediaInfo(int position) {
        return getPlaylistManager().getMediaInfo(mPlaylistUri, position);
    }

    /**
     * Removes the media with this id from the list.
     */
    public boolean removeMedia(long mediaId) {
        boolean removed = getPlaylistManager().removeFromPlaylist(mediaId, mPlaylistUri);
        updateNumTracksFromDB();
        return removed;
    }

    public boolean removeMediaWithSelection(String selection, String[] selectionArgs) {
        boolean removed = getPlaylistManager().removeWithSelection(mPlaylistUri, selection, selectionArgs);
        updateNumTracksFromDB();
        return removed;
    }

    /**
     * Removes every entry of the media with this id.
     */
    public boolean removeAllTracksWithMediaId(long mediaId) {
        return removeMediaWithSelection("media_id = ?", new String[]{String.valueOf(mediaId)});
    }

    public void callSpecificAction(int actionId, Bundle options) {
        getPlaylistManager().callSpecificAction(mPlaylistUri, actionId, options);
    }

    /**
     * Sets the favourite flag of the media to mediaInfo.Favorite, on its row and on the rows of
     * the same song (same title and artist) from other sources, when they exist.
     */
    public static void saveToFavouriteOnlyIfExist(Context context, MediaInfo mediaInfo) {
        ContentValues values = new ContentValues();
        values.put("favorite", mediaInfo.Favorite ? 1 : 0);
        String selection = "_id = ?";
        String[] args;
        if (mediaInfo.title != null && mediaInfo.artist != null) {
            selection += " OR (title = ? AND artist = ?)";
            args = new String[]{String.valueOf(mediaInfo.Id), mediaInfo.title, mediaInfo.artist};
        } else {
            args = new String[]{String.valueOf(mediaInfo.Id)};
        }
        int count = context.getContentResolver().update(MusicMediaDatabaseHelper.Media.CONTENT_URI, values, selection, args);
        NLog.d(TAG, "saveToFavouriteOnlyIfExist favorite=" + mediaInfo.Favorite + " rows=" + count);
    }

    /**
     * As saveToFavouriteOnlyIfExist, and tells the playlists' observers, whose lists show the flag.
     */
    public static void saveToFavouriteOnlyIfExist2(Context context, MediaInfo mediaInfo) {
        saveToFavouriteOnlyIfExist(context, mediaInfo);
        context.getContentResolver().notifyChange(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, null);
    }

    /**
     * Puts a downloaded media at the end of the queue, unless the queue already holds it.
     */
    public static void insertDownloadedIntoQueue(ContentResolver resolver, MediaInfo mediaInfo) {
        Cursor c = resolver.query(MusicMediaDatabaseHelper.Queue.CONTENT_URI, new String[]{"media_id"},
                "media_id = ?", new String[]{String.valueOf(mediaInfo.Id)}, null);
        if (c != null) {
            boolean present = c.moveToFirst();
            c.close();
            if (present)
                return;
        }
        ContentValues values = new ContentValues();
        values.put("media_id", mediaInfo.Id);
        values.put("transition", mediaInfo.transitionId);
        values.put("auto_added", 0);
        resolver.insert(MusicMediaDatabaseHelper.Queue.CONTENT_URI, values);
    }
}
