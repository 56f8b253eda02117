/*
 * Loads one page of items from a remote service path through the shared MixSession.
 * loadInBackground only sends a query tagged with this loader's hashCode and returns the loader's
 * own list. Items are added to that list by remoteMediaItemReceived, a listener callback that
 * keeps only results carrying the same tag. onStartLoading clears the list and registers the
 * listener when the offset is 0 or at least TRACK_LIMIT. Otherwise the list is kept as it is, and
 * onStopLoading cancels the load and unregisters.
 */
package com.cyrero.music5.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaLoader extends AsyncTaskLoader<List<RemoteMediaDesc>>{
	
	/**
	 * Sent as the item count of each query.
	 */
	public static final int TRACK_LIMIT = 50;

	final DjMixRemoteMedia.RemoteServices mService;
	String mPath;
	
	int mIndexOffset;
	boolean mShouldLoadForwardItems;
	
	/**
	 * The list returned by loadInBackground, which the listener callback fills.
	 */
	private List<RemoteMediaDesc> mRemoteMediaDescList = new ArrayList<RemoteMediaDesc>();
	
	public RemoteMediaLoader(Context context, DjMixRemoteMedia.RemoteServices service, String path, int indexOffset, boolean shouldLoadForwardItems) {
		super(context);
		mService = service;
		mIndexOffset = indexOffset;
		mShouldLoadForwardItems=shouldLoadForwardItems;
		
		mPath = path;
	}

	@Override
	public List<RemoteMediaDesc> loadInBackground() {
		
		// hashCode() tags the query so callbacks can be matched to this loader.
		MixSession.getInstance().remoteMedia().query(mService, mPath, null, mIndexOffset, TRACK_LIMIT, hashCode());
		
		return mRemoteMediaDescList;
	}

	@Override
	protected void onStartLoading() {
		
		// Offset 0 or 50 clears the list and registers the listener. Offset 20 keeps the current
		// items and registers nothing new.
		if ((mIndexOffset==0)||(mIndexOffset>=TRACK_LIMIT)) {
			mRemoteMediaDescList.clear();
			
			// register for callback
			MixSession.getInstance().remoteMedia().registerListener(DjMixRemoteMedia.ListenableParam.REMOTE_ITEM, "remoteMediaItemReceived", this);
		}
		
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		// remove callback
		cancelLoad();
		MixSession.getInstance().remoteMedia().unRegisterListener(this);
	}
	
	// called by name through the registered remote media listener
	private void remoteMediaItemReceived(final int hashCode) {
		
		// Skips results tagged for other loaders that share the same remote-media listener.
		if (hashCode==hashCode()) {
			final DjMixRemoteMedia remoteMedia=MixSession.getInstance().remoteMedia();
			final String name = remoteMedia.getQueryResultProperty("name");
			final String downloadID = remoteMedia.getQueryResultProperty("downloadID");
			final String trackUniqueID = remoteMedia.getQueryResultProperty("trackUniqueID");
			final String fullpath = remoteMedia.getQueryResultProperty("fullpath");
			// parseBoolean gives false for anything other than "true" in any letter case,
			// including null.
			final boolean mightContainSubItems = Boolean.parseBoolean(remoteMedia.getQueryResultProperty("mightContainSubItems"));
			final boolean mightContainSubFolders = Boolean.parseBoolean(remoteMedia.getQueryResultProperty("mightContainSubFolders"));
			
			Map<String,String> properties = new HashMap<String,String>();
			NLog.i("--RemoteMediaLoader", "properties:"+properties.toString());
			// Only RDIO fills extra properties; every other service gets an empty map.
			switch (mService) {
			case RDIO:
				properties.put("artist", remoteMedia.getQueryResultProperty("artist"));
				properties.put("title", remoteMedia.getQueryResultProperty("title"));
				properties.put("album", remoteMedia.getQueryResultProperty("album"));
				properties.put("albumID", remoteMedia.getQueryResultProperty("albumID"));
				properties.put("duration", remoteMedia.getQueryResultProperty("duration"));
				properties.put("permalink", remoteMedia.getQueryResultProperty("permalink"));
				properties.put("artworkUrl", remoteMedia.getQueryResultProperty("artworkUrl"));
				properties.put("artworkUrl-big", remoteMedia.getQueryResultProperty("artworkUrl-big"));
				properties.put("content_description", remoteMedia.getQueryResultProperty("content_description"));
				break;
			default:
				break;
			}
			
			final RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name,
					downloadID,
					trackUniqueID,
					fullpath,
					mightContainSubItems,
					mightContainSubFolders,
					properties);
			
			// Each matching result adds one entry to the list.
			mRemoteMediaDescList.add(remoteMediaDesc);
		}
	}

}
