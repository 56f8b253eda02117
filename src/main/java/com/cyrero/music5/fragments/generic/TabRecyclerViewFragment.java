package com.cyrero.music5.fragments.generic;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.LocalAlbumsFragment;
import com.cyrero.music5.fragments.concrete.LocalArtistsFragment;
import com.cyrero.music5.fragments.concrete.LocalFolderFragment;
import com.cyrero.music5.fragments.concrete.LocalGenresFragment;
import com.cyrero.music5.fragments.concrete.LocalMediaFragment;
import com.cyrero.music5.fragments.concrete.LocalPlaylistFragment;
import com.cyrero.music5.fragments.concrete.QueueFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.image.ImageFetcher;

/**
 * A library tab: the list of the query given in its arguments under "data_info", whose rows come
 * with artwork. Its adapter is chosen by the subclass from the adapter type: NORMAL for browsing,
 * SIMPLE for rows without menus, PICKER for choosing.
 */
public abstract class TabRecyclerViewFragment extends RecyclerViewFragment {

    public enum AdapterType {NORMAL, SIMPLE, PICKER}

    /**
     * Number of columns when the list is a grid.
     */
    public static final int SPAN_SIZE = 2;

    private static final String ARG_DATA_INFO = "data_info";

    protected AdapterType mAdapterType = AdapterType.NORMAL;
    protected ImageFetcher mImageFetcher;

    private boolean mGridLayout = false;

    /**
     * The tab showing the query: songs, artists, albums, folders, genres, playlists or the queue,
     * after the table it reads.
     */
    public static TabRecyclerViewFragment newInstance(LocalQueryMediaInfo info) {
        Uri uri = info.getContentMediaUri();
        TabRecyclerViewFragment fragment;
        if (MusicMediaDatabaseHelper.Media.CONTENT_URI.equals(uri)) {
            fragment = new LocalMediaFragment();
        } else if (MusicMediaDatabaseHelper.Artists.CONTENT_URI.equals(uri)) {
            fragment = new LocalArtistsFragment();
        } else if (MusicMediaDatabaseHelper.Albums.CONTENT_URI.equals(uri)) {
            fragment = new LocalAlbumsFragment();
        } else if (MusicMediaDatabaseHelper.Folders.CONTENT_URI.equals(uri)) {
            fragment = new LocalFolderFragment();
        } else if (MusicMediaDatabaseHelper.Genres.CONTENT_URI.equals(uri)) {
            fragment = new LocalGenresFragment();
        } else if (MusicMediaDatabaseHelper.Playlists.CONTENT_URI.equals(uri)) {
            fragment = new LocalPlaylistFragment();
        } else if (MusicMediaDatabaseHelper.Queue.CONTENT_URI.equals(uri)) {
            fragment = new QueueFragment();
        } else {
            throw new IllegalArgumentException("No tab for " + uri);
        }
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The songs tab in multiple selection, starting with firstSongId selected.
     */
    public static Fragment newMutliSelectedInstance(LocalQueryMediaInfo info, int firstSongId) {
        TabRecyclerViewFragment fragment = newInstance(info);
        fragment.getArguments().putBoolean("muti_selcet", true);
        fragment.getArguments().putInt("first_songid", firstSongId);
        return fragment;
    }

    public void setAdapterType(AdapterType adapterType) {
        mAdapterType = adapterType;
    }

    /**
     * Rows without menus (SIMPLE) or the normal ones.
     */
    public void setSimpleAdapter(boolean simpleAdapter) {
        mAdapterType = simpleAdapter ? AdapterType.SIMPLE : AdapterType.NORMAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageFetcher = new ImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.image_artwork_row_size), R.drawable.default_cover_list);
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView rv) {
        super.onRecyclerViewCreated(rv);
        if (mGridLayout) {
            rv.setLayoutManager(newGridLayoutManager());
        }
    }

    private GridLayoutManager newGridLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_SIZE);
        if (mAdapter != null) {
            gridLayoutManager.setSpanSizeLookup(mAdapter.createSpanSizeLookUp());
        }
        return gridLayoutManager;
    }

    /**
     * Sets the adapter, with its span sizes when the list is a grid.
     */
    protected void setRecyclerAdapterAndGiveSpanSizeIfNeeded(RecyclerViewAdapter<?> adapter) {
        setRecyclerAdapter(adapter);
        RecyclerView recyclerView = getRecyclerView();
        if (adapter != null && recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(adapter.createSpanSizeLookUp());
        }
    }

    /**
     * Shows the rows as tiles, SPAN_SIZE a line.
     */
    protected void switchToGridLayout() {
        mGridLayout = true;
        if (getRecyclerView() != null) {
            changeRecyclerLayoutManager(newGridLayoutManager());
        }
    }

    /**
     * Shows the rows as a list.
     */
    protected void switchToList() {
        mGridLayout = false;
        if (getRecyclerView() != null) {
            changeRecyclerLayoutManager(new LinearLayoutManager(getActivity()));
        }
    }

    /**
     * The empty view for a query that found nothing, with the tab's own text, or the one for no
     * music when the tab has none (or still shows the storage permission text).
     */
    protected void manageEmptyNoDataView(boolean show) {
        if (show && mEmptyView instanceof TextView) {
            TextView emptyView = (TextView) mEmptyView;
            if (TextUtils.isEmpty(emptyView.getText())
                    || TextUtils.equals(emptyView.getText(), getString(R.string.permission_tips3))) {
                emptyView.setText(R.string.no_music_in_your_device);
                emptyView.setTextColor(ContextCompat.getColor(getActivity(), R.color.base));
            }
        }
        manageEmptyView(show);
    }

    /**
     * The empty view telling that the music can't be read without the storage permission.
     */
    protected void manageEmptyPermissionView(boolean show) {
        if (show && mEmptyView instanceof TextView) {
            ((TextView) mEmptyView).setText(R.string.permission_tips3);
            ((TextView) mEmptyView).setTextColor(ContextCompat.getColor(getActivity(), R.color.base));
        }
        manageEmptyView(show);
    }
}
