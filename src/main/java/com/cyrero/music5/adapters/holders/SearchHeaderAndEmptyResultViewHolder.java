package com.cyrero.music5.adapters.holders;

import android.view.View;
import android.widget.TextView;

import com.cyrero.music5.R;

/**
 * Header of a search section, with its divider and the text shown when the section found nothing.
 */
public class SearchHeaderAndEmptyResultViewHolder extends SimpleViewHolder {

    public final View dividerHeader;
    public final TextView emptyResultTextView;

    public SearchHeaderAndEmptyResultViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView, onViewHolderClickListener);
        dividerHeader = itemView.findViewById(R.id.divider_header);
        emptyResultTextView = (TextView) itemView.findViewById(R.id.empty_result_text_view);
    }
}
