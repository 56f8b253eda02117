package com.cyrero.music5.fragments.singer;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.component.MyABaseFragment;
import com.cyrero.music5.widget.EmptyLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list filled page by page from the network. The first page is asked for when the list is
 * first shown (and again on pull-to-refresh or a tap on the error layout); the next page when
 * the list is scrolled to its end, until haveNoMoreData says the last page is in. The subclass
 * sends the request for mCurrentPage in sendRequestData and hands the page's items to
 * executeOnLoadDataSuccess, or calls executeOnLoadDataError.
 */
public abstract class BaseListFragment extends MyABaseFragment implements AdapterView.OnItemClickListener {
    protected static final String TAG = BaseListFragment.class.getSimpleName();

    /**
     * mCurrentPage before the first page is asked for; the first request moves it to page 1.
     */
    public static final int DEFAULT_START_PAGE = 0;

    protected int mCurrentPage = DEFAULT_START_PAGE;
    protected ListBaseAdapter mAdapter;
    protected EmptyLayout mErrorLayout;

    private ListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    /** The request under way is for a further page. */
    private boolean mLoadingMore;

    protected abstract ListBaseAdapter getListAdapter();

    /**
     * Whether the page just loaded (datas) was the last one.
     */
    protected abstract boolean haveNoMoreData(List datas);

    /**
     * Sends the request for page mCurrentPage; the answer goes to executeOnLoadDataSuccess or
     * executeOnLoadDataError.
     */
    protected void sendRequestData() {
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        mListView = (ListView) rootView.findViewById(R.id.base_list_view);
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.base_list_refresh);
        mErrorLayout = (EmptyLayout) rootView.findViewById(R.id.base_list_error_layout);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mState == STATE_NONE) {
                    refresh();
                } else {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mErrorLayout.getErrorType() == EmptyLayout.NETWORK_ERROR && mState == STATE_NONE) {
                    refresh();
                }
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A failed page is asked for again when the user scrolls to the footer.
                if (scrollState == SCROLL_STATE_IDLE && mAdapter != null
                        && mAdapter.getState() == ListBaseAdapter.STATE_NETWORK_ERROR
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mAdapter != null && mAdapter.getDataSize() > 0
                        && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });

        if (mAdapter == null) {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            refresh();
        } else {
            // A new view for rows already loaded (or being loaded).
            mListView.setAdapter(mAdapter);
            if (mAdapter.getDataSize() > 0) {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            } else if (mState == STATE_NONE) {
                refresh();
            } else {
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }
        }
    }

    /**
     * Asks for the first page (refresh) or the page after mCurrentPage.
     */
    protected void requestData(boolean refresh) {
        if (refresh) {
            mCurrentPage = DEFAULT_START_PAGE;
            mLoadingMore = false;
        }
        sendRequestData();
    }

    private void refresh() {
        mState = STATE_REFRESH;
        if (mAdapter.getDataSize() == 0) {
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        }
        requestData(true);
    }

    private void loadMore() {
        if (mState != STATE_NONE) {
            return;
        }
        mLoadingMore = true;
        mState = STATE_LOADMORE;
        mCurrentPage++;
        mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
        requestData(false);
    }

    /**
     * Shows a loaded page: the first page replaces the rows, a further page is added after them
     * (less the items already there, see filterSameData).
     */
    @SuppressWarnings("unchecked")
    protected void executeOnLoadDataSuccess(List data) {
        if (data == null) {
            data = new ArrayList();
        }
        if (!mLoadingMore) {
            mAdapter.clear();
        }
        List fresh = new ArrayList();
        for (Object item : data) {
            if (!filterSameData(mAdapter.getData(), (Serializable) item)) {
                fresh.add(item);
            }
        }
        mAdapter.addData(fresh);
        if (mAdapter.getDataSize() == 0) {
            mAdapter.setState(ListBaseAdapter.STATE_HIDE_FOOTER);
            mErrorLayout.setErrorType(EmptyLayout.NODATA);
        } else {
            mAdapter.setState(haveNoMoreData(data) ? ListBaseAdapter.STATE_NO_MORE : ListBaseAdapter.STATE_LOAD_MORE);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        }
        loadFinished();
    }

    /**
     * A failed first page shows the error layout (tap to try again); a failed further page keeps
     * the rows and says so in the footer, and is asked for again on the next scroll to the end.
     */
    protected void executeOnLoadDataError(String error) {
        if (mLoadingMore) {
            mCurrentPage--;
            mAdapter.setState(ListBaseAdapter.STATE_NETWORK_ERROR);
        } else if (mAdapter.getDataSize() == 0) {
            mAdapter.setState(ListBaseAdapter.STATE_HIDE_FOOTER);
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else {
            showNetworkInvalidToast();
        }
        loadFinished();
    }

    private void loadFinished() {
        mLoadingMore = false;
        mState = STATE_NONE;
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Whether data is already in datas (it is then left out of the page). Subclasses compare
     * their items' ids first.
     */
    protected boolean filterSameData(List datas, Serializable data) {
        return data != null && datas.contains(data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
