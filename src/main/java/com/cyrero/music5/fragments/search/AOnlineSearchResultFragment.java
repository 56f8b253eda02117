/*
 * Base for one tab of online search results, built on the paging of BaseListFragment. newInstance
 * fills a fragment the caller supplies with a tab bean and a keyword, so subclasses can be created
 * through it. layoutInit reads both values back from the arguments on first creation, or from
 * saved state after recreation. onSaveInstanceState writes them under the same keys. search()
 * restarts the list for a new keyword, and haveMoreData decides when paging stops.
 */
package com.cyrero.music5.fragments.search;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment;
import com.cyrero.music5.fragments.singer.BaseListFragment;
import com.cyrero.music5.widget.EmptyLayout;
import com.ralsadex.framework.log.NLog;

import java.util.List;

public class AOnlineSearchResultFragment extends BaseListFragment {
    protected String mKey;
    protected ATabTitlePagerFragment.TabTitlePagerBean titlePagerBean;


    public static AOnlineSearchResultFragment newInstance(
            ATabTitlePagerFragment.TabTitlePagerBean titlePagerBean, String s, AOnlineSearchResultFragment fragment) {

        Bundle args = new Bundle();
        args.putSerializable("titlePagerBean", titlePagerBean);
        args.putString("key", s);

        fragment.setArguments(args);

        return fragment;
    }
    /*获取更多数据时判断是否有更多数据 */
    protected boolean haveMoreData = true;

    @Override
    protected boolean haveNoMoreData(List datas) {
        return !haveMoreData;
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_singer_list_pull_refresh_listview;
    }

    @Override
    protected ListBaseAdapter getListAdapter() {
        return null;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        // The fields are set before super.layoutInit so they are ready for the base setup. A
        // missing key yields "".
        if (savedInstanceSate == null) {
            titlePagerBean = (ATabTitlePagerFragment.TabTitlePagerBean) getArguments().getSerializable("titlePagerBean");
            mKey = getArguments().getString("key", "");
        } else {
            titlePagerBean = (ATabTitlePagerFragment.TabTitlePagerBean) savedInstanceSate.getSerializable("titlePagerBean");
            mKey = savedInstanceSate.getString("key", "");
        }
        super.layoutInit(inflater, savedInstanceSate);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key", mKey);
        outState.putSerializable("titlePagerBean", titlePagerBean);
    }

    @Override
    protected void sendRequestData() {
        super.sendRequestData();
        // Page 0 becomes 1 only after the base request has been sent. Any other page number is
        // left as it is.
        if (mCurrentPage == 0) {
            mCurrentPage = 1;
        }
    }

    @Override
    public void onLoadFail(int dataType, String errorMessage) {
        super.onLoadFail(dataType, errorMessage);
        NLog.d(TAG, "AOnlineSearchResultFragment onLoadFail ");
        // Logs the failure and then passes a null message on to the error display.
        executeOnLoadDataError(null);
    }

    /**
     * Empties the adapter, restarts at DEFAULT_START_PAGE and stores the keyword. A request goes
     * out only if the error layout already exists, and the loading state is shown first.
     */
    public void search(String keyWord){
        if(mAdapter != null){
            mAdapter.clear();
        }
        mCurrentPage = DEFAULT_START_PAGE;
        mKey = keyWord;
        if(mErrorLayout != null){
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            mState = STATE_REFRESH;
            requestData(true);
        }
    }
}
