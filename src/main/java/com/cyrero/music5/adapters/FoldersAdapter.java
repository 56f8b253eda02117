package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;

import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;

/**
 * Folder rows: the folder's name, its path and its number of songs.
 */
public class FoldersAdapter extends AbstractMediaAdapter {

    public FoldersAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher) {
        super(context, cursor, imageFetcher);
        setHasStableIds(true);
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        ViewHolderBindingUtil.bindMyFolder(mContext, (MediaViewHolder) viewHolder, mCursor, mImageFetcher);
    }
}
