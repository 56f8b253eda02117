package com.cyrero.music5.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader modelled on {@link RemoteMediaLoader} that filters a given list of
 * remote media by a search query.
 */
public class DeezerSearchMediaLoader extends AsyncTaskLoader<List<RemoteMediaDesc>> {

    public static final int TRACK_LIMIT = 50;

    String mSearchQuery; // the search the user make
    int mIndexOffset;
    boolean mShouldLoadForwardItems;
    String mPath;

    private List<RemoteMediaDesc> mRemoteMediaAllList = new ArrayList<RemoteMediaDesc>();

    /**
     * @param context
     * @param mediaList
     *            list of media on which to search
     * @param searchQuery
     *            the query the user provided
     */
    public DeezerSearchMediaLoader(Context context, List<RemoteMediaDesc> mediaList, String searchQuery) {
        super(context);
        mSearchQuery = searchQuery;
        // The caller's list is stored as given, so each load filters its current contents.
        mRemoteMediaAllList = mediaList;
    }

    @Override
    public List<RemoteMediaDesc> loadInBackground() {
        // filter the media list according to the query provided by the user
        final List<RemoteMediaDesc> tmp = new ArrayList<RemoteMediaDesc>();
        for (RemoteMediaDesc desc : mRemoteMediaAllList) {
            // Case-insensitive substring match on the name in the default locale.
            if (desc.getName().toLowerCase().contains(mSearchQuery.toLowerCase())) {
                // if the name contains the query we will add it to the media
                // list
                tmp.add(desc);
            }
        }
        // Always a new list; the source list is never changed.
        return tmp;
    }

    @Override
    protected void onStartLoading() {
        // Every start filters again; no earlier result is delivered instead.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Kept to mirror {@link RemoteMediaLoader}; does nothing.
     * 
     * @param hashCode
     *            objet hash code
     */
    private void remoteMediaItemReceived(final int hashCode) {
    }

}
