package com.cyrero.music5.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list the caller owns: setData shows it, setOnlyData takes it without
 * redrawing (for a change the rows already show). The subclass draws the rows in getView.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mData = new ArrayList<T>();

    public AbstractAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> data) {
        setOnlyData(data);
        notifyDataSetChanged();
    }

    public void setOnlyData(List<T> data) {
        mData = data != null ? data : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
