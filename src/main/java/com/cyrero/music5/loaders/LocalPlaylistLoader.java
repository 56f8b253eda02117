package com.cyrero.music5.loaders;

import android.content.Context;
import android.net.Uri;

/**
 * The playlists loader of the playlists screen: the playlists with the favourite count first and
 * each playlist's track count after it (see PlaylistLoader).
 */
public class LocalPlaylistLoader extends PlaylistLoader {

    public LocalPlaylistLoader(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
