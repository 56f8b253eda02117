/*
 * Shows one song collection, identified by a list id passed in the launching intent. onCreate
 * reads the extras, mounts CollectDetailMainFrameFragment and starts a LiveMusicCollectDetailTask,
 * which reports back through the ILoadData callbacks. onLoadSuccess fills in the name, description
 * and song list and pushes them into the fragment. onLoadFail marks the load as failed.
 * loadCollectDetailStatus is the state that both callbacks and loadCollectDetailData read, and the
 * fragment can read the gathered data back through the public getters.
 */
package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.cyrero.music5.R;
import com.cyrero.music5.bean.CollectionBean;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.fragments.concrete.CollectDetailMainFrameFragment;
import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.network.LiveMusicCollectDetailTask;
import com.evlevan.common.service.MixEngineActivity;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

public class CollectDetailActivity extends MixEngineActivity implements ILoadData {

	public final static String TAG = "CollectDetailActivity";
	public final static String LIST_ID = "list_id";
	public final static String COLLECT_NAME = "collect_name";
	public final static String COLLECT_SONG_COUNT = "collect_song_count";

	private String listId;
	private String collectName;
	private String description;
	private boolean isCollectDetailSongMore = false;
	private LiveMusicCollectDetailTask liveMusicCollectDetailTask;
	// 0: not loaded, 1: loading, 2: loaded, 3: failed
	private int loadCollectDetailStatus = 0;
	private CollectDetailMainFrameFragment collectDetailMainFrameFragment;
	private List<SongDetailBean> songDetailBeanList;
	private  int  totalSongCount = 0;

	/**
	 * Packs the list id, display name and expected song count as extras; onCreate finishes at once
	 * when the list id is null or empty.
	 */
	public static void launch(Activity from, String listId, String collectName, int collectSongCount) {
		Intent intent = new Intent(from, CollectDetailActivity.class);
		intent.putExtra(LIST_ID, listId);
		intent.putExtra(COLLECT_NAME, collectName);
		intent.putExtra(COLLECT_SONG_COUNT, collectSongCount);
		from.startActivity(intent);
	}

	@Override
	protected Activity getMainActivity() {
		return this;
	}

	@Override
	protected void setContetView() {
		setContentView(R.layout.activity_collect_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		listId = intent.getStringExtra(LIST_ID);
		collectName = intent.getStringExtra(COLLECT_NAME);
		// The count given by the caller, or 0 when absent, is later shown beside the number of
		// songs actually loaded.
		totalSongCount = intent.getIntExtra(COLLECT_SONG_COUNT, 0);
		if (TextUtils.isEmpty(listId)) {
			finish();
			// Returning here skips creating the fragment and starting the load, so no callback
			// ever reaches a null fragment.
			return;
		}
		collectDetailMainFrameFragment = new CollectDetailMainFrameFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.sliding_up_external_container, collectDetailMainFrameFragment).commit();
		loadCollectDetailData();
	}

	public String getCollectName() {
		return collectName;
	}

	public String getDescription() {
		return description;
	}

	public List<SongDetailBean> getSongDetailBeanList() {
		return songDetailBeanList;
	}

	public int getSongDetailBeanListCount() {
		// Reports 0 until a load succeeds, since the list is only created on the first successful
		// result.
		return songDetailBeanList == null ? 0 : songDetailBeanList.size();
	}

	public boolean isCollectDetailSongMore() {
		return isCollectDetailSongMore;
	}

	public int getLoadCollectDetailStatus() {
		return loadCollectDetailStatus;
	}

	public void loadCollectDetailData() {
		// A load already marked as in flight is not started a second time.
		if (loadCollectDetailStatus == 1) {
			return;
		}
		// A new task starts only when none exists or the previous one has finished; if one is
		// still running while the status is not 1, the reference is dropped instead and the next
		// call starts a fresh task.
		if (liveMusicCollectDetailTask == null || liveMusicCollectDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadCollectDetailStatus = 1;
			liveMusicCollectDetailTask = new LiveMusicCollectDetailTask(getApplicationContext(), this, listId);
			liveMusicCollectDetailTask.executeMultiTask();
		} else {
			liveMusicCollectDetailTask = null;
		}
	}

	@Override
	public void onLoadFail(int type, String errorMessage) {
		NLog.d(TAG, String.valueOf(errorMessage));
		// Only type 12 changes the load state; failures of other types are just logged.
		if (12 == type) {
			loadCollectDetailStatus = 3;
			// Passing 0 for both counts shows an empty song status alongside the failed state.
			collectDetailMainFrameFragment.updateSingerSongStatus(0, 0);
			collectDetailMainFrameFragment.updateDescriptionStatus();
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onLoadSuccess(int type, List datas) {
		NLog.d(TAG, String.valueOf(datas));
		// A null or empty result is treated as a failed load unless the data is already loaded.
		if (datas == null || datas.size() == 0) {
			// Once data has loaded, a later empty result is ignored instead of turning the screen
			// into a failure.
			if (loadCollectDetailStatus != 2) {
				onLoadFail(type, null);
			}
			return;
		}
		if (12 == type) {
			// Only the first successful result is applied; later ones are dropped because the
			// status is then 2.
			if (loadCollectDetailStatus != 2) {
				CollectionBean collectionBean = (CollectionBean) datas.get(0);
				if (collectionBean.songs != null) {
					// The list is created lazily and the songs are appended to it;
					// getSongDetailBeanList returns this same list object.
					if (songDetailBeanList == null) {
						songDetailBeanList = new ArrayList<SongDetailBean>();
					}
					if (TextUtils.isEmpty(collectionBean.collect_name)) {
						collectName = getString(R.string.unknown);
					} else {
						collectName = collectionBean.collect_name;
					}
					description = collectionBean.description;
					songDetailBeanList.addAll(collectionBean.songs);
					collectDetailMainFrameFragment.updateCollectDetailLogo(collectionBean.collect_logo);
					collectDetailMainFrameFragment.updateCollectDetailSong(songDetailBeanList);
					collectDetailMainFrameFragment.updateCollectDetailDescription(description);
					collectDetailMainFrameFragment.updateTitle();
					// The status becomes 2 before the status views are refreshed, so
					// getLoadCollectDetailStatus already reports loaded at that point. For
					// example, with 30 songs announced in the intent and 20 returned, the fragment
					// receives (30, 20).
					loadCollectDetailStatus = 2;
					collectDetailMainFrameFragment.updateSingerSongStatus(totalSongCount, songDetailBeanList.size());
					collectDetailMainFrameFragment.updateDescriptionStatus();
				} else {
					// A collection whose song list is null is handled as a failed load.
					onLoadFail(type, null);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the current detail task, which may be null, to the inherited cancelTask when the
		// screen is destroyed.
		cancelTask(liveMusicCollectDetailTask);
	}
}
