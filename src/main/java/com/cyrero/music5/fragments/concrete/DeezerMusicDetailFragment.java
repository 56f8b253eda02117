/*
 * Lists the tracks and folders of one Deezer section, and plays or manages an item when it is
 * tapped. changeData feeds loader results into the wrapped RemoteMediaAdapter and updates the
 * header song count. Tapping a track writes the whole visible list into local media storage,
 * clears auto-added queue entries and plays the tapped item. Tapping a radio instead asks
 * DeezerMediaLoader for radio tracks; the result arrives on mHandler, which stores and plays them
 * the same way. The shared isFirstClick flag decides whether the list must be stored again, and
 * adding to a Deezer playlist fetches the user's playlists through a second handler behind a
 * progress dialog.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.DeezerMusicInformationActivity;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.adapters.RemoteMediaAdapter;
import com.cyrero.music5.fragments.generic.AbsMusicDetailFragment;
import com.cyrero.music5.loaders.DeezerMediaLoader;
import com.cyrero.music5.objects.DeezerPlayList;
import com.cyrero.music5.objects.QueueAndPlaylistManager;
import com.cyrero.music5.util.DialogMenuUtils;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.cyrero.music5.widget.TaskProgressDialog;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.remote.DeezerUtil;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

public class DeezerMusicDetailFragment extends AbsMusicDetailFragment<List<RemoteMediaDesc>>{
    private static final String TAG = DeezerMusicDetailFragment.class.getName();

    /**
     * True whenever the stored tracks may not match the shown list. It is set after radio results
     * or a new page arrive, and cleared once a tapped track has been queued.
     */
    private boolean isFirstClick = true;

    private DeezerMediaLoader mDeezerMediaLoader;

    private List<RemoteMediaDesc> mRemoteMediaDescList = new ArrayList<>();
    /**
     * The dialog shown last by this fragment.
     */
    private TaskProgressDialog mProgressDialog;

    /**
     * Track id and title saved by the popup menu, so that mGetUserPlaylistHandler can pass them to
     * the playlist dialog once the asynchronous fetch returns.
     */
    private long mTrackId;
    private String mTitle;

    /**
     * Receives the radio track results requested in onRecyclerItemClick, on the looper of the
     * thread that created the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: // radio tracks loaded
                    NLog.i(TAG, "GET_RADIO_TRACK_SUCCESS");
                    setRecyclerViewShown(true);
                    // The loaded list replaces mRemoteMediaDescList. An empty list or a detached
                    // fragment stops after this, with nothing stored or queued.
                    mRemoteMediaDescList = (List<RemoteMediaDesc>) msg.obj;
                    Context context = getActivity();
                    if (context != null && !mRemoteMediaDescList.isEmpty()){
                        MediaQueue mediaQueue = MediaQueue.getInstance(context);
                        if(mediaQueue != null) {
                            mediaQueue.callSpecificAction(
                                QueueAndPlaylistManager.ACTION_REMOVE_AUTO_ADDED, null);
                        } else {
                            Log.e(TAG, "mediaQueue == null,can't clear media queue tables before delete from media table");
                        }
                        RemoteMediaUtils.removeDeezerMediaInfo(context);
                        // Reset so that the next tap on a regular item stores its folder again,
                        // since the radio tracks have just replaced the stored media.
                        isFirstClick = true;
                        // Every radio track is stored, then the first one is looked up again to
                        // get its MediaInfo and played from queue position 0. If that lookup
                        // returns null, nothing plays.
                        for (int i = 0; i < mRemoteMediaDescList.size(); i++) {
                            RemoteMediaUtils.getMediaInfoFromRemoteMedia(context,
                                    mRemoteMediaDescList.get(i), 4);
                        }
                        MediaInfo info;
                        info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(context,
                                mRemoteMediaDescList.get(0), 4);
                        if (info != null) {
                            PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
                            parameters.id = info.Id;
                            parameters.transitionId = info.transitionId;
                            parameters.addType = PlaylistManager.AddTypes.DEEZER;
                            parameters.path = info.filePath;
                            LibraryNavigationUtil.addAndPlayNow(parameters, 0, context, MediaQueue.QueueMode.NORMAL);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler mGetUserPlaylistHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Message 0 carries the user's playlists and -1 signals a failure. Both cases
                    // dismiss the progress dialog opened by getDeezerMediaLoader.
                    ArrayList<DeezerPlayList> playLists = new ArrayList<>();
                    List<RemoteMediaDesc> tmpPlayLists = (ArrayList<RemoteMediaDesc>) msg.obj;
                    for (RemoteMediaDesc tmpPlaylist : tmpPlayLists){
                        DeezerPlayList playList = new DeezerPlayList();
                        // Newlines are stripped from titles, so a title split over two lines
                        // becomes a single line.
                        String title = tmpPlaylist.getName().replaceAll("\n", "");
                        // Boolean.valueOf returns false for a missing property. As a result, only
                        // playlists explicitly marked as created by the user, and not the
                        // loved-tracks list, are offered.
                        boolean isLovedTracks = Boolean.valueOf(tmpPlaylist.getProperty("isLovedTracks"));
                        boolean isCreateByLoginUser = Boolean.valueOf(tmpPlaylist.getProperty("isCreateByLoginUser"));
                        if (!isLovedTracks && isCreateByLoginUser){
                            // The unique id must be numeric, or Long.parseLong throws
                            // NumberFormatException.
                            playList.setId(Long.parseLong(tmpPlaylist.getTrackUniqueID()));
                            playList.setTitle(title);
                            playLists.add(playList);
                        }
                    }

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    DialogMenuUtils.displayAddToDeezerPlaylistDialog(getActivity(),playLists,mTrackId, mTitle);
                    break;
                case -1:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void changeData(int loaderId, List<RemoteMediaDesc> list, String key) {
        super.changeData(loaderId, list, key);
        // The header subtitle takes the plural form for the result count, for example the form for
        // 12 when 12 items load. A null or empty list leaves the previous subtitle in place.
        if(list != null && list.size() > 0 && getActivity() != null){
            ((MediaDetailsAdapterWrapper) mAdapter).mHeaderDescription.subSubtitleHeader = getActivity().getResources().getQuantityString(
                    R.plurals.number_of_songs, list.size(), list.size());
        }
        RemoteMediaAdapter adapter = (RemoteMediaAdapter) ((MediaDetailsAdapterWrapper) mAdapter).getWrappedAdapter();
        // The content loader replaces the list. Pagination appends to it and resets isFirstClick,
        // so the next tap stores the longer list.
        switch (loaderId) {
            case R.id.loader_content:
                adapter.setRemoteMediaDescList(list);
                break;
            case R.id.loader_pagination:
                adapter.addRemoteMediaDescList(list);
                isFirstClick = true;
                break;
        }
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        super.onRecyclerItemClick(viewHolder, position, v);

        Context context = getActivity();
        RemoteMediaAdapter adapter = (RemoteMediaAdapter) getWrappedRecyclerViewAdapter();
        // Converts the adapter position, which counts the header row, into an index into the
        // content list. This index is also the queue position passed to addAndPlayNow.
        position = mAdapter.getPositionForContent(position);

        if (adapter.getRemoteMediaListSize() == 0) {
            return;
        }
        RemoteMediaDesc mediadesc = adapter.getRemoteMediaDesc(position);
        // Folders open a new screen instead of playing.
        if (mediadesc.mightContainSubFolders() || mediadesc.mightContainSubItems()) {
            RemoteMediaUtils.goTo(mediadesc, getActivity(), 11000);
            return;
        }
        // Radio entries (type 11002) are resolved by fetching their tracks, and the result arrives
        // in mHandler case 0.
        if (mediadesc.getDeezerType() == 11002){
            NLog.i("", "onRecycle--mediadesc.getDeezerType() == DeezerUtil.DEEZER_RADIO");
            DeezerConnect mDeezerConnect = new DeezerConnect(getActivity(),
                    "YOUR_DEEZER_APP_ID");
            mDeezerMediaLoader = new DeezerMediaLoader(getActivity(),
                    11002, mDeezerConnect, mHandler);
            mDeezerMediaLoader.requestPersonRadioTracks(getActivity(),
                    Long.valueOf(mediadesc.getTrackUniqueID()));
            // The list is hidden only when a network is available, so offline the current list
            // stays visible.
            if (DeezerUtil.isWifiOrMobileData(getActivity())){
                setRecyclerViewShown(false);
            }
        }else{
            NLog.i("", "onRecycle--mediadesc.getDeezerType() != DeezerUtil.DEEZER_RADIO");
            RemoteMediaDesc[] tmpMediadescArray = adapter.getAllRemoteMedias();
            // The folder is written to storage until a track has been queued, and again after a
            // radio or page load. A null lookup
            // leaves isFirstClick true, so the next tap rebuilds it again.
            if (isFirstClick) {
                MediaQueue mediaQueue = MediaQueue.getInstance(getActivity());
                if(mediaQueue != null) {
                    mediaQueue.callSpecificAction(QueueAndPlaylistManager.ACTION_REMOVE_AUTO_ADDED, null);
                } else {
                    Log.e(TAG, "mediaQueue == null,can't clear media queue tables before delete from media table");
                }
                // Old stored Deezer media is removed before the whole folder is written back.
                RemoteMediaUtils.removeDeezerMediaInfo(context);

                for(int i = 0 ; i < tmpMediadescArray.length ; i++) {
                    // feed all songs in current folder to database
                    RemoteMediaUtils.getMediaInfoFromRemoteMedia(context, tmpMediadescArray[i], 3);
                }
            }
            // Looked up after the folder has been stored. Only a successful lookup clears
            // isFirstClick, so a null result makes the next tap store the folder again.
            MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(context, mediadesc, 3);
            if (info != null) {
                PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
                parameters.id = info.Id;
                parameters.transitionId = info.transitionId;
                parameters.addType = PlaylistManager.AddTypes.DEEZER;
                parameters.path = info.filePath;
                LibraryNavigationUtil.addAndPlayNow(parameters, position, context, MediaQueue.QueueMode.NORMAL);
                isFirstClick = false;
            }
        }
    }

    @Override
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        // Position 0 is the header row and gets the folder menu; the rows below are mapped to
        // content indexes first.
        if (position == 0) {
            menuInflater.inflate(R.menu.remote_folder_menu, menu);
        } else {
            position = mAdapter.getPositionForContent(position);
            RemoteMediaAdapter adapter = (RemoteMediaAdapter) getWrappedRecyclerViewAdapter();
            RemoteMediaDesc remoteDesc = adapter.getRemoteMediaDesc(position);
            if (remoteDesc.mightContainSubFolders() || remoteDesc.mightContainSubItems()) {
                menuInflater.inflate(R.menu.remote_folder_menu, menu);
            } else {
                // Logged-in users get the menu variant that includes the add-to-Deezer-playlist
                // action.
                if (MusicUtils.isLogin(getActivity())){
                    menuInflater.inflate(R.menu.remote_media_menu_with_deezer, menu);
                }else{
                    menuInflater.inflate(R.menu.remote_media_menu, menu);
                }

            }
        }
    }

    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        RemoteMediaAdapter adapter = (RemoteMediaAdapter) getWrappedRecyclerViewAdapter();
        RemoteMediaDesc mediadesc = adapter.getRemoteMediaDesc(mAdapter.getPositionForContent(position));
        MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), mediadesc, 3);
        // Without a MediaInfo the item cannot be acted on, and returning false reports the menu
        // click as unhandled.
        if (info == null) {
            return false;
        }
        if (R.id.action_add_to_deezer_playlist == item.getItemId()){
            // mvUniqueId must be numeric for Long.parseLong. The id and title wait in fields until
            // mGetUserPlaylistHandler receives the playlists.
            mTrackId = Long.parseLong(info.mvUniqueId);
            mTitle = info.title;
            DeezerMediaLoader deezerMediaLoader = getDeezerMediaLoader(mGetUserPlaylistHandler);
            deezerMediaLoader.getUserPlaylists();
            return true;
        }else{
            return LibraryNavigationUtil.manageMenuItem(
                    LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
        }
    }

    /**
     * Each call builds a new connection and a new loader bound to the given handler. It also shows
     * a new progress dialog that touches outside cannot cancel, and replaces the mProgressDialog
     * reference that the handlers later dismiss.
     */
    private DeezerMediaLoader getDeezerMediaLoader(Handler handler){
        DeezerConnect deezerConnect = new DeezerConnect(getActivity(),
                "YOUR_DEEZER_APP_ID");
        DeezerMediaLoader deezerMediaLoader = new DeezerMediaLoader(getActivity(), 11007,
                    deezerConnect, handler);
        mProgressDialog = new TaskProgressDialog(getActivity(), null);
        mProgressDialog.setMessage(getResources().getText(R.string.loading_));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        return deezerMediaLoader;
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView rv) {
        // Only DeezerMusicInformationActivity hosts get a layout here: artist pages switch to a
        // grid whose column count comes from resources, and other pages use the parent's layout.
        // Any other host skips both.
        if (getActivity()!=null &&getActivity() instanceof DeezerMusicInformationActivity){
            DeezerMusicInformationActivity activity = (DeezerMusicInformationActivity) getActivity();
            if (activity.isArtistPage()){
                final int SPAN_SIZE = getActivity().getResources().getInteger(R.integer.numColGrids);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_SIZE);
                if (mAdapter != null) {
                    // The adapter supplies the span lookup, so it decides how many columns each
                    // row spans in the grid.
                    GridLayoutManager.SpanSizeLookup spanSizeLookup = mAdapter.createSpanSizeLookUp();
                    gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
                }
                changeRecyclerLayoutManager(gridLayoutManager);
            }else{
                super.onRecyclerViewCreated(rv);
            }
        }
    }
}
