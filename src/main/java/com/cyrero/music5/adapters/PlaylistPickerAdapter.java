/*
 * Makes the playlist grid a single-choice picker. Every row is inflated as a picker row with a
 * radio button. The checked adapter position is seeded from the default shared preferences under
 * "myPlaylistPickerPosition". Both bind paths compare positions against that one value, and
 * setPositionChecked updates it and repaints the visible rows at once.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.PickerViewHolder;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;

public class PlaylistPickerAdapter extends PlaylistAdapter {

    /**
     * Adapter position of the checked row; -1 means none.
     */
    private int mPositionTrackChecked = -1;


    public PlaylistPickerAdapter(Context context, Cursor c, ImageFetcher imageFetcher) {
        super(context, c, imageFetcher);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPositionTrackChecked = prefs.getInt("myPlaylistPickerPosition", -1);

    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        super.onBindCursorToViewHolder(viewHolder, position);
        PickerViewHolder pvh = (PickerViewHolder) viewHolder;
        int positionOffset = getTotalPositionFromContentPosition(position);
        // The first check uses the content position plus 2, and the next line replaces it with a
        // comparison against the holder's own position, which therefore decides what is shown.
        pvh.itemPickRadioBtn.setChecked(positionOffset == mPositionTrackChecked);
        pvh.itemPickRadioBtn.setChecked(pvh.getPosition() == mPositionTrackChecked);
    }

    private int getTotalPositionFromContentPosition(int contentPosition) {
        return contentPosition + 2;//skips the header and the favorite playlist
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int itemViewType) {
        super.onBindViewTypeToViewHolder(viewHolder, position, itemViewType);
        PickerViewHolder pvh = (PickerViewHolder) viewHolder;
        // Header and favorite rows are compared by their raw adapter position.
        pvh.itemPickRadioBtn.setChecked(position == mPositionTrackChecked);
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentLayoutManager) {
        // Every view type, header included, gets the picker layout, so the PickerViewHolder casts
        // in the bind methods hold.
        ViewGroup rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_picker_item, parent, false);
        PickerViewHolder pvh = new PickerViewHolder(rowContainer,this);
        return pvh;
    }

    public void setPositionChecked(RecyclerView.ViewHolder vh,int position) {
        mPositionTrackChecked = vh.getPosition();
        RecyclerView rv = (RecyclerView) vh.itemView.getParent();
        // The parent must use a LinearLayoutManager. Only visible rows are repainted here; the
        // others take the new choice on their next bind.
        int firstPosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
        for (int i=firstPosition; i<=lastPosition; i++) {
            PickerViewHolder pvh = ((PickerViewHolder)rv.findViewHolderForPosition(i));
            pvh.itemPickRadioBtn.setChecked(i == mPositionTrackChecked);
        }
    }

}
