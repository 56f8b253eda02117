/*
 * Binds artist rows from the adapter's cursor into MediaViewHolder rows with a right-arrow
 * context-menu picture. When the show_hidden_tracks preference is on, the default artist binding
 * is used. Otherwise, on each bind, it queries the media content provider for the artist's count
 * of non-hidden tracks and passes that count to the binding.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;

@SuppressWarnings("UnusedDeclaration")
public class ArtistsAdapter extends AbstractMediaAdapter {

	/**
	 * Holds the most recent non-hidden track count. It starts at -1, and when a count query yields
	 * no row, the previous row's value is kept.
	 */
	private int songNum = -1;

	public ArtistsAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher) {
		super(context, cursor, imageFetcher);
		// Item ids are declared stable, so RecyclerView can keep row identity across cursor
		// changes.
		setHasStableIds(true);
	}

	@Override
	public void onBindCursorToViewHolder(ClickableViewHolder clickableViewHolder, int position) {
		MediaViewHolder viewHolder = (MediaViewHolder) clickableViewHolder;

        viewHolder.contextMenuImageButton.setImageResource(R.drawable.picto_right);
		// The preference is fetched on every bind, so toggling it affects rows as they are
		// rebound.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean mShowHiddenTracks = sharedPrefs.getBoolean("show_hidden_tracks", false);
		if (mShowHiddenTracks){
			ViewHolderBindingUtil.bindArtist(mContext,viewHolder,mCursor,mImageFetcher);
		}else {
			// Count only the artist's tracks that are not hidden
			Cursor cursor = mContext.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI,new String[]{"Count(*)"},"artist_id = "+ mCursor.getString(mCursor.getColumnIndexOrThrow("_id"))+" AND hidden = 0",null,null);
			// The aggregate query gives one row with the count in column 0; an artist _id of 7
			// yields the selection "artist_id = 7 AND hidden = 0".
			if(cursor.moveToFirst()){
				songNum = cursor.getInt(0);
			}
			cursor.close();
			// Passes the filtered count so hidden tracks are left out of the row's number.
			ViewHolderBindingUtil.bindArtist(mContext,viewHolder,mCursor,mImageFetcher,songNum);
		}
	}
}
