package com.cyrero.music5.adapters.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter whose rows are drawn by item views: newItemView gives one per row view made,
 * which names the row layout, finds its views once (bindingView) and fills them for each item
 * shown (bindingData).
 */
public abstract class ABaseAdapter<T> extends BaseAdapter {

    private final Activity mContext;
    private ArrayList<T> mDatas;

    public ABaseAdapter(ArrayList<T> datas, Activity context) {
        mDatas = datas != null ? datas : new ArrayList<T>();
        mContext = context;
    }

    protected abstract AbstractItemView<T> newItemView();

    public void setDatasAndRefresh(ArrayList<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractItemView<T> itemView;
        if (convertView == null) {
            itemView = newItemView();
            convertView = LayoutInflater.from(mContext).inflate(itemView.inflateViewId(), parent, false);
            itemView.bindingView(convertView);
            convertView.setTag(itemView);
        } else {
            itemView = (AbstractItemView<T>) convertView.getTag();
        }
        itemView.bindingData(convertView, getItem(position));
        return convertView;
    }

    /**
     * Draws one row view; it is kept as the row view's tag while the view is reused.
     */
    public static abstract class AbstractItemView<T> {

        /** The row's layout. */
        public abstract int inflateViewId();

        /** Finds the row's views, once per row view. */
        public abstract void bindingView(View convertView);

        /** Shows data in the row's views. */
        public abstract void bindingData(View convertView, T data);
    }
}
