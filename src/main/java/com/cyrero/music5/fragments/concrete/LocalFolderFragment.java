/*
 * Lists the device's music folders in a tab backed by a cursor loader on id 0. The loader takes
 * its URI, projection and sort order from the LocalQueryMediaInfo under the "data_info" argument,
 * but queries with a null selection and null arguments. onActivityCreated starts the load, a
 * change to "show_hidden_tracks" restarts it, and onLoadFinished creates the adapter once and
 * swaps cursors afterwards. Each result's row count sets isEmpty, which decides whether the batch
 * button opens BatchOperateFolderActivity with the folder action. The preference listener lives
 * from onCreate to onDestroy, and item clicks navigate to the folder for the clicked position.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.BatchOperateFolderActivity;
import com.cyrero.music5.adapters.FoldersAdapter;
import com.cyrero.music5.adapters.LocalItemAdapter;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.CommonCursorLoader;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.ralsadex.framework.log.NLog;

public final class LocalFolderFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static String TAG = LocalFolderFragment.class.getSimpleName();

    private static final String selectionAndFilterStr = "folder_name = ?";
    private String[] selectionAndFilterArgs = {
            "song"
    };
    private TextView emptyView;

    /**
     * Read by the batch button's listener at click time; it starts true and only onLoadFinished
     * updates it.
     */
    private boolean isEmpty = true;

    /**
     * Kept in a field so onDestroy can remove the same instance, and because SharedPreferences
     * holds registered listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPrefsChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only this key triggers a reload. isAdded() keeps getLoaderManager() from being
            // called while detached. The restart uses loader id 0.
            if (TextUtils.equals(key, "show_hidden_tracks") && isAdded()) {
                NLog.i("LSH", "restartLoader");
                // we restart the loader
                getLoaderManager().restartLoader(0, null, LocalFolderFragment.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView so the listener outlives view recreation
        // until onDestroy.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.registerOnSharedPreferenceChangeListener(mOnSharedPrefsChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener from the same default preferences it was added to in onCreate.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(mOnSharedPrefsChange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init the layout
        final View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        emptyView.setText(R.string.no_music_in_your_device);

        // Hides the plain play-all header; the v2 header below holds the batch button instead.
        RelativeLayout title_layout = (RelativeLayout) rootView.findViewById(R.id.play_all_title);
        title_layout.setVisibility(View.GONE);

        final RelativeLayout batchOperatorLayout_v2 = (RelativeLayout) rootView.findViewById(R.id.play_all_title_v2);
        batchOperatorLayout_v2.setVisibility(View.VISIBLE);

        // A local is enough because only the click listener needs the view, and that listener
        // reads isEmpty when clicked, not when it is attached.
        TextView batchOperator = (TextView) rootView.findViewById(R.id.batch_operate_v2);
        batchOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows loaded the click does nothing; otherwise the folder action string
                // tells the activity which entry point launched it.
                if(!isEmpty) {
                    Intent intent = new Intent(getActivity(), BatchOperateFolderActivity.class);
                    intent.setAction("com.cyrero.music5.localFolder.operate");
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // restartLoader replaces any loader already on id 0, so each activity creation runs a
        // fresh query instead of reusing an old result.
        super.onActivityCreated(savedInstanceState);
        // Init the loader manager to provide to the fragment all the cursor whenever it's necessary
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Precondition: the arguments must hold a LocalQueryMediaInfo under "data_info", or the
        // getters below throw a NullPointerException.
        LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");

        NLog.d("TAG", " folder localInfos = "+ localInfos);
        // query without selection and selection arguments
        return new CommonCursorLoader(getActivity(),
                localInfos.getContentMediaUri(),
                localInfos.getColumnNames(),
                null,
                null,
                localInfos.getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A result arriving after detachment is dropped, since the adapters need a context; the
        // first load picks LocalItemAdapter for a non-NORMAL adapter type and FoldersAdapter
        // otherwise, and later loads keep it and only change its cursor.
        if (getActivity() != null) {
            if (mAdapter == null) {
                // Create new adapter
                setRecyclerAdapterAndGiveSpanSizeIfNeeded(mAdapterType != AdapterType.NORMAL ?
                        new LocalItemAdapter(getActivity(), data, mImageFetcher, LibraryNavigationUtil.ItemMediaType.FOLDER) :
                        new FoldersAdapter(getActivity(), data, mImageFetcher));
            } else {
                // Update cursor if necessary
                ((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);
            }
            // Manage the empty view according to the cursor found
            if (data != null && data.getCount() > 0) {
                // A null cursor counts as empty. Example: 0 rows shows the no-music text and
                // leaves the batch button inert, while 12 rows hides it and lets the button launch
                // the activity.
                manageEmptyView(false);
                isEmpty = false;
            } else {
                manageEmptyView(true);
                isEmpty = true;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Reset the adapter when the loader has been also killed
        if (mAdapter != null) {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
        }
    }

    @Override
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        NLog.d("yshtem", "LocalMediaFragment onPopulatePopupMenu position = "+ position);
        NLog.d("ysh", "LocalFolderFragment onRecyclerItemClick position = " + position);
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.FOLDER, getActivity(), c);
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {

        NLog.d("ysh", "LocalFolderFragment onRecyclerItemClick position = "+ position);
        // The adapter returns the cursor for this adapter position, and goTo reads it to open the
        // folder.
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.FOLDER, getActivity(), c);
    }
}
