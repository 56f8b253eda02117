package com.evlevan.common.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evlevan.common.adapters.holders.ClickableViewHolder;

/**
 * RecyclerView adapter whose rows are grouped by view type. The types are given at construction
 * in display order: the rows of the first type come first, then those of the second, and so on,
 * each type giving its own row count through {@link #getItemCountFor(int)}. Row clicks reported by
 * the holders are passed on to the {@link OnItemClickListener}.
 */
public abstract class RecyclerViewAdapter<VH extends ClickableViewHolder> extends RecyclerView.Adapter<VH>
        implements ClickableViewHolder.OnViewHolderClickListener {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position, View view);
    }

    protected Context mContext;
    protected OnItemClickListener mOnItemClickListener;

    private final int[] mItemViewTypes;

    public RecyclerViewAdapter(Context context, int[] itemViewTypes) {
        mContext = context;
        mItemViewTypes = itemViewTypes != null ? itemViewTypes : new int[0];
    }

    /**
     * Number of rows of the given view type.
     */
    public abstract int getItemCountFor(int itemViewType);

    /**
     * Id of the row at the adapter position, which has the given view type.
     */
    public abstract long getItemIdForViewType(int position, int itemViewType);

    /**
     * Binds a row that carries no data of its own (headers, footers...).
     */
    public abstract void onBindViewTypeToViewHolder(ClickableViewHolder holder, int position, int itemViewType);

    /**
     * Creates the holder of a view type; the layout manager tells a list from a grid.
     */
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType,
                                          RecyclerView.LayoutManager currentRecyclerLayoutManager);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.LayoutManager layoutManager =
                parent instanceof RecyclerView ? ((RecyclerView) parent).getLayoutManager() : null;
        return onCreateViewHolder(parent, viewType, layoutManager);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int itemViewType : mItemViewTypes) {
            count += getItemCountFor(itemViewType);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int remaining = position;
        for (int itemViewType : mItemViewTypes) {
            int count = getItemCountFor(itemViewType);
            if (remaining < count) {
                return itemViewType;
            }
            remaining -= count;
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return getItemIdForViewType(position, getItemViewType(position));
    }

    /**
     * Position of the row among the rows of its own type: the adapter position less the rows of
     * the types shown before it. With a header type of one row before the content, adapter
     * position 3 is content position 2.
     */
    public int getPositionForContent(int position) {
        int itemViewType = getItemViewType(position);
        int contentPosition = position;
        for (int type : mItemViewTypes) {
            if (type == itemViewType) {
                break;
            }
            contentPosition -= getItemCountFor(type);
        }
        return contentPosition;
    }

    /**
     * Span sizes when the list is shown as a grid: one cell per row by default.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookUp() {
        return new GridLayoutManager.DefaultSpanSizeLookup();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onViewHolderClick(RecyclerView.ViewHolder vh, int itemClickPosition, View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(vh, itemClickPosition, v);
        }
    }
}
