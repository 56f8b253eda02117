/*
 * Loads a cursor of the current session's playlist songs in play order. If that playlist is empty,
 * it returns an empty cursor over the media table and sets a flag that hasRecentlyPlayedTracks
 * reports. A ForceLoadContentObserver on the favourite playlist reloads the data when that
 * playlist changes. The observer is registered during each load and removed on abandon, cancel and
 * reset.
 */
package com.cyrero.music5.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.providers.MediaContentProvider;
import com.evlevan.common.db.SessionManager;

public class RecentlyPlayedLoader extends CursorLoader {
    /**
     * Starts true and is set again by each load that passes the session check.
     */
    boolean mHasRecentlyPlayedTracks = true;
    final ForceLoadContentObserver mFavoriteObserver = new ForceLoadContentObserver();

    public RecentlyPlayedLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        // If the session check fails, the load returns a null cursor without registering the
        // observer or changing the flag.
        if (!SessionManager.getInstance(getContext()).startNewSession(false)) {
            return null;
        }

        // re-register the observer on the favorite playlist
        getContext().getContentResolver().unregisterContentObserver(mFavoriteObserver);
        // Unregistering just before registering keeps the observer registered only once, however
        // many times the load runs. Changes under the favourite URI's descendants also trigger a
        // reload.
        getContext().getContentResolver().registerContentObserver(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI, true,
                mFavoriteObserver);

        final long recentlyPlayedId = SessionManager.getInstance(getContext()).getSessionId();
        // The session id is appended as a path segment, so id 7 gives the playlist-songs URI
        // ending in "/7".
        setUri(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI.buildUpon().appendPath(String.valueOf(recentlyPlayedId)).build());
        setProjection(MediaContentProvider.defaultPlaylistSongsColumns);
        setSelection(null);
        setSelectionArgs(null);
        setSortOrder("play_order");
        Cursor result = super.loadInBackground();
        mHasRecentlyPlayedTracks = true;
        // moveToFirst fails on an empty cursor, and that cursor is closed before it is replaced.
        if (result == null || !result.moveToFirst()) {
            if (result != null)
                result.close();
            // Queries the media table with its default columns, so callers get the media column
            // set with zero rows.
            setUri(MusicMediaDatabaseHelper.Media.CONTENT_URI);
            setProjection(MediaContentProvider.defaultMediaColumns);
            setSelection(null);
            setSelectionArgs(null);
            // force return of empty cursor
            setSortOrder("title_key LIMIT 0");
            result = super.loadInBackground();
            // Tells hasRecentlyPlayedTracks that the returned cursor is the empty fallback.
            mHasRecentlyPlayedTracks = false;
        }
        return result;
    }

    public boolean hasRecentlyPlayedTracks() {
        return mHasRecentlyPlayedTracks;
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        // Removes the favourite-playlist observer so it no longer triggers reloads.
        getContext().getContentResolver().unregisterContentObserver(mFavoriteObserver);
    }

    @Override
    public void onCanceled(Cursor cursor) {
        super.onCanceled(cursor);
        getContext().getContentResolver().unregisterContentObserver(mFavoriteObserver);
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(mFavoriteObserver);
    }

}
