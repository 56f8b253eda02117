/*
 * Pages through the online catalogue's collections on top of BaseListFragment. sendRequestData
 * starts one LiveMusicSearchCollectsByKeywordTask per page, and its answer returns through
 * onLoadSuccess or onLoadFail to the base's executeOnLoadDataSuccess or executeOnLoadDataError.
 * The base asks haveNoMoreData whether paging ends and filterSameData whether a collection is a
 * duplicate. CollectAdapter draws each collection, and a tap opens the collection's details only
 * while a network is present.
 */
package com.cyrero.music5.fragments.generic;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.CollectDetailActivity;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.bean.CollectionBean;
import com.cyrero.music5.fragments.singer.BaseListFragment;
import com.cyrero.music5.network.LiveMusicBaseTask;
import com.cyrero.music5.network.LiveMusicSearchCollectsByKeywordTask;
import com.cyrero.music5.util.SystemUtility;
import com.ralsadex.framework.log.NLog;
import com.selvanix.sdk.utils.ImageUtil;

import java.io.Serializable;
import java.util.List;

/**
 * The curated collections of the online catalogue, page by page (every collection: the search
 * keyword is empty). A tap opens the collection's details in CollectDetailActivity.
 */
public class LiveMusicEssenceFragment extends BaseListFragment {
    private static final String TAG = LiveMusicEssenceFragment.class.getSimpleName();

    private LiveMusicSearchCollectsByKeywordTask mTask;

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_singer_list_pull_refresh_listview;
    }

    @Override
    protected ListBaseAdapter getListAdapter() {
        return new CollectAdapter();
    }

    /**
     * A page shorter than a full one is the last.
     */
    @Override
    protected boolean haveNoMoreData(List datas) {
        // A null page also ends paging.
        return datas == null || datas.size() < LiveMusicBaseTask.PAGE_SIZE;
    }

    @Override
    protected void sendRequestData() {
        // The base's request bookkeeping runs before the page number is read.
        super.sendRequestData();
        // The server counts pages from 1.
        if (mCurrentPage == DEFAULT_START_PAGE) {
            mCurrentPage = 1;
        }
        // Any request still running is cancelled before mTask is replaced, so mTask always refers
        // to the latest page request.
        cancelTask(mTask);
        // The empty keyword together with the page number asks for that page of all collections.
        mTask = new LiveMusicSearchCollectsByKeywordTask(getActivity(), this, "", String.valueOf(mCurrentPage));
        mTask.executeMultiTask();
    }

    @Override
    public void onLoadSuccess(int dataType, List datas) {
        super.onLoadSuccess(dataType, datas);
        executeOnLoadDataSuccess(datas);
    }

    @Override
    public void onLoadFail(int dataType, String errorMessage) {
        super.onLoadFail(dataType, errorMessage);
        NLog.d(TAG, "collections not loaded: " + errorMessage);
        executeOnLoadDataError(errorMessage);
    }

    @Override
    protected boolean filterSameData(List datas, Serializable data) {
        for (Object item : datas) {
            // Two collections count as the same when their list_id strings are equal.
            if (((CollectionBean) item).list_id.equals(((CollectionBean) data).list_id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CollectionBean collection = (CollectionBean) mAdapter.getItem(position);
        if (collection == null) {
            return;
        }
        // Without a network, a toast is shown instead of opening the details.
        if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
            showNetworkInvalidToast();
            return;
        }
        // The details screen gets the id, name and song count from the tapped row.
        CollectDetailActivity.launch(getActivity(), collection.list_id, collection.collect_name, collection.song_count);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The running request is cancelled along with the fragment.
        cancelTask(mTask);
    }

    private class CollectAdapter extends ListBaseAdapter<CollectionBean> {

        @SuppressLint("InflateParams")
        @Override
        protected View getRealView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated without a parent (hence the lint suppression) only when no
                // recycled view is offered.
                convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_live_music_collect, null);
            }
            // The row reads the base adapter's mDatas list at the row's position.
            CollectionBean collection = mDatas.get(position);
            ((TextView) convertView.findViewById(R.id.tv_collect_name)).setText(collection.collect_name);
            ((TextView) convertView.findViewById(R.id.tv_collect_description)).setText(collection.description);
            ((TextView) convertView.findViewById(R.id.tv_collect_song_count)).setText(parent.getResources()
                    .getQuantityString(R.plurals.number_of_songs, collection.song_count, collection.song_count));
            // The logo URL is passed through ImageUtil.transferImgUrl with 300, and the default
            // cover shows until Glide has loaded it.
            Glide.with(parent.getContext()).load(ImageUtil.transferImgUrl(collection.collect_logo, 300))
                    .placeholder(R.drawable.default_cover_list)
                    .into((ImageView) convertView.findViewById(R.id.iv_collect_logo));
            return convertView;
        }
    }
}
