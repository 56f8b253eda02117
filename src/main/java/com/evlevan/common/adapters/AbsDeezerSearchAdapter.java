/*
 * Keeps search results as lists of Deezer tracks, albums, artists and playlists, each stored under
 * its section's view-type id, and reports each section's size from its list. Binding for the four
 * search ids goes to two subclass hooks: one maps an adapter position to a list element, and the
 * other fills the holder with it. Any other view type goes to onBindViewTypeToViewHolder. One
 * section can be swapped with changeCursor, or the whole map with changeSearchCursors. mDataValid
 * must be true before a search row can bind.
 */
package com.evlevan.common.adapters;

import android.content.Context;
import android.database.DataSetObserver;

import com.cyrero.music5.R;
import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.model.Track;
import com.evlevan.common.adapters.holders.ClickableViewHolder;

import java.util.HashMap;
import java.util.List;

public abstract class AbsDeezerSearchAdapter<VH extends ClickableViewHolder> extends RecyclerViewAdapter<VH> {
    /**
     * Becomes true when a non-null map is installed or a non-null list is stored. While it is
     * false, binding any of the four search types throws.
     */
    protected boolean mDataValid;
    protected DataSetObserver mDataSetObserver;

    /**
     * Raw List values let one map hold Album, Artist, Playlist and Track lists side by side, each
     * keyed by its R.id search id.
     */
    protected HashMap<Integer, List> mHashMapDeezerData = new HashMap<>();

    public AbsDeezerSearchAdapter(Context context, HashMap<Integer, List> deezerCursors) {
        // The four search ids are handed to the superclass as the item view types.
        this(context, deezerCursors, new int[]{
                R.id.media_search_songs,
                R.id.media_search_albums,
                R.id.media_search_artists,
                R.id.media_search_playlists});
    }

    public AbsDeezerSearchAdapter(Context context, HashMap<Integer, List> deezerCursors, int[] itemViewTypes) {
        super(context, itemViewTypes);
        this.mHashMapDeezerData = deezerCursors;
        mDataSetObserver = new MyDataSetObserver();
        mDataValid = deezerCursors != null;
        // This installs the same map again, sets mDataValid from it and refreshes the adapter, so
        // the map given here is what the adapter starts with.
        changeSearchCursors(deezerCursors);
    }

    /**
     * Runs for every view type other than the four search ids. It is empty here, so those rows
     * stay unbound unless a subclass overrides it.
     */
    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder holder, int position, int viewType) {

    }

    @Override
    public long getItemIdForViewType(int position, int viewType) {
        return 0;
    }

    @Override
    public final int getItemCountFor(int viewType) {
        int itemCount = 0;
        if (mHashMapDeezerData != null) {
            if (viewType == R.id.media_search_albums) {
                List<Album> albumList = mHashMapDeezerData.get(viewType);
                if (albumList != null)
                    itemCount = albumList.size();
            } else if (viewType == R.id.media_search_artists) {
                List<Artist> artistList = mHashMapDeezerData.get(viewType);
                if (artistList != null)
                    itemCount = artistList.size();
            } else if (viewType == R.id.media_search_playlists) {
                List<Playlist> playlistList = mHashMapDeezerData.get(viewType);
                if (playlistList != null)
                    itemCount = playlistList.size();
            } else if (viewType == R.id.media_search_songs) {
                List<Track> trackList = mHashMapDeezerData.get(viewType);
                if (trackList != null)
                    itemCount = trackList.size();
            }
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
                // The element comes back as a plain Object, so the subclass casts it to match
                // viewType.
                Object searchCursor = getCursorAtAdapterPosition(position);
                onBindCursorsToViewHolder(holder, searchCursor, viewType);
                break;
            default:
                onBindViewTypeToViewHolder(holder, position, viewType);
                break;
        }
    }

    public abstract Object getCursorAtAdapterPosition(int position);

    public abstract void onBindCursorsToViewHolder(VH holder, Object dataObject, int viewType);

    /**
     * Compares by reference, so passing the list already stored does nothing and triggers no
     * refresh even if its contents changed. A null list removes the section but leaves mDataValid
     * as it was.
     */
    public void changeCursor( List dataList, int viewType) {
        // Created lazily so a section can still be stored after changeSearchCursors(null).
        if (mHashMapDeezerData == null)
            mHashMapDeezerData = new HashMap<>();
        List oldSearchCursor = mHashMapDeezerData.get(viewType);
        if (oldSearchCursor != dataList) {
            if (dataList != null) {
                mDataValid = true;
                mHashMapDeezerData.put(viewType, dataList);
            } else {
                mHashMapDeezerData.remove(viewType);
            }
            notifyDataSetChanged();
        }
    }

    public void changeSearchCursors(HashMap<Integer, List> searchCursors) {
        unRegisterDataSetObservers();
        // The caller's map is held as is, so later changeCursor calls write into that same map.
        mHashMapDeezerData = searchCursors;
        mDataValid = mHashMapDeezerData != null;
        registerDataSetObservers();
        notifyDataSetChanged();
    }

    // Plain lists have no observers to detach.
    private void unRegisterDataSetObservers() {
    }

    // Plain lists have no observers to attach.
    private void registerDataSetObservers() {
    }

    /**
     * onChanged marks the data valid and onInvalidated marks it invalid; both refresh the adapter.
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
