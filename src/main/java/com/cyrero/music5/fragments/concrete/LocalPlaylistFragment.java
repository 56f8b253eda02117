/*
 * Shows the local playlists in a recycler list fed by a cursor loader, and routes taps and popup
 * menus to library navigation. onActivityCreated restarts loader 0, onCreateLoader builds a
 * LocalPlaylistLoader from the LocalQueryMediaInfo in the "data_info" argument, and onLoadFinished
 * creates the adapter on the first delivery and afterwards only swaps its cursor and per-playlist
 * track counts. Clicks and menus branch on the holder's view type: ordinary playlists come from
 * the cursor, while favorites, hidden, last added and records receive a new MediaInfo with Id 0.
 * Song counts travel in each item view's tag.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.PlaylistAdapter;
import com.cyrero.music5.adapters.PlaylistPickerAdapter;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.LocalPlaylistLoader;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.util.DialogMenuUtils;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

public class LocalPlaylistFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = LocalPlaylistFragment.class.getSimpleName();
    /**
     * Set through setAllowPlaylistsToBePicked and read only while the first adapter is built, so
     * it must be set before the first load finishes to have any effect.
     */
    private boolean mAllowPlaylistsPicked = false;
    /**
     * Secondary empty/loading text, shown in onLoadFinished only when the loader reports more than
     * one track count; it stays null until onCreateView runs.
     */
    private TextView mEmptyLoading2 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        // 因为List布局不显示显示随机播放的title，所以隐藏
        RelativeLayout batchOperatorLayout = rootView.findViewById(R.id.play_all_title);
        batchOperatorLayout.setVisibility(View.GONE);
        // The second variant of the play-all header is hidden as well, so neither header appears
        // above the playlists.
        RelativeLayout batchOperatorLayout_v2 = rootView.findViewById(R.id.play_all_title_v2);
        batchOperatorLayout_v2.setVisibility(View.GONE);
        mEmptyLoading2 = rootView.findViewById(R.id.empty_loading2);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The fragment must carry a LocalQueryMediaInfo under "data_info"; without it the calls
        // below throw a NullPointerException. The uri, projection, selection, selection arguments
        // and sort order are passed to the loader unchanged.
        LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");
        NLog.d(TAG, "LocalPlaylistFragment onCreateLoader localInfos = " + localInfos);
        return new LocalPlaylistLoader(getActivity(), localInfos.getContentMediaUri(),
                localInfos.getColumnNames(), localInfos.getSelectionAndFilterStr(),
                localInfos.getSelectionAndFilterArgs(), localInfos.getSortOrder());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any earlier load for id 0, so every time the activity is created
        // the playlists are queried again and onLoadFinished receives a fresh cursor.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        NLog.i(TAG, "--onLoadFinished");
        // A result arriving after the fragment has detached is dropped, since every step below
        // needs the activity.
        if (getActivity() != null) {
            // The two synchronous commits leave "refresh_genres" set to true.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("refresh_genres", false).commit();
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("refresh_genres", true).commit();

            // The adapter type is chosen only on this first delivery; later deliveries keep
            // whatever adapter was installed then.
            if (mAdapter == null) {
                PlaylistAdapter adapter = null;

                // The picker adapter is used only in PICKER mode with picking allowed; PICKER mode
                // without permission still gets a plain PlaylistAdapter.
                if (mAdapterType == AdapterType.PICKER && mAllowPlaylistsPicked) {
                    NLog.d(TAG, "new PlaylistPickerAdapter");
                    adapter = new PlaylistPickerAdapter(getActivity(), data, mImageFetcher);
                } else {
                    NLog.d(TAG, "new PlaylistAdapter");
                    adapter = new PlaylistAdapter(getActivity(), data, mImageFetcher);
                }
                // Per-item menus are enabled only in NORMAL mode, so picker lists never offer
                // them.
                adapter.setShouldDisplayMenu(mAdapterType == AdapterType.NORMAL);

                setRecyclerAdapterAndGiveSpanSizeIfNeeded(adapter);
                // The track-count list comes from the loader rather than the cursor, so it is
                // refreshed on both paths to stay in step with the current cursor.
                adapter.setNumTracksPerPlaylist(((LocalPlaylistLoader) loader).getNumTracksList());
            } else {
                NLog.d(TAG, "PlaylistAdapter not null");
                // The cast holds for adapters built above, since the picker adapter is also
                // assigned to a PlaylistAdapter variable.
                PlaylistAdapter adapter = ((PlaylistAdapter) mAdapter);
                adapter.changeCursor(data);
                adapter.setNumTracksPerPlaylist(((LocalPlaylistLoader) loader).getNumTracksList());
            }
            // 加载的列表项多于1个时才显示
            if (((LocalPlaylistLoader) loader).getNumTracksList().size() > 1) {
                mEmptyLoading2.setVisibility(View.VISIBLE);
            } else {
                mEmptyLoading2.setVisibility(View.GONE);
            }
            // Called with false after every delivered load, whether or not any rows came back.
            manageEmptyView(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter stops reading from data the loader is releasing.
        if (mAdapter != null) {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
        }
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View view) {

        NLog.i("--LocalPlayListFragment--", "--onRecyclerItemClick--position=" + position);
        // The base class handles the click first, then the item view type decides the action.
        super.onRecyclerItemClick(viewHolder, position, view);

        // Item view types are resource ids: the header row creates a new playlist, content rows
        // open the cursor's playlist, and the other types open fixed playlists.
        switch (viewHolder.getItemViewType()) {

            case R.id.media_header:
                NLog.d(TAG, "onRecyclerItemClick DialogMenuUtils.displayCreateNewPlaylistDialog");
                DialogMenuUtils.displayCreateNewPlaylistDialog(getActivity(), R.string.new_song_list, null);
                break;

            case R.id.media_content:
                NLog.d(TAG, "onRecyclerItemClick media_content");
                // The cursor is positioned on the tapped row; the item view's tag must hold an
                // Integer song count, or the cast or unboxing below throws.
                Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

                int songNum = (int) viewHolder.itemView.getTag();
                LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.PLAYLIST, getActivity(), c, songNum);
                break;

            case R.id.media_favorite_playlist:
                NLog.d(TAG, "onRecyclerItemClick media_favorite_playlist");

                MediaInfo info = new MediaInfo();
                // Fixed playlists have no cursor row, so navigation gets a fresh MediaInfo with Id
                // 0 and the FAVORITE type picks the list.
                info.Id = 0L;

                songNum = (int) viewHolder.itemView.getTag();
                LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.FAVORITE, getActivity(), info, songNum);
                break;

            case R.id.media_hidden_playlist:
                NLog.d(TAG, "onRecyclerItemClick media_hidden_playlist");

                MediaInfo info3 = new MediaInfo();
                info3.Id = 0L;
                // Hidden and records entries pass no song count, unlike favorites and last added.
                LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.HIDDEN, getActivity(), info3);
                break;

            case R.id.media_last_add_playlist:
                NLog.d(TAG, "onRecyclerItemClick media_last_add_playlist");

                MediaInfo info2 = new MediaInfo();
                info2.Id = 0L;

                songNum = (int) viewHolder.itemView.getTag();
                LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.LASTADD, getActivity(), info2, songNum);
                break;

            case R.id.media_record_playlist:
                NLog.d(TAG, "onRecyclerItemClick media_record_playlist");
                MediaInfo info4 = new MediaInfo();
                info4.Id = 0L;
                LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.RECORDS, getActivity(), info4);
                break;
        }
    }

    @Override
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        final int itemViewType = itemViewHolder.getItemViewType();
        NLog.d(TAG, "LocalPlaylistFragment onPopulatePopupMenu position = " + position);

        switch (itemViewType) {
            case R.id.media_content:
                Cursor cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

                // 判断是否为自动生成的歌单
                int playlistType = cursor.getInt(cursor.getColumnIndex("type"));
                // Type 1 rows get the automatic-playlist menu; any other value opens the
                // edit/remove dialog. The "type" column must be in the loader's projection for
                // this lookup.
                if (playlistType == 1) {
                    menuInflater.inflate(R.menu.automatic_playlist_menu, menu);
                } else {
                    // Copied into finals so the anonymous click listener below can use them.
                    final int songNum = (int) itemViewHolder.itemView.getTag();
                    final Menu menuForDialog = menu;
                    final Cursor cursor1 = cursor;

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    final View mLocalMediaDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_playlist_list, null);
                    mBuilder.setView(mLocalMediaDialogView);
                    final AlertDialog mLocalMediaDialog = mBuilder.create();
                    // The dialog is shown at once, while the popup menu is still being populated.
                    mLocalMediaDialog.show();

                    // playlist_menu is inflated into the popup's Menu so the dialog's clicks can
                    // fetch the matching MenuItem by id; the dialog's TextViews use the same ids,
                    // action_edit and action_remove.
                    menuInflater.inflate(R.menu.playlist_menu, menuForDialog);
                    View.OnClickListener dialogListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts as the edit item, the remove branch swaps in the remove item,
                            // and any other id does nothing; the dialog is dismissed after every
                            // click.
                            MenuItem item = menuForDialog.findItem(R.id.action_edit);
                            switch (view.getId()) {
                                case R.id.action_edit:
                                    LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.PLAYLIST,item, getActivity(), cursor1, songNum);
                                    break;
                                case R.id.action_remove:
                                    item = menuForDialog.findItem(R.id.action_remove);
                                    LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.PLAYLIST, item, getActivity(), cursor1, songNum);
                                    break;
                                default:
                                    break;

                            }
                            mLocalMediaDialog.dismiss();
                        }
                    };
                    TextView action_edit = (TextView) mLocalMediaDialogView.findViewById(R.id.action_edit);
                    TextView action_remove = (TextView) mLocalMediaDialogView.findViewById(R.id.action_remove);
                    action_edit.setOnClickListener(dialogListener);
                    action_remove.setOnClickListener(dialogListener);
                }
                break;
            case R.id.media_hidden_playlist:
            case R.id.media_record_playlist:
            case R.id.media_last_add_playlist:
            case R.id.media_favorite_playlist:
                // Fixed playlists always use the automatic-playlist menu.
                menuInflater.inflate(R.menu.automatic_playlist_menu, menu);
                break;
            default:
                break;
        }

    }

    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        NLog.d(TAG, "onPopupMenuItemSelected position = " + position);
        final int itemViewType = itemViewHolder.getItemViewType();
        // Stays null for every type except media_content, so the fixed-playlist actions receive a
        // null cursor.
        Cursor cursor = null;
        switch (itemViewType) {
            case R.id.media_content:
                NLog.d(TAG, "onPopupMenuItemSelected media_content");
                final int songNum = (int) itemViewHolder.itemView.getTag();
                cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
                // Only this branch returns the navigation result; every other path ends at return
                // false.
                return LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.PLAYLIST, item, getActivity(), cursor, songNum);

            case R.id.media_favorite_playlist:

                // The tag holds the list's song count: with tag 3 the FAVORITE action runs, with
                // tag 0 a toast asks the user to add songs instead.
                if ((Integer) itemViewHolder.itemView.getTag() > 0) {
                    LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.FAVORITE, item, getActivity(), cursor);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.song_list_empty_please_add), Toast.LENGTH_LONG).show();
                }
                NLog.d(TAG, "onPopupMenuItemSelected media_favorite_playlist");
                break;
            case R.id.media_hidden_playlist:
                NLog.d(TAG, "onPopupMenuItemSelected media_hidden_playlist");
                LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.HIDDEN, item, getActivity(), cursor);
                break;
            case R.id.media_last_add_playlist:
                NLog.d(TAG, "onPopupMenuItemSelected media_last_add_playlist");
                // Same count check as favorites, so an empty last-added list shows the toast
                // rather than running the action.
                if ((Integer) itemViewHolder.itemView.getTag() > 0) {
                    LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.LASTADD, item, getActivity(), cursor);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.song_list_empty_please_add), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.media_record_playlist:
                NLog.d(TAG, "onPopupMenuItemSelected media_record_playlist");
                LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.RECORDS, item, getActivity(), cursor);
                break;
            default:
                break;
        }

        return false;
    }

    public void setAllowPlaylistsToBePicked(boolean allowPlaylistsToBePicked) {
        mAllowPlaylistsPicked = allowPlaylistsToBePicked;
    }

    public boolean allowPlaylistsToBePicked() {
        return mAllowPlaylistsPicked;
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.d(TAG, "LocalPlaylistFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.d(TAG, "LocalPlaylistFragment onPause");
    }
}
