/*
 * Lists the songs of one album or one singer by running keyword searches one page at a time and
 * keeping only songs whose album id or artist id matches. create stores the id under its own
 * argument key next to what newInstance sets up, and onCreate reads both ids back. sendRequestData
 * starts one search task for mKey at mCurrentPage, and onLoadSuccess filters that page and either
 * hands the matches on or moves to the next page by itself. Rows are de-duplicated by song_id,
 * drawn by SongAdapter, and a tap starts playback unless the device is offline.
 */
package com.cyrero.music5.fragments.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrero.music5.R;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.bean.LiveMusicSearchSongBean;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.network.LiveMusicSearchSongByKeywordTask;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.SystemUtility;
import com.evlevan.common.db.PlaylistManager;
import com.selvanix.sdk.utils.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The online songs of one album or one singer (AlbumDetailActivity, SingerDetailActivity). The
 * catalogue is searched page by page for the album's or singer's name, and only the songs of that
 * album id or singer id are kept; a page with none of them is skipped. A tap plays the list from
 * the tapped song.
 */
public class OnlineSongListFragment extends AOnlineSearchResultFragment {
    private static final String ARG_ALBUM_ID = "album_id";
    private static final String ARG_ARTIST_ID = "artist_id";

    private String mAlbumId;
    private String mArtistId;
    /**
     * At most one search runs at a time; each page replaces the previous task.
     */
    private LiveMusicSearchSongByKeywordTask mTask;

    /**
     * The songs of the album albumId, searched by its name.
     */
    public static OnlineSongListFragment forAlbum(String albumId, String albumName) {
        return create(ARG_ALBUM_ID, albumId, albumName);
    }

    /**
     * The songs of the singer artistId, searched by the singer's name.
     */
    public static OnlineSongListFragment forArtist(String artistId, String artistName) {
        return create(ARG_ARTIST_ID, artistId, artistName);
    }

    private static OnlineSongListFragment create(String idKey, String id, String name) {
        // Only the id key is added to the arguments newInstance sets up; as fragment arguments
        // they are kept when the fragment is recreated.
        OnlineSongListFragment fragment = (OnlineSongListFragment) newInstance(null, name, new OnlineSongListFragment());
        fragment.getArguments().putString(idKey, id);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one of the two keys is ever set, so the other reads null and belongs uses the one
        // present.
        mAlbumId = getArguments().getString(ARG_ALBUM_ID);
        mArtistId = getArguments().getString(ARG_ARTIST_ID);
    }

    @Override
    protected void sendRequestData() {
        super.sendRequestData();
        // This method is also called from onLoadSuccess to skip a page, so the earlier page's task
        // is cancelled before the next one starts.
        cancelTask(mTask);
        mTask = new LiveMusicSearchSongByKeywordTask(getActivity(), this, mKey, String.valueOf(mCurrentPage));
        mTask.executeMultiTask();
    }

    @Override
    public void onLoadSuccess(int dataType, List datas) {
        // The task is expected to deliver one LiveMusicSearchSongBean; a missing or empty list is
        // handled as a load error.
        LiveMusicSearchSongBean page = datas != null && datas.size() > 0 ? (LiveMusicSearchSongBean) datas.get(0) : null;
        if (page == null) {
            executeOnLoadDataError(null);
            return;
        }
        haveMoreData = page.more;
        List<SongDetailBean> songs = new ArrayList<SongDetailBean>();
        if (page.songs != null) {
            for (SongDetailBean song : page.songs) {
                if (belongs(song)) {
                    songs.add(song);
                }
            }
        }
        // Example: page 1 has 20 songs, none of this album, with more set, so mCurrentPage becomes
        // 2 and page 2 is requested without showing anything; once more is false, even an empty
        // result is passed on so loading ends.
        if (songs.isEmpty() && haveMoreData) {
            mCurrentPage++;
            sendRequestData();
        } else {
            executeOnLoadDataSuccess(songs);
        }
    }

    private boolean belongs(SongDetailBean song) {
        // An album id takes precedence; the artist id is only checked when no album id was given.
        if (mAlbumId != null) {
            return mAlbumId.equals(song.album_id);
        }
        return mArtistId != null && mArtistId.equals(song.artist_id);
    }

    @Override
    protected boolean filterSameData(List datas, Serializable data) {
        for (Object item : datas) {
            // Duplicates are found by song_id rather than by object equality, so the same song
            // from another page is left out.
            if (((SongDetailBean) item).song_id.equals(((SongDetailBean) data).song_id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ListBaseAdapter getListAdapter() {
        return new SongAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline, a tap only shows a toast and nothing is played.
        if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
            showNetworkInvalidToast();
            return;
        }
        // Every tap writes the whole list with a new transition and starts it at the tapped song.
        LibraryNavigationUtil.playLiveNow(getActivity(), mAdapter.getData(), position, true, 3,
                PlaylistManager.AddTypes.DEEZER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a search still in flight, including one started to skip a page.
        cancelTask(mTask);
    }

    private class SongAdapter extends ListBaseAdapter<SongDetailBean> {

        @SuppressLint("InflateParams")
        @Override
        protected View getRealView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row's more button is hidden once; recycled rows keep it hidden.
                convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_search_result_song, null);
                convertView.findViewById(R.id.iv_more).setVisibility(View.GONE);
            }
            SongDetailBean song = mDatas.get(position);
            ((TextView) convertView.findViewById(R.id.tv_song_name)).setText(song.song_name);
            ((TextView) convertView.findViewById(R.id.tv_artist_name)).setText(song.artist_name);
            // The cover comes from album_logo at size 300, with a placeholder while it loads or if
            // it fails.
            Glide.with(parent.getContext()).load(ImageUtil.transferImgUrl(song.album_logo, 300))
                    .placeholder(R.drawable.default_cover_list)
                    .into((ImageView) convertView.findViewById(R.id.iv_singer));
            return convertView;
        }
    }
}
