package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;

/**
 * Cursor adapter of the library lists: each row is a media row (a list row, or a tile when the
 * list is a grid) whose artwork comes through the image fetcher, with or without its menu button.
 */
public abstract class AbstractMediaAdapter extends RecyclerViewCursorAdapter<ClickableViewHolder> {

    protected ImageFetcher mImageFetcher;
    protected LayoutInflater mInflater;
    protected boolean mShouldDisplayMenu = true;

    public AbstractMediaAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher) {
        this(context, cursor, imageFetcher, new int[]{R.id.media_content});
    }

    public AbstractMediaAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher, int[] itemViewTypes) {
        super(context, cursor, itemViewTypes);
        mImageFetcher = imageFetcher;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Whether rows show their menu button. Takes effect on the rows created afterwards.
     */
    public void setShouldDisplayMenu(boolean shouldDisplayMenu) {
        mShouldDisplayMenu = shouldDisplayMenu;
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                                                  RecyclerView.LayoutManager currentLayoutManager) {
        int layoutId = currentLayoutManager instanceof GridLayoutManager
                ? R.layout.case_media_item : R.layout.row_media_item;
        ViewGroup rowContainer = (ViewGroup) mInflater.inflate(layoutId, parent, false);
        MediaViewHolder holder = new MediaViewHolder(rowContainer, this);
        if (!mShouldDisplayMenu && holder.contextMenuImageButton != null) {
            holder.contextMenuImageButton.setVisibility(View.GONE);
        }
        return holder;
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int itemViewType) {
    }
}
