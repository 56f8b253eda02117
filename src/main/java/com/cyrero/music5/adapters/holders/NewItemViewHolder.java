package com.cyrero.music5.adapters.holders;

import android.view.View;

import com.evlevan.common.adapters.holders.ClickableViewHolder;

/**
 * The "new ..." row at the top of a list: a tap on it creates an item.
 */
public class NewItemViewHolder extends ClickableViewHolder {

    public NewItemViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView, onViewHolderClickListener);
    }
}
