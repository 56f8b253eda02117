/*
 * Shows search results in a RecyclerView and turns taps and popup-menu choices on rows into
 * navigation or playback. The hosting MusicSearchActivity sets the mode through isDeezerFragment.
 * In that mode mAdapter is treated as a DeezerSearchAdapter holding only remote Album, Artist and
 * RemoteMediaDesc objects. Otherwise it is treated as a GlobalSearchAdapter that mixes local
 * Cursor rows, online objects and footer rows. The activity pushes results in through changeData
 * and changeDeezerData, and the click and menu hooks dispatch on each holder's view type, ending
 * in playback, library navigation or one of the three goTo launchers.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.AbsMusicInformationActivity;
import com.cyrero.music5.activities.DeezerMusicInformationActivity;
import com.cyrero.music5.activities.MusicSearchActivity;
import com.cyrero.music5.adapters.DeezerSearchAdapter;
import com.cyrero.music5.adapters.GlobalSearchAdapter;
import com.cyrero.music5.adapters.holders.SimpleViewHolder;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.PopupMenuUtils;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the layout, a scroll listener and the per-view-type actions for the hooks
 * RecyclerViewFragment overrides here. Every hook casts getActivity() to MusicSearchActivity and
 * mAdapter to the adapter matching isDeezerFragment, so the two must agree.
 */
public class MusicSearchFragment extends RecyclerViewFragment {

    /**
     * Kept as a field so onRecyclerViewCreated attaches this one instance. Each scroll-state
     * change is forwarded to managerKeyboard, which dismisses the keyboard left open by the search
     * box.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            managerKeyboard(recyclerView, newState);
        }
    };

    /**
     * Replaces both the local cursors and the online lists of the global adapter in one call. The
     * query is copied into the adapter before the data. When the fragment is detached, the query
     * step is skipped but the cursors and lists are still replaced.
     */
    public void changeData(SparseArray<Cursor> searchCursors, HashMap<Integer, List> onLineData) {
        if (getActivity() != null) {
            String query = ((MusicSearchActivity) getActivity()).getSearchQuery();
            ((GlobalSearchAdapter) mAdapter).setCurrentQueryStr(query);
        }
        // Resets the adapter's online load type to null with no notify, ahead of the new cursors
        // and online lists.
        setOnLineLoadType(null, false);
        ((GlobalSearchAdapter) mAdapter).changeSearchCursors(searchCursors);
        ((GlobalSearchAdapter) mAdapter).setOnLineData(onLineData);
    }


    /**
     * Forwards only in the global mode. In the Deezer mode, or while detached, the call does
     * nothing because the adapter is not a GlobalSearchAdapter there. The data setters pass null
     * and false to clear the type quietly.
     */
    public void setOnLineLoadType(LibraryNavigationUtil.ItemMediaType type, boolean isNeedNotify) {
        if (getActivity() != null) {
            if (!(((MusicSearchActivity) getActivity()).isDeezerFragment)) {
                ((GlobalSearchAdapter) mAdapter).setOnLineLoadType(type, isNeedNotify);
            }
        }
    }

    /**
     * Routes remote results by mode. The Deezer adapter takes the whole map as its search data,
     * after receiving the current query. The global adapter only swaps its online lists and keeps
     * its local cursors. Nothing happens while detached.
     */
    public void changeDeezerData(HashMap<Integer, List> onLineData) {
        if (getActivity() != null) {
            if (((MusicSearchActivity) getActivity()).isDeezerFragment) {
                String query = ((MusicSearchActivity) getActivity()).getSearchQuery();
                ((DeezerSearchAdapter) mAdapter).setCurrentQueryStr(query);

                ((DeezerSearchAdapter) mAdapter).changeSearchCursors(onLineData);
            } else {
                setOnLineLoadType(null, false);
                ((GlobalSearchAdapter) mAdapter).setOnLineData(onLineData);
            }
        }
    }

    // Hides the soft keyboard as soon as the list starts scrolling
    private void managerKeyboard(RecyclerView rv, int scrollState) {
        // 0 is RecyclerView.SCROLL_STATE_IDLE. The keyboard is therefore hidden when the list
        // enters the dragging or settling state, and left alone when scrolling stops.
        if (scrollState != 0) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the RecyclerView's window token, so the hide request applies to the window that
            // currently holds the keyboard.
            imm.hideSoftInputFromWindow(rv.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return rootView;
    }

    /**
     * A tap plays a song or opens a detail screen, depending on the holder's view type and the
     * mode. View types that match no branch do nothing.
     */
    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        int itemViewType = viewHolder.getItemViewType();

        // In the Deezer mode every row is a remote object fetched by position. The view type
        // decides which class it is cast to.
        if (((MusicSearchActivity) getActivity()).isDeezerFragment) {
            Object object = ((DeezerSearchAdapter) mAdapter).getCursorAtAdapterPosition(position);

            if (itemViewType == R.id.media_search_albums) {
                final Album album = (Album) object;

                // These two keys are the ones goToCharts reads back. "artworkUrl-big" becomes the
                // big-artwork extra and "artist" becomes the header subtitle.
                Map<String, String> properties = new HashMap<>();
                properties.put("artworkUrl-big", album.getCoverUrl());
                properties.put("artist", album.getArtist().getName());

                // The numeric album id is stored as text. For an album id 42, the desc carries
                // "42".
                RemoteMediaDesc mediadesc =
                        new RemoteMediaDesc(album.getTitle(), String.valueOf(album.getId()), properties);

                goToCharts(mediadesc);

            } else if (itemViewType == R.id.media_search_artists) {

                final Artist artist = (Artist) object;

                Map<String, String> properties = new HashMap<>();
                properties.put("artworkUrl-big", artist.getPictureUrl());
                properties.put("artist", artist.getName());

                // For artists, the name serves both as the desc name (the header title) and as the
                // "artist" property (the subtitle).
                RemoteMediaDesc mediadesc =
                        new RemoteMediaDesc(artist.getName(), String.valueOf(artist.getId()), properties);

                goToArtists(mediadesc);

            } else if (itemViewType == R.id.media_search_playlists) {

                // Playlists already arrive as RemoteMediaDesc, so no property map is built.
                // goToPlaylists reads "artworkUrl" rather than "artworkUrl-big".
                final RemoteMediaDesc mediaDesc = (RemoteMediaDesc) object;
                goToPlaylists(mediaDesc);

            } else if (itemViewType == R.id.media_search_songs) {
                final RemoteMediaDesc mediaDesc = (RemoteMediaDesc) object;
                // Stored remote media info is cleared before the new track is converted and
                // queued.
                RemoteMediaUtils.removeDeezerMediaInfo(getActivity());
                // The track's unique id is copied into the properties under "transitionId" before
                // conversion. The resulting info.transitionId is then passed on to the playlist
                // parameters below.
                mediaDesc.getProperties().put("transitionId", String.valueOf(mediaDesc.getTrackUniqueID()));

                MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), mediaDesc, 3);
                // If the desc cannot be turned into a MediaInfo, the tap does nothing.
                if (info != null) {
                    PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
                    parameters.id = info.Id;
                    parameters.transitionId = info.transitionId;
                    parameters.addType = PlaylistManager.AddTypes.DEEZER;
                    parameters.path = info.filePath;
                    // Builds a DEEZER add request from the converted id, transition id and file
                    // path. It is played now at position 0 in the NORMAL queue mode.
                    LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.NORMAL);
                }
            }
        } else {
            // Fetched for every row type. Only the local cases below use it, and each of them
            // skips the action when it is null.
            Cursor searchCursor = ((GlobalSearchAdapter) mAdapter).getCursorAtAdapterPosition(position);

            switch (itemViewType) {
                // The footer's title view carries the ItemMediaType as a tag under
                // search_tag_itemMedia_type. That type is handed to the activity to start an
                // online search for the same category.
                case R.id.media_footer:
                    SimpleViewHolder simpleHolder = (SimpleViewHolder) viewHolder;
                    ((MusicSearchActivity) getActivity()).getSearchQuery();

                    LibraryNavigationUtil.ItemMediaType type = (LibraryNavigationUtil.ItemMediaType) simpleHolder.mediaTitleTextView.getTag(R.id.search_tag_itemMedia_type);

                    ((MusicSearchActivity) getActivity()).searchOnLineFromLocal(type);
                    break;
                // Same mapping as the Deezer-mode album branch. The difference is that the object
                // comes from the adapter's online list for this position.
                case R.id.media_on_line_search_albums:

                    final Album album = (Album) ((GlobalSearchAdapter) mAdapter).getOnLineObjectAtAdapterPosition(position);

                    Map<String, String> properties = new HashMap<>();
                    properties.put("artworkUrl-big", album.getCoverUrl());
                    properties.put("artist", album.getArtist().getName());

                    RemoteMediaDesc mediadesc =
                            new RemoteMediaDesc(album.getTitle(), String.valueOf(album.getId()), properties);

                    goToCharts(mediadesc);

                    break;

                // Fully qualified, but it is the same Artist class as the import. The map keys
                // match what goToArtists reads.
                case R.id.media_on_line_search_artists:

                    final com.deezer.sdk.model.Artist artist = (com.deezer.sdk.model.Artist) ((GlobalSearchAdapter) mAdapter).getOnLineObjectAtAdapterPosition(position);

                    Map<String, String> onLineArtistMap = new HashMap<>();
                    onLineArtistMap.put("artworkUrl-big", artist.getPictureUrl());
                    onLineArtistMap.put("artist", artist.getName());

                    RemoteMediaDesc onLineArtistDesc =
                            new RemoteMediaDesc(artist.getName(), String.valueOf(artist.getId()), onLineArtistMap);

                    goToArtists(onLineArtistDesc);

                    break;

                case R.id.media_on_line_search_playlists:

                    final RemoteMediaDesc onLinePlaylistDesc = (RemoteMediaDesc) ((GlobalSearchAdapter) mAdapter).getOnLineObjectAtAdapterPosition(position);
                    goToPlaylists(onLinePlaylistDesc);
                    break;

                // Same sequence as a Deezer-mode song tap: clear stored info, set the
                // transitionId, convert, then add and play only when conversion succeeds.
                case R.id.media_on_line_search_songs:

                    final RemoteMediaDesc mediaDesc = (RemoteMediaDesc) ((GlobalSearchAdapter) mAdapter).getOnLineObjectAtAdapterPosition(position);

                    RemoteMediaUtils.removeDeezerMediaInfo(getActivity());

                    mediaDesc.getProperties().put("transitionId", String.valueOf(mediaDesc.getTrackUniqueID()));

                    MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), mediaDesc, 3);
                    if (info != null) {
                        PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
                        parameters.id = info.Id;
                        parameters.transitionId = info.transitionId;
                        parameters.addType = PlaylistManager.AddTypes.DEEZER;
                        parameters.path = info.filePath;
                        LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.NORMAL);
                    }
                    break;

                // Local albums, artists and playlists open through LibraryNavigationUtil.goTo with
                // the adapter's cursor for this row.
                case R.id.media_search_albums:
                    if (searchCursor != null) {
                        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.ALBUM, getActivity(), searchCursor);
                    }
                    break;
                case R.id.media_search_artists:
                    if (searchCursor != null) {
                        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.ARTIST, getActivity(), searchCursor);
                    }
                    break;
                case R.id.media_search_playlists:
                    if (searchCursor != null) {
                        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.PLAYLIST, getActivity(), searchCursor);
                    }
                    break;
                // A local song is queued by its _ID alone with type MEDIA. Unlike remote songs, no
                // path or transition id is set.
                case R.id.media_search_songs:
                    if (searchCursor != null) {
                        PlaylistManager.AddPlaylistParameter addPlaylistParameter = new PlaylistManager.AddPlaylistParameter();
                        addPlaylistParameter.addType = PlaylistManager.AddTypes.MEDIA;
                        addPlaylistParameter.id = searchCursor.getLong(searchCursor.getColumnIndex(BaseColumns._ID));
                        LibraryNavigationUtil.addAndPlayNow(addPlaylistParameter, 0, getActivity(), MediaQueue.QueueMode.NORMAL);
                    }
                    break;
            }
        }
    }

    /**
     * Fills the row's popup menu by view type. View types without a case get no items from this
     * method.
     */
    @Override
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        int itemViewType = itemViewHolder.getItemViewType();

        switch (itemViewType) {
            // In the Deezer mode, songs get the remote song menu. Local songs get the local menu
            // built from their cursor, with shuffle and remove hidden.
            case R.id.media_search_songs:
                if (((MusicSearchActivity) getActivity()).isDeezerFragment) {
                    PopupMenuUtils.manageDeezerSongsMenu(getActivity(), menuInflater, menu);
                } else {
                    Cursor c = ((GlobalSearchAdapter) mAdapter).getCursorAtAdapterPosition(position);
                    PopupMenuUtils.manageLocalSongsMenu(getActivity(), menuInflater, menu, c, 1);
                    menu.findItem(R.id.action_shuffle).setVisible(false);
                    menu.findItem(R.id.action_remove).setVisible(false);
                }
                break;
            // Artist and album menus come from PopupMenuUtils. Entries not offered for search
            // results are hidden afterwards, and albums also lose "go to artist".
            case R.id.media_search_artists:
                PopupMenuUtils.manageArtistMenu(getActivity(), menuInflater, menu);
                menu.findItem(R.id.action_shuffle).setVisible(false);
                menu.findItem(R.id.action_remove).setVisible(false);
                break;
            case R.id.media_search_albums:
                PopupMenuUtils.manageAlbumMenu(getActivity(), menuInflater, menu);
                menu.findItem(R.id.action_shuffle).setVisible(false);
                menu.findItem(R.id.action_go_to_artist).setVisible(false);
                menu.findItem(R.id.action_remove).setVisible(false);
                break;
            // Online songs in the global list get the same remote song menu as songs in the Deezer
            // mode.
            case R.id.media_on_line_search_songs:
                PopupMenuUtils.manageDeezerSongsMenu(getActivity(), menuInflater, menu);
                break;
            case R.id.media_search_playlists:
                // In the Deezer mode, playlist rows get no menu items.
                if (((MusicSearchActivity) getActivity()).isDeezerFragment) {
                    break;
                }
                Cursor searchCursor = ((GlobalSearchAdapter) mAdapter).getCursorAtAdapterPosition(position);
                // Playlist with id 2 is an automatic playlist
                if (searchCursor.getLong(searchCursor.getColumnIndex(BaseColumns._ID)) == 2L) {
                    menuInflater.inflate(R.menu.automatic_playlist_menu, menu);
                    menu.findItem(R.id.action_shuffle).setVisible(false);
                } else {
                    menuInflater.inflate(R.menu.playlist_menu, menu);
                }

                break;

        }
    }

    /**
     * Returns the handler's result. It returns false when the view type has no case, or when a
     * song cannot be converted to a MediaInfo.
     */
    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        int itemViewType = itemViewHolder.getItemViewType();

        if (((MusicSearchActivity) getActivity()).isDeezerFragment) {
            // In the Deezer mode only albums, artists and songs are handled. Playlists fall
            // through to the final false.
            Object object = ((DeezerSearchAdapter) mAdapter).getCursorAtAdapterPosition(position);

            if (itemViewType == R.id.media_search_albums) {
                final Album album = (Album) object;
                // The Deezer adapter is passed along here. The global online cases below pass null
                // for that argument instead.
                return LibraryNavigationUtil.manageDeezerSearchMenuItem(LibraryNavigationUtil.ItemMediaType.ALBUM, item, getActivity(), album, (DeezerSearchAdapter) mAdapter);
            } else if (itemViewType == R.id.media_search_artists) {
                final Artist artist = (Artist) object;
                return LibraryNavigationUtil.manageDeezerSearchMenuItem(LibraryNavigationUtil.ItemMediaType.ARTIST, item, getActivity(), artist, (DeezerSearchAdapter) mAdapter);
            } else if (itemViewType == R.id.media_search_songs) {
                final RemoteMediaDesc desc = (RemoteMediaDesc) object;
                // Converted the same way as on a tap, but without clearing stored info or setting
                // "transitionId" first.
                MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), desc, 3);
                if (info == null) {
                    return false;
                } else {
                    return LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
                }
            }

        } else {
            // Only the local cases use this cursor. The online cases read objects from the
            // adapter's online lists.
            Cursor searchCursor = ((GlobalSearchAdapter) mAdapter).getCursorAtAdapterPosition(position);

            switch (itemViewType) {

                case R.id.media_on_line_search_albums:
                    final Album album = (Album) ((GlobalSearchAdapter) mAdapter).getOnLineObjectAtAdapterPosition(position);
                    return LibraryNavigationUtil.manageDeezerSearchMenuItem(LibraryNavigationUtil.ItemMediaType.ALBUM, item, getActivity(), album, null);

                case R.id.media_on_line_search_artists:
                    final Artist artist = (Artist) ((GlobalSearchAdapter) mAdapter).getOnLineObjectAtAdapterPosition(position);
                    return LibraryNavigationUtil.manageDeezerSearchMenuItem(LibraryNavigationUtil.ItemMediaType.ARTIST, item, getActivity(), artist, null);

                case R.id.media_on_line_search_playlists:
                    final RemoteMediaDesc playlist = (RemoteMediaDesc) ((GlobalSearchAdapter) mAdapter).getOnLineObjectAtAdapterPosition(position);
                    return LibraryNavigationUtil.manageDeezerSearchMenuItem(LibraryNavigationUtil.ItemMediaType.PLAYLIST, item, getActivity(), playlist, null);

                case R.id.media_on_line_search_songs:

                    final RemoteMediaDesc desc = (RemoteMediaDesc) ((GlobalSearchAdapter) mAdapter).getOnLineObjectAtAdapterPosition(position);
                    MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), desc, 3);
                    if (info == null) {
                        return false;
                    } else {
                        return LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
                    }
                case R.id.media_search_albums:
                    // Local rows go through manageSearchMenuItem with the row's cursor and the
                    // global adapter, one ItemMediaType per view type.
                    return LibraryNavigationUtil.manageSearchMenuItem(LibraryNavigationUtil.ItemMediaType.ALBUM, item, getActivity(), searchCursor, (GlobalSearchAdapter) mAdapter);
                case R.id.media_search_artists:
                    return LibraryNavigationUtil.manageSearchMenuItem(LibraryNavigationUtil.ItemMediaType.ARTIST, item, getActivity(), searchCursor, (GlobalSearchAdapter) mAdapter);
                case R.id.media_search_playlists:
                    return LibraryNavigationUtil.manageSearchMenuItem(LibraryNavigationUtil.ItemMediaType.PLAYLIST, item, getActivity(), searchCursor, (GlobalSearchAdapter) mAdapter);
                case R.id.media_search_songs:
                    return LibraryNavigationUtil.manageSearchMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), searchCursor, (GlobalSearchAdapter) mAdapter);

            }
        }
        return false;
    }

    /**
     * Calls super first, then attaches the keyboard-hiding scroll listener.
     */
    @Override
    protected void onRecyclerViewCreated(RecyclerView rv) {
        super.onRecyclerViewCreated(rv);
        // setOnScrollListener keeps a single listener, so it replaces any listener set through the
        // same method earlier.
        rv.setOnScrollListener(mOnScrollListener);
    }


    /**
     * Opens the detail screen for a remote album. Its extras are the whole desc, the title, the
     * optional subtitle, the big artwork, the album deezer_type and the REMOTE_FOLDER item type.
     * It always returns true, and callers here ignore the result.
     */
    private boolean goToCharts(RemoteMediaDesc info) {
        Intent activityDetailsIntent = new Intent(getActivity(), DeezerMusicInformationActivity.class);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_INFO, info);
        final String title = info.getName();
        final String artwork = info.getProperty("artworkUrl-big");
        String subtitle = info.getProperty("artist");

        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, title);
        // The subtitle extra is added only when present, so the activity finds no extra rather
        // than a null. Artwork is put even when null.
        if (subtitle != null) {
            activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SUBTITLE_INTENT_KEY, subtitle);
        }
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ARTWORK_BIG_PATH_INTENT_KEY, artwork);
        // Each launcher passes its own deezer_type: this value for albums, with other values in
        // goToPlaylists and goToArtists.
        activityDetailsIntent.putExtra("deezer_type", 11000);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_TYPE, LibraryNavigationUtil.ItemMediaType.REMOTE_FOLDER.toString());

        getActivity().startActivity(activityDetailsIntent);

        return true;
    }


    /**
     * Same extras as goToCharts, except for the playlist deezer_type. The artwork is read from
     * "artworkUrl", so a desc without that key sends a null artwork.
     */
    private boolean goToPlaylists(RemoteMediaDesc info) {
        Intent activityDetailsIntent = new Intent(getActivity(), DeezerMusicInformationActivity.class);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_INFO, info);
        final String title = info.getName();
        final String artwork = info.getProperty("artworkUrl");
        String subtitle = info.getProperty("artist");

        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, title);
        if (subtitle != null) {
            activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SUBTITLE_INTENT_KEY, subtitle);
        }
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ARTWORK_BIG_PATH_INTENT_KEY, artwork);
        activityDetailsIntent.putExtra("deezer_type", 11003);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_TYPE, LibraryNavigationUtil.ItemMediaType.REMOTE_FOLDER.toString());

        getActivity().startActivity(activityDetailsIntent);

        return true;
    }


    /**
     * Like goToCharts, but sends the artist deezer_type and also passes the artist id as a long
     * under HEADER_ARTIST_ID.
     */
    private boolean goToArtists(RemoteMediaDesc info) {
        Intent activityDetailsIntent = new Intent(getActivity(), DeezerMusicInformationActivity.class);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_INFO, info);
        final String title = info.getName();
        final String artwork = info.getProperty("artworkUrl-big");
        String subtitle = info.getProperty("artist");
        // Parses the desc's unique id. A string that is not a decimal long makes Long.valueOf
        // throw NumberFormatException before the activity starts.
        long id = Long.valueOf(info.getTrackUniqueID());

        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, title);
        if (subtitle != null) {
            activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SUBTITLE_INTENT_KEY, subtitle);
        }
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ARTWORK_BIG_PATH_INTENT_KEY, artwork);
        activityDetailsIntent.putExtra("deezer_type", 11006);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_ARTIST_ID, id);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_TYPE, LibraryNavigationUtil.ItemMediaType.REMOTE_FOLDER.toString());

        // Started from the host activity, not the fragment, so the result is not routed back to
        // this fragment.
        getActivity().startActivity(activityDetailsIntent);

        return true;
    }


}
