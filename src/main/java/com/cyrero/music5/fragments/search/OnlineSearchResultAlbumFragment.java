/*
 * Lists the albums found by an online keyword search, one page at a time. sendRequestData cancels
 * any album search still held, then starts a LiveMusicSearchAlbumByKeywordTask for mKey and
 * mCurrentPage and hands it this fragment. onLoadSuccess unpacks an ArtistAlbumsDataBean, stores
 * its more flag in haveMoreData and passes its albums to executeOnLoadDataSuccess. ArtistAdapter
 * binds each AlbumBean to a row, and filterSameData matches albums by album_id. A row tap and the
 * row's more icon both open AlbumDetailActivity.
 */
package com.cyrero.music5.fragments.search;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.AlbumDetailActivity;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.bean.AlbumBean;
import com.cyrero.music5.bean.ArtistAlbumsDataBean;
import com.cyrero.music5.network.LiveMusicSearchAlbumByKeywordTask;
import com.cyrero.music5.util.SystemUtility;
import com.bumptech.glide.Glide;
import com.ralsadex.framework.log.NLog;
import com.selvanix.sdk.utils.ImageUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 在线音乐搜索专辑
 */
public class OnlineSearchResultAlbumFragment extends AOnlineSearchResultFragment {
	private static final String TAG = OnlineSearchResultAlbumFragment.class.getSimpleName();

	@Override
	protected void sendRequestData() {
		super.sendRequestData();
		
		NLog.d(TAG,"sendRequestData mKey = " + mKey + ", mCurrentPage = " + mCurrentPage);

		// The previous task is cancelled before the field is replaced, so only the newest request
		// is held and onDestroy can still reach it.
		cancelTask(liveMusicSearchAlbumByKeywordTask);
		
		liveMusicSearchAlbumByKeywordTask =  new LiveMusicSearchAlbumByKeywordTask(getActivity(), this, mKey, String.valueOf(mCurrentPage));
		
		liveMusicSearchAlbumByKeywordTask.executeMultiTask();

	}

	@Override
	public void onLoadSuccess(int dataType,@SuppressWarnings("rawtypes") List datas) {
		// A null or empty list, or a null first element, changes nothing, and haveMoreData keeps
		// its old value. Only element 0 is read; any further elements are ignored.
		if (datas != null && datas.size() > 0) {

			ArtistAlbumsDataBean data = (ArtistAlbumsDataBean) datas.get(0);

			if (data != null) {

				haveMoreData = data.more;
				NLog.e(TAG, " onLoadSuccess haveMoreData = " + haveMoreData);

				if(data.albums!= null && data.albums.size()>0){
					NLog.e(TAG, " onLoadSuccess  datas[0] = " + String.valueOf(data.albums.get(0)));
				}
				executeOnLoadDataSuccess(data.albums);
			}
		}
	}

	@Override
	protected ListBaseAdapter getListAdapter() {
		return new ArtistAdapter();
	}

	public class ArtistAdapter extends ListBaseAdapter<AlbumBean> {

		@SuppressLint("InflateParams")
		@Override
		protected View getRealView(final int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			// A recycled row that carries no ViewHolder tag is handled like a missing row and
			// inflated anew.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_search_result_album, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final AlbumBean data = mDatas.get(position);
			vh.tv_album_name.setText(data.album_name);
			vh.tv_song_qty.setText(String.format(getString(R.string.song_qty), String.valueOf(data.song_count)));

			// The listener is set again on every bind, so a recycled row opens the album it now
			// shows rather than the one it first held.
			vh.iv_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlbumDetailActivity.launch(getActivity(), data.album_id, data.album_name, data.song_count);
				}
			});

			// gmt_publish is a count of seconds in text form, so "90" becomes 90000 ms. A value
			// toLong cannot parse gives 0, which shows the epoch's month in the device time zone.
			vh.tv_data.setText(formatData(toLong(data.gmt_publish) * 1000));

			Glide.with(getContext())
			.load(ImageUtil.transferImgUrl(data.album_logo, 300))
			.placeholder(R.drawable.default_cover_list)
			.into(vh.iv_album);
			
			return convertView;
		}

	}

	/**
	 * Keeps only the year and month, and the English locale keeps the digits ASCII.
	 */
	private String formatData(long timeMilles) {
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);

		Date date = new Date();
		date.setTime(timeMilles);

		return formatDate.format(date);

	}

	/**
	 * Any parse failure yields 0 instead of throwing, whether the input is null, "", "12a" or a
	 * number beyond the long range.
	 */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj);
		} catch (Exception e) {
		}
		return 0;
	}
	LiveMusicSearchAlbumByKeywordTask liveMusicSearchAlbumByKeywordTask;

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		AlbumBean data = (AlbumBean) mAdapter.getItem(position);
		
		NLog.d(TAG, "OnlineSearchResultSongFragment onItemClick item = " + data);
		
		// With no network only a toast appears and no detail screen opens; a null item is skipped.
		if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
			showNetworkInvalidToast();
		} else {

			if (data != null) {

				AlbumDetailActivity.launch(getActivity(), data.album_id, data.album_name, data.song_count);
			}
		}

	}

	@Override
	protected boolean filterSameData(@SuppressWarnings("rawtypes")
	List datas, Serializable data) {
		// Duplicates are found by album_id alone. If any listed item has the same id, the new one
		// counts as already present; otherwise the base class decides.
		int s = datas.size();
		AlbumBean item = (AlbumBean) data;
		if (data != null) {
			for (int i = 0; i < s; i++) {

				AlbumBean bean = (AlbumBean) datas.get(i);
				if (item.album_id.equals(bean.album_id)) {
					return true;
				}

			}

		}

		return super.filterSameData(datas, data);
	}

	/**
	 * Caches the row's five child views so that binding a recycled row needs no further lookups.
	 */
	static class ViewHolder {
		private ImageView iv_album;
		private TextView tv_album_name;
		private TextView tv_song_qty;
		private TextView tv_data;
		private ImageView iv_more;

		public ViewHolder(View view) {
			iv_album = (ImageView) view.findViewById(R.id.iv_album);
			tv_album_name = (TextView) view.findViewById(R.id.tv_album_name);
			tv_song_qty = (TextView) view.findViewById(R.id.tv_song_qty);
			tv_data = (TextView) view.findViewById(R.id.tv_data);
			iv_more = (ImageView) view.findViewById(R.id.iv_more);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the album search still held in the field once the fragment is destroyed.
		cancelTask(liveMusicSearchAlbumByKeywordTask);
	}

}
