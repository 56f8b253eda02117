package com.cyrero.music5.adapters.holders;

import android.view.View;
import android.widget.CompoundButton;

import com.cyrero.music5.R;

/**
 * A media row of the selection screens, ticked with its check box; a tap on the box is reported
 * like one on the row.
 */
public class OperateViewHolder extends MediaViewHolder {

    public final CompoundButton itemPickRadioBtn;

    public OperateViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView, onViewHolderClickListener);
        itemPickRadioBtn = (CompoundButton) itemView.findViewById(R.id.item_pick_radio_btn);
        itemPickRadioBtn.setOnClickListener(this);
    }
}
