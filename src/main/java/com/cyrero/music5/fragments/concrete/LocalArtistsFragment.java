/*
 * Shows the device's artists in a tab list backed by a cursor loader whose URI, projection,
 * selection, arguments and sort order come from the LocalQueryMediaInfo passed under the
 * "data_info" argument. onActivityCreated starts loader id 2, and the same id is restarted
 * whenever the "show_hidden_tracks" preference changes. onLoadFinished builds an adapter on the
 * first result and only swaps the cursor on later ones. It also sets isEmpty from the row count,
 * which decides whether the batch button opens BatchOperateFolderActivity. The preference listener
 * is registered in onCreate and removed in onDestroy, and item clicks and popup actions work on
 * the adapter's cursor for the chosen position.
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
import com.cyrero.music5.adapters.ArtistsAdapter;
import com.cyrero.music5.adapters.LocalItemAdapter;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.CommonCursorLoader;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.ralsadex.framework.log.NLog;

public class LocalArtistsFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = LocalArtistsFragment.class.getSimpleName();
    private TextView batchOperator;
    /**
     * Starts true so the batch button does nothing until a load returns at least one row; only
     * onLoadFinished changes it afterwards.
     */
    private boolean isEmpty = true;

    /**
     * Held in a field so the same instance can be handed to unregister in onDestroy;
     * SharedPreferences does not keep a strong reference to its listeners, so a listener held only
     * in a local variable could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPrefsChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Other keys are ignored, and isAdded() keeps getLoaderManager() from being used while
            // the fragment is detached; the restart reuses id 2, the same id onActivityCreated
            // starts.
            if (TextUtils.equals(key, "show_hidden_tracks") && isAdded()) {
                NLog.i("LSH", "restartLoader");
                // we restart the loader
                getLoaderManager().restartLoader(2, null, LocalArtistsFragment.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.registerOnSharedPreferenceChangeListener(mOnSharedPrefsChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registration and removal both go through the default preferences of the activity, so the
        // listener added in onCreate is the one taken off here.
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(mOnSharedPrefsChange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init the layout
        final View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        ((TextView) rootView.findViewById(android.R.id.empty)).setText(R.string.no_artists_found);
        // The plain play-all header is hidden and the v2 header holding the batch button is shown
        // instead, both taken from the shared fragment_recycler_view layout.
        final RelativeLayout title_layout = (RelativeLayout) rootView.findViewById(R.id.play_all_title);
        title_layout.setVisibility(View.GONE);

        final RelativeLayout batchOperatorLayout_v2 = (RelativeLayout) rootView.findViewById(R.id.play_all_title_v2);
        batchOperatorLayout_v2.setVisibility(View.VISIBLE);

        batchOperator = (TextView) rootView.findViewById(R.id.batch_operate_v2);
        batchOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty is read at click time, so a click before the first load or after a load
                // with zero rows is ignored; the action string differs from the one the folder tab
                // sends to the same activity.
                if(!isEmpty) {
                    Intent intent = new Intent(getActivity(), BatchOperateFolderActivity.class);
                    intent.setAction("com.cyrero.music5.localArtists.operate");
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // restartLoader, unlike initLoader, discards any existing loader with id 2 and runs a
        // fresh query each time the activity is created.
        super.onActivityCreated(savedInstanceState);
        // Init the loader manager to provide to the fragment all the cursor whenever it's necessary
        getLoaderManager().restartLoader(2, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Precondition: the arguments must carry a LocalQueryMediaInfo under "data_info",
        // otherwise the getter calls below fail with a NullPointerException.
        LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");

        return new CommonCursorLoader(
                getActivity(),
                localInfos.getContentMediaUri(),
                localInfos.getColumnNames(),
                localInfos.getSelectionAndFilterStr(),
                localInfos.getSelectionAndFilterArgs(),
                localInfos.getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A result that arrives after the fragment has lost its activity is dropped, since the
        // adapters need a context; the first load picks LocalItemAdapter for any non-NORMAL
        // adapter type and ArtistsAdapter otherwise, and later loads keep that adapter and only
        // change its cursor.
        if (getActivity() != null) {
            if (mAdapter == null) {
                // Create new adapter
                setRecyclerAdapterAndGiveSpanSizeIfNeeded(mAdapterType != AdapterType.NORMAL ?
                        new LocalItemAdapter(getActivity(), data, mImageFetcher, LibraryNavigationUtil.ItemMediaType.ARTIST) :
                        new ArtistsAdapter(getActivity(), data, mImageFetcher));
            } else {
                // Update cursor if necessary
                ((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);
            }
            // Manage the empty view according to the cursor found
            if (data != null && data.getCount() > 0) {
                // A null cursor counts as empty. Example: a cursor with 0 rows shows the
                // no-artists text and leaves the batch button inert, while one with 3 rows hides
                // the empty view and enables the button.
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
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        // The adapter maps the adapter position to its cursor, and goTo uses that cursor to open
        // the artist.
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.ARTIST, getActivity(), c);
    }

    @Override
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.ARTIST, getActivity(), c);
    }

    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        // getPositionForContent turns the adapter position into a content index before it is
        // compared with the row count, so for a 5-row cursor an index of 5 or more is not handled.
        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

        // only handle positions that lie inside the cursor
        if (c != null && mAdapter.getPositionForContent(position) < c.getCount()) {
            return LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.ARTIST, item, getActivity(), c);
        }

        // Returning false reports the menu item as not consumed.
        return false;
    }

    @Override
    protected void switchToGridLayout() {
        super.switchToGridLayout();
    }

    @Override
    protected void switchToList() {
        super.switchToList();
    }
}
