/*
 * Shows Deezer content in a recycler list and lets the user open folders or play single tracks. On
 * activity creation it restores a Deezer session, checks the network and starts a
 * DeezerMediaLoader request. That request's results arrive as a Message on mHandler, which fills a
 * RemoteMediaAdapter; with no usable network a no-Wi-Fi empty view is shown instead. The
 * LoaderManager callbacks give a second path: a page of 50 or more items arms pagination, and each
 * pagination request restarts the pagination loader at the current item count and appends its
 * results. Item clicks and popup menus map list positions to content positions before reading the
 * RemoteMediaDesc.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.AbsMusicInformationActivity;
import com.cyrero.music5.activities.DeezerMusicInformationActivity;
import com.cyrero.music5.adapters.RemoteMediaAdapter;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.DeezerMediaLoader;
import com.cyrero.music5.loaders.RemoteMediaLoader;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.request.AsyncDeezerTask;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.widgets.AlertDialogActivity;
import com.ralsadex.framework.log.NLog;

import java.util.List;

public class DeezerContentFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<List<RemoteMediaDesc>> {

	/**
	 * Bundle and Intent key for the Deezer content type int; it is read from the fragment
	 * arguments and passed on to the detail activity in goTo.
	 */
	public final static String DEEZER_TYPE_ID = "deezer_type";
	private final static String TAG = DeezerContentFragment.class.getSimpleName();
	/**
	 * Built in onActivityCreated and null until then.
	 */
	protected DeezerConnect mDeezerConnect = null;
	/**
	 * Read from the arguments in both onCreateLoader and onActivityCreated, so goTo has it
	 * whichever of them ran.
	 */
	private int mIntDeezerType;
	/**
	 * Kept only so onDestroyView can cancel it; stays null when the network checks stop the
	 * request.
	 */
	private AsyncDeezerTask task;

	@Override
	public Loader<List<RemoteMediaDesc>> onCreateLoader(int loaderId, Bundle paginationBundle) {

		mIntDeezerType = getArguments().getInt(DEEZER_TYPE_ID);

		int indexoffset = 0;
		boolean shouldLoadForward = true;

		// Without a bundle, as on the first load, the loader starts at offset 0 and loads forward;
		// a pagination request passes the shown item count instead, e.g. 50 after one full page.
		if (paginationBundle != null) {
			indexoffset = paginationBundle.getInt("indexOffset");
			shouldLoadForward = paginationBundle.getBoolean("loadForward");
		}

		return new RemoteMediaLoader(getActivity(),
				DjMixRemoteMedia.RemoteServices.RDIO, "", indexoffset, shouldLoadForward);
	}

	@Override
	public void onLoaderReset(Loader<List<RemoteMediaDesc>> loader) {
		if (mAdapter != null)
			((RemoteMediaAdapter) mAdapter).setRemoteMediaDescList(null);
	}

	@Override
	public void onLoadFinished(Loader<List<RemoteMediaDesc>> loader, List<RemoteMediaDesc> data) {
		// One set of callbacks serves two loader ids: the content loader replaces the list and the
		// pagination loader appends to it.
		switch (loader.getId()) {
			case R.id.loader_content:
				// The adapter is created lazily, here or in mHandler, whichever delivers data
				// first.
				if (mAdapter == null)
					setRecyclerAdapter(new RemoteMediaAdapter(getActivity(), mImageFetcher));

				// A page of fewer than 50 items is taken as the last one, so pagination is
				// switched off: 50 items keep the listener, 49 remove it.
				if (data.size() >= 50) {
					((RemoteMediaAdapter) mAdapter).setOnPaginationListener(mOnPaginationListener);
				} else {
					((RemoteMediaAdapter) mAdapter).setOnPaginationListener(null);
				}
				((RemoteMediaAdapter) mAdapter).setRemoteMediaDescList(data);
				break;
			case R.id.loader_pagination:
				((RemoteMediaAdapter) mAdapter).addRemoteMediaDescList(data);
				break;
		}
	}

	/**
	 * Called by the adapter when more items are wanted; it builds the bundle that onCreateLoader
	 * reads.
	 */
	RemoteMediaAdapter.OnPaginationListener mOnPaginationListener = new RemoteMediaAdapter.OnPaginationListener() {
		@Override
		public void onPaginationRequested() {
			Bundle paginationBundle = new Bundle();

			// The offset is the number of content items already shown, so the next page starts
			// right after them.
			paginationBundle.putInt("indexOffset", mAdapter.getItemCountFor(R.id.media_content));
			paginationBundle.putBoolean("loadForward", true);

			// restartLoader drops the previous pagination loader and creates a new one with this
			// offset, instead of reusing the last result.
			getLoaderManager().restartLoader(R.id.loader_pagination, paginationBundle, DeezerContentFragment.this);
		}
	};

	/**
	 * Receives the results posted by DeezerMediaLoader, with the list carried in msg.obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NLog.i(TAG, " message coming............" + msg.arg1);
			if (mAdapter == null)
				setRecyclerAdapter(new RemoteMediaAdapter(getActivity(), mImageFetcher));

			((RemoteMediaAdapter) mAdapter).setOnPaginationListener(null);

			// Unchecked cast: the sender must put a List of RemoteMediaDesc in obj.
			List<RemoteMediaDesc> data = (List<RemoteMediaDesc>) msg.obj;

			((RemoteMediaAdapter) mAdapter).setRemoteMediaDescList(data);

			// The list is replaced first, so old items are cleared even when the result is null or
			// empty and the no-connection view is shown.
			if (data == null || data.size() <= 0) {
				showEmptyView(true);
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Detaching the listener keeps the adapter from restarting a loader, and cancelling the
		// task keeps results from arriving, once the view is gone.
		if (mAdapter != null) {
			((RemoteMediaAdapter) mAdapter).setOnPaginationListener(null);
		}

		if (task != null) {
			task.cancel(true);
		}

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_recycler_view,
				container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The client must exist before the session restore and the loader, because both use it.
		mDeezerConnect = new DeezerConnect(getActivity().getApplicationContext(), "YOUR_DEEZER_APP_ID");
		mIntDeezerType = getArguments().getInt(DEEZER_TYPE_ID);

		// Restores a saved Deezer session into the client before any request is made.
		new SessionStore().restore(mDeezerConnect, getActivity());

		DeezerMediaLoader loader = new DeezerMediaLoader(getActivity(), mIntDeezerType, mDeezerConnect, mHandler);

		// Three outcomes: mobile data while only Wi-Fi is allowed shows an alert when the app is
		// in the foreground, plus the empty view; no Wi-Fi or mobile data shows only the empty
		// view; otherwise the request starts and its handle is kept.
		if (DeezerUtil.isMobileDataButWiFiOnly(getActivity())) {
			// only Wi-Fi is allowed in the settings: tell the user
			if (!MvApplication.isInBackground()) {
				getActivity().startActivity(new Intent(getActivity(), AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			showEmptyView(true);
		} else if (!DeezerUtil.isWifiOrMobileData(getActivity())) {
			showEmptyView(true);
		} else {
			task = loader.startRequest();
		}

	}

	@Override
	protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
		// Adapter positions are mapped to content positions before the list is indexed.
		int contentPosition = mAdapter.getPositionForContent(position);
		RemoteMediaDesc mediaDesc = ((RemoteMediaAdapter) mAdapter).getRemoteMediaDesc(contentPosition);

		// Items that may hold sub-items or sub-folders open a detail screen; any other item is
		// resolved to MediaInfo and played at once.
		if (mediaDesc.mightContainSubItems() || mediaDesc.mightContainSubFolders()) {
			goTo(mediaDesc);
		} else {
			MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), mediaDesc, 2);
			// When no MediaInfo can be built, the click does nothing.
			if (info != null) {
				PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
				parameters.id = info.Id;
				parameters.addType = PlaylistManager.AddTypes.MEDIA;
				parameters.path = info.filePath;

				LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.NORMAL);
			}
		}
	}

	/**
	 * Builds the detail Intent from the item's name and its "artworkUrl-big", "artist" and
	 * "artworkUrl" properties; always returns true.
	 */
	public boolean goTo(RemoteMediaDesc info) {
		//go to folder
		Intent activityDetailsIntent = new Intent(
				getActivity(),
				DeezerMusicInformationActivity.class);

		activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_INFO, info);
		String title = info.getName();

		String artworkBig = info.getProperty("artworkUrl-big");
		String subtitle = info.getProperty("artist");
		String artwork = info.getProperty("artworkUrl");

		activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, title);
		// Only the subtitle is null-checked; the artwork extras are put even when the properties
		// are null.
		if (subtitle != null)
			activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SUBTITLE_INTENT_KEY, subtitle);
		activityDetailsIntent.putExtra(AbsMusicInformationActivity.ARTWORK_BIG_PATH_INTENT_KEY, artworkBig);
		activityDetailsIntent.putExtra(AbsMusicInformationActivity.ARTWORK_PATH_INTENT_KEY, artwork);
		activityDetailsIntent.putExtra(DEEZER_TYPE_ID, mIntDeezerType);

		activityDetailsIntent.putExtra(
				AbsMusicInformationActivity.ITEM_TYPE,
				LibraryNavigationUtil.ItemMediaType.REMOTE_FOLDER
						.toString());
		getActivity().startActivity(activityDetailsIntent);
		return true;
	}

	@Override
	protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu,
									   RecyclerView.ViewHolder itemViewHolder, int position) {

		int contentPosition = mAdapter.getPositionForContent(position);

		RemoteMediaDesc mediaDesc = ((RemoteMediaAdapter) mAdapter).getRemoteMediaDesc(contentPosition);
		// Folder-like items get the folder menu; single media get the Deezer variant only when
		// MusicUtils.isLogin reports a login.
		if (mediaDesc.mightContainSubItems() || mediaDesc.mightContainSubFolders()) {
			menuInflater.inflate(R.menu.remote_folder_menu, menu);
		} else {
			if (MusicUtils.isLogin(getActivity())) {
				menuInflater.inflate(R.menu.remote_media_menu_with_deezer, menu);
			} else {
				menuInflater.inflate(R.menu.remote_media_menu, menu);
			}

		}

	}

	@Override
	protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
		// returns true if the action was handled
		int contentPosition = mAdapter.getPositionForContent(position);

		RemoteMediaDesc mediaDesc = ((RemoteMediaAdapter) mAdapter).getRemoteMediaDesc(contentPosition);
		// The action is handed to RemoteMediaUtils by menu item id, and its result is returned as
		// the handled flag.
		return RemoteMediaUtils.manageMenuItem(getActivity(), item.getItemId(), mediaDesc);
	}

	/**
	 * Always shows the no-Wi-Fi image and no-connection text, whatever the cause; the instanceof
	 * checks skip views of other types and null.
	 */
	private void showEmptyView(boolean showEmptyView) {
		if (mImageView instanceof ImageView)
			((ImageView) mImageView).setImageResource(R.drawable.ic_no_wifi);
		if (mEmptyView instanceof TextView)
			((TextView) mEmptyView).setText(R.string.no_internet_connection);

		manageEmptyView(showEmptyView);
	}
}
