/*
 * Shows a paged list of remote media entries inside a detail screen, filling the wrapped
 * RemoteMediaAdapter from loader results: the content loader replaces the list and the pagination
 * loader appends to it. Taps either open an entry that may hold folders or items, or queue the
 * whole loaded list starting at the tapped entry. Popup menus pick a folder or media menu per
 * entry. Adapter position 0 stands for the screen's own item (mItemInfo) rather than a list entry.
 */
package com.cyrero.music5.fragments.concrete;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.adapters.RemoteMediaAdapter;
import com.cyrero.music5.database.AsyncRemoteMediaInsertion;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.generic.AbsMusicDetailFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.List;

public class RemoteMusicDetailFragment extends AbsMusicDetailFragment<List<RemoteMediaDesc>> {
    @Override
    public void changeData(int loaderId, List<RemoteMediaDesc> data, String audioSessionUuid) {
        super.changeData(loaderId, data, audioSessionUuid);
        // mAdapter is a MediaDetailsAdapterWrapper around the RemoteMediaAdapter that actually
        // holds the list, so data must go to the unwrapped adapter.
        final RemoteMediaAdapter adapter = (RemoteMediaAdapter) ((MediaDetailsAdapterWrapper) mAdapter).getWrappedAdapter();
        // Results from any other loader id are ignored here after the superclass has seen them.
        switch (loaderId) {
            case R.id.loader_content:
                adapter.setRemoteMediaDescList(data);
                break;
            case R.id.loader_pagination:
                adapter.addRemoteMediaDescList(data);
                break;
        }
    }

    /**
     * Queues the clicked remote media, or navigates into it when it may contain sub folders or items.
     *
     * @param viewHolder    the ViewHolder that was clicked.
     * @param adapterPosition the position of the clicked ViewHolder within the adapter.
     * @param v             the View that was clicked
     */
    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int adapterPosition, View v) {
        super.onRecyclerItemClick(viewHolder, adapterPosition, v);
        final RemoteMediaAdapter adapter = (RemoteMediaAdapter) getWrappedRecyclerViewAdapter();

        // The position is mapped twice: first by the wrapper to a content position, then by the
        // wrapped adapter to the index in its own list.
        int position = mAdapter.getPositionForContent(adapterPosition);
        int pos = adapter.getPositionForContent(position);

        // With nothing loaded there is no entry to read, so the click does nothing beyond the
        // superclass handling.
        if(adapter.getRemoteMediaListSize() != 0) {
            RemoteMediaDesc mediadesc = adapter.getRemoteMediaDesc(pos);
            // The queued path is the full path of the screen's own item, not of the tapped entry.
            final String mediaImportPath = ((RemoteMediaDesc) mItemInfo).getFullpath();
            PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
            if (mediadesc.mightContainSubFolders() || mediadesc.mightContainSubItems()) {
                LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.REMOTE_FOLDER, getActivity(), mediadesc, DjMixRemoteMedia.RemoteServices.RDIO);
            } else {
                parameters.addType = PlaylistManager.AddTypes.REMOTE_FOLDER;
                parameters.isRandomlyAdded = false;
                parameters.path = mediaImportPath;
                // The play-all button always starts at the first entry; otherwise playback starts
                // at the tapped entry, e.g. pos 3 starts at the fourth.
                int positionToStart = v.getId() == R.id.play_all_btn ? 0 : pos;

                parameters.autoAdded = true;
                AsyncRemoteMediaInsertion remoteInsertion = new AsyncRemoteMediaInsertion(getActivity(), parameters, MusicMediaDatabaseHelper.Queue.CONTENT_URI, true, positionToStart);
                // Every loaded entry is handed to the insertion task, which writes into the queue
                // content URI beginning at positionToStart.
                remoteInsertion.execute(adapter.getAllRemoteMedias());
            }
        }
    }

    @Override
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int adapterPosition) {
        // Position 0 is the screen's own item, which always gets the folder menu.
        if(adapterPosition == 0) {
            menuInflater.inflate(R.menu.remote_folder_menu, menu);
        } else {
            int position = mAdapter.getPositionForContent(adapterPosition);
            int pos = position;
            RemoteMediaAdapter adapter = (RemoteMediaAdapter) getWrappedRecyclerViewAdapter();
            RemoteMediaDesc remoteDesc = adapter.getRemoteMediaDesc(adapter.getPositionForContent(pos));
            if (remoteDesc.mightContainSubFolders() || remoteDesc.mightContainSubItems()) {
                menuInflater.inflate(R.menu.remote_folder_menu, menu);
            } else {
                menuInflater.inflate(R.menu.remote_media_menu, menu);
            }
        }
    }

    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int adapterPosition) {
        // Position 0 acts on mItemInfo; any other position acts on the entry resolved through the
        // same two-step position mapping used for clicks.
        if(adapterPosition == 0) {
            return RemoteMediaUtils.manageMenuItem(getActivity(), item.getItemId(), (RemoteMediaDesc) mItemInfo);
        } else {
            int position = mAdapter.getPositionForContent(adapterPosition);
            int pos = position;
            RemoteMediaAdapter adapter = (RemoteMediaAdapter) getWrappedRecyclerViewAdapter();
            RemoteMediaDesc mediadesc = adapter.getRemoteMediaDesc(adapter.getPositionForContent(pos));
            return RemoteMediaUtils.manageMenuItem(getActivity(), item.getItemId(), mediadesc);
        }
    }
}
