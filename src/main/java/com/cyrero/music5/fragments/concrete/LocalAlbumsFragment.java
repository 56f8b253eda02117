/*
 * Lists albums in a recycler view through one cursor loader, id 1. Its query comes from the
 * LocalQueryMediaInfo in the "data_info" argument. Each result either creates the adapter or swaps
 * the cursor into the existing one, and it also sets the empty view and the isEmpty flag. The
 * loader restarts when the "show_hidden_tracks" preference changes; that listener stays registered
 * from onCreate to onDestroy. Item clicks and popup actions go through LibraryNavigationUtil with
 * the ALBUM type. A batch button opens BatchOperateFolderActivity only when albums were found.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.BatchOperateFolderActivity;
import com.cyrero.music5.adapters.AlbumsAdapter;
import com.cyrero.music5.adapters.LocalItemAdapter;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.CommonCursorLoader;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.ralsadex.framework.log.NLog;

public class LocalAlbumsFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = LocalAlbumsFragment.class.getSimpleName();

    /**
     * Starts true, so the batch button does nothing until a load returns at least one row.
     */
    private boolean isEmpty = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The listener lives in a field because SharedPreferences keeps only a weak reference to
        // registered listeners. It stays registered while the view is gone, and the isAdded check
        // inside covers that time.
        sharedPrefs.registerOnSharedPreferenceChangeListener(mOnSharedPrefsChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(mOnSharedPrefsChange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // RecyclerView with an empty view
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        ((TextView)rootView.findViewById(android.R.id.empty)).setText(R.string.no_albums_found);

        // Hides the first title bar and shows the v2 bar, which holds the batch button.
        RelativeLayout batchOperatorLayout_v1 = (RelativeLayout) rootView.findViewById(R.id.play_all_title);
        batchOperatorLayout_v1.setVisibility(View.GONE);
        RelativeLayout batchOperatorLayout_v2 = (RelativeLayout) rootView.findViewById(R.id.play_all_title_v2);
        batchOperatorLayout_v2.setVisibility(View.VISIBLE);
        TextView batchOperator = (TextView) rootView.findViewById(R.id.batch_operate_v2);
        batchOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEmpty){
                    Intent batchOperateIntent = new Intent(getActivity(), BatchOperateFolderActivity.class);
                    // Sets a custom action naming the local-albums batch operation.
                    batchOperateIntent.setAction("com.cyrero.music5.localAlbums.operate");
                    startActivity(batchOperateIntent);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any earlier loader 1 and runs the query again each time the
        // activity is created.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        // Requires the "data_info" argument; without it localInfos is null and building the loader
        // throws.
        final LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");
        return new CommonCursorLoader(getActivity(), localInfos.getContentMediaUri(), localInfos.getColumnNames(),
        localInfos.getSelectionAndFilterStr(), localInfos.getSelectionAndFilterArgs(), localInfos.getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor newCursor) {
        // A result that arrives after the fragment is detached is ignored.
        if (getActivity() != null) {
            if (mAdapter == null) {
                // The adapter type is chosen once, on the first result: LocalItemAdapter for any
                // non-NORMAL type, AlbumsAdapter otherwise. Later loads only swap the cursor, so
                // changing mAdapterType afterwards has no effect while mAdapter exists.
                setRecyclerAdapterAndGiveSpanSizeIfNeeded(mAdapterType != TabRecyclerViewFragment.AdapterType.NORMAL ? new LocalItemAdapter(getActivity(), newCursor, mImageFetcher, LibraryNavigationUtil.ItemMediaType.ALBUM): new AlbumsAdapter(getActivity(), newCursor, mImageFetcher));
            } else {
                ((RecyclerViewCursorAdapter) mAdapter).changeCursor(newCursor);
            }

            // A null cursor and a zero-row cursor both count as empty. For example, 0 rows shows
            // the empty view and sets isEmpty, so the batch button does nothing.
            if (newCursor != null && newCursor.getCount() > 0) {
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
        // Drops the adapter's cursor, because the loader is about to release it.
        if (mAdapter != null) {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
        }
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder itemViewHolder, int position, View v) {
        NLog.d(TAG, "LocalAlbumsFragment onRecyclerItemClick");
        // The adapter maps the position to its cursor row, and navigation opens that album.
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.ALBUM, getActivity(), c);
    }

    @Override
    protected void onPopulatePopupMenu(MenuInflater mi, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        NLog.d(TAG, "LocalAlbumsFragment onRecyclerItemClick");
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.ALBUM, getActivity(), c);
    }

    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        // Without an adapter there is no cursor to act on, so the item is reported as not handled.
        if (mAdapter == null) {
            return false;
        }

        final Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
        // Whether the item counts as handled is whatever manageMenuItem returns.
        return LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.ALBUM, item, getActivity(), c);
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.d(TAG, "LocalAlbumsFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.d(TAG, "LocalAlbumsFragment onPause");
    }

    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPrefsChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only this key restarts the loader. TextUtils.equals also handles a null key.
            if (TextUtils.equals(key, "show_hidden_tracks")) {
                // Restarts only while the fragment is attached, since the loader manager needs its
                // host.
                if (isAdded()) {
                    NLog.i("LSH", "restartLoader");
                    // Uses the same id 1 as onActivityCreated, so it replaces that loader and
                    // queries again with the current arguments.
                    getLoaderManager().restartLoader(1, null, LocalAlbumsFragment.this);
                }
            }
        }
    };
}
