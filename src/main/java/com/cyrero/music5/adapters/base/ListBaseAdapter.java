package com.cyrero.music5.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrero.music5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a paged list: the rows of the pages loaded so far (mDatas, drawn by getRealView) and
 * one footer row after them telling whether more is loading, nothing more is to come, or the last
 * page failed. The footer is not an item: it cannot be clicked and getItem gives null for it.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    /** More pages may follow: the footer shows that one is loading. */
    public static final int STATE_LOAD_MORE = 0;
    /** The last page is in: the footer says there is no more. */
    public static final int STATE_NO_MORE = 1;
    /** The last page failed: the footer says so. */
    public static final int STATE_NETWORK_ERROR = 2;
    /** No footer (also when there is nothing at all: the empty layout tells it). */
    public static final int STATE_HIDE_FOOTER = 3;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected ArrayList<T> mDatas = new ArrayList<T>();
    private int mState = STATE_LOAD_MORE;
    private View mFooterView;

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyDataSetChanged();
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Drops the "no more" footer (the list then simply ends).
     */
    public void hideNoMoreText() {
        if (mState == STATE_NO_MORE) {
            setState(STATE_HIDE_FOOTER);
        }
    }

    public ArrayList<T> getData() {
        return mDatas;
    }

    public int getDataSize() {
        return mDatas.size();
    }

    public void addData(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return mState == STATE_LOAD_MORE || mState == STATE_NO_MORE || mState == STATE_NETWORK_ERROR;
    }

    @Override
    public int getCount() {
        return mDatas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mDatas.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < mDatas.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < mDatas.size()) {
            return getRealView(position, convertView, parent);
        }
        if (mFooterView == null) {
            mFooterView = getLayoutInflater(parent.getContext()).inflate(R.layout.list_footer_load_more, parent, false);
        }
        View progress = mFooterView.findViewById(R.id.list_footer_progress);
        TextView text = (TextView) mFooterView.findViewById(R.id.list_footer_text);
        progress.setVisibility(mState == STATE_LOAD_MORE ? View.VISIBLE : View.GONE);
        if (mState == STATE_LOAD_MORE) {
            text.setText(R.string.loading_);
        } else if (mState == STATE_NO_MORE) {
            text.setText(R.string.list_no_more);
        } else {
            text.setText(R.string.network_error_prompt);
        }
        return mFooterView;
    }
}
