/*
 * Adds row selection to the LocalItemAdapter binding. mDatas holds one 0/1 flag per position, and
 * each bind copies that flag into the row's radio button. setPositionChecked writes a radio
 * button's state back into mDatas. updateNum keeps a running selected count and, from it, switches
 * the host activity's check-all box and batch action on or off. A host that is not an
 * ActivityAddSong is cast to BatchOperateActivity.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.ActivityAddSong;
import com.cyrero.music5.activities.BatchOperateActivity;
import com.cyrero.music5.adapters.holders.OperateViewHolder;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateAdapter extends LocalItemAdapter{
    private final static String TAG = "BatchOperateAdapter";

    private boolean bSelect = false;
    /**
     * Selection flags indexed by adapter position, where 1 means selected. A null list, or a
     * position beyond its size, binds as unchecked.
     */
    private List<Integer> mDatas = new ArrayList<Integer>();
    /**
     * Count of selected rows. Only updateNum changes it, and it is not recomputed from mDatas.
     */
    private int num = 0;
    private Context mcontext;
    public BatchOperateAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher, LibraryNavigationUtil.ItemMediaType mediaType) {
        super(context, cursor, imageFetcher,mediaType);
        // The context is kept so the host activity can be reached when the selection changes.
        mcontext = context;
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        // The superclass binds the row content first; only the radio state is set here.
        super.onBindCursorToViewHolder(viewHolder, position);

        final OperateViewHolder pvh = (OperateViewHolder) viewHolder;
        // The null and size checks let rows bind before the flag list covers every position.
        if(mDatas != null && position < mDatas.size() && mDatas.get(position) == 1){
            pvh.itemPickRadioBtn.setChecked(true);

        }else {
            pvh.itemPickRadioBtn.setChecked(false);
        }

    }

    public List<Integer> getDatas(){
        return mDatas;
    }
    public void setData(List<Integer> data){
        // The given list itself is stored, so later setPositionChecked calls write into the
        // caller's list.
        this.mDatas = data;
        // Rebinds every row so each radio button matches the new flags.
        notifyDataSetChanged();
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentLayoutManager) {
        // Rows use the picker layout, and the holder gets this adapter so it can call back on
        // clicks.
        final ViewGroup rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_picker_item_v2, parent, false);
        final OperateViewHolder pvh = new OperateViewHolder(rowContainer, this);
        return pvh;
    }

    //设置某个item 被选中
    public void setPositionChecked(RecyclerView.ViewHolder vh, int position) {
        // The RecyclerView is found through the item view's parent. The row at position must be
        // laid out, because findViewHolderForPosition returns null otherwise, and position must be
        // inside mDatas for set to succeed.
        RecyclerView rv = (RecyclerView) vh.itemView.getParent();
        OperateViewHolder pvh = (OperateViewHolder) rv.findViewHolderForPosition(position);
        if (pvh.itemPickRadioBtn.isChecked()) {
            mDatas.set(position, 1);
        } else {
            mDatas.set(position, 0);
        }
    }
    /**
     * Example: with 3 rows and num at 2, updateNum(true) makes num 3, which equals the size, so
     * check-all turns on and the batch action stays enabled. Calling updateNum(false) from 1 gives
     * 0 and disables the batch action.
     */
    public void updateNum(boolean isAdd){
        if (isAdd){
            num ++;
        }else {
            num --;
        }
        if (num == mDatas.size()){
            setCheckBox(true);
        }else{
            setCheckBox(false);
        }
        if (num != 0){
            setBatchEnable(true);
        }else{
            setBatchEnable(false);
        }

    }
    private void setCheckBox(boolean b) {
        // An ActivityAddSong host has no such controls and is skipped; any other context must be a
        // BatchOperateActivity or the cast throws.
        if (!(mcontext instanceof ActivityAddSong)){
            BatchOperateActivity activity = (BatchOperateActivity)mcontext;
            activity.setCheckAll(b);
        }
    }
    private void setBatchEnable(boolean b) {
        if (!(mcontext instanceof ActivityAddSong)) {
            BatchOperateActivity activity = (BatchOperateActivity)mcontext;
            activity.setBatchOperate(b);
        }
    }
}
