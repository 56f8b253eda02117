/*
 * Adds single-choice radio buttons to the track rows of MediaDetailsAdapter. mPositionTrackChecked
 * holds the checked row, and each bind sets the radio button from it. setPositionChecked also
 * updates the visible rows at once, without a full redraw. When ringtone picking is on, rows whose
 * source_type is not 0 are disabled.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.PickerViewHolder;
import com.evlevan.common.adapters.holders.ClickableViewHolder;

public class PickerDetailsItemAdapter extends MediaDetailsAdapter {

    /**
     * -1 means no row is checked.
     */
    private int mPositionTrackChecked = -1;
    private boolean mAllowRingtonePicked = false;

    public PickerDetailsItemAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public void setAllowRingtoneToBePicked(boolean value) {
    	mAllowRingtonePicked = value;
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int cursorPosition) {
        // The base bind fills title, artwork and playing state before the picker controls are set.
        super.onBindCursorToViewHolder(viewHolder, cursorPosition);

        PickerViewHolder pvh = (PickerViewHolder) viewHolder;

        // Only local tracks can be picked as ringtone
        if (mAllowRingtonePicked) {
        	// A source_type of 0 enables the row and its radio button; any other value disables
        	// both.
        	int src_type = mCursor.getInt(mCursor.getColumnIndex("source_type"));
        	pvh.itemView.setEnabled(src_type == 0);
        	pvh.itemPickRadioBtn.setEnabled(src_type == 0);
        }

        // Set on every bind, because a recycled holder may still be checked from another row.
        pvh.itemPickRadioBtn.setChecked(cursorPosition == mPositionTrackChecked);
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType,
                                                      RecyclerView.LayoutManager currentLayoutManager) {
        // Uses the picker row layout; the simple flag from the base class is not applied here.
        ViewGroup rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_picker_details_item, parent, false);

        PickerViewHolder pvh = new PickerViewHolder(rowContainer, this);

        return pvh;
    }

    public void setPositionChecked(RecyclerView.ViewHolder vh, int position) {

        // Stores the holder's own list position.
        mPositionTrackChecked = vh.getPosition();

        RecyclerView rv = ((RecyclerView) vh.itemView.getParent());

        // Assumes a LinearLayoutManager. Only the visible range is updated, and rows bound later
        // pick up the state in onBindCursorToViewHolder.
        int firstVisibleItemInList = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItemInList = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();

        // Example: visible rows 3 to 7 and checked row 5 leaves only row 5's radio button checked.
        for (int i = firstVisibleItemInList; i<=lastVisibleItemInList; i++) {
            PickerViewHolder pvh = (PickerViewHolder) rv.findViewHolderForPosition(i);
            pvh.itemPickRadioBtn.setChecked(i == mPositionTrackChecked);
        }
    }
}
