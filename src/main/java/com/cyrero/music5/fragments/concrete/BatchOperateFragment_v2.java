/*
 * Shows the albums, artists or folders returned by a cursor loader as a selectable list and runs
 * batch operations on the selected rows. onActivityCreated restarts loader 0, whose query comes
 * from the "data_info" argument. The first onLoadFinished builds the adapter and mDatas, one 0/1
 * flag per row, which clicks and setSelect then change. DoSomeOperate adds the flagged rows to a
 * playlist directly, while DeleteSelectSong turns them into a provider query and hands the
 * resulting cursor to FileTask, which deletes off the UI thread. Both operations need a finished
 * first load, because they read mBatchOperateFolderAdapter and mAdapter.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.BatchOperateFolderAdapter;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.CommonCursorLoader;
import com.cyrero.music5.network.IDownloadData;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.LibraryNavigationUtil_2;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.db.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateFragment_v2 extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor>,IDownloadData {
    private static final String TAG = "BatchOperateFolderFragment";
    private TextView emptyView;
    private BatchOperateFolderAdapter mBatchOperateFolderAdapter;
    /**
     * Codes for DoSomeOperate; the delete codes below reuse the values 1 to 3, so a code only
     * means something together with the method it is passed to.
     */
    private static final int OPERATE_ADD_ALBUMFOLDER_TO_PLAYLIST = 1;
    private static final int OPERATE_ADD_ARTISTFOLDER_TO_PLAYLIST = 2;
    private static final int OPERATE_ADD_BASEFOLDER_TO_PLAYLIST = 3;
    private static final int OPERATE_DELETE_FROM_ALBUMFOLDER = 1;
    private static final int OPERATE_DELETE_FROM_ARTISTFOLDER = 2;
    private static final int OPERATE_DELETE_FROM_BASEFOLDER = 3;
    /**
     * Latest delete task started by DeleteSelectSong; the progress dialog's dismiss listener reads
     * this field to cancel it.
     */
    FileTask fileTask;
    /**
     * Row count of the last loaded cursor; it bounds the selection scan in DeleteSelectSong and is
     * compared by FileTask with the number of deleted items.
     */
    private int localdataCout;

    // Selection flags per item; changing a flag updates the adapter's selected count
    private List<Integer> mDatas = new ArrayList<Integer>() {
        @Override
        public Integer set(int i, Integer integer) {
            // Only a real change touches the adapter count: 0 to 1 calls updateNum(true), 1 to 0
            // calls updateNum(false). Boxed 0 and 1 come from Integer's cache, so == compares
            // their values here. Because of this call, the adapter must exist before any flag is
            // set.
            if (get(i) == integer)
                return super.set(i, integer);
            else {
                mBatchOperateFolderAdapter.updateNum(integer == 1);
                return super.set(i, integer);
            }
        }
    };

    public BatchOperateFragment_v2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view_v2, container, false);
        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        emptyView.setText(R.string.no_music_in_your_device);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any earlier loader with id 0, so the query is rebuilt from the
        // current arguments.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The arguments must hold a LocalQueryMediaInfo under "data_info"; it supplies the URI,
        // projection, selection, selection args and sort order.
        LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");
        return new CommonCursorLoader(getActivity(),
                localInfos.getContentMediaUri(),
                localInfos.getColumnNames(),
                localInfos.getSelectionAndFilterStr(),
                localInfos.getSelectionAndFilterArgs(),
                localInfos.getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after the fragment has left its activity are ignored.
        if (getActivity() == null) {
            return;
        }
        localdataCout = data.getCount();
        // On the first load the adapter is created with one flag per row, all 0 (unselected).
        // Later loads only swap the cursor and leave mDatas as it is.
        if (mAdapter == null) {
            mBatchOperateFolderAdapter = new BatchOperateFolderAdapter(getActivity(), data, mImageFetcher, LibraryNavigationUtil.ItemMediaType.ALL_MEDIA);
            setRecyclerAdapter(mBatchOperateFolderAdapter);
            mDatas.clear();
            for (int i = 0; i < data.getCount(); i++) {
                mDatas.add(0);
            }
            mBatchOperateFolderAdapter.setData(mDatas);
        } else {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);
        }
        // The empty view is shown for a cursor with no rows.
        if (data != null && data.getCount() > 0) {
            manageEmptyView(false);
        } else {
            manageEmptyView(true);
        }
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder vh, int position, View view) {
        super.onRecyclerItemClick(vh, position, view);

        // A click on the row body toggles the checkbox by hand, while a click on the checkbox
        // itself has already toggled it; in both cases the adapter then records the position's
        // state.
        if (view.getId() != R.id.item_pick_radio_btn) {
            final CheckBox button = (CheckBox) view.findViewById(R.id.item_pick_radio_btn);
            if (button.isChecked()) {
                button.setChecked(false);
            } else {
                button.setChecked(true);
            }
        }
         mBatchOperateFolderAdapter.setPositionChecked(vh,position);
    }

    /**
     * Sets every flag to the given value (1 selects all, 0 clears all); each change goes through
     * mDatas.set so the adapter count follows, and the list is then given to the adapter again.
     */
    public void setSelect(int flag) {
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.set(i, flag);
        }
        mBatchOperateFolderAdapter.setData(mDatas);
    }

    /**
     * initLoader reuses loader 0 if it already exists, so this may deliver the existing result
     * again instead of running a new query.
     */
    public void refresh() {
        getLoaderManager().initLoader(0, null, BatchOperateFragment_v2.this);
    }

    /**
     * Returns true when every flag is 1. For example, flags [1,1,0] give num 2 against total 3 and
     * return false, and an empty list gives 0 == 0 and returns true.
     */
    public boolean refreshFragment() {
        int total = mBatchOperateFolderAdapter.getDatas().size();
        int num = 0;
        for (int i = 0; i < mBatchOperateFolderAdapter.getDatas().size(); i++) {
            if ((mBatchOperateFolderAdapter.getDatas().get(i)) == 1)
                num++;
        }
        if (total == num) {
            return true;
        }
        return false;
    }

    /*
     * delete the selected albums, artists or folders
     * */
    public void DeleteSelectSong(int type) {
        // Holds the ids of the selected album or artist rows, the folder names of the selected
        // folder rows, and the adapter positions of every selected row.
        List<Long> deleteItemIds = new ArrayList<>();
        List<String> deleteFolderItemIds = new ArrayList<>();
        List<Integer> deleteColumn = new ArrayList<>();
        Uri mediaStoreUri = null;
        StringBuilder where;
        String colName = MediaStore.MediaColumns._ID;
        Cursor c = null;
        switch (type) {
            case OPERATE_DELETE_FROM_ALBUMFOLDER:

                deleteItemIds.clear();
                deleteColumn.clear();
                // Scans the loaded rows; if the flag list is shorter than the cursor, the method
                // returns without starting a task.
                for (int i = 0; i < localdataCout; i++) {
                    if (i >= mDatas.size()) {
                        return;
                    }
                    if (mDatas.get(i) == 1) {
                        Cursor cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        long itemId = cursor.getLong(cursor.getColumnIndex(colName));
                        deleteItemIds.add(itemId);
                        deleteColumn.add(i);

                    }
                }
                // The selected ids become a list condition; for example, ids 4 and 9 give "_id IN
                // (4,9)".
                mediaStoreUri = MusicMediaDatabaseHelper.Albums.CONTENT_URI;
                where = new StringBuilder();
                where.append("_id IN (");
                for (int j = 0; j < deleteItemIds.size(); j++) {
                    where.append(deleteItemIds.get(j));
                    if (j < deleteItemIds.size() - 1) {
                        where.append(",");
                    }
                }
                where.append(")");
                // The query turns the selected ids into full album rows, which FileTask walks one
                // by one.
                c = getActivity().getContentResolver().query(mediaStoreUri, MediaContentProvider.defaultAlbumColumns, where.toString(), null, null);


                break;
            case OPERATE_DELETE_FROM_ARTISTFOLDER:
                mBatchOperateFolderAdapter.getDatas();
                deleteItemIds.clear();
                deleteColumn.clear();
                for (int i = 0; i < localdataCout; i++) {
                    if (i >= mDatas.size()) {
                        return;
                    }
                    if (mDatas.get(i) == 1) {
                        Cursor cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        long itemId = cursor.getLong(cursor.getColumnIndex(colName));

                        Log.v("cursor", "itemID: " + itemId);
                        deleteItemIds.add(itemId);
                        deleteColumn.add(i);
                    }
                }
                mediaStoreUri = MusicMediaDatabaseHelper.Artists.CONTENT_URI;
                where = new StringBuilder();
                where.append("_id IN (");
                for (int j = 0; j < deleteItemIds.size(); j++) {
                    where.append(deleteItemIds.get(j));
                    if (j < deleteItemIds.size() - 1) {
                        where.append(",");
                    }
                }
                where.append(")");
                // Same id list as the album case, resolved to artist rows with the artist columns.
                c = getActivity().getContentResolver().query(mediaStoreUri, MediaContentProvider.defaultArtistColumns, where.toString(), null, null);

                break;
            case OPERATE_DELETE_FROM_BASEFOLDER:
                mBatchOperateFolderAdapter.getDatas();
                deleteFolderItemIds.clear();
                deleteColumn.clear();
                for (int i = 0; i < localdataCout; i++) {
                    if (i >= mDatas.size()) {
                        return;
                    }
                    if (mDatas.get(i) == 1) {
                        Cursor cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        // Folder rows carry no numeric key here, so they are matched by their
                        // folder_name string.
                        String folderName = cursor.getString(cursor.getColumnIndexOrThrow("folder_name"));
                        deleteFolderItemIds.add(folderName);
                        deleteColumn.add(i);
                    }
                }
                mediaStoreUri = MusicMediaDatabaseHelper.Folders.CONTENT_URI;
                where = new StringBuilder();
                where.append("folder_name IN (");
                for (int j = 0; j < deleteFolderItemIds.size(); j++) {
                    // escape quotes so folder names cannot break the SQL literal
                    where.append("'").append(String.valueOf(deleteFolderItemIds.get(j)).replace("'", "''")).append("'");
                    if (j < deleteFolderItemIds.size() - 1) {
                        where.append(",");
                    }
                }
                where.append(")");
                c = getActivity().getContentResolver().query(mediaStoreUri, MediaContentProvider.defaultFolderColumns, where.toString(), null,null);
                Log.v("cursor", "folder cursor.count =" + c.getCount());
                Log.v("cursor", "folder whereBaseFolder =" + where);

                break;
        }
        // localdataCout is passed along so the task can tell whether every loaded row was
        // selected.
        fileTask = new FileTask(localdataCout, deleteItemIds, c, type, deleteFolderItemIds, deleteColumn);
        fileTask.execute();
    }

    /**
     * add the selected items to a playlist
     */
    public void DoSomeOperate(int type) {
        // For each flagged position, a playlist parameter typed as album, artist or folder is
        // built from the cursor at that position, and all of them go to add_All_To_Playlist in a
        // single call.
        switch (type) {
            case OPERATE_ADD_ALBUMFOLDER_TO_PLAYLIST: {
                List<PlaylistManager.AddPlaylistParameter> parameters = new ArrayList<>();
                List<Integer> data = mBatchOperateFolderAdapter.getDatas();
                int foldercount = data.size();
                for (int i = 0; i < foldercount; i++) {
                    Cursor albumCurosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                    if (data.get(i) == 1)
                        parameters.add(LibraryNavigationUtil.retrieveAddPlaylistParameter(LibraryNavigationUtil.ItemMediaType.ALBUM, albumCurosr));
                }

                LibraryNavigationUtil.add_All_To_Playlist(getContext(), parameters);
                break;
            }
            case OPERATE_ADD_ARTISTFOLDER_TO_PLAYLIST: {
                List<PlaylistManager.AddPlaylistParameter> addPlaylistParameters1 = new ArrayList<>();
                List<Integer> data = mBatchOperateFolderAdapter.getDatas();
                int foldercount = data.size();
                for (int i = 0; i < foldercount; i++) {
                    if (data.get(i) == 1) {
                        Cursor artistCurosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        addPlaylistParameters1.add(LibraryNavigationUtil.retrieveAddPlaylistParameter(LibraryNavigationUtil.ItemMediaType.ARTIST, artistCurosr));
                    }
                }
                LibraryNavigationUtil.add_All_To_Playlist(getContext(), addPlaylistParameters1);
                break;
            }
            case OPERATE_ADD_BASEFOLDER_TO_PLAYLIST: {
                List<PlaylistManager.AddPlaylistParameter> addPlaylistParameters = new ArrayList<>();
                List<Integer> data = mBatchOperateFolderAdapter.getDatas();
                int foldercount = data.size();
                for (int i = 0; i < foldercount; i++) {
                    if (data.get(i) == 1) {
                        Cursor folderCursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(i);
                        addPlaylistParameters.add(LibraryNavigationUtil.retrieveAddPlaylistParameter(LibraryNavigationUtil.ItemMediaType.FOLDER, folderCursor));
                    }
                }
                LibraryNavigationUtil.add_All_To_Playlist(getContext(), addPlaylistParameters);
                break;
            }

        }
    }

    /**
     * Download callbacks only log; they do not touch the list or the selection.
     */
    @Override
    public void onLoadSuccess(int dataType, List datas, boolean isBatchDownload, boolean isDownloadMusic) {
        Log.d("test", " datas = " + datas + "  datas.size = " + datas.size() + "  datas.get(0) = " + datas.get(0));
    }

    @Override
    public void onLoadFail(int dataType, String message) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Takes the cursor out of the adapter when the loader is reset.
        if (mAdapter != null) {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Shows an uncancelable-by-touch spinner, walks the query cursor on a background thread
     * deleting one row at a time, and on completion or cancel closes the cursor and clears the
     * selection flags.
     */
    public class FileTask extends AsyncTask<Void, Object, Boolean> {
        /**
         * type holds one of the OPERATE_DELETE codes; localfoldercount is the number of rows
         * loaded when the delete started.
         */
        int type;
        int localfoldercount;
        List<Long> deleteItemIds = new ArrayList<>();
        List<String> deleteFolderItemIds = new ArrayList<>();
        List<Integer> deleteColumns = new ArrayList<>() ;
        Cursor cursor;
        private ProgressDialog progressDialog;

        private void showProgressDialog() {
            progressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(R.string.delete));
            progressDialog.setCanceledOnTouchOutside(false);
            // dismissing the dialog cancels a running delete
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Log.d("dismiss", "back pressed status" + fileTask.getStatus());
                    // The task is cancelled only while it has not yet reached FINISHED.
                    if (fileTask != null && fileTask.getStatus() != Status.FINISHED) {
                        Log.d("dismiss", "on dismiss end task");
                        fileTask.cancel(true);
                    }
                }
            });
            progressDialog.show();
        }

        public FileTask(int localfoldercount, List<Long> deleteItemIds, Cursor cursor, int type, List<String> deleteFolderItemIds, List<Integer> deleteColumn) {
            this.localfoldercount = localfoldercount;
            this.deleteItemIds = deleteItemIds;
            this.deleteColumns = deleteColumn;
            this.cursor = cursor;
            this.type = type;
            this.deleteFolderItemIds = deleteFolderItemIds;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // In the shown code cancel is requested only by the dialog's dismiss listener, so the
            // dialog is already gone here and only the cursor and flags are cleaned up.
            if (cursor != null) {
                cursor.close();
            }
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.set(i, 0);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // AsyncTask calls this only when the task was not cancelled. After a cancel,
            // onCancelled clears the flags and the list size stays as it was.
            progressDialog.dismiss();
            if (cursor != null) {
                cursor.close();
            }
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.set(i, 0);
            }
            // If the deleted count equals the loaded row count, every row was selected and the
            // hosting activity is closed. For example, with 5 rows loaded and 5 ids deleted, the
            // activity finishes.
            if (localfoldercount == deleteItemIds.size() && getActivity() != null) {
                getActivity().finish();
            }
            if (localfoldercount == deleteFolderItemIds.size() && getActivity() != null) {
                getActivity().finish();
            }
            // Flags of deleted rows are removed from the highest position down, so each removal
            // cannot shift an index still to be removed. For example, positions [1,3] remove index
            // 3 and then index 1. column is an int, so remove works by index, not by value.
            for (int j = deleteColumns.size() - 1; j >= 0; j--) {
                int column = deleteColumns.get(j);
                mDatas.remove(column);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // isDone keeps only the result of the last row's delete; returning null on cancel
            // leads to onCancelled instead of onPostExecute.
            boolean isDone = false;
            switch (type) {
                case OPERATE_DELETE_FROM_ALBUMFOLDER:
                    // The cursor starts before its first row, so moveToNext visits every row;
                    // cancellation is checked before each delete.
                    while (cursor.moveToNext()) {
                        if (this.isCancelled()) {
                            return null;
                        }
                        isDone = LibraryNavigationUtil_2.delete_All_Folder(LibraryNavigationUtil_2.ItemMediaType.ALBUM, getContext(), cursor);
                    }
                    break;
                case OPERATE_DELETE_FROM_ARTISTFOLDER:
                    while (cursor.moveToNext()) {
                        Log.d("dismiss", "artist deletetask cancled :" + this.isCancelled());
                        if (this.isCancelled()) {
                            return null;
                        }
                        isDone = LibraryNavigationUtil_2.delete_All_Folder(LibraryNavigationUtil_2.ItemMediaType.ARTIST, getContext(), cursor);
                    }
                    break;
                case OPERATE_DELETE_FROM_BASEFOLDER:
                    while (cursor.moveToNext()) {
                        if (this.isCancelled()) {
                            return null;
                        }
                        // Folders use delete_All_Folder2, while albums and artists use
                        // delete_All_Folder.
                        isDone = LibraryNavigationUtil_2.delete_All_Folder2(LibraryNavigationUtil_2.ItemMediaType.FOLDER, getContext(), cursor);
                    }
                    break;
            }
            return isDone;
        }
    }
}
