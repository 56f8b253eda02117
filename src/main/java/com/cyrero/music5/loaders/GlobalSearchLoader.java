/*
 * Runs the library search on a background thread as one loader and keeps the map of result cursors
 * between starts. onStartLoading registers one observer on the media and playlist URIs, hands back
 * any kept result at once, and starts a new load when there is none or the content changed
 * meanwhile. deliverResult swaps in the new map and closes the old map's cursors. onReset
 * unregisters the observer and closes everything, and a cancelled load's cursors are closed
 * instead of delivered.
 */
package com.cyrero.music5.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;

/**
 * Searches the library for the typed words: songs (by title, artist or album), albums, artists
 * and playlists whose names hold them, one cursor each (all columns), keyed by the id of its
 * result section.
 */
public class GlobalSearchLoader extends AsyncTaskLoader<SparseArray<Cursor>> {

    /**
     * The text is fixed for the loader's life, so every reload searches the same words.
     */
    private final String mQuery;
    /**
     * The last delivered map; its cursors stay open until a newer map replaces it or the loader is
     * reset.
     */
    private SparseArray<Cursor> mResult;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    /**
     * Keeps onStartLoading from registering the observer again after each stop and start.
     */
    private boolean mObserving = false;

    public GlobalSearchLoader(Context context, String query) {
        super(context);
        mQuery = query;
    }

    @Override
    public SparseArray<Cursor> loadInBackground() {
        SparseArray<Cursor> result = new SparseArray<>();
        // A null or empty query gives an empty map without querying. A query of only spaces passes
        // this check and trims to "%%", which matches every row.
        if (TextUtils.isEmpty(mQuery)) {
            return result;
        }
        // For " rock " the pattern is "%rock%". A % or _ the user types stays a LIKE wildcard.
        String like = "%" + mQuery.trim() + "%";
        result.put(R.id.media_search_songs, query(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                null, "title LIKE ? OR artist LIKE ? OR album LIKE ?",
                new String[]{like, like, like}, "title_key"));
        result.put(R.id.media_search_albums, query(MusicMediaDatabaseHelper.Albums.CONTENT_URI,
                null, "album LIKE ?", new String[]{like}, "album_key"));
        result.put(R.id.media_search_artists, query(MusicMediaDatabaseHelper.Artists.CONTENT_URI,
                null, "artist LIKE ?", new String[]{like}, "artist_key"));
        result.put(R.id.media_search_playlists, query(MusicMediaDatabaseHelper.Playlists.CONTENT_URI,
                null, "name LIKE ?", new String[]{like}, "name"));
        return result;
    }

    private Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c = getContext().getContentResolver().query(uri, projection, selection, args, sortOrder);
        // A section's entry is null when the provider returns no cursor; closeAll skips such
        // entries.
        if (c != null) {
            // fill the window now, off the main thread
            c.getCount();
        }
        return c;
    }

    @Override
    public void deliverResult(SparseArray<Cursor> data) {
        if (isReset()) {
            closeAll(data);
            return;
        }
        // The old map is closed only after the new one is delivered, so the screen is never left
        // holding closed cursors.
        SparseArray<Cursor> old = mResult;
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // onStartLoading redelivers mResult itself, so the same map must not be closed here.
        if (old != null && old != data) {
            closeAll(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!mObserving) {
            getContext().getContentResolver().registerContentObserver(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                    true, mObserver);
            getContext().getContentResolver().registerContentObserver(MusicMediaDatabaseHelper.Playlists.CONTENT_URI,
                    true, mObserver);
            mObserving = true;
        }
        if (mResult != null) {
            deliverResult(mResult);
        }
        // takeContentChanged also clears the flag the observer set while the loader was stopped.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The result of a cancelled run goes to onCanceled, which closes its cursors.
        cancelLoad();
    }

    @Override
    public void onCanceled(SparseArray<Cursor> data) {
        closeAll(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels a running load before the kept map is closed.
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
        mObserving = false;
        closeAll(mResult);
        mResult = null;
    }

    private static void closeAll(SparseArray<Cursor> data) {
        if (data == null)
            return;
        for (int i = 0; i < data.size(); i++) {
            Cursor c = data.valueAt(i);
            if (c != null && !c.isClosed())
                c.close();
        }
    }
}
