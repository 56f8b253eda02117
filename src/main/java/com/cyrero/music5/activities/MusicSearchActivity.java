/*
 * Runs a music search screen in one of two modes, chosen by the isDeezerFragment intent extra. In
 * local mode each edit of the search bar restarts a GlobalSearchLoader, and its cursors go to
 * MusicSearchFragment together with any online results the user asked for; searchOnLineFromLocal
 * adds Deezer results for one media type. In Deezer mode a submitted query starts two asynchronous
 * lookups, a playlist search and an autocomplete request, and their results meet in
 * mHashMapDeezerData. Every successful online path ends by posting GET_FROM_DEEZER_SUCCESS to
 * mHandler, which picks what to show and hands it to the fragment.
 */
package com.cyrero.music5.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.MenuItem;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.DeezerSearchAdapter;
import com.cyrero.music5.adapters.GlobalSearchAdapter;
import com.cyrero.music5.fragments.concrete.MusicSearchFragment;
import com.cyrero.music5.loaders.DeezerMediaLoader;
import com.cyrero.music5.loaders.GlobalSearchLoader;
import com.cyrero.music5.util.LibraryNavigationUtil.ItemMediaType;
import com.cyrero.music5.util.MusicUtils;
import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.deezer.sdk.model.CombinedResult;
import com.deezer.sdk.model.Track;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.AsyncDeezerTask;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.JsonRequestListener;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.widgets.AlertDialogActivity;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MusicSearchActivity extends QueueListenerActivity implements LoaderManager.LoaderCallbacks<SparseArray<Cursor>> {

    /**
     * Message code posted to mHandler once an online lookup has stored its results.
     */
    private static final int GET_FROM_DEEZER_SUCCESS = 1;
    private static final String TAG = "MusicSearchActivity";
    private MusicSearchFragment mSearchFragment;
    /**
     * Set from the intent extra in onCreate; decides the adapter, which search-bar events start
     * work, and which map is handed to the fragment.
     */
    public boolean isDeezerFragment = false;
    private Context mContext;
    private DeezerConnect mDeezerConnect = null;
    private AsyncDeezerTask mAsyncDeezerTask = null;
    /**
     * Deezer results keyed by the section ids albums, artists, playlists and songs; the two lookup
     * paths each rebuild it while keeping the other path's entries.
     */
    private HashMap<Integer, List> mHashMapDeezerData = new HashMap<Integer, List>();
    /**
     * Online results merged into the local view; only the section matching mOnLineType is copied
     * in, and the map is emptied whenever a new local load starts.
     */
    private HashMap<Integer, List> mHashMapToLocalAdapter = new HashMap<Integer, List>();
    private String mSearchQuery;
    private ProgressDialog mProgressDialog;
    /**
     * Section requested through searchOnLineFromLocal; mHandler resets it to null after each
     * delivery, so one request fills at most one section.
     */
    private ItemMediaType mOnLineType = null;

    public String getSearchQuery(){
        return this.mSearchQuery;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The DJ mix engine is told about the activity only while a mix session exists; onStop
        // mirrors this check.
        if (MixSession.getDjMixInstance() != null) {
            MixSession.getInstance().juce().activityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MixSession.getDjMixInstance() != null) {
            MixSession.getInstance().juce().activityStopped(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_search_activity);

        mContext = this;
        NLog.d("TAG", "MusicSearchActivity--->onCreate");
        // Without extras the activity stays in local mode.
        Bundle mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            isDeezerFragment = mBundle.getBoolean("isDeezerFragment");
        }

        mDeezerConnect = new DeezerConnect(getApplicationContext(), "YOUR_DEEZER_APP_ID");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.layout_music_search_bar);
        SearchView searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.SearchView);
        // Shows the query field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(onQueryListener);

        mSearchFragment = new MusicSearchFragment();
        int imageArtworkSize = getResources().getDimensionPixelSize(R.dimen.image_artwork_row_size);
        ImageFetcher imageFetcher = new ImageFetcher(this, imageArtworkSize, R.drawable.default_artwork_orange);

        getSupportFragmentManager().beginTransaction().replace(
                R.id.sliding_up_external_container,
                mSearchFragment
        ).commit();
        // The Deezer adapter is given mHashMapDeezerData itself, the same map the lookups later
        // fill; the local adapter starts with no cursor until the first load finishes.
        if (isDeezerFragment) {
            DeezerSearchAdapter adapter = new DeezerSearchAdapter(this, mHashMapDeezerData, imageFetcher);
            mSearchFragment.setRecyclerAdapter(adapter);
        } else {
            GlobalSearchAdapter adapter = new GlobalSearchAdapter(this, null, imageFetcher);
            mSearchFragment.setRecyclerAdapter(adapter);
        }

        mSearchFragment.manageEmptyView(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public SearchView.OnQueryTextListener onQueryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            NLog.d("TAG", "MusicSearchActivity--->onQueryTextSubmit--->" + query);
            // Only Deezer mode searches on submit, behind a modal dialog that mHandler or the
            // error paths dismiss; returning false in local mode leaves the submit to SearchView,
            // since local results already follow each keystroke.
            if (isDeezerFragment) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(mContext.getResources().getText(R.string.loading_));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
                searchForDeezer(query);
                return true;
            }

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            NLog.d("TAG", "MusicSearchActivity--->onQueryTextChange");
            // Stored in both modes, because the loader, searchOnLineFromLocal and the result
            // filters all read mSearchQuery.
            mSearchQuery = newText;
            if (!isDeezerFragment) {
                // Restarting loader id 0 replaces any load still running, so only the latest text
                // produces results.
                getSupportLoaderManager().restartLoader(0, null, MusicSearchActivity.this);
                return true;
            }
            return false;
        }
    };

    @Override
    public Loader<SparseArray<Cursor>> onCreateLoader(int id, Bundle args) {
        NLog.d("TAG", "MusicSearchActivity--->onCreateLoader");
        // A new local search makes earlier online results stale: both maps are emptied and any
        // Deezer request still running is cancelled.
        mHashMapDeezerData.clear();
        mHashMapToLocalAdapter.clear();

        if (mAsyncDeezerTask != null) {
            mAsyncDeezerTask.cancel(true);
        }

        return new GlobalSearchLoader(this, mSearchQuery);
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<Cursor>> loader, SparseArray<Cursor> data) {
        NLog.d("TAG", "MusicSearchActivity--->onLoadFinished");
        // Cursors arrive together with the online map, so online sections requested for this query
        // appear beside the local ones.
        mSearchFragment.changeData(data, mHashMapToLocalAdapter);
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<Cursor>> loader) {
        NLog.d("TAG", "MusicSearchActivity--->onLoaderReset");
        mHashMapDeezerData.clear();
        mHashMapToLocalAdapter.clear();
        if (mAsyncDeezerTask != null) {
            mAsyncDeezerTask.cancel(true);
        }

        // Null cursors drop the local results and the cleared map drops the online ones.
        mSearchFragment.changeData(null, mHashMapToLocalAdapter);
    }


    /**
     * These handlers are created while the activity is built on the main thread, so they bind to
     * its looper and every result below is handled on that thread.
     */
    Handler mGetUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives the converted track list from onResult, files it as the song section, then
            // triggers the common delivery step.
            List<RemoteMediaDesc> list = (List<RemoteMediaDesc>) msg.obj;
            mHashMapDeezerData.put(R.id.media_search_songs, list);
            mHandler.sendEmptyMessage(GET_FROM_DEEZER_SUCCESS);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_FROM_DEEZER_SUCCESS:
                    NLog.d("TAG", "mHandler--->GET_FROM_DEEZER_SUCCESS");

                    // This loop only logs each section's contents; the map is not changed.
                    Set<Integer> sets = mHashMapDeezerData.keySet();

                    for (Integer i : sets) {
                        if (i == R.id.media_search_albums) {
                            List<Album> albumList = mHashMapDeezerData.get(i);
                            if (albumList != null) {
                                for (Album album : albumList) {
                                    NLog.d("TAG", "search--->album--->" + albumList.size() + "--->" + album.getTitle());
                                }
                            }
                        } else if (i == R.id.media_search_artists) {
                            List<Artist> artistList = mHashMapDeezerData.get(i);
                            if (artistList != null) {
                                for (Artist artist : artistList) {
                                    NLog.d("TAG", "search--->artist--->" + artistList.size() + "--->" + artist.getName());
                                }
                            }
                        } else if (i == R.id.media_search_playlists) {
                            List<RemoteMediaDesc> playlistList = mHashMapDeezerData.get(i);
                            if (playlistList != null) {
                                for (RemoteMediaDesc desc : playlistList) {
                                    NLog.d("TAG", "search--->song--->" + playlistList.size() + "--->" + desc.getName());
                                }
                            }
                        } else if (i == R.id.media_search_songs) {
                            List<RemoteMediaDesc> trackList = mHashMapDeezerData.get(i);
                            if (trackList != null) {
                                for (RemoteMediaDesc desc : trackList) {
                                    NLog.d("TAG", "search--->song--->" + trackList.size() + "--->" + desc.getName());
                                }
                            }
                        }
                    }
                    // Dismissing here closes the submit dialog for either lookup path; in Deezer
                    // mode both paths can reach this step, so the fragment may be refreshed twice
                    // per submit.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    // Local mode copies only the requested section; for example after
                    // searchOnLineFromLocal(ARTIST) just the artists list goes into
                    // mHashMapToLocalAdapter. With mOnLineType null nothing is copied.
                    if (mOnLineType == ItemMediaType.ALBUM) {
                        mHashMapToLocalAdapter.put(R.id.media_search_albums, mHashMapDeezerData.get(R.id.media_search_albums));
                    } else if (mOnLineType == ItemMediaType.ARTIST) {
                        mHashMapToLocalAdapter.put(R.id.media_search_artists, mHashMapDeezerData.get(R.id.media_search_artists));
                    } else if (mOnLineType == ItemMediaType.PLAYLIST) {
                        mHashMapToLocalAdapter.put(R.id.media_search_playlists, mHashMapDeezerData.get(R.id.media_search_playlists));
                    } else if (mOnLineType == ItemMediaType.SINGLE_MEDIA) {
                        mHashMapToLocalAdapter.put(R.id.media_search_songs, mHashMapDeezerData.get(R.id.media_search_songs));
                    }

                    // Reset so that later deliveries copy nothing into the local map until a new
                    // request sets a type again.
                    mOnLineType = null;
                    mSearchFragment.changeDeezerData(isDeezerFragment ? mHashMapDeezerData : mHashMapToLocalAdapter);
                    break;
            }
        }
    };

    /**
     * The type must be set before searching, because searchForDeezer and the result handlers read
     * mOnLineType.
     */
    public void searchOnLineFromLocal(ItemMediaType type) {
        mOnLineType=type;
        searchForDeezer(mSearchQuery);
    }

    /**
     * Handles the playlist search started by MusicUtils.searchForDeezerPlaylists: what 0 carries
     * the playlists, -1 reports a failure.
     */
    private Handler mGetOnlinePlaylistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The autocomplete lookup may already have stored artists, albums and songs;
                    // they are carried across the clear so only old playlist entries are dropped.
                    List<Artist> storedArtist = (ArrayList<Artist>) mHashMapDeezerData.get(R.id.media_search_artists);
                    List<Album> storedAlbum = (ArrayList<Album>) mHashMapDeezerData.get(R.id.media_search_albums);
                    List<RemoteMediaDesc> storedTracks = (ArrayList<RemoteMediaDesc>) mHashMapDeezerData.get(R.id.media_search_songs);
                    mHashMapDeezerData.clear();
                    if (storedArtist != null) {
                        mHashMapDeezerData.put(R.id.media_search_artists, storedArtist);
                    }
                    if (storedAlbum != null) {
                        mHashMapDeezerData.put(R.id.media_search_albums, storedAlbum);
                    }
                    if (storedTracks != null) {
                        mHashMapDeezerData.put(R.id.media_search_songs, storedTracks);
                    }
                    List<RemoteMediaDesc> allPlaylist = (List<RemoteMediaDesc>) msg.obj;
                    List<RemoteMediaDesc> playlistRemoteMediaDescs = new ArrayList<RemoteMediaDesc>();
                    // Only playlists whose name contains the query, ignoring case, survive; for
                    // example the query "rock" keeps "Classic Rock Hits" and drops "Jazz Night".
                    for (RemoteMediaDesc playlistRemoteMediaDesc : allPlaylist) {
                        if (playlistRemoteMediaDesc.getName().toLowerCase(Locale.getDefault()).contains(mSearchQuery.toLowerCase(Locale.getDefault()))) {
                            playlistRemoteMediaDescs.add(playlistRemoteMediaDesc);
                        }
                    }
                    mHashMapDeezerData.put(R.id.media_search_playlists, playlistRemoteMediaDescs);
                    mHandler.sendEmptyMessage(GET_FROM_DEEZER_SUCCESS);
                    break;
                case -1:
                    NLog.d("TAG", "GetOnlinePlaylis--->fail");
                    // Clears the fragment's loading state without posting a delivery, so the maps
                    // keep their previous contents.
                    mSearchFragment.setOnLineLoadType(null, true);
                    break;
            }
        }
    };

    private void searchForDeezer(String searchQuery) {
        // Only one autocomplete request runs at a time; a new search cancels the previous one.
        if (mAsyncDeezerTask != null) {
            mAsyncDeezerTask.cancel(true);
        }
        NLog.i("MusicSearchActivity", "requestSearchAutocomplete start" + System.currentTimeMillis());
        // Tells the fragment which section is loading; in Deezer mode the type is null.
        mSearchFragment.setOnLineLoadType(mOnLineType, true);
        // In local mode a playlist request uses only the playlist search and returns early; this
        // check relies on mOnLineType having been set by searchOnLineFromLocal.
        if (!isDeezerFragment && mOnLineType.equals(ItemMediaType.PLAYLIST)) {
            // Streaming is limited to Wi-Fi while only mobile data is available: warn instead of searching
            if (DeezerUtil.isMobileDataButWiFiOnly(this)) {
                // No alert is raised while the app is in the background; the search is skipped
                // either way.
                if (!MvApplication.isInBackground())
                    startActivity(new Intent(this, AlertDialogActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                MusicUtils.searchForDeezerPlaylists(this, mGetOnlinePlaylistHandler, searchQuery);
            }
            return;
        }
        // Deezer mode runs the playlist search alongside the autocomplete request below. When the
        // Wi-Fi-only check blocks it in the foreground, the method returns after the alert; in the
        // background it falls through, and the check before execute again skips the request.
        if (isDeezerFragment) {
            if (DeezerUtil.isMobileDataButWiFiOnly(this)) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (!MvApplication.isInBackground()) {
                    startActivity(new Intent(this, AlertDialogActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
            }else {
                MusicUtils.searchForDeezerPlaylists(this, mGetOnlinePlaylistHandler, searchQuery);
            }
        }

        // Autocomplete returns albums, artists and tracks together in one CombinedResult.
        DeezerRequest request = DeezerRequestFactory.requestSearchAutocomplete(searchQuery);
        mAsyncDeezerTask = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {
            @Override
            public void onException(Exception e, Object requestId) {
                NLog.d("TAG", "mAsyncDeezerTask--->onException");
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // No delivery is posted after an error, so both maps keep their previous contents.
                mSearchFragment.setOnLineLoadType(null, true);
            }

            @Override
            public void onResult(Object result, Object requestId) {
                NLog.d("TAG", "mAsyncDeezerTask--->onResult");
                CombinedResult tmp = (CombinedResult) result;

                // Keeps any playlists the parallel playlist search already stored before the map
                // is rebuilt; if none have arrived yet, null is stored under playlists, which the
                // null checks in mHandler allow for.
                ArrayList<RemoteMediaDesc> storedPlaylistDescs = (ArrayList<RemoteMediaDesc>) mHashMapDeezerData.get(R.id.media_search_playlists);
                mHashMapDeezerData.clear();
                mHashMapDeezerData.put(R.id.media_search_playlists, storedPlaylistDescs);
                List<Album> albums = new ArrayList<Album>();
                for (Album album : tmp.getAlbums()) {
                    // Albums are kept when the title contains the query, ignoring case; for
                    // example the query "blue" keeps "Kind of Blue".
                    if (album.getTitle().toLowerCase(Locale.getDefault()).
                            contains(mSearchQuery.toLowerCase(Locale.getDefault()))) {
                        albums.add(album);
                    }
                }
                mHashMapDeezerData.put(R.id.media_search_albums, albums);


                List<Artist> artists = new ArrayList<Artist>();
                for (Artist artist : tmp.getArtists()) {
                    if (artist.getName().toLowerCase(Locale.getDefault()).contains(mSearchQuery.toLowerCase(Locale.getDefault()))
                            && artist.getNbAlbums() > 0) {
                        artists.add(artist);
                    }
                }
                mHashMapDeezerData.put(R.id.media_search_artists, artists);
                // Tracks are converted only when songs will be shown, in Deezer mode or for a song
                // request, and go through mGetUrlHandler, which stores them and posts the
                // delivery; other requests deliver directly.
                if (isDeezerFragment || mOnLineType == ItemMediaType.SINGLE_MEDIA) {
                    List<Track> tracks = tmp.getTracks();
                    List<RemoteMediaDesc> rmds = new ArrayList<RemoteMediaDesc>();
                    for (int i = 0; i < tracks.size(); i++) {
                        rmds.add(DeezerMediaLoader.parseTrackToRemoteMediaDesc(tracks.get(i)));
                    }
                    Message msg = mGetUrlHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = rmds;
                    mGetUrlHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(GET_FROM_DEEZER_SUCCESS);
                }
            }

            @Override
            public void onUnparsedResult(String response, Object requestId) {
                NLog.d("TAG", "mAsyncDeezerTask--->onUnparsedResult");
            }

            @Override
            public void onComplete(String response, Object requestId) {
                super.onComplete(response, requestId);
                NLog.d("TAG", "mAsyncDeezerTask--->onComplete");
            }
        });
        // Last guard before the network call: with mobile data under a Wi-Fi-only setting the
        // built task is never executed, so none of its callbacks fire.
        if (DeezerUtil.isMobileDataButWiFiOnly(this)) {
            if (!MvApplication.isInBackground())
                startActivity(new Intent(this, AlertDialogActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            mAsyncDeezerTask.execute(request);
        }
    }

    /**
     * onResume and onPause add nothing to the base class; the DJ engine is notified in onStart and
     * onStop instead.
     */
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
}
