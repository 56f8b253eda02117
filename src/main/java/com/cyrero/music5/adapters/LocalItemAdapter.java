/*
 * Binds cursor rows for one media kind fixed at construction: songs, playlists, albums, artists or
 * genres. onBindCursorToViewHolder switches on that ItemMediaType and hands the row, the holder
 * and the image fetcher to the matching ViewHolderBindingUtil method. The constructor passes
 * R.id.media_content to the base adapter and turns off the per-row menu.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.ralsadex.framework.log.NLog;

public class LocalItemAdapter extends AbstractMediaAdapter {
    /**
     * Set once in the constructor; callers read it through getItemType to learn what kind of rows
     * the adapter holds.
     */
    protected final LibraryNavigationUtil.ItemMediaType mItemType;

    public LocalItemAdapter(Context context, Cursor c, ImageFetcher imageFetcher, LibraryNavigationUtil.ItemMediaType itemItemType) {
        super(context, c, imageFetcher, new int[]{R.id.media_content});
        mItemType = itemItemType;
        setShouldDisplayMenu(false);
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        MediaViewHolder mvh = ((MediaViewHolder) viewHolder);

        // Any type without a case here leaves the holder as it was, so a recycled view would keep
        // its previous content.
        switch (mItemType) {
            case ALL_MEDIA:

                NLog.d("LocalItemAdapter","ALL_MEDIA");

                ViewHolderBindingUtil.bindSong(mContext, mvh, mCursor, mImageFetcher);
                break;
            case PLAYLIST:
                ViewHolderBindingUtil.bindPlaylist(mContext, mvh, mCursor, mImageFetcher, -1);
                break;
            case ALBUM:

                NLog.d("LocalItemAdapter","ALBUM");

               ViewHolderBindingUtil.bindAlbum(mContext, mvh, mCursor, mImageFetcher);
                break;

            case ARTIST:
                NLog.d("LocalItemAdapter","ARTIST");
                ViewHolderBindingUtil.bindArtist(mContext, mvh, mCursor, mImageFetcher);
                break;
            case GENRE:
                ViewHolderBindingUtil.bindGenre(mContext, mvh, mCursor, mImageFetcher);
                break;
        }
    }

    public LibraryNavigationUtil.ItemMediaType getItemType() {
        return mItemType;
    }
}
