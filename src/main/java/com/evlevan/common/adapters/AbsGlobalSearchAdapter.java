/*
 * Shows local MediaStore search results from Cursors for songs, albums, artists and playlists,
 * next to four online search sections, in one list. Each local cursor is stored in a SparseArray
 * under its view-type id, and a section's item count is that cursor's row count. onBindViewHolder
 * sends local types to the cursor hooks and online types to the object hooks; both paths require
 * mDataValid. The adapter owns the cursors it holds: replacing them detaches the shared observer
 * and closes the old cursors. The observer then keeps mDataValid in step with cursor changes.
 */
package com.evlevan.common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.cyrero.music5.R;
import com.evlevan.common.adapters.holders.ClickableViewHolder;

import java.util.HashMap;
import java.util.List;

public abstract class AbsGlobalSearchAdapter<VH extends ClickableViewHolder> extends RecyclerViewAdapter<VH> {
    protected boolean mDataValid;
    protected DataSetObserver mDataSetObserver;

    /**
     * Cursors handed in are closed by the adapter when they are replaced.
     */
    protected SparseArray<Cursor> mSearchCursors;
    protected HashMap<Integer, List> onLineDataMap = new HashMap<>();

    public AbsGlobalSearchAdapter(Context context, SparseArray<Cursor> cursorSparseArray) {
        // Four local search ids come first, then four online ones, all passed to the superclass as
        // view types.
        this(context, cursorSparseArray, new int[]{
                R.id.media_search_songs,
                R.id.media_search_albums,
                R.id.media_search_artists,
                R.id.media_search_playlists,

                R.id.media_on_line_search_artists,
                R.id.media_on_line_search_albums,
                R.id.media_on_line_search_playlists,
                R.id.media_on_line_search_songs
        });
    }

    public AbsGlobalSearchAdapter(Context context, SparseArray<Cursor> cursorSparseArray, int[] itemViewTypes) {
        super(context, itemViewTypes);
        // The observer must exist before changeSearchCursors, so that registerDataSetObservers can
        // attach it to every cursor.
        mDataSetObserver = new MyDataSetObserver();
        mDataValid = cursorSparseArray != null;
        changeSearchCursors(cursorSparseArray);
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder holder, int position, int viewType) {

    }

    @Override
    public long getItemIdForViewType(int position, int viewType) {
        // Reads the _ID column from the section's cursor at the row that cursor is on, and gives 0
        // when no cursor is stored for that id.
        Cursor cursor = mSearchCursors.get(viewType);
        return cursor != null ? cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)) : 0;
    }

    @Override
    public final int getItemCountFor(int viewType) {
        int itemCount = 0;
        if (mSearchCursors != null) {
            Cursor cursor = mSearchCursors.get(viewType);
            if (cursor != null)
                itemCount = cursor.getCount();
        }
        return itemCount;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case R.id.media_search_songs:
            case R.id.media_search_albums:
            case R.id.media_search_artists:
            case R.id.media_search_playlists:
                if (!mDataValid)
                    throw new IllegalStateException("this should only be called when search cursors are valid");
                // The subclass is given the position and returns the cursor for its section.
                Cursor searchCursor = getCursorAtAdapterPosition(position);
                onBindCursorsToViewHolder(holder, searchCursor, viewType);
                break;
            case R.id.media_on_line_search_artists:
            case R.id.media_on_line_search_albums:
            case R.id.media_on_line_search_playlists:
            case R.id.media_on_line_search_songs:
                // Online rows use the same validity check as local ones, even though their data
                // does not come from cursors.
                if (!mDataValid)
                    throw new IllegalStateException("this should only be called when search cursors are valid");
                Object onLineObject = getOnLineObjectAtAdapterPosition(position);
                onBindOnLineDataToViewHolder(holder, onLineObject, viewType);
                break;
            default:
                onBindViewTypeToViewHolder(holder, position, viewType);
                break;
        }
    }

    public abstract Cursor getCursorAtAdapterPosition(int position);

    public abstract Object getOnLineObjectAtAdapterPosition(int position);

    public abstract void onBindCursorsToViewHolder(VH holder, Cursor dataCursor, int viewType);

    public abstract void onBindOnLineDataToViewHolder(VH holder, Object dataObject, int viewType);

    /**
     * Compares by reference, so passing the cursor already stored does nothing. Otherwise the old
     * cursor is detached and closed before the new one takes its slot, and a null cursor just
     * empties the slot.
     */
    public void changeCursor(Cursor dataCursor, int viewType) {
        if (mSearchCursors == null)
            mSearchCursors = new SparseArray<>();
        Cursor oldSearchCursor = mSearchCursors.get(viewType);
        if (oldSearchCursor != dataCursor) {
            if (oldSearchCursor != null) {
                if (mDataSetObserver != null)
                    oldSearchCursor.unregisterDataSetObserver(mDataSetObserver);
                oldSearchCursor.close();
            }
            if (dataCursor != null) {
                if (mDataSetObserver != null)
                    dataCursor.registerDataSetObserver(mDataSetObserver);
                mDataValid = true;
                mSearchCursors.put(viewType, dataCursor);
            } else {
                mSearchCursors.remove(viewType);
            }
            notifyDataSetChanged();
        }
    }

    public void changeSearchCursors(SparseArray<Cursor> searchCursors) {
        // This has to run while mSearchCursors still points at the old array. Any cursor carried
        // over into the new array is closed in this step too.
        unRegisterDataSetObservers();
        mSearchCursors = searchCursors;
        mDataValid = mSearchCursors != null;
        registerDataSetObservers();
        notifyDataSetChanged();

    }

    private void unRegisterDataSetObservers() {
        if (mSearchCursors != null) {
            // SparseArray is walked by index with valueAt, which visits every stored cursor
            // whatever its key.
            for (int i = 0; i < mSearchCursors.size(); i++) {
                Cursor searchCursor = mSearchCursors.valueAt(i);
                if (searchCursor != null) {
                    if (mDataSetObserver != null)
                        searchCursor.unregisterDataSetObserver(mDataSetObserver);
                    searchCursor.close();
                }
            }
        }
    }

    private void registerDataSetObservers() {
        if (mSearchCursors != null) {
            for (int i = 0; i < mSearchCursors.size(); i++) {
                Cursor searchCursor = mSearchCursors.valueAt(i);
                if (searchCursor != null && mDataSetObserver != null) {
                    searchCursor.registerDataSetObserver(mDataSetObserver);
                }
            }
        }
    }

    /**
     * A registered cursor calls onChanged when its data changes and onInvalidated when it is
     * deactivated or closed. Each call sets mDataValid to match and refreshes the adapter.
     */
    private class MyDataSetObserver extends DataSetObserver {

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

    }
}
