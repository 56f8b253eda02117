/*
 * Loads one page of remote media descriptions for a service, path and optional search query on a
 * loader background thread. loadInBackground registers this loader for remote-item callbacks, runs
 * a query tagged with this loader's hashCode, then unregisters. Each matching callback turns the
 * session's current query-result properties into a RemoteMediaDesc and appends it to one shared
 * list. That same list instance is returned by every load, and onStartLoading decides whether to
 * clear it first, so later pages can add to earlier ones.
 */
package com.evlevan.common.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.utils.Connectivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaLoader extends AsyncTaskLoader<List<RemoteMediaDesc>> {

    final DjMixRemoteMedia.RemoteServices mService;
    /**
     * Passed to the query as the start index, so one loader covers one window of at most
     * TRACK_LIMIT results.
     */
    int mIndexOffset;// for index-based pagination
    boolean mShouldLoadForwardItems;
    String mPath;
    String mSearchQuery;
    /**
     * Written by remoteMediaItemReceived and returned as-is by loadInBackground; it is cleared
     * only in onStartLoading.
     */
    private List<RemoteMediaDesc> mRemoteMediaDescList = new ArrayList<>();

    /**
     * Maximum number of results asked for per query, and the offset threshold onStartLoading uses
     * to decide whether to clear.
     */
    public static final int TRACK_LIMIT = 100;

    public RemoteMediaLoader(Context context, DjMixRemoteMedia.RemoteServices service, Uri uri, String searchQuery, int indexOffset, boolean shouldLoadForwardItems) {
        super(context);
        mService = service;
        mIndexOffset = indexOffset;
        mShouldLoadForwardItems = shouldLoadForwardItems;
        // The Uri is stored only as its string form, so both constructors leave the same state.
        mPath = uri.toString();
        mSearchQuery = searchQuery;
    }

    public RemoteMediaLoader(Context context, DjMixRemoteMedia.RemoteServices service, String path, String searchQuery, int indexOffset, boolean shouldLoadForwardItems) {
        super(context);
        mService = service;
        mIndexOffset = indexOffset;
        mShouldLoadForwardItems = shouldLoadForwardItems;
        mPath = path;
        mSearchQuery = searchQuery;
    }

    @Override
    public List<RemoteMediaDesc> loadInBackground() {
        // With no connection or no session, no query runs and the list from earlier loads is
        // returned, possibly empty.
        if (!Connectivity.isConnected(getContext())) {
            return mRemoteMediaDescList;
        }
        if (MixSession.getInstance() == null)
            return mRemoteMediaDescList;
        // The method-name string matches remoteMediaItemReceived below; the two must be renamed
        // together.
        MixSession.getInstance().remoteMedia().registerListener(DjMixRemoteMedia.ListenableParam.REMOTE_ITEM, "remoteMediaItemReceived", this);
        // hashCode() serves as the request tag, letting remoteMediaItemReceived ignore results
        // meant for other loaders.
        MixSession.getInstance().remoteMedia().query(mService, mPath, mSearchQuery, mIndexOffset, TRACK_LIMIT, hashCode());
        // Unregistering right after query means only items delivered while query ran reach the
        // list returned below.
        MixSession.getInstance().remoteMedia().unRegisterListener(this);


        return mRemoteMediaDescList;
    }

    @Override
    protected void onStartLoading() {
        // Offset 0 or at least TRACK_LIMIT clears the list, so offset 0 or 100 starts fresh while
        // offset 50 keeps the items already loaded.
        if (mIndexOffset == 0 || mIndexOffset >= TRACK_LIMIT) {
            //New content clear all data to permit to load new content
            mRemoteMediaDescList.clear();
        }

        // Ask the loader to do its work.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    private void remoteMediaItemReceived(int loaderId) {
        // Ignores callbacks whose tag is not this loader's hashCode.
        if (loaderId == hashCode()) {
            //call only if rightId;
            DjMixRemoteMedia djMixRemoteMedia = MixSession.getInstance().remoteMedia();

            String mediaName = djMixRemoteMedia.getQueryResultProperty("name");
            String id = djMixRemoteMedia.getQueryResultProperty("downloadID");
            String uniqueID = djMixRemoteMedia.getQueryResultProperty("trackUniqueID");
            String fullPath = djMixRemoteMedia.getQueryResultProperty("fullpath");
            // parseBoolean yields false for a null or any value other than "true" in any case, so
            // missing flags read as false.
            boolean mightContainSubItems = Boolean.parseBoolean(djMixRemoteMedia.getQueryResultProperty("mightContainSubItems"));
            boolean mightContainSubFolders = Boolean.parseBoolean(djMixRemoteMedia.getQueryResultProperty("mightContainSubFolders"));
            Map<String, String> properties = new HashMap<>();

            // Which extra properties are copied depends on the service; any other service gets an
            // empty properties map.
            switch (mService) {
                case SOUNDCLOUD:
                    properties.put("artist", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("artist"));
                    properties.put("title", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("title"));
                    properties.put("duration", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("duration"));
                    properties.put("bpm", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("bpm"));
                    properties.put("key", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("key"));
                    properties.put("genre", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("genre"));
                    properties.put("id", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("id"));
                    properties.put("permalink", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("permalink"));
                    properties.put("artworkUrl", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("artworkUrl"));
                    properties.put("year", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("year"));
                    properties.put("label", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("label"));
                    properties.put("dateCreated", MixSession.getDjMixInstance().remoteMedia().getQueryResultProperty("dateCreated"));
                    break;
                case RDIO:
                    properties.put("artist", djMixRemoteMedia.getQueryResultProperty("artist"));
                    properties.put("title", djMixRemoteMedia.getQueryResultProperty("title"));
                    properties.put("album", djMixRemoteMedia.getQueryResultProperty("album"));
                    properties.put("albumID", djMixRemoteMedia.getQueryResultProperty("albumID"));
                    properties.put("duration", djMixRemoteMedia.getQueryResultProperty("duration"));
                    properties.put("permalink", djMixRemoteMedia.getQueryResultProperty("permalink"));
                    properties.put("artworkUrl", djMixRemoteMedia.getQueryResultProperty("artworkUrl"));
                    properties.put("artworkUrl-big", djMixRemoteMedia.getQueryResultProperty("artworkUrl-big"));
                    properties.put("content_description", djMixRemoteMedia.getQueryResultProperty("content_description"));
                    break;
                default:
                    break;
            }
            // Each accepted callback appends exactly one entry, in arrival order.
            RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(mediaName, id, uniqueID, fullPath, mightContainSubItems, mightContainSubFolders, properties);
            mRemoteMediaDescList.add(remoteMediaDesc);
        }

    }
}
