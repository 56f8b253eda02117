package com.cyrero.music5.adapters.holders;

import android.view.View;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.evlevan.common.adapters.holders.ClickableViewHolder;

/**
 * A row of text: list entries, section footers. parent holds the row's content, so hiding it
 * leaves an empty row; without such a container it is the row itself.
 */
public class SimpleViewHolder extends ClickableViewHolder {

    public final TextView mediaTitleTextView;
    public final View mediaAllDivider;
    public final View mProgressLoad;
    public final View parent;

    public SimpleViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView, onViewHolderClickListener);
        mediaTitleTextView = (TextView) itemView.findViewById(R.id.media_title);
        mediaAllDivider = itemView.findViewById(R.id.media_all_divider);
        mProgressLoad = itemView.findViewById(R.id.progress_load);
        View content = itemView.findViewById(R.id.simple_row_content);
        parent = content != null ? content : itemView;
    }
}
