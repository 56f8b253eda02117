/*
 * Binds genre rows from a cursor, with the song count chosen by a preference. When
 * show_hidden_tracks is on, the row is bound by ViewHolderBindingUtil unchanged. Otherwise each
 * bind runs a count query on the media table for this genre's _id with hidden = 0, then passes
 * that count to the binding.
 */
package com.cyrero.music5.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;

public class LocalGenresAdapter extends AbstractMediaAdapter {
    /**
     * Last counted number of visible songs for a genre. It starts at -1 and keeps its previous
     * value when the count query yields no row.
     */
    private int songNum = -1;

    public LocalGenresAdapter(Context context, Cursor c, ImageFetcher imageFetcher) {
        super(context, c, imageFetcher);
        setHasStableIds(true);
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder clickableViewHolder, int position) {
        MediaViewHolder viewHolder = (MediaViewHolder) clickableViewHolder;
        // The preference is read on every bind, so a change takes effect the next time rows are
        // bound.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean mShowHiddenTracks = prefs.getBoolean( "show_hidden_tracks", false );
        if (mShowHiddenTracks){
            ViewHolderBindingUtil.bindGenre(mContext, viewHolder, mCursor, mImageFetcher);
        } else {
            // Count only the non-hidden songs of this genre
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = resolver.query(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                    new String[]{"Count(*)"},
                    "genre_id = " +
                            mCursor.getString( mCursor.getColumnIndexOrThrow("_id") ) +
                            " AND hidden = 0",
                    null, null);
            // The result holds one row with one column, the count; it is closed before binding so
            // each row's query releases its cursor.
            if (cursor.moveToFirst()) {
                songNum = cursor.getInt(0);
            }
            cursor.close();
            ViewHolderBindingUtil.bindGenre(mContext, viewHolder, mCursor, mImageFetcher, songNum);
        }
    }
}
