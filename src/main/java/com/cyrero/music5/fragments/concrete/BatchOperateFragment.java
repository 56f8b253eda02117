/*
 * Shows a checkable list of songs loaded through a CursorLoader and applies one batch action to
 * the checked rows: deleting local songs, removing them from recently played, favorites or a
 * playlist, adding them to a playlist, downloading them, or returning their ids to the calling
 * activity. Selection lives in mDatas as one 0/1 flag per adapter position; it is created when the
 * first cursor arrives and is changed by clicks, setSelect and the delete task. DeleteSelectSong
 * gathers the checked ids, and for some actions a cursor of matching media rows, then hands them
 * to FileTask. FileTask works off the main thread behind a progress dialog, then clears the flags
 * and drops the deleted positions.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.ActivityAddSong;
import com.cyrero.music5.activities.BatchOperateActivity;
import com.cyrero.music5.adapters.BatchOperateAdapter;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.network.IDownloadData;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.LibraryNavigationUtil_2;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.db.PlaylistManager;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.IDownloader;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor>, IDownloadData {


    private final static String TAG = "BatchOperateFragment";
    private FileTask fileTask;
    private TextView emptyView;

    /**
     * Row count of the most recent cursor; it bounds the selection scans in DeleteSelectSong, and
     * FileTask compares it with the number of deleted ids to decide whether to close the screen.
     */
    private int localdataCount;
    /**
     * Picks the progress dialog message; only playlist removal sets it to true, and nothing resets
     * it, so later dialogs from this fragment keep that message.
     */
    private boolean tempFlag = false;

    private BatchOperateAdapter mBatchOperateAdapter;
    /**
     * Codes understood by DoSomeOperate.
     */
    private static final int OPERATE_ADD_TO_PLAYLIST = 1;
    private static final int OPERATE_DOWNLOAD_SONG = 2;
    private static final int OPERATE_DELETE_FAVORITE_SONG = 3;
    private static final int OPERATE_DELETE_FROM_PLAYLIST = 4;


    /**
     * Codes understood by DeleteSelectSong; they reuse values from the group above, so a number's
     * meaning depends on the method that receives it, e.g. 1 adds to a playlist in DoSomeOperate
     * but deletes local songs in DeleteSelectSong.
     */
    private static final int OPERATE_DOWNLOAD_FAVORITE_SONG = 3;
    private static final int OPERATE_DELETE_LOCAL_SONG = 1;
    private static final int OPERATE_DELETE_RECENT_SONG = 2;

    private static final int OPERATE_ADD_SAVE_SON = 10;
    /**
     * Static, so it is shared by every instance; it counts checked rows whose source_type marks
     * them as already stored locally during one download request.
     */
    private static int numsongs = 0;

    /**
     * One entry per adapter position, 1 for checked and 0 for unchecked; set is overridden so
     * every real change is reported to the adapter's counter.
     */
    private List<Integer> mDatas = new ArrayList<Integer>() {
        @Override
        public Integer set(int index, Integer object) {
            // An index past the end returns 0 and stores nothing, instead of throwing as a plain
            // ArrayList would.
            Integer result = 0;
            if (index < mDatas.size()) {
                if (get(index) == object) {
                    result = super.set(index, object);
                } else {
                    // Reached only when the stored value differs from the new one, so re-setting
                    // an unchanged flag does not move the adapter's count; the argument is true
                    // when the row becomes checked.
                    mBatchOperateAdapter.updateNum(object == 1 ? true : false);
                    result = super.set(index, object);
                }
            }
            return result;
        }
    };


    public BatchOperateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_recycler_view_v2, container, false);

        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        emptyView.setText(R.string.no_music_in_your_device);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any existing loader 0 and queries again, so each new activity
        // starts from fresh data.
        getLoaderManager().restartLoader(0, null, this);

    }

    public void refresh() {
        // initLoader reuses loader 0 if it exists and redelivers its last cursor, so this does not
        // force a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Precondition: the fragment arguments must hold a LocalQueryMediaInfo under "data_info";
        // it supplies the URI, projection, selection, arguments and sort order.
        LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");

        String selection = localInfos.getSelectionAndFilterStr();
        String selectionArgs[] = localInfos.getSelectionAndFilterArgs();
        return new CursorLoader(getActivity(), localInfos.getContentMediaUri(),
                localInfos.getColumnNames(), selection, selectionArgs, localInfos.getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        NLog.i(TAG, "LocalMediaFragment--play--onLoadFinished ");
        // A load can finish after the fragment has detached; returning here avoids touching a null
        // activity.
        if (getActivity() == null) {
            return;
        }
        localdataCount = data.getCount();
        // Only the first load builds the adapter and the selection list; later loads just swap the
        // cursor, and mDatas keeps its current entries.
        if (mAdapter == null) {
            NLog.i(TAG, "LocalMediaFragment onLoadFinished  mAdapterType = PICKER ");
            mBatchOperateAdapter = new BatchOperateAdapter(getActivity(), data, mImageFetcher, LibraryNavigationUtil.ItemMediaType.ALL_MEDIA);
            setRecyclerAdapter(mBatchOperateAdapter);

            // Entries are added with add rather than set, so filling the list does not call
            // updateNum; e.g. a 5-row cursor gives [0,0,0,0,0].
            mDatas.clear();
            //给mData赋予初值为0, 表示未选中
            for (int i = 0; i < data.getCount(); i++) {
                mDatas.add(0);
            }
            mBatchOperateAdapter.setData(mDatas);
        } else {
            //change mAdapter cursor to provided one
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);
        }
        // Shows the empty text when the cursor is null or has no rows.
        if (data != null && data.getCount() > 0) {
            manageEmptyView(false);
        } else {
            manageEmptyView(true);
        }
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder holder, int position, View v) {
        super.onRecyclerItemClick(holder, position, v);

        // A tap on the row body toggles its checkbox here; a tap on the checkbox itself has
        // already toggled it, so toggling again would undo the tap.
        if (v.getId() != R.id.item_pick_radio_btn) {
            CheckBox btn = (CheckBox) v.findViewById(R.id.item_pick_radio_btn);
            if (btn.isChecked()) {
                btn.setChecked(false);
            } else {
                btn.setChecked(true);
            }
        }
        // The adapter records the new state first so that refreshView counts the updated flags.
        mBatchOperateAdapter.setPositionChecked(holder, position);
        refreshView();

    }

    public void refreshView() {
        if (getActivity() instanceof ActivityAddSong) {
            // Only ActivityAddSong gets updates: its title shows the checked count, and the
            // select-all text is hidden once every row is checked, e.g. 4 of 4 checked hides it
            // and 3 of 4 shows it.
            int num = 0;
            for (int i = 0; i < mBatchOperateAdapter.getDatas().size(); i++) {
                if (mBatchOperateAdapter.getDatas().get(i) == 1) {
                    num++;
                }
            }
            ((ActivityAddSong) getActivity()).refreshTitle(num);
            ((ActivityAddSong) getActivity()).showSelectAllText(num == mBatchOperateAdapter.getDatas().size() ? false : true);
        }
    }


    public boolean refreshFragment() {
        // Returns true when every flag is 1; an empty list also returns true, because 0 equals 0.
        int total = mBatchOperateAdapter.getDatas().size();
        int num = 0;
        for (int i = 0; i < mBatchOperateAdapter.getDatas().size(); i++) {
            if (mBatchOperateAdapter.getDatas().get(i) == 1) {
                num++;
            }
        }
        return total == num ? true : false;
    }

    public void setSelect(int flag) {
        // A flag of 1 checks every row and 0 clears them; each entry that changes passes through
        // the overridden set and updates the adapter's count.
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.set(i, flag);
        }
        mBatchOperateAdapter.setData(mDatas);
    }

    public void DeleteSelectSong(int select) {
        // deleteItemIds and deleteColumn stay parallel: entry k holds the id and the adapter
        // position of the k-th checked row.
        List<Long> deleteItemIds = new ArrayList<Long>();
        List<Integer> deleteColumn = new ArrayList<Integer>();
        List<String> deleteKeyColumns = new ArrayList<String>();
        Cursor c = null;
        List<Integer> localdata = mBatchOperateAdapter.getDatas();
        int count = localdata.size();

        switch (select) {
            case OPERATE_DELETE_LOCAL_SONG:
                deleteItemIds.clear();
                deleteColumn.clear();
                // The scan is bounded by both localdataCount and mDatas; if the flags are shorter
                // than the cursor, the method returns without starting any task.
                for (int i = 0; i < localdataCount; i++) {
                    if (i >= mDatas.size()) {
                        return;
                    }
                    if (mDatas.get(i) == 1) {
                        Cursor curosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        int typeIndex = curosr.getColumnIndex("source_type");
                        // Rows with source_type 3 or more are matched by their own _id, and the
                        // others by android_audio_id, and the chosen column is stored next to each
                        // id.
                        boolean isRdioTrack = curosr.getInt(typeIndex) >= 3;
                        String colName = isRdioTrack ? "_id" : "android_audio_id";
                        final long itemId = curosr.getLong(curosr.getColumnIndex(colName));
                        deleteItemIds.add(itemId);
                        deleteKeyColumns.add(colName);
                        deleteColumn.add(i);
                    }
                }
                StringBuilder where1 = new StringBuilder();

                // The leading "0" is false in SQL, so each id adds an OR term; e.g. ids 5
                // (android_audio_id) and 9 (_id) give "0 OR android_audio_id = 5 OR _id = 9", and
                // no ids match nothing.
                where1.append("0");

                // Generate the WHERE statement from the selected ids, each matched in its own column.
                for (int i = 0; i < deleteItemIds.size(); i++) {
                    where1.append(" OR ").append(deleteKeyColumns.get(i)).append(" = ").append(deleteItemIds.get(i));
                }
                Uri mediaStoreUri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
                // The resulting media rows are what FileTask deletes one by one; the recent and
                // playlist cases leave c null and pass ids only.
                c = getActivity().getContentResolver().query(
                        mediaStoreUri, MediaContentProvider.defaultMediaColumns, where1.toString(), null, null);
                break;
            case OPERATE_DELETE_RECENT_SONG:
                List<Integer> recentdata = mBatchOperateAdapter.getDatas();
                int size = recentdata.size();
                final long playListId = MusicMediaDatabaseHelper.RECENTLY_PLAYED_PLAYLIST_ID;
                final Uri recentlylistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(playListId)).build();
                deleteItemIds.clear();
                deleteColumn.clear();

                // Collects playlist member _ID values from the recently played list; FileTask
                // removes them by id from that playlist.
                for (int i = 0; i < localdataCount && i < recentdata.size(); i++) {
                    if (recentdata.get(i) == 1) {
                        Cursor curosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        long id = curosr.getLong(curosr.getColumnIndex(MediaStore.Audio.Playlists.Members._ID));
                        deleteItemIds.add(id);
                        deleteColumn.add(i);

                    }
                }
                break;
            case OPERATE_DELETE_FAVORITE_SONG:
                List<Integer> favdata = mBatchOperateAdapter.getDatas();
                int favSize = favdata.size();
                deleteItemIds.clear();
                deleteColumn.clear();

                // Favorite rows are identified by _id and then queried back from the media table,
                // so that FileTask gets full rows to pass to removeFromFavorite.
                for (int i = 0; i < localdataCount && i < favdata.size(); i++) {
                    if (favdata.get(i) == 1) {
                        Cursor curosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        final long itemId = curosr.getLong(curosr.getColumnIndex(BaseColumns._ID));
                        deleteItemIds.add(itemId);
                        deleteColumn.add(i);
                        Log.d("recent", " deleteItemIds id = " + itemId);
                    }
                }
                StringBuilder where2 = new StringBuilder();

                // Builds an IN list, e.g. ids 3, 8 and 11 give "_id IN (3,8,11)".
                where2.append("_id IN (");

                // Generate the WHERE statement from the selected ids.
                for (int i = 0; i < deleteItemIds.size(); i++) {
                    where2.append(deleteItemIds.get(i));
                    if (i < deleteItemIds.size() - 1) {
                        where2.append(",");
                    }
                }
                where2.append(")");
                Uri favouriteUri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
                c = getActivity().getContentResolver().query(
                        favouriteUri, MediaContentProvider.defaultMediaColumns, where2.toString(), null, null);

                Log.d("recent", "cursor.count = " + c.getCount());
                break;

            case OPERATE_DELETE_FROM_PLAYLIST:
                List<Integer> listdata = mBatchOperateAdapter.getDatas();
                // Makes the progress dialog use the remove message instead of the delete message.
                tempFlag = true;
                int listSize = listdata.size();
                deleteItemIds.clear();
                deleteColumn.clear();

                // Same member-id collection as the recent case; the playlist id itself is read
                // later from the host activity inside FileTask.
                for (int i = 0; i < localdataCount && i < listdata.size(); i++) {
                    if (listdata.get(i) == 1) {
                        Cursor curosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        long id = curosr.getLong(curosr.getColumnIndex(MediaStore.Audio.Playlists.Members._ID));
                        deleteItemIds.add(id);
                        deleteColumn.add(i);
                    }
                }
                break;
        }

        // The task receives the lists themselves, not copies, and closes c when it ends.
        fileTask = new FileTask(localdataCount, deleteItemIds, c, select, deleteColumn);
        fileTask.execute();
    }

    /**
     * @param select 1 -- add to playlist
     *               2, 3 -- download songs
     *               10 -- return the selected ids to the caller
     */
    public void DoSomeOperate(int select) {
        // Every branch reads the checked positions from the adapter's flags and reads each row
        // through the adapter cursor at that position.
        switch (select) {
            case OPERATE_ADD_TO_PLAYLIST:
                List<PlaylistManager.AddPlaylistParameter> parameters = new ArrayList<PlaylistManager.AddPlaylistParameter>();

                List<Integer> data = mBatchOperateAdapter.getDatas();
                int count = data.size();
                for (int i = 0; i < count; i++) {
                    if (data.get(i) == 1) {
                        Cursor curosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        // Each checked row becomes one add-playlist parameter, and then a single
                        // call lets the user pick the target playlist for all of them.
                        parameters.add(LibraryNavigationUtil.retrieveAddPlaylistParameter(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, curosr));
                    }
                }
                LibraryNavigationUtil.addToPlaylist(getActivity(), parameters, R.string.add_to_playlist);

                break;
            case OPERATE_DOWNLOAD_SONG:
            case OPERATE_DOWNLOAD_FAVORITE_SONG:
                List<Integer> downlad_data = mBatchOperateAdapter.getDatas();
                int downSize = downlad_data.size();
                List<SongDetailBean> mLists = new ArrayList<SongDetailBean>();
                // Reset for each request because the counter is static.
                numsongs = 0;
                for (int i = 0; i < downSize; i++) {
                    if (downlad_data.get(i) == 1) {
                        Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        int typeIndex = c.getColumnIndex("source_type");
                        int source_type = c.getInt(typeIndex);
                        // Only source_type 3 rows are queued for download by their remote id;
                        // types 0 and 5 are counted as local, and any other type is skipped
                        // silently.
                        if (source_type == 3) {
                            String remote_id = c.getString(c.getColumnIndex("song_remote_id"));
                            SongDetailBean songDetailBean = new SongDetailBean();
                            songDetailBean.song_id = remote_id;
                            mLists.add(songDetailBean);
                        } else if (source_type == 0 || source_type == 5) {
                            numsongs++;
                        }
                    }

                }
                // With nothing to download, the toast tells the two cases apart: e.g. two checked
                // rows of type 0 give "all local", while no checked rows, or only skipped types,
                // give the select prompt.
                if (mLists.size() == 0) {
                    if (numsongs == 0) {
                        Toast.makeText(getActivity(), getString(R.string.download_select_alarm), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.all_are_local_music), Toast.LENGTH_SHORT).show();
                        numsongs = 0;
                    }
                } else {

                    // The whole list goes to the downloader in one batch call.
                    IDownloader batchDownloader = DownloadManager.getInstance(getActivity()).getDownloader();
                    batchDownloader.startBatchMusicDownload(mLists);
                }

                break;
            case OPERATE_ADD_SAVE_SON:
                // Joins the checked _id values, each followed by a colon, e.g. ids 12 and 40 give
                // "12:40:", and no selection gives an empty string.
                StringBuilder sb = new StringBuilder("");
                List<Integer> savedata = mBatchOperateAdapter.getDatas();
                int Size = savedata.size();
                for (int i = 0; i < Size; i++) {
                    if (savedata.get(i) == 1) {
                        Cursor curosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        String id=""+curosr.getLong(curosr.getColumnIndex(BaseColumns._ID));
                        sb.append(id+":");
                    }
                }
                 Intent mDataResult=new Intent();
                mDataResult.putExtra("id",sb.toString());
                // The ids go back under the "id" extra with RESULT_OK, and the activity closes
                // right away.
                getActivity().setResult(Activity.RESULT_OK,mDataResult);
                getActivity().finish();

                break;
        }
    }


    @Override
    public void onLoadSuccess(int dataType, List datas, boolean isBatchDownload, boolean isDownloadMusic) {

    }

    @Override
    public void onLoadFail(int dataType, String message) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Drops the adapter's hold on the old cursor once the loader no longer owns it.
        if (mAdapter != null) {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs one delete operation, chosen by the same codes as DeleteSelectSong, on a background
     * thread; the progress dialog is shown before it starts and dismissed after it ends.
     */
    public class FileTask extends AsyncTask<Void, Object, Boolean> {
        Cursor cursor;
        List<Long> deleteItemIds = new ArrayList<Long>();
        List<Integer> deleteColumns = new ArrayList<Integer>();
        int type;
        int localcount;
        private ProgressDialog progressDialog;

        public FileTask() {

        }

        /**
         * localcount is the cursor size at the time of the request, and deleteid, column and the
         * cursor come from DeleteSelectSong.
         */
        public FileTask(int count, List<Long> deleteid, Cursor cursor, int select, List<Integer> column) {
            localcount = count;
            this.deleteItemIds = deleteid;
            deleteColumns = column;
            this.cursor = cursor;
            type = select;

        }

        @Override
        protected void onPreExecute() {
            // Display progress dialog.
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Only the outcome of the last item is kept; earlier results are overwritten.
            boolean result = false;
            switch (type) {
                case OPERATE_DELETE_LOCAL_SONG:
                    // Local and favorite deletes walk the media rows queried earlier, one row per
                    // call.
                    while (cursor.moveToNext()) {
                        Log.d("dismiss", "fileTask iscancles = " + fileTask.isCancelled());
                        // A cancelled task returns here, and AsyncTask then calls onCancelled
                        // instead of onPostExecute, which clears the selection but keeps the size
                        // of mDatas. Cancellation is checked
                        // only between items, so the item already in progress completes.
                        if (isCancelled()) {
                            return null;
                        }
                        result = LibraryNavigationUtil_2.deleteAll(getActivity(), cursor);

                    }
                    break;
                case OPERATE_DELETE_RECENT_SONG:
                    final long playListId = MusicMediaDatabaseHelper.RECENTLY_PLAYED_PLAYLIST_ID;
                    final Uri recentlylistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(playListId)).build();
                    // Removes each member id from the recently played playlist, whose URI is built
                    // from its fixed id.
                    for (long id : deleteItemIds) {
                        if (isCancelled()) {
                            return null;
                        }
                        result = LibraryNavigationUtil_2.removeAllFromPlayList(getActivity(), recentlylistUri, id);
                    }
                    break;
                case OPERATE_DELETE_FAVORITE_SONG:
                    while (cursor.moveToNext()) {
                        if (isCancelled()) {
                            return null;
                        }
                        result = LibraryNavigationUtil_2.removeFromFavorite(getActivity(), cursor);
                        Log.d("recent", "result = " + result);
                    }
                    break;

                case OPERATE_DELETE_FROM_PLAYLIST:
                    // Precondition: this case needs BatchOperateActivity as the host, because it
                    // supplies the playlist id.
                    int playlidtid = ((BatchOperateActivity) getActivity()).getPlaylistID();
                    final Uri playlistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(playlidtid)).build();
                    for (long id : deleteItemIds) {
                        if (isCancelled()) {
                            return null;
                        }
                        result = LibraryNavigationUtil_2.removeAllFromPlayList(getActivity(), playlistUri, id);
                    }
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The dialog is dismissed before the cursor is closed and the flags are reset.
            progressDialog.dismiss();
            if (cursor != null) {
                cursor.close();
            }
            // Clearing through set drives updateNum for every checked row, so the adapter's count
            // returns to zero.
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.set(i, 0);
            }
            // If every loaded row was deleted, e.g. 7 rows and 7 ids, nothing is left to show, so
            // the screen closes.
            if (localcount == deleteItemIds.size() && getActivity() != null) {
                getActivity().finish();
            }
            // Removes positions from the highest down and casts to int so remove works by index
            // and not by value; e.g. positions [1,4] remove 4 and then 1, so the second index is
            // not shifted by the first removal.
            for (int j = deleteColumns.size() - 1; j >= 0; j--) {
                mDatas.remove((int) deleteColumns.get(j));

            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // Runs instead of onPostExecute when cancelled; the items finished before cancellation
            // stay deleted.
            if (cursor != null) {
                cursor.close();
            }
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.set(i, 0);
            }
        }

        private void showProgressDialog() {


            // Built from the activity, so it must be called while the fragment is attached, as
            // onPreExecute does.
            progressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            if (tempFlag) {
                progressDialog.setMessage(getResources().getString(R.string.remove_from_recentplayed));
            } else {
                progressDialog.setMessage(getResources().getString(R.string.delete));
            }
            // A touch outside cannot dismiss the dialog; other ways of dismissing it, such as
            // Back, still reach the listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Log.d("dismiss", "back pressed status" + fileTask.getStatus());
                    // Dismissing the dialog before the task reaches FINISHED requests
                    // cancellation, which doInBackground notices at its next item check.
                    if (fileTask != null && fileTask.getStatus() != Status.FINISHED) {
                        Log.d("dismiss", "on dismiss end task");
                        fileTask.cancel(true);
                    }
                }
            });
            progressDialog.show();
        }
    }


}
