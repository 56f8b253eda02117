/*
 * Shows a local-music summary screen with counts of tracks, recently played and downloaded items,
 * plus a grid of playlists. Each onResume starts a background task that reads the three counts and
 * writes them into text views, and starts loader 0, which queries the playlists provider.
 * onLoadFinished turns the loader's cursor into PlaylistInfo objects behind a built-in favorites
 * entry, stores the per-playlist track counts and feeds the grid adapter. onPause cancels the task
 * and destroys the loader, so each resume reloads everything. Taps on the grid and on the row
 * layouts open other screens.
 */
package com.cyrero.music5.fragments.concrete;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.BaseJumpActivity;
import com.cyrero.music5.activities.DownloadManagerActivity;
import com.cyrero.music5.adapters.LocalPlaylistAdapt;
import com.cyrero.music5.loaders.PlaylistLoader;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.PlaylistInfo;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private final static String TAG = "LocalMusicFragment";
	/**
	 * The single "?" is bound to the first element of selectionAndFilterArgs, so the query drops
	 * the playlist whose _id equals that value.
	 */
	private final static String selectionAndFilterStr = "_id != ?";
	private final static Uri contentMediaUri = Uri.parse("content://com.cyrero.music5.providers.MediaContentProvider/Playlists");
	/**
	 * getPlayListInfo reads columns by index 0 to 5, so this order must match those reads.
	 */
	private final static String[] columnNames = {"_id", "name", "description", "type",
                                                 "artwork", "path"};
	private View mRootView;	
	private TextView myMusic;
	private TextView downloadMusic;
	private TextView recentsMusic;
	private TextView PlayListMusic;
	private LocalPlaylistAdapt mAdapt ;
	private List<PlaylistInfo> mPlaylistInfo = new ArrayList<PlaylistInfo>();
	private GridView mGridView;
	// Playlist id excluded from the loaded list
	private String[] selectionAndFilterArgs = new String[]{"2"};
    /**
     * Filled from PlaylistLoader.getNumTracksList() on each load and read by grid position in
     * ItemListener.
     */
    private List<Integer> mNumTracksPerPlaylist = new ArrayList<Integer>();
    private Boolean mShowHiddenTracks;
    /**
     * Kept so onPause can cancel the most recently started counts task.
     */
    private LocalInfoAsync tTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_local_music, null);
		// initView looks up views through mRootView, so it must run after the inflate.
		initView();
		return mRootView;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		NLog.d(TAG, "onCreateLoader");
		// The loader gets the projection, the selection that excludes one id, and a null sort
		// order.
		return new PlaylistLoader(getActivity(), contentMediaUri, columnNames, selectionAndFilterStr, selectionAndFilterArgs, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task is created each time because an AsyncTask instance can be executed only once.
		tTask = new LocalInfoAsync(getActivity());
		tTask.execute();
		// Id 0 must match the destroyLoader(0) call in onPause.
		getLoaderManager().initLoader(0, null, this);
	}
	 public void refresh() {
	        // After the fragment is detached getActivity() returns null, and the task needs that
	        // Context for its queries.
	        if (getActivity() != null) {
	        	tTask = new LocalInfoAsync(getActivity());
				tTask.execute();
	        }
	    }
	@Override
	public void onPause() {
		super.onPause();
		// tTask was assigned in onResume, which always runs before onPause.
		tTask.cancel(true);
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
		NLog.d(TAG, "onLoadFinished");
		mPlaylistInfo.clear();
		// getPlayListInfo builds a new list and closes the cursor when done.
		mPlaylistInfo = getPlayListInfo(data);
		int num = mPlaylistInfo.size();
		NLog.d(TAG, "num = " + num);
		// The count includes the favorites entry, so a cursor with 3 playlists shows "4" and an
		// empty cursor shows "1".
		PlayListMusic.setText("" + num);
		// The cast holds because onCreateLoader only ever returns a PlaylistLoader.
		mNumTracksPerPlaylist = ((PlaylistLoader)arg0).getNumTracksList();
		// The list always holds at least the favorites entry, so the adapter is updated on every
		// load.
		if (mPlaylistInfo != null && mPlaylistInfo.size() > 0) {
			mAdapt.updateData(mPlaylistInfo);
	    }
	}
	private List<PlaylistInfo> getPlayListInfo (final Cursor cursor) {
		 List<PlaylistInfo> temp = new ArrayList<PlaylistInfo>();
		 temp.clear ();
		 Cursor mCursor = cursor;
		 String favorite = getActivity().getResources().getString(R.string.my_favorite);
		 // Built from a string resource with id 1 and type 1, not from the cursor.
		 PlaylistInfo like = new PlaylistInfo (1,favorite,null,1,null,null);
		 // The favorites entry always comes first
		 temp.add(like);
		// moveToFirst returns false on an empty cursor, leaving only the favorites entry in the
		// list.
		if (mCursor != null && !mCursor.isClosed () && mCursor.moveToFirst ()) {	
				 do {
					int id = mCursor.getInt(0);
					String name = mCursor.getString(1);
					String description = mCursor.getString(2);
					int type = mCursor.getInt(3);
					String artwork = mCursor.getString(4);
					String path = mCursor.getString(5);
					PlaylistInfo info = new PlaylistInfo (id,name,description,type,artwork,path);
					temp.add(info);
				 } while (mCursor.moveToNext());
		}
		if(mCursor != null) {
			mCursor.close();
		}
		return temp;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		 NLog.d(TAG,"onLoaderReset");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void initView () {
		myMusic = (TextView)mRootView.findViewById(R.id.local_total_textview);
		downloadMusic = (TextView)mRootView.findViewById(R.id.my_download_textview);
		recentsMusic = (TextView)mRootView.findViewById(R.id.recentsplay_music_textview);
		PlayListMusic = (TextView)mRootView.findViewById(R.id.playlist_number);
		mGridView = (GridView)mRootView.findViewById(R.id.playlist_grid_base);
		mAdapt = new LocalPlaylistAdapt(getActivity());
		mGridView.setAdapter(mAdapt);
		LinearLayout locallinearlayout = (LinearLayout)mRootView.findViewById(R.id.local_linearlayout);
		locallinearlayout.setOnClickListener(new JumpOperateClick());
		LinearLayout downloadlinearlayout = (LinearLayout)mRootView.findViewById(R.id.download_inearlayout);
		downloadlinearlayout.setOnClickListener(new JumpOperateClick());
		LinearLayout recentLinearLayout = (LinearLayout)mRootView.findViewById(R.id.recent_linearlayout);
		recentLinearLayout.setOnClickListener(new JumpOperateClick());
		LinearLayout settingliearlayout = (LinearLayout)mRootView.findViewById(R.id.setting_linearlayout);
		settingliearlayout.setOnClickListener(new JumpOperateClick());
		LinearLayout playlistLinearLayout = (LinearLayout)mRootView.findViewById(R.id.playlist_linearlayout);
		playlistLinearLayout.setOnClickListener(new JumpOperateClick());
		mGridView.setOnItemClickListener(new ItemListener());
	}
	/**
	 * Grid positions line up with mPlaylistInfo because the adapter is given that same list.
	 */
	private class ItemListener implements AdapterView.OnItemClickListener {
		MediaInfo info;
		int songNum;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the favorites entry, which opens only when at least one track count
			// has been loaded and passes the first count along.
			if (position == 0) {
				info = new MediaInfo ();
				if (mNumTracksPerPlaylist.size() > 0) {
					songNum = mNumTracksPerPlaylist.get(0);
					LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.FAVORITE, getActivity(), info, songNum);
				}
				
			} else {
				 info = new MediaInfo ();
				 // The id and title of the tapped playlist are copied into a fresh MediaInfo for
				 // navigation.
				 info.Id = mPlaylistInfo.get(position).id;
				 info.title = mPlaylistInfo.get(position).name;
				 // The bounds check avoids an IndexOutOfBoundsException when the loader returned
				 // fewer counts than there are grid items.
				 if (position < mNumTracksPerPlaylist.size()) 
					 songNum = mNumTracksPerPlaylist.get(position);
				 LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.PLAYLIST, getActivity(), info);
			}
			
		}
	}
	/**
	 * One listener class serves all five row layouts and chooses the target by the clicked view's
	 * id.
	 */
	private class JumpOperateClick implements View.OnClickListener{
		String fragment = null;
		Intent intent;
		Bundle bundle;
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.local_linearlayout:
				// BaseJumpActivity receives the name of the fragment to show under the "name"
				// extra.
				fragment = "pagerFragment";
				intent = new Intent(getActivity(), BaseJumpActivity.class);
				bundle = new Bundle();
				bundle.putString("name", fragment);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.download_inearlayout:
				intent = new Intent(getActivity(), DownloadManagerActivity.class);
				startActivity(intent);
				break;
			case R.id.recent_linearlayout:
				fragment = "RecentlyPlayedFragment";
				intent = new Intent(getActivity(), BaseJumpActivity.class);
				bundle = new Bundle();
				bundle.putString("name", fragment);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.setting_linearlayout:
				intent = new Intent(getActivity(),PreferencesActivity.class);
				startActivity(intent);
				break;
			case R.id.playlist_linearlayout:
				fragment = "LocalPlaylistFragment";
				intent = new Intent(getActivity(), BaseJumpActivity.class);
				bundle = new Bundle();
				bundle.putString("name", fragment);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
			
		}
		
	}
	/**
	 * Carries the three counts from doInBackground to onPostExecute, and mumRecents holds the
	 * recently played count.
	 */
	public class LocalInfo {
		public int numTrack;
		public int mumRecents;
		public int numDownload;
	}
	private class LocalInfoAsync extends AsyncTask<Long, Void, LocalInfo>{
		private Context mContext;
		
		public LocalInfoAsync(Context context){
			this.mContext = context;
		}

		@Override
		protected LocalInfo doInBackground(Long... params) {
			LocalInfo localInfo = new LocalInfo();
			localInfo.numTrack = MusicUtils.getSongCount(mContext);
			localInfo.mumRecents = MusicUtils.getRecentsCount(mContext);
			localInfo.numDownload = MusicUtils.getDownloadedCount(mContext);
			return localInfo;
		}

		@Override
		protected void onPostExecute(LocalInfo result) {
			int numTrack = result.numTrack;
			int mumRecents = result.mumRecents;
			int numDownload = result.numDownload;
			myMusic.setText("" + numTrack);
			downloadMusic.setText("" + numDownload);
			recentsMusic.setText("" + mumRecents);
		}
	}
}
