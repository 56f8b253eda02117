/*
 * Shows the songs of one playlist or of an automatic list (favorites, records, recently added,
 * hidden), loading them from a content provider through support-library cursor loaders.
 * retrieveIntentInformation maps the intent's data URI to a list kind, and setData writes a
 * LocalQueryMediaInfo, header texts, the item type and a MediaInfo back into that same intent,
 * which is then read into mQueryInfo and the header description. onCreate reads mHeaderDesc and
 * mDetailFragment right after super.onCreate, so both must be ready by then; it builds the
 * adapters and starts the content loader. The content loader adds a title-key LIKE clause from the
 * search box to the stored selection, while a separate artworks loader picks the header image.
 * Every loader result reaches the detail fragment through changeData, keyed by loader id.
 */
package com.cyrero.music5.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.MediaDetailsAdapter;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.generic.AbsMusicDetailFragment;
import com.cyrero.music5.fragments.generic.MusicDetailFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.bumptech.glide.Glide;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.service.MixEngineService;
import com.ralsadex.framework.log.NLog;
import com.selvanix.sdk.utils.ImageUtil;

public class MusicInformationActivity extends AbsMusicInformationActivity<Cursor> implements LoaderManager
        .LoaderCallbacks<Cursor> {
    private final String TAG = MusicInformationActivity.class.getSimpleName();
    /**
     * Set in retrieveIntentInformation from the intent extra; every loader takes its URI, columns,
     * selection, arguments and sort order from it.
     */
    LocalQueryMediaInfo mQueryInfo;
    private DatabaseSyncRegister mDBRegister;
    /**
     * True whenever the intent carries a data URI, including one that matched none of the known
     * list URIs; onCreate then asks the fragment to start playback.
     */
    private boolean needPlayMusic = false;
    /**
     * Read from the HEADER_SONG_NUMBER extra, 0 when missing, and handed to the fragment as
     * "numSongs".
     */
    private int mSongNum = 0;
    /**
     * Created in onCreate and kept here so onDestroy can unregister its listener.
     */
    MediaDetailsAdapter adapter = null;
    /**
     * Latest text from the search view; null or empty means the content query runs unfiltered.
     */
    private String mSearchQuery;

    /**
     * Attached to the search view in onCreateOptionsMenu.
     */
    public SearchView.OnQueryTextListener onQueryListener = new SearchView
            .OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            NLog.d(TAG, "onQueryTextSubmit query = " + query);
            // Returning false leaves submit handling to the SearchView, since filtering already
            // happens on each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            NLog.d(TAG, "onQueryTextChange newText = " + newText);
            mSearchQuery = newText;
            // restartLoader drops the running content loader so a new cursor is built from the
            // current text; each keystroke therefore triggers one new query.
            getSupportLoaderManager().restartLoader(R.id.loader_content, null, MusicInformationActivity.this);
            return true;
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case R.id.loader_artworks:
                NLog.d(TAG, "onCreateLoader loader_artworks");
                // Requests only two columns with a distinct=true query parameter;
                // loadArtworksForMosaic reads them by index 0 and 1, so their order matters.
                cursorLoader = new CursorLoader(this,
                        mQueryInfo.getContentMediaUri().buildUpon().appendQueryParameter("distinct",
                                "true").build(),
                        new String[]{"artwork", "artist_portrait"},
                        mQueryInfo.getSelectionAndFilterStr(),
                        mQueryInfo.getSelectionAndFilterArgs(),
                        mQueryInfo.getSortOrder());
                break;
            case R.id.loader_content:
                NLog.d(TAG, "onCreateLoader loader_content");
                // The only loader that applies the search text, through the two helpers below.
                cursorLoader = new CursorLoader(this,
                        mQueryInfo.getContentMediaUri(),
                        mQueryInfo.getColumnNames(),
                        appendSelectionWithFilter(),
                        appendSelectionArgs(),
                        mQueryInfo.getSortOrder());
                break;
            case R.id.loader_albums_artists_update:
                NLog.d(TAG, "onCreateLoader loader_albums_artists_update");
                if (args != null) {
                    String albumsOrArtistsInfo = null;
                    // A plain substring test on the selection, so a selection such as "playlist_id
                    // = ?" also counts as containing "id" and the id key is read.
                    if (mQueryInfo.getSelectionAndFilterStr().contains("id")) {
                        albumsOrArtistsInfo = args.getString("new_albums_or_artists_id");

                    } else {
                        albumsOrArtistsInfo = args.getString("new_albums_or_artists");
                    }

                    // The updated query info is what the loader below uses for its selection
                    // arguments.
                    mQueryInfo.UpdateSelectionAndFilterArgsById(albumsOrArtistsInfo);
                    cursorLoader = new CursorLoader(this,
                            mQueryInfo.getContentMediaUri().buildUpon().appendQueryParameter
                                    ("distinct", "true").build(),
                            mQueryInfo.getColumnNames(),
                            mQueryInfo.getSelectionAndFilterStr(),
                            mQueryInfo.getSelectionAndFilterArgs(),
                            mQueryInfo.getSortOrder());
                } else {
                    // Without arguments the same distinct query is built from the query info as it
                    // stands.
                    NLog.d(TAG, "onCreateLoader new CursorLoader");
                    cursorLoader = new CursorLoader(this,
                            mQueryInfo.getContentMediaUri().buildUpon().appendQueryParameter
                                    ("distinct", "true").build(),
                            mQueryInfo.getColumnNames(),
                            mQueryInfo.getSelectionAndFilterStr(),
                            mQueryInfo.getSelectionAndFilterArgs(),
                            mQueryInfo.getSortOrder());
                }
                break;
        }
        return cursorLoader;
    }

    /**
     * Returns the stored selection unchanged when there is no search text (it may then be null).
     * Otherwise, with selection "playlist_id = ?" and any text, the result is "(playlist_id = ?)
     * AND (title_key LIKE ? )"; with an empty selection it is just the LIKE clause.
     */
    private String appendSelectionWithFilter() {
        String selectionWithFilter = mQueryInfo.getSelectionAndFilterStr();
        if (TextUtils.isEmpty(mSearchQuery)) {
            return selectionWithFilter;
        } else {
            String selection = "(" + MediaStore.Audio.Media.TITLE_KEY + " LIKE ? )";
            if (TextUtils.isEmpty(selectionWithFilter)) {
                selectionWithFilter = selection;
            } else {
                selectionWithFilter = "(" + selectionWithFilter + ")"
                        + " AND " + selection;
                NLog.d(TAG, "appendSelectionWithFilter result = " + selectionWithFilter);
            }
        }
        return selectionWithFilter;
    }

    /**
     * Appends the search pattern as the last argument so it binds to the LIKE placeholder that
     * appendSelectionWithFilter puts last. With args ["7"] and text "abc" the result is ["7", "%"
     * + keyFor("abc") + "%"]; keyFor gives the same key form that MediaStore stores in title_key.
     */
    private String[] appendSelectionArgs() {
        String[] selectionArgs = mQueryInfo.getSelectionAndFilterArgs();
        if (!TextUtils.isEmpty(mSearchQuery)) {
            selectionArgs = MediaContentProvider.combine(selectionArgs,
                    "%" + MediaStore.Audio.keyFor(mSearchQuery) + "%");
            NLog.d(TAG, "appendSelectionArgs result size = " + selectionArgs.length);
            // Only the first two arguments are logged.
            if (selectionArgs != null) {
                if (selectionArgs.length > 0) {
                    NLog.d(TAG, "appendSelectionArgs result args[0] = " + selectionArgs[0]);
                }
                if (selectionArgs.length > 1) {
                    NLog.d(TAG, "appendSelectionArgs result args[1]= " + selectionArgs[1]);
                }
            }
        }
        return selectionArgs;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes each finished cursor by loader id; the artworks result updates the header image
        // and the other two go to the fragment.
        switch (loader.getId()) {
            case R.id.loader_artworks:
                NLog.d(TAG, "onLoadFinished loader_artworks");
                loadArtworksForMosaic(data);
                break;
            case R.id.loader_content:
                NLog.d(TAG, "onLoadFinished loader_content" + " mSearchQuery = "
                        + mSearchQuery + ", result = " + data.getCount());
                // The search text travels with the cursor so the fragment receives the filter that
                // produced it.
                mDetailFragment.changeData(R.id.loader_content, data, mSearchQuery);
                break;
            case R.id.loader_albums_artists_update:
                NLog.d(TAG, "onLoadFinished loader_albums_artists_update");
                mDetailFragment.changeData(R.id.loader_albums_artists_update, data);
                break;

            default:
                break;
        }
    }

    /**
     * True when the intent already supplied an artwork path, in which case the artworks loader is
     * never started.
     */
    boolean mSimpleArtwork = false;
    /**
     * Keeps the artworks loader from being restarted on later metric recomputations of the same
     * activity instance.
     */
    boolean firstPass = true;

    @Override
    protected void recomputeArtworkAndScrollingMetrics() {
        super.recomputeArtworkAndScrollingMetrics();
        // Only the first call can start the artworks loader, and only when no artwork came with
        // the intent.
        if (!mSimpleArtwork && firstPass) {
            getSupportLoaderManager().restartLoader(R.id.loader_artworks, null, this);
        }
        firstPass = false;
    }

    /**
     * Scans rows until one has a non-null artwork or artist portrait, prefers artwork, then loads
     * the image into the header for the list kinds named below.
     */
    protected void loadArtworksForMosaic(Cursor c) {
        String artworkpath = null;
        if (c != null) {

            String artistPortrait = null;

            // Stop at the first row carrying an artwork or an artist portrait. The loader owns
            // the cursor and may deliver it again, so it is read from its first row and left open.
            if (c != null && c.moveToFirst()) {
                do {
                    artworkpath = c.getString(0);
                    artistPortrait = c.getString(1);
                } while (artworkpath == null && artistPortrait == null && c.moveToNext());
            }
            // Falls back to the portrait; if no row had either, artworkpath stays null and reaches
            // the remote branch below, inside its try block.
            if (artworkpath == null) {
                artworkpath = artistPortrait;
            }
            // valueOf throws when the ITEM_TYPE extra is missing or not a constant name, so the
            // extra must be present before artworks arrive.
            LibraryNavigationUtil.ItemMediaType itemType = LibraryNavigationUtil.ItemMediaType
                    .valueOf(getIntent().getStringExtra(ITEM_TYPE));
            // RECORDS, LASTADD and HIDDEN are not in this list, so their header image is never set
            // from the cursor.
            if (itemType.equals(LibraryNavigationUtil.ItemMediaType.ALBUM) ||
                    itemType.equals(LibraryNavigationUtil.ItemMediaType.ARTIST) ||
                    itemType.equals(LibraryNavigationUtil.ItemMediaType.FOLDER) ||
                    itemType.equals(LibraryNavigationUtil.ItemMediaType.PLAYLIST) ||
                    itemType.equals(LibraryNavigationUtil.ItemMediaType.FAVORITE)){
                // Paths not starting with "http" go straight to Glide; remote URLs first pass
                // through ImageUtil.transferImgUrl with 300.
                if (artworkpath != null && !artworkpath.startsWith("http")) {
                    Glide.with(this).load(artworkpath).placeholder(R.drawable.picto_myplaylist)
                            .into(mArtworkImageView);
                } else {
                    try {
                        Glide.with(this).load(ImageUtil.transferImgUrl(artworkpath, 300)).placeholder(R
                                .drawable.picto_myplaylist).into(mArtworkImageView);
                    } catch (Exception e) {
                        NLog.e(TAG, "set bg Excetpion: " + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        NLog.d(TAG, "onLoaderReset---");
        if (loader.getId() == R.id.loader_content) {
            mDetailFragment.changeData(R.id.loader_content, null, mSearchQuery);
        }
    }

    /**
     * Builds the query and header for one list kind and stores everything as extras on the given
     * intent, which retrieveIntentInformation reads back immediately after.
     */
    private void setData(Intent intent, LibraryNavigationUtil.ItemMediaType mediaType, Uri uri) {
        String headerTitle = "";
        String headerSubTitle = null;
        String bigCoverUrl = null;
        MediaInfo mi = new MediaInfo();
        LocalQueryMediaInfo qi = null;
        NLog.d(TAG, "setData mediaType = " + mediaType + ", uri = " + uri);
        if (mediaType == LibraryNavigationUtil.ItemMediaType.FAVORITE) {
            NLog.d(TAG, "setData mediaType == ItemMediaType.FAVORITE ");
            // Automatic lists have no playlist row, so their MediaInfo id is 0.
            mi.Id = 0;
            headerTitle = getString(R.string.favorite_playlist);
            headerSubTitle = getString(R.string.automatic_playlist);
            qi = new LocalQueryMediaInfo(
                    MusicMediaDatabaseHelper.Media.CONTENT_URI,
                    MediaContentProvider.defaultMediaColumns,
                    "favorite > 0",
                    null, MediaStore.Audio.Media.TITLE_KEY);
        } else if (mediaType == LibraryNavigationUtil.ItemMediaType.RECORDS) {
            NLog.d(TAG, "setData mediaType == ItemMediaType.RECORDS ");
            mi.Id = 0;
            headerTitle = getString(R.string.my_records);
            headerSubTitle = getString(R.string.automatic_playlist);
            qi = new LocalQueryMediaInfo(
                    MusicMediaDatabaseHelper.Media.CONTENT_URI,
                    MediaContentProvider.defaultMediaColumns,
                    "source_type = ?",
                    new String[]{String.valueOf(1)},
                    MediaStore.Audio.Media.TITLE_KEY);
        } else if (mediaType == LibraryNavigationUtil.ItemMediaType.LASTADD) {
            NLog.d(TAG, "setData mediaType == ItemMediaType.LASTADD ");
            mi.Id = 0;
            headerTitle = getString(R.string.last_added);
            headerSubTitle = getString(R.string.automatic_playlist);
            // Cutoff is now in seconds minus numdays days; if numdays were 7, that is now minus
            // 604800, and only rows with a larger date_add are listed.
            qi = new LocalQueryMediaInfo(
                    MusicMediaDatabaseHelper.Media.CONTENT_URI,
                    MediaContentProvider.defaultMediaColumns,
                    "date_add > ?",
                    new String[]{String.valueOf((System.currentTimeMillis() / 1000) - (60 * 60 * 24 * getResources().getInteger(R.integer.numdays)))},
                    MediaStore.Audio.Media.TITLE_KEY);
        } else if (mediaType == LibraryNavigationUtil.ItemMediaType.HIDDEN) {
            NLog.d(TAG, "setData mediaType == ItemMediaType.HIDDEN ");
            mi.Id = 0;
            headerTitle = getString(R.string.hidden_playlist);
            headerSubTitle = getString(R.string.automatic_playlist);
            qi = new LocalQueryMediaInfo(
                    MusicMediaDatabaseHelper.Media.CONTENT_URI,
                    MediaContentProvider.defaultMediaColumns,
                    "hidden > 0",
                    null, MediaStore.Audio.Media.TITLE_KEY);
        } else {
            Uri contentUri;
            // parseId reads the last path segment of the URI and throws NumberFormatException when
            // it is not a number.
            long requiredId = ContentUris.parseId(uri);
            Cursor c = getContentResolver().query(
                    MusicMediaDatabaseHelper.Playlists.CONTENT_URI,
                    null,
                    BaseColumns._ID + " = ?",
                    new String[]{String.valueOf(requiredId)},
                    null);
            // The cursor is closed in finally even if a column lookup throws.
            try {
                if (c != null && c.moveToNext()) {
                    headerTitle = c.getString(c.getColumnIndexOrThrow("name"));
                    headerSubTitle = c.getString(c.getColumnIndexOrThrow("description"));
                } else {
                    // No playlist row with that id gives "<unknown>" for both header lines.
                    headerTitle = "<unknown>";
                    headerSubTitle = "<unknown>";
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            mi.title = headerTitle;
            mi.Id = requiredId;
            NLog.d(TAG, "setData sectionId = " + requiredId);
            contentUri = MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI;
            // Songs come from the playlist-songs table, filtered by the playlist id and ordered by
            // play_order.
            qi = new LocalQueryMediaInfo(
                    contentUri,
                    MediaContentProvider.defaultPlaylistSongsColumns,
                    "playlist_id = ?",
                    new String[]{String.valueOf(requiredId)},
                    "play_order");
        }

        // These extras overwrite any the caller set under the same keys.
        intent.putExtra(QUERY_INFO_INTENT_KEY, qi);
        intent.putExtra(HEADER_TITLE_INTENT_KEY, headerTitle);
        // A null subtitle is not written, so a caller-supplied subtitle survives in that case.
        if (headerSubTitle != null) {
            intent.putExtra(HEADER_SUBTITLE_INTENT_KEY, headerSubTitle);
        }
        // bigCoverUrl is never assigned above, so this puts null under the artwork key;
        // retrieveIntentInformation then sets mSimpleArtwork to false and the artworks loader
        // supplies the header image.
        intent.putExtra(ARTWORK_BIG_PATH_INTENT_KEY, bigCoverUrl);
        intent.putExtra(ITEM_TYPE, mediaType.toString());
        intent.putExtra(AbsMusicInformationActivity.ITEM_INFO, mi);
        NLog.d(TAG, "setData itemInfoToGoTo = " + mi);
    }

    @Override
    protected void retrieveIntentInformation(Intent informationIntent) {
        Uri uri = informationIntent.getData();
        needPlayMusic = uri != null ? true : false;
        if (MusicMediaDatabaseHelper.Playlists.FAVORITE_URI.equals(uri)) {
            setData(informationIntent, LibraryNavigationUtil.ItemMediaType.FAVORITE, uri);
        } else if (MusicMediaDatabaseHelper.Playlists.RECORDS_URI.equals(uri)) {
            setData(informationIntent, LibraryNavigationUtil.ItemMediaType.RECORDS, uri);
        } else if (MusicMediaDatabaseHelper.Playlists.HIDDEN_URI.equals(uri)) {
            setData(informationIntent, LibraryNavigationUtil.ItemMediaType.HIDDEN, uri);
        } else if (MusicMediaDatabaseHelper.Playlists.LAST_ADD_URI.equals(uri)) {
            setData(informationIntent, LibraryNavigationUtil.ItemMediaType.LASTADD, uri);
        } else if (uri != null && uri.toString().startsWith(MusicMediaDatabaseHelper.Playlists.CONTENT_URI.toString())) {
            setData(informationIntent, LibraryNavigationUtil.ItemMediaType.PLAYLIST, uri);
        }

        // Read back after setData so both paths, URI-built and caller-supplied, end in the same
        // fields.
        mQueryInfo = informationIntent.getParcelableExtra(QUERY_INFO_INTENT_KEY);
        mHeaderDesc = new MediaDetailsAdapterWrapper.HeaderDescription();
        mHeaderDesc.titleHeader = informationIntent.getStringExtra(HEADER_TITLE_INTENT_KEY);
        // Kept separately for getCustomTitle.
        customTitle = mHeaderDesc.titleHeader;
        mHeaderDesc.subtitleHeader = informationIntent.getStringExtra(HEADER_SUBTITLE_INTENT_KEY);
        mHeaderDesc.subSubtitleHeader = informationIntent.getStringExtra(HEADER_SUBTITLE_BIS_INTENT_KEY);
        mSongNum = informationIntent.getIntExtra(HEADER_SONG_NUMBER, 0);
        NLog.d(TAG, "retrieveIntentInformation titleHeader = " + mHeaderDesc.titleHeader + ", mSongNum = " + mSongNum);
        String artworkpath = informationIntent.getStringExtra(ARTWORK_BIG_PATH_INTENT_KEY);
        // Same local-or-remote split as loadArtworksForMosaic; an intent-supplied path also sets
        // mSimpleArtwork so the artworks loader is skipped.
        if (artworkpath != null) {
            if (artworkpath != null && !artworkpath.startsWith("http")) {
                Glide.with(this).load(artworkpath).placeholder(R.drawable.picto_myplaylist)
                        .into(mArtworkImageView);
            } else {
                try {
                    Glide.with(this).load(ImageUtil.transferImgUrl(artworkpath, 300)).placeholder(R
                            .drawable.picto_myplaylist).into(mArtworkImageView);
                } catch (Exception e) {
                    NLog.e(TAG, "set bg Excetpion: " + e.getMessage());
                }
            }
            mSimpleArtwork = true;
        } else {
            mSimpleArtwork = false;
        }
    }

    /**
     * Left empty, so no context menu items are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_search_menu, menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setOnQueryTextListener(onQueryListener);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is null only if onCreate did not reach its creation.
        if (adapter != null) {
            adapter.unRegisterListener();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.d(TAG, "MusicInformationActivity onCreate  ");
        // The adapter starts without a cursor; data arrives later from the content loader through
        // the fragment.
        adapter = new MediaDetailsAdapter(this, null);
        MediaDetailsAdapterWrapper wrapperAdapter = new MediaDetailsAdapterWrapper(this, adapter);
        wrapperAdapter.setHeaderDescription(mHeaderDesc);
        mDetailFragment.setRecyclerAdapter(wrapperAdapter);
        // initLoader reuses an existing loader with this id, so a recreated activity keeps its
        // cursor instead of querying again.
        getSupportLoaderManager().initLoader(R.id.loader_content, null, this);
        // Playback is requested only when the fragment is a MusicDetailFragment, which
        // getMusicDetailFragment returns.
        if (needPlayMusic) {
            if (mDetailFragment instanceof MusicDetailFragment) {
                ((MusicDetailFragment) mDetailFragment).playMusic();
            }
        }
        // The same ITEM_TYPE extra decides button visibility; only favorites and user playlists
        // get them.
        LibraryNavigationUtil.ItemMediaType itemType = LibraryNavigationUtil.ItemMediaType
                .valueOf(getIntent().getStringExtra(ITEM_TYPE));
        if (itemType == LibraryNavigationUtil.ItemMediaType.FAVORITE ||
                itemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST) {
            wrapperAdapter.setButtonVisibile(true);
        }
    }

    @Override
    protected AbsMusicDetailFragment<Cursor> getMusicDetailFragment() {
        NLog.d(TAG, "getMusicDetailFragment mSongNum = " + mSongNum);
        Bundle bundle = new Bundle();
        // mSongNum is only filled by retrieveIntentInformation, so before that it is 0.
        bundle.putInt("numSongs", mSongNum);
        bundle.putLong("id", ((MediaInfo) mItemInfo).Id);
        return MusicDetailFragment.newInstance(bundle);
    }

    @Override
    protected Class<? extends MixEngineService> getMusicServiceClass() {
        return MusicService.class;
    }

    @Override
    protected void doSomeMixSessionInit() {
        MixSession.getInstance().juce().activityStarted(this);
    }

    /**
     * Copy of the header title taken in retrieveIntentInformation; null when the intent had no
     * title extra.
     */
    private String customTitle;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getCustomTitle() {
        return customTitle;
    }
}
