package com.evlevan.common.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that reports its clicks, with the row's adapter position and the clicked view, to the
 * listener given at construction (normally the adapter). The row view itself is clickable;
 * subclasses register their inner views with {@code setOnClickListener(this)}.
 */
public abstract class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnViewHolderClickListener {
        void onViewHolderClick(RecyclerView.ViewHolder vh, int position, View v);
    }

    private final OnViewHolderClickListener mOnViewHolderClickListener;

    public ClickableViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView);
        mOnViewHolderClickListener = onViewHolderClickListener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // A row that is being removed or not laid out yet has no position to report.
        if (mOnViewHolderClickListener != null && position != RecyclerView.NO_POSITION) {
            mOnViewHolderClickListener.onViewHolderClick(this, position, v);
        }
    }
}
