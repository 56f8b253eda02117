/*
 * Lists music genres in a tab backed by a standard CursorLoader on id 0, whose URI, projection,
 * selection, arguments and sort order all come from the LocalQueryMediaInfo under the "data_info"
 * argument. onActivityCreated starts the load, and the preference listener restarts it when
 * "show_hidden_tracks" changes or when "refresh_genres" is written as true. onLoadFinished builds
 * the adapter on the first result, swaps cursors on later ones and toggles the empty view by row
 * count. Clicks navigate to the genre, PopupMenuUtils fills the row menu, and
 * LibraryNavigationUtil handles the chosen item using the cursor for that position.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.LocalGenresAdapter;
import com.cyrero.music5.adapters.LocalItemAdapter;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.PopupMenuUtils;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.ralsadex.framework.log.NLog;

public class LocalGenresFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = LocalGenresFragment.class.getSimpleName();

    /**
     * Kept in a field so onDestroy can unregister this exact instance, and because
     * SharedPreferences does not strongly reference its listeners.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPrefsChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only these two keys restart the loader, both on id 0; any other key is ignored.
            if (TextUtils.equals(key, "show_hidden_tracks")) {
                // isAdded() keeps getLoaderManager() from being called while the fragment is
                // detached.
                if (isAdded()) {
                    NLog.i("LSH", "restartLoader");
                    // we restart the loader
                    getLoaderManager().restartLoader(0, null, LocalGenresFragment.this);
                }
            } else if (TextUtils.equals(key, "refresh_genres")) {
                // The flag is read with a default of false. Writing true triggers a reload, while
                // writing false or removing the key still calls the listener but reloads nothing.
                boolean shouldRefresh = sharedPreferences.getBoolean("refresh_genres", false);

                if (isAdded() && shouldRefresh) {
                    NLog.i("LocalGenresFragment", "restartLoader by refresh_genres");
                    getLoaderManager().restartLoader(0, null, LocalGenresFragment.this);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance and paired with the unregister in onDestroy.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.registerOnSharedPreferenceChangeListener(mOnSharedPrefsChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener from the same default preferences used in onCreate, so it stops
        // firing after the fragment is destroyed.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(mOnSharedPrefsChange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init the layout
        final View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        ((TextView) rootView.findViewById(android.R.id.empty)).setText(R.string.no_music_in_my_genres);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Precondition: the arguments must hold a LocalQueryMediaInfo under "data_info", otherwise
        // the getters below throw a NullPointerException.
        LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");

        return new CursorLoader(
                getActivity(),
                localInfos.getContentMediaUri(),
                localInfos.getColumnNames(),
                localInfos.getSelectionAndFilterStr(),
                localInfos.getSelectionAndFilterArgs(),
                localInfos.getSortOrder());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // restartLoader drops any earlier loader with id 0 and runs the query again each time the
        // activity is created.
        super.onActivityCreated(savedInstanceState);
        // Init the loader manager to provide to the fragment all the cursor whenever it's necessary
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A result arriving without an activity is skipped; the first load picks LocalItemAdapter
        // for a non-NORMAL adapter type and LocalGenresAdapter otherwise, and later loads reuse
        // that adapter with the new cursor.
        if (getActivity() != null) {

            if (mAdapter == null) {
                // Create new adapter
                setRecyclerAdapterAndGiveSpanSizeIfNeeded(mAdapterType != AdapterType.NORMAL ?
                        new LocalItemAdapter(getActivity(), data, mImageFetcher, LibraryNavigationUtil.ItemMediaType.GENRE) :
                        new LocalGenresAdapter(getActivity(), data, mImageFetcher));
            } else {
                // Update cursor if necessary
                ((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);
            }
            // Manage the empty view according to the cursor found
            if (data != null && data.getCount() > 0) {
                // A null cursor counts as empty. Example: 0 rows shows the no-music-in-genres
                // text, while 4 rows hides the empty view.
                manageEmptyView(false);
            } else {
                manageEmptyView(true);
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
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        NLog.d(TAG, "LocalGenresFragment onRecyclerItemClick position = " + position);
        // The adapter returns the cursor for this adapter position, which goTo uses to open the
        // genre.
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.GENRE, getActivity(), c);
    }

    @Override
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        // The menu content depends only on the activity, not on the position; the row's cursor is
        // fetched only once an item is selected.
        PopupMenuUtils.manageGenreMenu(getActivity(), menuInflater, menu);
    }

    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        // The cursor is looked up at selection time, and manageMenuItem's result reports whether
        // the item was consumed.
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
        return LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.GENRE, item, getActivity(), c);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the lifecycle transition only; all loading work happens in onActivityCreated and
        // the preference listener.
        NLog.d(TAG, "LocalGenresFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.d(TAG, "LocalGenresFragment onPause");
    }


}
