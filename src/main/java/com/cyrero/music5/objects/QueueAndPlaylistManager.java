/*
 * Specialises the shared PlaylistManager for a queue and playlists, all reached through
 * content-provider URIs. A static block sets the base class's column names and the
 * MEDIA_INFO_COLUMNS projection, and getMediaInfoFromCursor reads that projection by index. The
 * mIsRandomized flag chooses between the play_order and random_play_order columns.
 * setRandomOrderAndGiveNewIndex flips the flag, asks the provider to randomize, and maps the
 * current position into the new order, while initRandomized sets the flag without any reordering.
 * Favorites and hidden entries are removed by clearing a flag, and bulk deletions add reset=true
 * to the URI.
 */
package com.cyrero.music5.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;

public class QueueAndPlaylistManager extends PlaylistManager {

    private static final String TAG = PlaylistManager.class.getSimpleName();
    /**
     * Action ids accepted by callSpecificAction; any other value is ignored there.
     */
    public static final int ACTION_REMOVE_AUTO_ADDED = 1;
    public static final int ACTION_REMOVE_ALL = 2;


    static {
        COLUMN_AUDIO_ID = "media_id";
        COLUMN_PLAY_ORDER = "play_order";
        COLUMN_PLAYLIST_NAME = "name";
        COLUMN_SOURCE_TYPE = "source_type";

        // Order matters here: getMediaInfoFromCursor reads positions 1 to 18 by index, so adding,
        // removing or reordering names shifts every field it fills.
        MEDIA_INFO_COLUMNS =
                new String[]{
                        "_id",
                        "media_id",
                        "audio_id",
                        "title",
                        "album",
                        "artist",
                        "duration",
                        "path",
                        "favorite",
                        "bpm",
                        "artwork",
                        "transition",
                        "source_type",
                        "genre",
                        "remote_import_path",
                        "artist_id",
                        "album_id",
                        "song_remote_id",
                        "artist_portrait",
                };
    }


    /**
     * Records which order is active. It starts sequential and changes only through
     * setRandomOrderAndGiveNewIndex and initRandomized.
     */
    private boolean mIsRandomized = false;


    public static class QueueAndPlaylistFactory implements PlaylistManagerFactory {
        @Override
        public PlaylistManager create(Context context) {
            return new QueueAndPlaylistManager(context);
        }
    }


    protected QueueAndPlaylistManager(Context context) {
        super(context);
    }


    /**
     * Registers this class's factory on every call before delegating to the base getInstance. The
     * cast throws ClassCastException if the base returns an instance of another type.
     */
    public static QueueAndPlaylistManager getInstance(Context context) {
        setFactory(new QueueAndPlaylistFactory());
        return (QueueAndPlaylistManager) PlaylistManager.getInstance(context);
    }


    @Override
    public boolean removeFromPlaylist(long audioId, Uri contentUri) {
        boolean b;

        // Favorites and hidden entries are flags on the media row, so removal clears the flag on
        // the row whose _id equals audioId. The result is true when at least one row changed.
        if (MusicMediaDatabaseHelper.Playlists.FAVORITE_URI.equals(contentUri)) {
            ContentValues values = new ContentValues();
            values.put("favorite", 0);
            int nbChanges = mContext.getContentResolver().update(contentUri,
                    values, "_id = ?",
                    new String[]{String.valueOf(audioId)});
            b = (nbChanges != 0);
        }
        else if (MusicMediaDatabaseHelper.Playlists.HIDDEN_URI.equals(contentUri)) {
            ContentValues values = new ContentValues();
            values.put("hidden", 0);
            int nbChanges = mContext.getContentResolver().update(contentUri,
                    values, "_id = ?",
                    new String[]{String.valueOf(audioId)});
            b = (nbChanges != 0);
        }
        else
            b = super.removeFromPlaylist(audioId, contentUri);
        return b;
    }


    @Override
    protected MediaInfo getMediaInfoFromCursor(Cursor c) {
        MediaInfo mediaInfo = new MediaInfo();
        // Column 0 (_id) is skipped, and Id comes from media_id.
        mediaInfo.Id = c.getLong(1);
        mediaInfo.audioId = c.getLong(2);
        // Joins audio_id and source_type: audio id 42 with source type 1 gives "42-1", so the same
        // audio id from two different sources yields two distinct values.
        mediaInfo.mvUniqueId = c.getString(2) + "-" + c.getString(12);
        mediaInfo.title = c.getString(3);
        mediaInfo.album = c.getString(4);
        mediaInfo.artist = c.getString(5);
        mediaInfo.durationMs = c.getDouble(6);
        mediaInfo.filePath = c.getString(7);
        // Any non-zero favorite value counts as true.
        mediaInfo.Favorite = c.getInt(8) != 0;
        mediaInfo.Bpm = c.getLong(9);
        mediaInfo.artworkPath = c.getString(10);
        mediaInfo.transitionId = c.getInt(11);
        mediaInfo.sourceType = c.getInt(12);
        mediaInfo.genre = c.getString(13);
        mediaInfo.remoteImportPath = c.getString(14);
        mediaInfo.artistId = c.getLong(15);
        mediaInfo.albumId = c.getLong(16);
        mediaInfo.songRemoteId = c.getString(17);
        mediaInfo.artistPortraitPath = c.getString(18);
        return mediaInfo;
    }


    /**
     * Set random state of the track list (randomized or sequential).
     *
     * @return -1 if the state is unchanged, else the current index translated to the new order
     */
    @Override
    public int setRandomOrderAndGiveNewIndex(boolean isRandomizedOrder, int currentIndexBase0) {
        int newCurrentIndex = -1;
        // Returns -1 without any query when the requested state already holds. Otherwise the flag
        // is updated before the lookup, so it changes even if the lookup below finds nothing.
        if (mIsRandomized == isRandomizedOrder)
            return newCurrentIndex;
        mIsRandomized = isRandomizedOrder;
        // Fallback result: if the cursor is null or no row matches, the caller gets its own index
        // back.
        newCurrentIndex = currentIndexBase0;

        String copyColumn;
        String originColumn;

        if (mIsRandomized) {
            // get number of items in the queue
            int numberItems = getNumTracks(MusicMediaDatabaseHelper.Queue.CONTENT_URI);
            ArrayList<Integer> randomNumbers = new ArrayList<>();

            // fill number to get shuffle number later
            for (int i = 1; i < numberItems + 1; i++) {
                randomNumbers.add(i);
            }

            // shuffle ArrayList and send it to media db helper
            Collections.shuffle(randomNumbers);
            Bundle randomExtras = new Bundle();
            randomExtras.putIntegerArrayList("randomNumbers", randomNumbers);

            copyColumn = "random_play_order";
            originColumn = "play_order";

            // The lookup below runs after this call, so it sees any changes the provider made to
            // the queue's orders.
            mContext.getContentResolver()
                    .call(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                            "randomize",
                            null,
                            randomExtras);

        } else {
            copyColumn = "play_order";
            originColumn = "random_play_order";

        }
        // Finds the row at the old position and reads its position in the new order. Both columns
        // are 1-based: current index 2 matches old order 3, and if that row's new order is 7 the
        // result is 6.
        Cursor c = mContext.getContentResolver().query(MusicMediaDatabaseHelper.Queue.CONTENT_URI,
                new String[]{
                        copyColumn,
                }, originColumn + " = ?"
                ,
                new String[]{String.valueOf(currentIndexBase0 + 1)}, null);

        // read the position in the new order of the item that held the current position in the old order
        if (c != null)
        {
            if (c.moveToFirst())
                newCurrentIndex = c.getInt(0) - 1;
            c.close();
        }

        return newCurrentIndex;
    }

    @Override
    public int getIndexInQueuebyMediaId(long mediaId, boolean isRandomized) {
        int index = -1;
        String columnPlayOrder = null;

        // The column is chosen from the caller's argument, not from mIsRandomized.
        columnPlayOrder = isRandomized ? "random_play_order" :
                "play_order";

        Cursor queueCursor = mContext.getContentResolver().query(MusicMediaDatabaseHelper.Queue.CONTENT_URI,
                new String[]{columnPlayOrder}, "media_id = ?",
                new String[]{String.valueOf(mediaId)}, null);

        // play order is 1-based, the returned index is 0-based
        if (queueCursor != null)
        {
            // If the media id appears more than once, only the first returned row is used.
            if (queueCursor.moveToFirst()) {
                index = queueCursor.getInt(0) - 1;
            }
            queueCursor.close();
        }

        return index;
    }


    @Override
    public void initRandomized(boolean isRandom) {
        // Only sets the flag; unlike setRandomOrderAndGiveNewIndex, it makes no shuffle and no
        // provider call.
        mIsRandomized = isRandom;
    }


    @Override
    public boolean isRandomized() {
        return mIsRandomized;
    }


    /**
     * Remove all items from a playlist or queue.
     */
    @Override
    public boolean removeAll(Uri playlistUri) {
        // Deletes every row under the given URI (there is no selection) with reset=true appended.
        // Returns true only if at least one row was deleted, so an already empty list gives false.
        final int updated = mContext.getContentResolver().delete(
                playlistUri
                .buildUpon()
                .appendQueryParameter("reset", String.valueOf(true))
                .build(), null, null);
        return updated != 0;
    }


    @Override
    public void callSpecificAction(Uri playlistUri, int actionId, Bundle options) {
        if (actionId == ACTION_REMOVE_AUTO_ADDED) {
            // Acts only on the queue URI; other URIs and other action ids do nothing, and delete
            // counts are discarded.
            if (playlistUri.equals(MusicMediaDatabaseHelper.Queue.CONTENT_URI)) {
                // Removes only rows whose auto_added column is 1.
                mContext.getContentResolver().delete(
                    MusicMediaDatabaseHelper.Queue.CONTENT_URI
                    .buildUpon()
                    .appendQueryParameter("reset", String.valueOf(true))
                    .build(),
                    "auto_added = ?",
                    new String[]{"1"});
            }
        }
        else if(actionId == ACTION_REMOVE_ALL){
            if (playlistUri.equals(MusicMediaDatabaseHelper.Queue.CONTENT_URI)) {
                mContext.getContentResolver().delete(
                        playlistUri
                        .buildUpon()
                        .appendQueryParameter("reset", String.valueOf(true))
                        .build(),
                        null,
                        null);
            }
        }
    }



    @Override
    public String getColumnPlayOrder(Uri pListUri) {
        // Matches by substring, so the queue URI with extra path segments or query parameters
        // still maps to play_order. Any other URI uses the base class's column.
        if (pListUri.toString().contains(MusicMediaDatabaseHelper.Queue.CONTENT_URI.toString())) {
            return "play_order";
        }
        return super.getColumnPlayOrder(pListUri);
    }


}
