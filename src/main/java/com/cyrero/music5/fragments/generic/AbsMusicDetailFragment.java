/*
 * Abstract base for RecyclerView fragments that show a media item's details, typed by the data T
 * that subclasses receive. The host first calls setItemTypeAndInfo to say what is shown, then
 * delivers results through changeData. onViewCreated hides the list without animation, and the
 * three-argument changeData reveals it once an activity is attached. getWrappedRecyclerViewAdapter
 * expects mAdapter to be a MediaDetailsAdapterWrapper.
 */
package com.cyrero.music5.fragments.generic;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.ralsadex.framework.log.NLog;

/**
 * Fragment used as base for fragments who display media details
 */

public abstract class AbsMusicDetailFragment<T> extends RecyclerViewFragment {

    private static final String TAG = MusicDetailFragment.class.getSimpleName();

    /**
     * Stays ALL_MEDIA until setItemTypeAndInfo is called.
     */
    protected LibraryNavigationUtil.ItemMediaType mItemType = LibraryNavigationUtil.ItemMediaType.ALL_MEDIA;
    protected Parcelable mItemInfo;
    protected String mQueryKey;

    public AbsMusicDetailFragment() {
    }

    /**
     * Shows the list only when attached, but records the query key in every case.
     */
    public void changeData(int loaderId, T data, String query_key) {
        if (getActivity() != null && getActivity() != null) {
            setRecyclerViewShown(true);
        }

        mQueryKey = query_key;
    }

    /**
     * Does nothing here.
     */
    public void changeData(int loaderId, T data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, since the fragment manager adds it.
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept hidden until changeData shows it.
        setRecyclerViewShownNoAnimation(false);
    }

    @SuppressWarnings("unchecked")
    public RecyclerViewAdapter<ClickableViewHolder> getWrappedRecyclerViewAdapter() {
        return ((MediaDetailsAdapterWrapper) mAdapter).getWrappedAdapter();
    }

    public void setItemTypeAndInfo(LibraryNavigationUtil.ItemMediaType itemType, Parcelable itemInfo) {
        mItemType = itemType;
        mItemInfo = itemInfo;
        NLog.d(TAG, "setItemTypeAndInfo mItemInfo = "+mItemInfo);
    }

}
