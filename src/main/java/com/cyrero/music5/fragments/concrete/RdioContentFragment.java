/*
 * Shows a scrollable list of Rdio remote media entries for the remote path passed in the
 * fragment's arguments, filled by a loader. The first load (loader_content) replaces the adapter's
 * list. When that load returns 50 or more entries, the adapter gets a pagination listener, which
 * restarts a second loader (loader_pagination) at the current content count; that loader's results
 * are appended to the list. Clicking an entry either opens it as a remote folder or turns it into
 * media info and plays it at once, and the popup menu uses the same folder test to choose which
 * menu to show.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.RemoteMediaAdapter;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.RemoteMediaLoader;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.ralsadex.framework.log.NLog;

import java.util.List;

/**
 * Displays the Rdio remote media as list
 */
public class RdioContentFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<List<RemoteMediaDesc>> {

    /**
     * Argument key for the remote path; onCreateLoader reads it from getArguments(), so the
     * fragment must be created with an arguments bundle holding this key.
     */
    public static final String REMOTE_PATH_ID = "REMOTE_PATH_ID";

    public RdioContentFragment() {
    }

    @Override
    public Loader<List<RemoteMediaDesc>> onCreateLoader(int id, Bundle args) {
        String path = getArguments().getString(REMOTE_PATH_ID);
        int indexOffset = 0;
        boolean forward = true;
        // With null args, as on the first content load from onActivityCreated, loading starts at
        // offset 0 going forward; only the pagination listener passes both keys.
        if (args != null) {
            indexOffset = args.getInt("indexOffset");
            forward = args.getBoolean("loadForward");
        }
        return new RemoteMediaLoader(getActivity(),
                DjMixRemoteMedia.RemoteServices.RDIO,
                path,
                indexOffset,
                forward);
    }

    @Override
    public void onLoaderReset(Loader<List<RemoteMediaDesc>> listLoader) {
        // Clears the adapter's list so it keeps no data from the loader being reset.
        if (mAdapter != null)
            ((RemoteMediaAdapter) mAdapter).setRemoteMediaDescList(null);
    }

    @Override
    public void onLoadFinished(Loader<List<RemoteMediaDesc>> loader, List<RemoteMediaDesc> list) {
        switch (loader.getId()) {
            case R.id.loader_content:
                // The adapter is created on the first content load, and the pagination listener is
                // only set after that, so the pagination branch below always finds an adapter.
                if (mAdapter == null)
                    setRecyclerAdapter(new RemoteMediaAdapter(getActivity(), mImageFetcher));
                // A page of 50 or more entries is taken to mean more may follow: 50 entries set
                // the listener, while 49 remove it.
                if (list.size() >= 50) {
                    ((RemoteMediaAdapter) mAdapter).setOnPaginationListener(mOnPaginationListener);
                } else {
                    ((RemoteMediaAdapter) mAdapter).setOnPaginationListener(null);
                }
                ((RemoteMediaAdapter) mAdapter).setRemoteMediaDescList(list);
                break;
            // Adds the next page after the entries already shown instead of replacing them.
            case R.id.loader_pagination:
                ((RemoteMediaAdapter) mAdapter).addRemoteMediaDescList(list);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener here stops the adapter from asking for more pages once the view
        // is gone.
        if (mAdapter != null) {
            ((RemoteMediaAdapter) mAdapter).setOnPaginationListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Kept in a field so that the same instance can be set and cleared on the adapter.
     */
    RemoteMediaAdapter.OnPaginationListener mOnPaginationListener = new RemoteMediaAdapter.OnPaginationListener() {
        @Override
        public void onPaginationRequested() {
            Bundle bundle = new Bundle();
            // The offset is the number of content items already loaded, so after a first page of
            // 50 the next page starts at index 50.
            bundle.putInt("indexOffset", mAdapter.getItemCountFor(R.id.media_content));
            bundle.putBoolean("loadForward", true);
            // A separate loader id keeps the content loader's data, and the result goes to the
            // loader_pagination branch of onLoadFinished.
            getLoaderManager().restartLoader(R.id.loader_pagination, bundle, RdioContentFragment.this);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader with null args loads from the start each time the activity is created.
        getLoaderManager().restartLoader(R.id.loader_content, null, this);
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        // Maps the adapter position to an index in the remote media list before the entry is read.
        final int finalPosition = mAdapter.getPositionForContent(position);
        final RemoteMediaDesc mediaDesc = ((RemoteMediaAdapter) mAdapter).getRemoteMediaDesc(finalPosition);
        // Entries that may hold sub-items or sub-folders are browsed into; all others are played.
        if (mediaDesc.mightContainSubItems() || mediaDesc.mightContainSubFolders()) {
            LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.REMOTE_FOLDER,
                    getActivity(), mediaDesc, DjMixRemoteMedia.RemoteServices.RDIO);
        } else {
            NLog.i("--RdioContentFragment--", "onRecyclerItemClick--position=" + position);
            MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), mediaDesc, 2);
            // If no media info can be built, the click does nothing.
            if (info != null) {
                // Adds the single media item by its id and starts playing it at once in normal
                // queue mode.
                PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
                parameter.id = info.Id;
                parameter.addType = PlaylistManager.AddTypes.MEDIA;
                LibraryNavigationUtil.addAndPlayNow(parameter, 0, getActivity(), MediaQueue.QueueMode.NORMAL);
            }
        }
    }

    @Override
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        final int finalPosition = mAdapter.getPositionForContent(position);
        RemoteMediaDesc mediaDesc = ((RemoteMediaAdapter) mAdapter).getRemoteMediaDesc(finalPosition);
        // Uses the same folder test as the click, so the menu offered matches what a click does.
        if (mediaDesc.mightContainSubItems() || mediaDesc.mightContainSubFolders()) {
            menuInflater.inflate(R.menu.remote_folder_menu, menu);
        } else {
            menuInflater.inflate(R.menu.remote_media_menu, menu);
        }
    }

    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        final int finalPosition = mAdapter.getPositionForContent(position);
        RemoteMediaDesc mediaDesc = ((RemoteMediaAdapter) mAdapter).getRemoteMediaDesc(finalPosition);
        // Returns whatever manageMenuItem reports about handling the item.
        return RemoteMediaUtils.manageMenuItem(getActivity(), item.getItemId(), mediaDesc);
    }
}
