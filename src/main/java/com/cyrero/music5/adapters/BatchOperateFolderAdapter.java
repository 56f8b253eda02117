/*
 * Adapter for batch selection over album, artist or folder lists. The kind of list is chosen by
 * the batch_album, batch_artist and batch_folder preferences, read at view creation and at each
 * bind. Each bind sets the row's radio button from the mDatas flags and then binds the row
 * content. Album and artist rows get a non-hidden track count unless show_hidden_tracks is on.
 * setPositionChecked and updateNum keep the flags and the selected count in step with the radio
 * buttons, and they drive the check-all and batch-enable controls of a BatchOperateFolderActivity
 * host. getNewCursor returns a count cursor for the current cursor row.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.ActivityAddSong;
import com.cyrero.music5.activities.BatchOperateFolderActivity;
import com.cyrero.music5.adapters.holders.OperateViewHolder;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateFolderAdapter extends AbstractMediaAdapter{
    private final static String TAG = "BatchOperateFolderAdapter";
    private boolean bSelect = false;
    /**
     * One flag per adapter position, where 1 means selected; positions the list does not cover
     * bind as unchecked.
     */
    private List<Integer> mDatas = new ArrayList<Integer>();
    /**
     * Running count of selected rows. updateNum adjusts it and compares it with mDatas.size().
     */
    private int num = 0;

    /**
     * Most recent non-hidden track count. It starts at -1 and is reused when a count query returns
     * no row.
     */
    private int songNum = -1;

    /**
     * The context is kept so it can be cast to the host activity when the selection changes.
     */
    private Context mcontext;


    public BatchOperateFolderAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher,
            LibraryNavigationUtil.ItemMediaType mediaType) {
        super(context, cursor, imageFetcher);
        // The row kind is not fixed here; it comes from the batch_* preferences each time a view
        // is created or bound.
        mcontext = context;
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        NLog.d(TAG, "LocalMediaFragment onBindCursorToViewHolder");
        final OperateViewHolder pvh = (OperateViewHolder) viewHolder;
        // The radio state is set before the content binding, and it is the only thing set when
        // none of the batch_* preferences is true.
        if(mDatas != null && position < mDatas.size() && mDatas.get(position) == 1){
            pvh.itemPickRadioBtn.setChecked(true);
        }else{
            pvh.itemPickRadioBtn.setChecked(false);

        }

        // batch_album, batch_artist and batch_folder are checked in that order, and the first true
        // one decides the binding. With show_hidden_tracks, albums and artists show their default
        // count, hidden tracks included.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean mShowHiddenTracks = sharedPrefs.getBoolean("show_hidden_tracks", false);

        // With show_hidden_tracks on, album rows use the default binding and skip the count query.
        if (mShowHiddenTracks && sharedPrefs.getBoolean("batch_album", false)) {
            ViewHolderBindingUtil.bindAlbum(mContext, pvh, mCursor, mImageFetcher);
        } else if (mShowHiddenTracks && sharedPrefs.getBoolean("batch_artist", false)) {
            ViewHolderBindingUtil.bindArtist(mContext, pvh, mCursor, mImageFetcher);
        } else {
            // Without show_hidden_tracks, album rows run a per-row count query. It also runs when
            // show_hidden_tracks is on but the album and artist flags are both false.
            if (sharedPrefs.getBoolean("batch_album", false)) {
                Cursor cursor = mContext.getContentResolver()
                        .query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"Count(*)"}, "album_id = "
                                + mCursor.getString(mCursor.getColumnIndexOrThrow("_id")) + " AND hidden = 0", null, null);
                // Column 0 of the single aggregate row is the count; an album _id of 12 gives the
                // selection "album_id = 12 AND hidden = 0".
                if (cursor.moveToFirst()) {
                    songNum = cursor.getInt(0);
                }
                cursor.close();

                // This overload shows the filtered count instead of the default one.
                ViewHolderBindingUtil.bindAlbum(mContext, pvh, mCursor, mImageFetcher, songNum);
            } else if (sharedPrefs.getBoolean("batch_artist", false)) {
                Cursor cursor = mContext.getContentResolver()
                        .query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"Count(*)"},
                                "artist_id = "
                                        + mCursor.getString(mCursor.getColumnIndexOrThrow(
                                        "_id")) + " AND hidden = 0"
                                , null, null);
                // Same aggregate read as the album case, keyed on artist_id.
                if (cursor.moveToFirst()) {
                    songNum = cursor.getInt(0);
                }
                cursor.close();
                ViewHolderBindingUtil.bindArtist(mContext, pvh, mCursor, mImageFetcher, songNum);

            } else if (sharedPrefs.getBoolean("batch_folder", false)) {
                // Folder rows get no track count and no hidden filtering.
                ViewHolderBindingUtil.bindMyFolder(mContext, pvh, mCursor, mImageFetcher);
            }
        }

    }

    /**
     * Builds, for the row mCursor is currently on, the same count query used in binding. For album
     * or artist it returns a new cursor that the caller owns and must close. For folders it
     * returns mCursor itself, which the adapter still uses. When no batch_* flag is set it returns
     * null.
     */
    public Cursor getNewCursor(){
        Cursor detailCursor = null;
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sharedPrefs.getBoolean("batch_album",false)) {
            Log.d("test","aa");
            detailCursor = mContext.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"Count(*)"},
                    "album_id = " + mCursor.getString(mCursor
                            .getColumnIndexOrThrow("_id")) + " AND hidden = 0", null, null);
        }else if (sharedPrefs.getBoolean("batch_artist",false)){
            detailCursor = mContext.getContentResolver()
                    .query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"Count(*)"}, "artist_id = "
                            + mCursor.getString(mCursor.getColumnIndexOrThrow("_id")) + " AND hidden = 0", null, null);
        }else if (sharedPrefs.getBoolean("batch_folder",false)){
            detailCursor = mCursor;
        }
        return detailCursor;
    }
    /**
     * Same as getNewCursor() except the preferences and the content resolver come from the given
     * context. The row id still comes from the adapter's mCursor.
     */
    public Cursor getNewCursor(Context context){
        Cursor detailCursor = null;
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs.getBoolean("batch_album",false)) {
            Log.d("test","aa");
            detailCursor = context.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"Count(*)"},
                    "album_id = " + mCursor.getString(mCursor
                            .getColumnIndexOrThrow("_id")) + " AND hidden = 0", null, null);
        }else if (sharedPrefs.getBoolean("batch_artist",false)){
            detailCursor = context.getContentResolver()
                    .query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"Count(*)"}, "artist_id = "
                            + mCursor.getString(mCursor.getColumnIndexOrThrow("_id")) + " AND hidden = 0", null, null);
        }else if (sharedPrefs.getBoolean("batch_folder",false)){
            detailCursor = mCursor;
        }
        return detailCursor;
    }


    public List<Integer> getDatas(){
        return mDatas;
    }
    public void setData(List<Integer> data){
        // The list is stored by reference, so flags written by setPositionChecked are visible to
        // whoever passed it in.
        this.mDatas = data;
        // Rebinds all rows so radio buttons match the new flags.
        notifyDataSetChanged();
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentLayoutManager) {
        final OperateViewHolder pvh;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The batch_folder preference picks the folder row layout; every other case uses the
        // album/artist picker layout. A change to this preference only affects newly created
        // holders.
        if (sharedPrefs.getBoolean("batch_folder", false)) {
            final ViewGroup rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_picker_item_folder, parent, false);
            pvh = new OperateViewHolder(rowContainer, this);

        }else{
            final ViewGroup rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_picker_item_v2, parent, false);
            pvh = new OperateViewHolder(rowContainer, this);
        }

        return pvh;
    }

    //设置某个item 被选中
    public void setPositionChecked(RecyclerView.ViewHolder vh, int position) {
        // Reaches the RecyclerView through the item view's parent. The row at position must be on
        // screen, since findViewHolderForPosition returns null otherwise.
        RecyclerView rv = (RecyclerView) vh.itemView.getParent();
        OperateViewHolder pvh = (OperateViewHolder) rv.findViewHolderForPosition(position);
        if (pvh.itemPickRadioBtn.isChecked()) {
            mDatas.set(position, 1);
        } else {
            mDatas.set(position, 0);
        }
    }
    /**
     * Example: with 4 rows and num at 3, updateNum(true) gives 4, which equals the size, so
     * check-all is set and batch stays enabled. Removing the last selection brings num to 0 and
     * disables batch.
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
        // Casts without checking for ActivityAddSong, so every updateNum call needs a
        // BatchOperateFolderActivity host.
        BatchOperateFolderActivity activity = (BatchOperateFolderActivity)mcontext;
        activity.setCheckAll(b);
    }
    private void setBatchEnable(boolean b) {
        // An ActivityAddSong host skips the batch toggle; any other host must be a
        // BatchOperateFolderActivity.
        if (!(mcontext instanceof ActivityAddSong)) {
            BatchOperateFolderActivity activity = (BatchOperateFolderActivity)mcontext;
            activity.setBatchOperate(b);
        }
    }
}
