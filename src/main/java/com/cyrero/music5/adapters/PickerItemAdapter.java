/*
 * Binds a picker list of local media rows, each with a radio button, in either single-choice or
 * multi-choice mode. In single mode the checked row is one adapter position, seeded from the
 * default shared preferences under "myPickerItemPosition" and replaced by setPositionChecked. In
 * multi mode the checked rows are a list of positions held as decimal strings, supplied through
 * setDatas or the three-argument setPositionChecked. Binding a row and repainting the visible rows
 * both compare the row's adapter position against this state, so callers must use the same
 * numbering.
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
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class PickerItemAdapter extends LocalItemAdapter {

    private static final String TAG = "PickerItemAdapter";

    /**
     * Adapter position of the single checked row; -1 means none, since no row has a negative
     * position.
     */
    private int mPositionTrackChecked = -1;

    private boolean mAllowRingtonePicked = false;

    private boolean mIsMultiSelected = false;

    /**
     * Checked positions in multi mode, stored as strings such as "3", so lookups turn the int
     * position into a string with position+"" before calling contains.
     */
    private List<String> mDatas = new ArrayList<>();

    public PickerItemAdapter(Context context, Cursor c, ImageFetcher imageFetcher, LibraryNavigationUtil.ItemMediaType libraryType) {
        super(context, c, imageFetcher, libraryType);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Restores the last stored single choice; with nothing stored, the default -1 leaves every
        // row unchecked.
        mPositionTrackChecked = prefs.getInt("myPickerItemPosition", -1);

    }

    public void setMultiSelected(boolean select){
        mIsMultiSelected = select;
    }

    public void setDatas(ArrayList<String> datas){
        mDatas = datas;
    }

    public void setAllowRingtoneToBePicked(boolean allowRingtoneToBePicked) {
        this.mAllowRingtonePicked = allowRingtoneToBePicked;
    }

    /**
     * Delegates to the four-argument constructor so the stored single choice is still read, then
     * sets the selection mode.
     */
    public PickerItemAdapter(Context context, Cursor c, ImageFetcher imageFetcher, LibraryNavigationUtil.ItemMediaType libraryType,boolean isMultiSelected) {
        this(context,c,imageFetcher,libraryType);
        mIsMultiSelected = isMultiSelected;
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        super.onBindCursorToViewHolder(viewHolder, position);
        PickerViewHolder pvh = (PickerViewHolder) viewHolder;
        if (mAllowRingtonePicked) {

            // source_type is looked up by column name on every bind, so the cursor must expose
            // that column when ringtone picking is allowed.
            int src_type = mCursor.getInt(mCursor.getColumnIndex("source_type"));

            // Only media of source type 0 can be picked
            pvh.itemView.setEnabled(src_type == 0);
            pvh.itemPickRadioBtn.setEnabled(src_type == 0);
        }
        // Each branch sets the button to true or false, so a recycled holder never keeps the check
        // of the row it showed before.
        if(!mIsMultiSelected){
            pvh.itemPickRadioBtn.setChecked(position == mPositionTrackChecked ? true : false);
        }else{
            if(mDatas.contains(position+"")) pvh.itemPickRadioBtn.setChecked(true);
            else pvh.itemPickRadioBtn.setChecked(false);
        }
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentLayoutManager) {
        ViewGroup rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_picker_item, parent, false);
        PickerViewHolder pvh = new PickerViewHolder(rowContainer,this);
        return pvh;
    }

    public void setPositionChecked(RecyclerView.ViewHolder vh,int position) {
        // The stored choice comes from the holder's own position; the position argument is not
        // read.
        mPositionTrackChecked = vh.getPosition();
        RecyclerView rv = (RecyclerView) vh.itemView.getParent();
        // The parent RecyclerView must use a LinearLayoutManager, or these casts throw. Only
        // visible rows are repainted here; off-screen rows pick up the new state when
        // onBindCursorToViewHolder binds them again. Example: rows 4 to 9 visible, row 6 tapped in
        // single mode, so rows 4..9 are set and only 6 ends up checked.
        int firstPosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
        if (!mIsMultiSelected) {
            for (int i = firstPosition; i <= lastPosition; i++) {
                PickerViewHolder pvh = ((PickerViewHolder) rv.findViewHolderForPosition(i));
                pvh.itemPickRadioBtn.setChecked(i == mPositionTrackChecked);
            }
        } else {
            for (int i = firstPosition; i <= lastPosition; i++) {
                PickerViewHolder pvh = ((PickerViewHolder) rv.findViewHolderForPosition(i));
                pvh.itemPickRadioBtn.setChecked(mDatas.contains(i+""));
            }
        }
    }

    public void setPositionChecked(RecyclerView.ViewHolder vh, int position,List<String> datas){
        // The checked set is replaced before the repaint so the visible rows are compared against
        // the new list.
        mDatas = datas;
        setPositionChecked(vh,position);
    }
}
