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

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private final Uri[] mWatchedUris;
    private boolean mObserving = false;

    public CommonCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        this(context, uri, projection, selection, selectionArgs, sortOrder, MusicMediaDatabaseHelper.Media.CONTENT_URI);
    }

    /** A loader that loads again when anything under one of watchedUris changes. */
    protected CommonCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder, Uri... watchedUris) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mWatchedUris = watchedUris;
    }

    @Override
    public Cursor loadInBackground() {
        if (!mObserving) {
            for (Uri watched : mWatchedUris) {
                getContext().getContentResolver().registerContentObserver(watched, true, mObserver);
            }
            mObserving = true;
        }
        return super.loadInBackground();
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
        mObserving = false;
    }
}
