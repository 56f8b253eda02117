/*
 * Lists the singers found by an online keyword search, one page at a time. sendRequestData starts
 * a LiveMusicSearchSingerByKeywordTask for mKey and mCurrentPage and hands it this fragment.
 * onLoadSuccess unpacks a LiveMusicSinger, stores its more flag in haveMoreData and passes its
 * artists to executeOnLoadDataSuccess. ArtistAdapter binds each ArtistBean to a row, and
 * filterSameData matches singers by artist_id. A row tap and the row's more icon both open
 * SingerDetailActivity.
 */
package com.cyrero.music5.fragments.search;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.SingerDetailActivity;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.bean.ArtistBean;
import com.cyrero.music5.bean.LiveMusicSinger;
import com.cyrero.music5.network.LiveMusicSearchSingerByKeywordTask;
import com.cyrero.music5.util.SystemUtility;
import com.bumptech.glide.Glide;
import com.ralsadex.framework.log.NLog;
import com.selvanix.sdk.utils.ImageUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 在线音乐搜索歌手
 */
public class OnlineSearchResultSingerFragment extends AOnlineSearchResultFragment {
	private static final String TAG = OnlineSearchResultSingerFragment.class.getSimpleName();

	@Override
	protected void sendRequestData() {
		super.sendRequestData();
		
		NLog.d(TAG,"sendRequestData mKey = " + mKey + ", mCurrentPage = " + mCurrentPage);
		
		// The task is held only in this local variable, and the page number is sent as text.
		LiveMusicSearchSingerByKeywordTask liveMusicSearchSingerByKeywordTask = new LiveMusicSearchSingerByKeywordTask(getActivity(), this, mKey, String.valueOf(mCurrentPage));
		liveMusicSearchSingerByKeywordTask.executeMultiTask();

	}

	@Override
	public void onLoadSuccess(int dataType, @SuppressWarnings("rawtypes") List datas) {
		
		NLog.d(TAG, " onLoadSuccess datas = " + datas);
		// A null or empty list, or a null first element, changes nothing, and haveMoreData keeps
		// its old value. Only element 0 is read.
		if (datas != null && datas.size() > 0) {

			LiveMusicSinger data = (LiveMusicSinger) datas.get(0);

			if (data != null) {

				haveMoreData = data.more;
				NLog.e(TAG, " onLoadSuccess haveMoreData = " + haveMoreData);

				if(data.artists!= null && data.artists.size()>0){
					NLog.e(TAG, " onLoadSuccess  datas[0] = " + String.valueOf(data.artists.get(0)));
				}
				executeOnLoadDataSuccess(data.artists);
			}
		}
	}

	@Override
	protected ListBaseAdapter getListAdapter() {
		return new ArtistAdapter();
	}

	public class ArtistAdapter extends ListBaseAdapter<ArtistBean> {

		@SuppressLint("InflateParams")
		@Override
		protected View getRealView(final int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			// A recycled row that carries no ViewHolder tag is handled like a missing row and
			// inflated anew.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_search_result_singler, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final ArtistBean data = mDatas.get(position);
			vh.tv_singer_name.setText(data.artist_name);
			
			Glide.with(getContext())
			.load(ImageUtil.transferImgUrl(data.artist_logo, 300))
			.placeholder(R.drawable.default_singer_list)
			.into(vh.iv_singer);
			
			// The listener is set again on every bind, so a recycled row opens the singer it now
			// shows, with that singer's song and album counts.
			vh.iv_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SingerDetailActivity.launch(getActivity(), data.artist_id, data.artist_name, data.songs_count, data.albums_count);
				}
			});

			return convertView;
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		ArtistBean data = (ArtistBean) mAdapter.getItem(position);
		
		NLog.d(TAG, "OnlineSearchResultSingerFragment onItemClick item = " + data);
		
		// With no network only a toast appears; a null item opens nothing.
		if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
			showNetworkInvalidToast();
		} else {

			if (data != null) {

				SingerDetailActivity.launch(getActivity(), data.artist_id, data.artist_name, data.songs_count, data.albums_count);
			}
		}

	}

	@Override
	protected boolean filterSameData(@SuppressWarnings("rawtypes")
	List datas, Serializable data) {
		// Duplicates are found by artist_id alone. Any listed item with the same id marks the new
		// one as present; otherwise the base class decides.
		int s = datas.size();
		ArtistBean item = (ArtistBean) data;
		if (data != null) {
			for (int i = 0; i < s; i++) {

				ArtistBean bean = (ArtistBean) datas.get(i);
				if (item.artist_id.equals(bean.artist_id)) {
					return true;
				}

			}

		}

		return super.filterSameData(datas, data);
	}


	private void hideNoMoreData() {
		mAdapter.hideNoMoreText();

	}

	/**
	 * Caches the row's three child views so that binding a recycled row needs no further lookups.
	 */
	static class ViewHolder {
		private ImageView iv_singer;
		private TextView  tv_singer_name;
		private ImageView iv_more;
		public ViewHolder(View view) {
			iv_singer = (ImageView) view.findViewById(R.id.iv_singer);
			tv_singer_name = (TextView) view.findViewById(R.id.tv_singer_name);
			iv_more = (ImageView) view.findViewById(R.id.iv_more);
		}
	}

}
