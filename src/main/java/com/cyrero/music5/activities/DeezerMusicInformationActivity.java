/*
 * Lists the contents of a Deezer item, such as an album, a playlist, a radio set or an artist's
 * albums, chosen by the integer "deezer_type" extra. retrieveIntentInformation builds the header
 * from intent extras and starts loading the large artwork. onCreate wires a RemoteMediaAdapter
 * into the detail fragment, restores the Deezer session and requests data unless the network check
 * stops it. Loaders post their result to mHandler, which stores the full list, shows it, adjusts
 * the artist header and adds the search menu. Typing in the search box restarts a
 * DeezerSearchMediaLoader over that stored full list, and its result replaces what the fragment
 * shows.
 */
package com.cyrero.music5.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.adapters.RemoteMediaAdapter;
import com.cyrero.music5.fragments.concrete.DeezerMusicDetailFragment;
import com.cyrero.music5.fragments.generic.AbsMusicDetailFragment;
import com.cyrero.music5.loaders.DeezerMediaLoader;
import com.cyrero.music5.loaders.DeezerSearchMediaLoader;
import com.cyrero.music5.util.MusicUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.widgets.AlertDialogActivity;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that allows navigating through contents of a remote Deezer
 * playlist/album
 */
public class DeezerMusicInformationActivity extends AbsMusicInformationActivity<List<RemoteMediaDesc>> implements LoaderManager.LoaderCallbacks<List<RemoteMediaDesc>> {

    private static String TAG = "DeezerMusicInformationActivity";

    /**
     * Created in onCreate and given its restored session before being handed to DeezerMediaLoader.
     */
    protected DeezerConnect mDeezerConnect = null;
    /**
     * The current search text, passed to the fragment with every data change and to each new
     * search loader.
     */
    private String mSearchQuery = "";
    /**
     * The unfiltered list from the last handler message; search loaders filter this list, so
     * searching has nothing to work on until a message has arrived.
     */
    private List<RemoteMediaDesc> mRemoteMediaAllList = new ArrayList<RemoteMediaDesc>();
    private String artworkUrl = null;
    private Menu mMenu;
    private MenuInflater mMenuInflater;
    private int mMediaType;

    /**
     * Stays 0 when the intent carries no artist id.
     */
    private long mArtistId = 0;

    RemoteMediaAdapter.OnPaginationListener mOnPaginationListener = new RemoteMediaAdapter.OnPaginationListener() {
        @Override
        public void onPaginationRequested() {
            Bundle paginationBundle = new Bundle();
            paginationBundle.putInt("indexOffset", mDetailFragment.getWrappedRecyclerViewAdapter().getItemCountFor(R.id.media_content));
            paginationBundle.putBoolean("loadForward", true);
        }
    };

    @Override
    protected void retrieveIntentInformation(Intent informationIntent) {
        mHeaderDesc = new MediaDetailsAdapterWrapper.HeaderDescription();
        mHeaderDesc.titleHeader = informationIntent.getStringExtra(HEADER_TITLE_INTENT_KEY);
        mHeaderDesc.subtitleHeader = informationIntent.getStringExtra(HEADER_SUBTITLE_INTENT_KEY);
        mHeaderDesc.subSubtitleHeader = informationIntent.getStringExtra(HEADER_SUBTITLE_BIS_INTENT_KEY);
        String artworkBigUrl = informationIntent.getStringExtra(ARTWORK_BIG_PATH_INTENT_KEY);
        artworkUrl = informationIntent.getStringExtra(ARTWORK_PATH_INTENT_KEY);
        mMediaType = informationIntent.getIntExtra("deezer_type", 0);
        mArtistId = informationIntent.getLongExtra(HEADER_ARTIST_ID, 0);

        mHeaderDesc.deezerType = mMediaType;


        // The large artwork is fetched for every type except 11002, with "&cached=false" appended
        // to its URL; a missing or empty URL skips the fetch.
        if (!TextUtils.isEmpty(artworkBigUrl) && 11002 != mMediaType) {
            artworkBigUrl += "&cached=false";
            NLog.d(TAG, "RemoteMusicInformationActivity.java retrieveIntentInformation artworkBig change after = " + artworkBigUrl);
            mImageFetcher.loadImage(artworkBigUrl, mArtworkImageView);
        }

        findViewById(R.id.sliding_up_external_container).setVisibility(View.GONE);
    }

    @Override
    protected AbsMusicDetailFragment<List<RemoteMediaDesc>> getMusicDetailFragment() {
        return new DeezerMusicDetailFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteMediaAdapter remoteMediaAdapter;
        // mMediaType is only set in retrieveIntentInformation; if that has not run by this point
        // it is still 0, and the plain adapter is used.
        if (11006 == mMediaType) {
            remoteMediaAdapter = new RemoteMediaAdapter(this, mImageFetcher, true);
        } else {
            remoteMediaAdapter = new RemoteMediaAdapter(this, mImageFetcher);
        }
        remoteMediaAdapter.setOnPaginationListener(null);
        final MediaDetailsAdapterWrapper mediaDetailsAdapter = new MediaDetailsAdapterWrapper(this, remoteMediaAdapter);
        mediaDetailsAdapter.setHeaderDescription(mHeaderDesc);
        // The wrapper holds both the header description and the media adapter, and it is the
        // adapter the fragment is given.
        mDetailFragment.setRecyclerAdapter(mediaDetailsAdapter);

        RemoteMediaDesc mediaDesc = (RemoteMediaDesc) mItemInfo;

        // mItemInfo is cast to RemoteMediaDesc, and its track unique id drives the request below.
        String id = mediaDesc.getTrackUniqueID();
        mDeezerConnect = new DeezerConnect(this, "YOUR_DEEZER_APP_ID");
        SessionStore sessionStore = new SessionStore();
        // The saved session is restored into mDeezerConnect before any request is built with it.
        sessionStore.restore(mDeezerConnect, this);

        // When the check returns true, nothing is loaded; the alert activity is started only while
        // the app is in the foreground, in a new task.
        if (DeezerUtil.isMobileDataButWiFiOnly(this)) {
            if (!MvApplication.isInBackground()) {
                startActivity(new Intent(this, AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            getRelateData(id);
        }
    }

    private void getRelateData(String id) {
        DeezerMediaLoader deezerMediaLoader = new DeezerMediaLoader(this, mMediaType, mDeezerConnect, mHandler);
        long liveId = 0L;
        if (!TextUtils.isEmpty(id)) {
            // An empty id leaves liveId at 0, while a non-numeric id makes parseLong throw
            // NumberFormatException.
            liveId = Long.parseLong(id);
        }
        // 11000 and 11001 share the album-tracks request, 11003 and 11004 use the two
        // playlist-track requests, and any other type loads nothing.
        switch (mMediaType) {
            case 11000:
                deezerMediaLoader.getAlbumTracks(DeezerMusicInformationActivity.this, liveId, artworkUrl);
                break;
            case 11001:
                deezerMediaLoader.getAlbumTracks(DeezerMusicInformationActivity.this, liveId, artworkUrl);
                break;
            case 11002:
                // An empty id selects the all-radio search; otherwise liveId picks the genre.
                if (TextUtils.isEmpty(id)) {
                    // for "All Radio"
                    deezerMediaLoader.searchAllRadio();
                } else {
                    // for "radio by Genre"
                    deezerMediaLoader.requestGenreRadios(liveId);
                }
                break;
            case 11003:
                deezerMediaLoader.getTrackOfPlaylistsByHttps(this, liveId);
                break;
            case 11004:
                deezerMediaLoader.getTrackOfPlaylists(this, liveId);
                break;
            case 11006:
                // The artist type looks up albums by mArtistId rather than by the parsed id, and
                // posts its result to the same handler.
                MusicUtils.getAlbumByArtist(DeezerMusicInformationActivity.this,mHandler,mArtistId);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the lists posted by the loaders; msg.obj is cast unchecked to a List of
     * RemoteMediaDesc.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<RemoteMediaDesc> mediaDescs = (List<RemoteMediaDesc>) msg.obj;
            // The delivered list becomes the base list for later searches and is shown together
            // with the current query.
            mRemoteMediaAllList = mediaDescs;
            mDetailFragment.changeData(R.id.loader_content, mediaDescs,mSearchQuery);

            if(isArtistPage()){
                // On the artist page the subtitle becomes the album count: 7 albums format
                // R.string.artist_album_count with 7, and a null list gives 0. The sub-subtitle is
                // cleared.
                long totalSong = (mRemoteMediaAllList != null) ? mRemoteMediaAllList.size() : 0;
                String strSubTitle = getResources().getString(R.string.artist_album_count, totalSong);
                if(mHeaderDesc.subtitleHeader == null) {
                    mHeaderDesc.subtitleHeader = strSubTitle;
                }else {
                    mHeaderDesc.subtitleHeader = new StringBuffer(strSubTitle).toString();
                }
                mHeaderDesc.subSubtitleHeader = null;
            }

            // The search menu is only added once onCreateOptionsMenu has stored an inflater and a
            // menu; otherwise this result is shown without it.
            if( mMenuInflater != null ){
                mMenuInflater.inflate(R.menu.music_search_menu, mMenu);
                SearchView searchView = (SearchView) mMenu.findItem(R.id.action_search).getActionView();
                searchView.setOnQueryTextListener(onQueryListener);
                searchView.setQueryHint(getString(R.string.search_hint));
            }
        }
    };

    public boolean isArtistPage(){
        return mMediaType == 11006;
    }

    public long getmArtistId(){
        return mArtistId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is not inflated here; it is kept so that the handler can add the search item
        // after data arrives.
        mMenuInflater = getMenuInflater();
        mMenu = menu;
        return true;
    }

    public SearchView.OnQueryTextListener onQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default behaviour; filtering
            // already happens on each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            mSearchQuery = s;
            // restartLoader throws away the previous search loader, so each change builds a new
            // one with the updated query.
            getSupportLoaderManager().restartLoader(R.id.loader_content, null, DeezerMusicInformationActivity.this);
            return true;
        }
    };

    @Override
    public void onLoadFinished(Loader<List<RemoteMediaDesc>> loader, List<RemoteMediaDesc> data) {
        mDetailFragment.changeData(R.id.loader_content, data, mSearchQuery);
    }

    @Override
    public void onLoaderReset(Loader<List<RemoteMediaDesc>> loader) {
        // On reset the shown rows are cleared by passing null.
        mDetailFragment.changeData(R.id.loader_content, null, mSearchQuery);
    }


    @Override
    public Loader<List<RemoteMediaDesc>> onCreateLoader(int id, Bundle args) {
        // Each loader takes the base list and the query as they are when it is created.
        return new DeezerSearchMediaLoader(DeezerMusicInformationActivity.this, mRemoteMediaAllList, mSearchQuery);
    }

    @Override
    protected void onDestroy() {
        RemoteMediaAdapter remoteMediaAdapter = (RemoteMediaAdapter)mDetailFragment.getWrappedRecyclerViewAdapter();
        // The pagination listener is cleared before super.onDestroy; the cast expects the wrapped
        // adapter to be the RemoteMediaAdapter set in onCreate.
        remoteMediaAdapter.setOnPaginationListener(null);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
