/*
 * Lists the rows of a content-provider query in a recycler view. onActivityCreated restarts loader
 * 0, and onCreateLoader builds a CursorLoader from the LocalQueryMediaInfo passed in the arguments
 * under "data_info". The first result creates the adapter; later results only swap its cursor, and
 * a reset detaches it. setIsExternalPicker must be called before the first result arrives to get
 * the picker adapter.
 */
package com.cyrero.music5.fragments.concrete;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.MusicPickerDetailsActivity;
import com.cyrero.music5.adapters.MediaDetailsAdapter;
import com.cyrero.music5.adapters.PickerDetailsItemAdapter;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.evlevan.common.fragments.RecyclerViewFragment;

public class QueryRecyclerViewFragment extends RecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private static final String TAG = "QueryRecyclerViewFragment";
    /**
     * Read only when the first adapter is created; changing it afterwards has no effect on the
     * list.
     */
    private boolean mIsExternalPicker = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any existing loader 0, so the query runs again each time the
        // activity is created instead of reusing an older cursor.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Mandatory implementation by LoaderManager
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Shows the loading state without animation while the query runs.
        setRecyclerViewShownNoAnimation(false); //Display loading
        // The arguments must contain a LocalQueryMediaInfo under "data_info"; its URI, projection,
        // selection, arguments and sort order are passed unchanged to the loader.
        final LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");
        return new CursorLoader(getActivity(),
                localInfos.getContentMediaUri(),              // Uri
                localInfos.getColumnNames(),                  // Projection
                localInfos.getSelectionAndFilterStr(),        // selection
                localInfos.getSelectionAndFilterArgs(),       // selection args
                localInfos.getSortOrder()                     // sort order
        );
    }

    public void setIsExternalPicker(boolean isExternalPicker) {
        mIsExternalPicker = isExternalPicker;
    }

    /**
     * Mandatory implementation by LoaderManager
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Only the first result builds an adapter; after that, changeCursor swaps the data into
        // the existing adapter.
        if (mAdapter == null) {
            final MediaDetailsAdapter mediaDetailsAdapter;
            if (mIsExternalPicker) {
                mediaDetailsAdapter = new PickerDetailsItemAdapter(getActivity(), cursor);
                if (getActivity() != null && getActivity() instanceof MusicPickerDetailsActivity) {
                    final MusicPickerDetailsActivity musicPickerDetailsActivity = (MusicPickerDetailsActivity) getActivity();
                    // When the picker activity's allowRingtoneNotBePicked returns true, the
                    // adapter's setAllowRingtoneToBePicked is turned on.
                    if (musicPickerDetailsActivity.allowRingtoneNotBePicked()) {
                        ((PickerDetailsItemAdapter) mediaDetailsAdapter).setAllowRingtoneToBePicked(true);
                    }
                }
            } else {
                mediaDetailsAdapter = new MediaDetailsAdapter(getActivity(), cursor);
            }
            mediaDetailsAdapter.setSimpleAdapter(true);
            setRecyclerAdapter(mediaDetailsAdapter);
        } else {
            ((MediaDetailsAdapter) mAdapter).changeCursor(cursor);
        }
    }

    /**
     * Mandatory implementation by LoaderManager
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Gives the adapter a null cursor so it stops using the one the loader is resetting.
        if (mAdapter != null) {
            ((MediaDetailsAdapter) mAdapter).changeCursor(null);
        }
    }

}
