package com.evlevan.common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

import com.cyrero.music5.R;
import com.evlevan.common.adapters.holders.ClickableViewHolder;

import java.util.ArrayList;

/**
 * Adapter whose content rows (view type {@code R.id.media_content}) are the rows of a cursor.
 * Rows of other view types are bound by {@link #onBindViewTypeToViewHolder}. It also keeps the ids
 * of the songs selected in a multiple selection.
 */
public abstract class RecyclerViewCursorAdapter<VH extends ClickableViewHolder> extends RecyclerViewAdapter<VH> {

    protected Cursor mCursor;
    protected boolean mDataValid;
    protected int mRowIDColumn;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetChanged();
        }
    };

    private final ArrayList<Integer> mSelectedSongIds = new ArrayList<>();

    public RecyclerViewCursorAdapter(Context context, Cursor cursor) {
        this(context, cursor, new int[]{R.id.media_content});
    }

    public RecyclerViewCursorAdapter(Context context, Cursor cursor, int[] itemViewTypes) {
        super(context, itemViewTypes);
        setCursor(cursor);
    }

    /**
     * Binds a content row; the cursor is already moved to the row's position, which is given as
     * position (a position in the cursor).
     */
    public abstract void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position);

    private void setCursor(Cursor cursor) {
        mCursor = cursor;
        mDataValid = cursor != null;
        mRowIDColumn = mDataValid ? cursor.getColumnIndex("_id") : -1;
        if (cursor != null) {
            cursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Takes the new cursor and closes the one it replaces. Passing null empties the adapter.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        if (old != null) {
            old.unregisterDataSetObserver(mDataSetObserver);
        }
        setCursor(cursor);
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    /**
     * The cursor moved to the content row shown at the adapter position, or null while there is no
     * valid cursor. The cursor is returned even when the position lies outside of it.
     */
    public Cursor getCursorAtAdapterPosition(int position) {
        if (!mDataValid || mCursor == null || mCursor.isClosed()) {
            return null;
        }
        mCursor.moveToPosition(getPositionForContent(position));
        return mCursor;
    }

    @Override
    public int getItemCountFor(int itemViewType) {
        if (itemViewType == R.id.media_content && mDataValid && mCursor != null && !mCursor.isClosed()) {
            return mCursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemIdForViewType(int position, int itemViewType) {
        if (itemViewType == R.id.media_content && mDataValid && mRowIDColumn >= 0
                && mCursor.moveToPosition(getPositionForContent(position))) {
            return mCursor.getLong(mRowIDColumn);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == R.id.media_content) {
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            int cursorPosition = getPositionForContent(position);
            if (!mCursor.moveToPosition(cursorPosition)) {
                throw new IllegalStateException("couldn't move cursor to position " + cursorPosition);
            }
            onBindCursorToViewHolder(holder, cursorPosition);
        } else {
            onBindViewTypeToViewHolder(holder, position, itemViewType);
        }
    }

    public void addSelectedSongId(int id) {
        if (!mSelectedSongIds.contains(id)) {
            mSelectedSongIds.add(id);
        }
    }

    public void removeSelectedSongId(int id) {
        mSelectedSongIds.remove(Integer.valueOf(id));
    }

    public ArrayList<Integer> getmSelectedSongIds() {
        return mSelectedSongIds;
    }
}
