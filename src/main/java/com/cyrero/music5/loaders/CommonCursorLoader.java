package com.cyrero.music5.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;

/**
 * A cursor loader for the library lists built from the tracks (albums, artists, folders...): it
 * also loads again when the tracks change, since those lists are views of the Media table.
 */
public class CommonCursorLoader extends CursorLoader {

    private final ForceLoadContentObserver mMediaObserver = new ForceLoadContentObserver();
    private boolean mObserving = false;

    public CommonCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        if (!mObserving) {
            getContext().getContentResolver().registerContentObserver(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                    true, mMediaObserver);
            mObserving = true;
        }
        return super.loadInBackground();
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(mMediaObserver);
        mObserving = false;
    }
}
