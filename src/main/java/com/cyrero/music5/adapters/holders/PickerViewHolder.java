package com.cyrero.music5.adapters.holders;

import android.view.View;
import android.widget.CompoundButton;

import com.cyrero.music5.R;

/**
 * A media row picked with its radio button; a tap on the button is reported like one on the row.
 */
public class PickerViewHolder extends MediaViewHolder {

    public final CompoundButton itemPickRadioBtn;

    public PickerViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView, onViewHolderClickListener);
        itemPickRadioBtn = (CompoundButton) itemView.findViewById(R.id.item_pick_radio_btn);
        itemPickRadioBtn.setOnClickListener(this);
    }
}
