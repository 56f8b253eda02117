/*
 * Shows the contents of one remote media item, described by the starting Intent, in a detail
 * fragment and loads those contents page by page through loaders. retrieveIntentInformation builds
 * the header and picks the remote service from extras. onCreate wraps a RemoteMediaAdapter in a
 * header wrapper, hands it to the fragment and starts the content loader at offset 0. When the
 * adapter asks for more, the pagination loader is restarted at an offset equal to the items
 * already shown. Each finished load is passed to the fragment under its loader id.
 */
package com.cyrero.music5.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.adapters.RemoteMediaAdapter;
import com.cyrero.music5.fragments.concrete.RemoteMusicDetailFragment;
import com.cyrero.music5.fragments.generic.AbsMusicDetailFragment;
import com.cyrero.music5.loaders.RemoteMediaLoader;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.List;

/**
 * This Activity presents the content of the remote media item whose details are passed through the starting Intent.
 */
public class RemoteMusicInformationActivity extends AbsMusicInformationActivity<List<RemoteMediaDesc>>
        implements LoaderManager.LoaderCallbacks<List<RemoteMediaDesc>> {

    /**
     * Extra key whose value must be the name of a DjMixRemoteMedia.RemoteServices constant.
     */
    public static final String REMOTE_SERVICE_INTENT_KEY = "remote_service";

    /**
     * Service parsed from the Intent; it is passed to every loader, so all pages come from the
     * same service.
     */
    private DjMixRemoteMedia.RemoteServices mService;

    /**
     * Creates the detail fragment used for remote media.
     */
    @Override
    protected AbsMusicDetailFragment<List<RemoteMediaDesc>> getMusicDetailFragment() {
        return new RemoteMusicDetailFragment();
    }

    @Override
    protected void retrieveIntentInformation(Intent informationIntent) {

        mHeaderDesc = new MediaDetailsAdapterWrapper.HeaderDescription();
        mHeaderDesc.titleHeader = informationIntent.getStringExtra(HEADER_TITLE_INTENT_KEY);
        mHeaderDesc.subtitleHeader = informationIntent.getStringExtra(HEADER_SUBTITLE_INTENT_KEY);
        mHeaderDesc.subSubtitleHeader = informationIntent.getStringExtra(HEADER_SUBTITLE_BIS_INTENT_KEY);

        String artwork = informationIntent.getStringExtra(ARTWORK_BIG_PATH_INTENT_KEY);
        // Artwork is optional; with no path the image view is left as it is.
        if (artwork != null) {
            mImageFetcher.loadImage(artwork, mArtworkImageView);
        }
        // Enum.valueOf throws IllegalArgumentException for a name that matches no constant, and
        // NullPointerException when the extra is absent.
        mService = DjMixRemoteMedia.RemoteServices.valueOf(informationIntent.getStringExtra(REMOTE_SERVICE_INTENT_KEY));
    }

    /**
     * Handle onCreate.
     *
     * @param savedInstanceState saved bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RemoteMediaAdapter adapter = new RemoteMediaAdapter(this, mImageFetcher);
        adapter.setOnPaginationListener(mOnPaginationListener);
        MediaDetailsAdapterWrapper adapterWrapper = new MediaDetailsAdapterWrapper(this, adapter);
        // mHeaderDesc must already hold the header built by retrieveIntentInformation when this
        // runs, since the wrapper takes whatever it holds at this point.
        adapterWrapper.setHeaderDescription(mHeaderDesc);
        mDetailFragment.setRecyclerAdapter(adapterWrapper);

        // The first load passes a null bundle, so onCreateLoader starts at index offset 0 and
        // loads forward.
        getSupportLoaderManager().initLoader(R.id.loader_content, null, this);
    }

    /**
     * Detaches the pagination listener before the activity is torn down, so the adapter stops
     * calling back into it.
     */
    @Override
    protected void onDestroy() {

        ((RemoteMediaAdapter) mDetailFragment.getWrappedRecyclerViewAdapter()).setOnPaginationListener(null);
        super.onDestroy();
    }


    RemoteMediaAdapter.OnPaginationListener mOnPaginationListener = new RemoteMediaAdapter.OnPaginationListener() {
        @Override
        public void onPaginationRequested() {

            Bundle paginationBundle = new Bundle();
            // The offset is the count of media_content items the adapter already holds, so the
            // next page starts right after them. With 20 items shown, the request asks for items
            // from index 20 forward.
            paginationBundle.putInt("indexOffset",
                    mDetailFragment.getWrappedRecyclerViewAdapter().getItemCountFor(R.id.media_content));
            paginationBundle.putBoolean("loadForward", true);
            // restartLoader discards any earlier pagination loader, so each request replaces the
            // previous page load instead of running beside it.
            getSupportLoaderManager().restartLoader(R.id.loader_pagination, paginationBundle,
                    RemoteMusicInformationActivity.this);
        }
    };

    @Override
    public Loader<List<RemoteMediaDesc>> onCreateLoader(int loaderId, Bundle paginationBundle) {

        // mItemInfo must be a RemoteMediaDesc; any other type makes this cast throw
        // ClassCastException.
        RemoteMediaDesc mediaDesc = (RemoteMediaDesc) mItemInfo;
        int indexoffset = 0;
        boolean loadForward = true;
        // Both loaders share this method, and only the pagination loader is given a bundle.
        if (paginationBundle != null) { // we passed info in paginationBundle
            indexoffset = paginationBundle.getInt("indexOffset");
            loadForward = paginationBundle.getBoolean("loadForward");
        }
        return new RemoteMediaLoader(this, mService, mediaDesc.getFullpath(), indexoffset, loadForward);
    }


    @Override
    public void onLoadFinished(Loader<List<RemoteMediaDesc>> loader,
                               List<RemoteMediaDesc> data) {

        // The loader id tells the fragment whether the data is the first page or an additional
        // page.
        mDetailFragment.changeData(loader.getId(), data, null);
    }

    @Override
    public void onLoaderReset(Loader<List<RemoteMediaDesc>> loader) {

        // On reset, the data held for that loader id is cleared by passing null.
        mDetailFragment.changeData(loader.getId(), null, null);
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
