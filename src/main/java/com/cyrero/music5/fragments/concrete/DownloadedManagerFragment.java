/*
 * Shows the finished downloads and lets the user play them, queue them, add them to playlists or
 * delete them, one at a time or in a batch-selection mode. initViews loads the list on a
 * background thread from the download-task database, keeping only rows whose mStatus is 3 and
 * dropping rows whose file is gone or that are lyrics, then hands it to the adapter on the UI
 * thread. A notification-center subscriber keeps the list in step with tasks that are downloaded
 * or deleted elsewhere. The count field, the static isInALLBatchOperationMode flag and each task's
 * isInSelectedMode together hold the batch selection, and every handler that changes one must keep
 * count equal to the number of selected tasks. Deleting a task removes its database row, its file,
 * the matching media-library entries and any queue entries.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.DownloadManagerActivity;
import com.cyrero.music5.adapters.DownloadedManagerAdapter;
import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.fragments.NetWorkBaseFragment;
import com.cyrero.music5.network.LiveMusicPlayTask;
import com.cyrero.music5.util.DBUtils;
import com.cyrero.music5.util.DialogMenuUtils;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.LibraryNavigationUtil_2;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.Util;
import com.cyrero.music5.widget.striptab.CustomToast;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.DownloadTask;
import com.ralsadex.mie.downloader.IDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Show downloaded list
 */
public class DownloadedManagerFragment extends NetWorkBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, DownloadedManagerAdapter.CheckBoxListener {

    /**
     * Static, so every instance of this fragment shares it; each onCreate reassigns it from
     * DBUtils before initViews starts the query thread that uses it.
     */
    private static EntityManager<DownloadTask> dbManager;
    private static final String tag = "DownloadedManagerFragment";
    private ListView listView;
    private DownloadedManagerAdapter downloadedManagerAdapter;
    private MySubscriber mySubscriber;
    private List<DownloadTask> downloadedTaskList;
    /**
     * Number of tasks whose isInSelectedMode is true. It enables the delete and add buttons when
     * above zero, and the select-all control is checked when it equals the list size.
     */
    private int count = 0;
    private TextView playAll;
    private TextView batchOperation;
    private Button delete;
    private Button addPlaylist;
    private ImageView imageView;
    private LinearLayout bottomBar;
    private View separator;
    private static final String TAG = DownloadedManagerFragment.class.getSimpleName();
    //    select all
    private RelativeLayout play_all_title;
    private RelativeLayout select_cancle;
    private RadioButton download_select_all;
    private TextView download_cancle_select;
    private TextView down_select_all_tv;
    private boolean isFirstClick = true;
    /**
     * Set through attachFragment. onBack uses it without a null check, so attachFragment must be
     * called before the user can leave batch mode.
     */
    private DownloadManagerPagerFragment mDownloadManagerPagerFragment;

    public void attachFragment(DownloadManagerPagerFragment downloadManagerPagerFragment) {
        mDownloadManagerPagerFragment = downloadManagerPagerFragment;
    }

    /**
     * Static and shared across instances. onStatusChange and onItemClick read it to decide between
     * toggling a row's selection and playing. The batch button sets it and onBack clears it.
     */
    public static boolean isInALLBatchOperationMode = false;

    /**
     * Assigned on the loading thread in initViews, so it stays null until that thread has run.
     */
    IDownloader downloader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySubscriber = new MySubscriber();
        // The subscriber is registered under the topic key "DOWNLOAD_SUBSCRISBER". onDestroy must
        // unsubscribe with exactly the same string, or events keep reaching a dead fragment.
        dbManager = DBUtils.getDownloadTaskManager(Music5Application.getInstance(), null);
        NotificationCenter.defaultCenter().subscriber("DOWNLOAD_SUBSCRISBER", mySubscriber);
        // The flags are reset here because isInALLBatchOperationMode is static and may still be
        // true from an earlier instance that was left in batch mode.
        isInALLBatchOperationMode = false;
        firstClick = true;
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_downloaded_manager;
    }

    /**
     * Only the first item tap after onCreate passes true as the last playNow argument. Every later
     * tap passes false.
     */
    private boolean firstClick = true;

    @Override
    protected void findViewByIds(View parent) {
        super.findViewByIds(parent);
        playAll = (TextView) parent.findViewById(R.id.play_all);
        batchOperation = (TextView) parent.findViewById(R.id.batch_operate);
        listView = (ListView) parent.findViewById(R.id.listview_downloaded);
        bottomBar = (LinearLayout) parent.findViewById(R.id.bottom_bar);
        delete = (Button) parent.findViewById(R.id.bottom_bar_delete);
        addPlaylist = (Button) parent.findViewById(R.id.bottom_bar_add);
        imageView = (ImageView) parent.findViewById(R.id.play_all_image);
        separator = parent.findViewById(R.id.separator);
        //    select all
        play_all_title = (RelativeLayout) parent.findViewById(R.id.play_all_title);
        select_cancle = (RelativeLayout) parent.findViewById(R.id.select_cancel);
        download_select_all = (RadioButton) parent.findViewById(R.id.download_select_all);
        // Its checked state is set from code in the select-all and toggle handlers rather than by
        // the user tapping it directly.
        download_select_all.setClickable(false);
        download_cancle_select = (TextView) parent.findViewById(R.id.download_cancle_select);
        down_select_all_tv = (TextView) parent.findViewById(R.id.down_select_all_tv);

    }

    /**
     * Reports false both for a missing path and for any exception. A null path makes the File
     * constructor throw, so a null path also gives false.
     */
    public boolean fileIsExists(String strFile) {
        boolean mark;
        try {
            File f = new File(strFile);
            if (f.exists()) {
                mark = true;
            } else {
                mark = false;
            }
        } catch (Exception e) {
            mark = false;
        }
        return mark;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The spinner is hidden straight away. The list stays empty until the background thread
        // posts the loaded data.
        hideLoading();
        showContent();

        setOnClickListener();
        // Both batch buttons start disabled and are enabled only once count is above zero.
        delete.setEnabled(false);
        addPlaylist.setEnabled(false);
        downloadedManagerAdapter = new DownloadedManagerAdapter(getActivity());
        listView.setAdapter(downloadedManagerAdapter);

        downloadedManagerAdapter.setOnClickLinsiner(this);
        listView.setOnItemClickListener(this);
        downloadedManagerAdapter.setOnChangeLinsiner(this);

        // The database query and the per-file existence checks are I/O, so they run off the UI
        // thread. The UI update is posted back through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                // The fragment may already be detached when the thread starts, and getActivity
                // would then be null.
                if (getActivity() != null) {
                    downloader = DownloadManager.getInstance(getActivity()).getDownloader();
                    // Only tasks whose mStatus equals 3 are loaded, and they are ordered by
                    // mDownloadFinishtime.
                    Selector selector = Selector.create().where("mStatus", "=", Integer.valueOf(3));
                    selector.orderBy("mDownloadFinishtime", true);
                    downloadedTaskList = dbManager.findAll(selector);

                    if(downloadedTaskList != null && !downloadedTaskList.isEmpty()) {
                        for (int i = 0; i < downloadedTaskList.size(); i++) {
                            // Missing files and lyric tasks are deleted through the downloader and
                            // removed in place. The i-- keeps the element that shifts into slot i
                            // from being skipped. Example: with [A, B, C] and B missing, B is
                            // removed at i = 1, i drops to 0, and the loop increment brings it
                            // back to 1, which now holds C.
                            if (!fileIsExists(downloadedTaskList.get(i).getFinalFilePath()) || downloadedTaskList.get(i).isLyric) {
                                downloader.deleteDownload(downloadedTaskList.get(i));
                                downloadedTaskList.remove(i);
                                i--;
                            }
                        }
                    }
                    // Checked again because the activity can go away while the query runs.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // findAll may return null, and the adapter may be gone by the time
                                // this runs, so both are checked before setData.
                                if (downloadedManagerAdapter != null && downloadedTaskList != null) {
                                    downloadedManagerAdapter.setData(downloadedTaskList);
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Kept in a field so the progress dialog's dismiss listener can reach the running task and
     * cancel it.
     */
    private FileTask fileTask;


    private void setOnClickListener() {
        batchOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Batch mode is entered only when there is at least one task to select.
                if(downloadedTaskList != null && !downloadedTaskList.isEmpty()){
                if (mDownloadManagerPagerFragment != null) {
                    // The pager gets 220 and has its swiping turned off while batch mode is on.
                    // onBack restores 30 and turns swiping back on.
                    mDownloadManagerPagerFragment.setXimiIconLocation(220);
                    mDownloadManagerPagerFragment.setPageViewCanScroll(false);
                }
                isInALLBatchOperationMode = true;
                playAll.setVisibility(View.GONE);
                batchOperation.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                //    select all
                play_all_title.setVisibility(View.GONE);
                select_cancle.setVisibility(View.VISIBLE);
                // The list gets a 56 dp bottom margin to make room for the bottom bar. onBack sets
                // it back to 0.
                setListViewBottom(65, 56);
                ((DownloadManagerActivity) getActivity()).hideNowPlayingbar();
                bottomBar.setVisibility(View.VISIBLE);
                downloadedManagerAdapter.setData(downloadedTaskList);
            }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadedTaskList != null && !downloadedTaskList.isEmpty()){
                // Each task is copied into a SongDetailBean with its final file path and display
                // metadata, keeping the list order.
                List<SongDetailBean> addlist = new ArrayList<SongDetailBean>();
                for (int i = 0; i < downloadedTaskList.size(); i++) {
                    SongDetailBean song = new SongDetailBean();
                    song.listen_file = downloadedTaskList.get(i).getFinalFilePath();
                    NLog.d("listen_file", "listen_file= " + song.listen_file);
                    song.song_name = downloadedTaskList.get(i).song_name;
                    song.album_logo = downloadedTaskList.get(i).album_logo;
                    song.album_name = downloadedTaskList.get(i).album_name;
                    song.length = downloadedTaskList.get(i).length;
                    song.artist_name = downloadedTaskList.get(i).artist_name;
                    song.artist_logo = downloadedTaskList.get(i).artist_logo;
                    addlist.add(song);
                }
                // Playback starts at index 0 of the full list, so the image tap plays everything
                // from the top.
                new LiveMusicPlayTask(getContext(), 5, PlaylistManager.AddTypes.DOWNLOADED).playNow(addlist, 0, true);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown instead of the confirmation dialog.
                if (count == 0) {
                    CustomToast.showToast(getContext(),
                            R.string.download_select_alarm,
                            Toast.LENGTH_LONG,
                            Gravity.CENTER);
                } else {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Only the positive button starts the delete task. Any other
                                // button does nothing.
                                case DialogInterface.BUTTON_POSITIVE:
                                    fileTask = new FileTask();
                                    fileTask.execute();
                                default:
                                    break;
                            }

                        }
                    };
                    DialogMenuUtils.displaySimpleConfirmDialog(getActivity(),
                            getResources().getString(R.string.confirmation_delete), onClickListener);
                }
            }
        });

        addPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count == 0) {
                    CustomToast.showToast(getContext(),
                            R.string.download_select_alarm,
                            Toast.LENGTH_LONG,
                            Gravity.CENTER);
                }
                // Only tasks marked isInSelectedMode are converted and passed to add2SongList.
                List<SongDetailBean> addlist = new ArrayList<SongDetailBean>();
                for (int i = 0; i < downloadedTaskList.size(); i++) {
                    if (downloadedTaskList.get(i).isInSelectedMode) {
                        SongDetailBean song = new SongDetailBean();
                        song.listen_file = downloadedTaskList.get(i).getFinalFilePath();
                        song.song_name = downloadedTaskList.get(i).song_name;
                        song.album_logo = downloadedTaskList.get(i).album_logo;
                        song.album_name = downloadedTaskList.get(i).album_name;
                        song.length = downloadedTaskList.get(i).length;
                        song.artist_name = downloadedTaskList.get(i).artist_name;
                        song.artist_logo = downloadedTaskList.get(i).artist_logo;
                        addlist.add(song);
                    }
                }
                new LiveMusicPlayTask(getContext(), 5, PlaylistManager.AddTypes.DOWNLOADED).add2SongList(addlist);

            }
        });
        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadedTaskList != null && !downloadedTaskList.isEmpty()){
                List<SongDetailBean> addlist = new ArrayList<SongDetailBean>();
                for (int i = 0; i < downloadedTaskList.size(); i++) {
                    SongDetailBean song = new SongDetailBean();
                    song.listen_file = downloadedTaskList.get(i).getFinalFilePath();
                    NLog.d("listen_file", "listen_file= " + song.listen_file);
                    song.song_name = downloadedTaskList.get(i).song_name;
                    song.album_logo = downloadedTaskList.get(i).album_logo;
                    song.album_name = downloadedTaskList.get(i).album_name;
                    song.length = downloadedTaskList.get(i).length;
                    song.artist_name = downloadedTaskList.get(i).artist_name;
                    song.artist_logo = downloadedTaskList.get(i).artist_logo;
                    addlist.add(song);
                }
                new LiveMusicPlayTask(getContext(), 5, PlaylistManager.AddTypes.DOWNLOADED).playNow(addlist, 0, true);
                }
            }
        });

        // Marks every task selected and sets count to the list size. With an empty list count is 0
        // and the buttons stay disabled.
        download_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < downloadedTaskList.size(); i++) {
                    downloadedTaskList.get(i).isInSelectedMode = true;
                }
                count = downloadedTaskList.size();
                downloadedManagerAdapter.setData(downloadedTaskList);
                if (count == 0) {
                    addPlaylist.setEnabled(false);
                    delete.setEnabled(false);
                } else {
                    addPlaylist.setEnabled(true);
                    delete.setEnabled(true);
                }
            }
        });
        // Clears every selection, resets the select-all control and its label, then calls onBack
        // to leave batch mode.
        download_cancle_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < downloadedTaskList.size(); i++) {
                    downloadedTaskList.get(i).isInSelectedMode = false;
                }
                count = 0;
                downloadedManagerAdapter.setData(downloadedTaskList);
                download_select_all.setChecked(false);
                addPlaylist.setEnabled(false);
                delete.setEnabled(false);
                down_select_all_tv.setText(getActivity().getString(R.string.select_all));
                onBack();
            }
        });
        // The radio button's checked state acts as the select-all flag. Unchecked selects all and
        // switches the label to the cancel text; checked clears all and restores the select-all
        // text.
        down_select_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!download_select_all.isChecked()) {
                    for (int i = 0; i < downloadedTaskList.size(); i++) {
                        downloadedTaskList.get(i).isInSelectedMode = true;
                    }
                    count = downloadedTaskList.size();
                    downloadedManagerAdapter.setData(downloadedTaskList);
                    download_select_all.setChecked(true);
                    down_select_all_tv.setText(getActivity().getString(R.string.cancle_select_all));
                    addPlaylist.setEnabled(true);
                    delete.setEnabled(true);
                } else {
                    for (int i = 0; i < downloadedTaskList.size(); i++) {
                        downloadedTaskList.get(i).isInSelectedMode = false;
                    }
                    count = 0;
                    downloadedManagerAdapter.setData(downloadedTaskList);
                    download_select_all.setChecked(false);
                    addPlaylist.setEnabled(false);
                    delete.setEnabled(false);
                    down_select_all_tv.setText(getActivity().getString(R.string.select_all));
                }
            }
        });

    }

    /**
     * Deletes the selected tasks off the UI thread. onPreExecute shows a spinner, doInBackground
     * removes the tasks from the end of the list backwards, and onPostExecute dismisses the
     * spinner and refreshes the adapter.
     */
    private class FileTask extends AsyncTask<Void, Object, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            downloadedManagerAdapter.setData(downloadedTaskList);
            // When the delete empties the list, batch mode is left because nothing remains to
            // select.
            if (downloadedTaskList.size() == 0) {
                onBack();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The loop walks backwards so that remove(i) shifts only entries already visited.
            // Example: with size 3 and indexes 2 and 0 selected, 2 is removed first and index 0 is
            // unchanged when it is reached.
            for (int i = downloadedTaskList.size() - 1; i >= 0; i--) {
                // A cancel from the dismiss listener stops the loop. Entries already deleted stay
                // deleted, and the adapter is refreshed with what remains.
                if (isCancelled()) {
                    downloadedManagerAdapter.setData(downloadedTaskList);
                    break;
                }
                if (downloadedTaskList.get(i).isInSelectedMode) {
                    // The database row, keyed by mKey, and the file are removed first, while index
                    // i still points at this task.
                    dbManager.deleteById(downloadedTaskList.get(i).mKey);
                    deleteFile(downloadedTaskList.get(i).getFinalFilePath());
                    final DownloadTask downloadingMusicBean = downloadedTaskList.get(i);
                    // Library entries are matched by song title and artist name. Each match is
                    // removed from the play queue and from the media library.
                    ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(getContext(),
                            downloadingMusicBean.song_name,
                            downloadingMusicBean.artist_name);
                    if (beans != null) {
                        for (MediaInfo bean : beans) {
                            NLog.d(TAG, "DownloadedManagerFragment action_remove find beans in media id = " + bean.Id
                                    + ", title = " + bean.title);
                        }
                    }
                    for (MediaInfo bean : beans) {
                        LibraryNavigationUtil.removeFromQueue(bean.Id);
                        LibraryNavigationUtil.removeFromMedia(getActivity(), bean.Id);
                    }
                    // removeFromDB reads the task at position i, so it must run before remove(i).
                    removeFromDB(i);
                    downloadedTaskList.remove(i);
                    // count drops once for each deleted selected task, so it reaches zero when
                    // every selected task is gone.
                    count--;
                }
            }
            // The result is never used, because onPostExecute does not read its argument.
            return null;
        }

        private void showProgressDialog() {
            progressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(R.string.delete));
            // Outside touches do not close the spinner. A dismissal by other means, such as the
            // back key, reaches the listener and cancels the task.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    Log.d("dismiss", "back pressed status" + fileTask.getStatus());
                    // Only a task that has not yet finished is cancelled, with interruption
                    // allowed.
                    if (fileTask != null && fileTask.getStatus() != Status.FINISHED) {
                        Log.d("dismiss", "on dismiss end task");
                        fileTask.cancel(true);
                    }

                }
            });
            progressDialog.show();
        }

    }

    /**
     * Deletes the file only if it exists, then asks the media scanner to rescan that path so the
     * system media index no longer lists it.
     */
    private void deleteFile(String absolutePath) {
        if (fileIsExists(absolutePath)) {
            File file = new File(absolutePath);
            file.delete();
            MediaScannerConnection.scanFile(getContext(), new String[]{absolutePath}, null, null);
        }
    }

    /**
     * Builds a bean from the task's song, album and artist names only, for
     * LibraryNavigationUtil_2.removeMediaInfo. The position must still be valid in
     * downloadedTaskList.
     */
    private void removeFromDB(int position) {
        SongDetailBean song = new SongDetailBean();
        song.song_name = downloadedTaskList.get(position).song_name;
        song.album_name = downloadedTaskList.get(position).album_name;
        song.artist_name = downloadedTaskList.get(position).artist_name;
        LibraryNavigationUtil_2.removeMediaInfo(getActivity(), song);
    }

    /**
     * A newly downloaded task is put at the top unless contains already finds it. Before the first
     * load finishes the list is null and the event is ignored.
     */
    public void onDownloaded(DownloadTask downloadingMusicBean) {
        if (downloadedTaskList != null && !downloadedTaskList.contains(downloadingMusicBean)) {
            downloadedTaskList.add(0, downloadingMusicBean);
            downloadedManagerAdapter.setData(downloadedTaskList);
        }
    }

    /**
     * Removes a task deleted elsewhere, if contains finds it, and refreshes the adapter. A null
     * list is ignored.
     */
    public void onDeleteDownloaded(DownloadTask downloadingMusicBean) {
        if (downloadedTaskList != null && downloadedTaskList.contains(downloadingMusicBean)) {
            downloadedTaskList.remove(downloadingMusicBean);
            downloadedManagerAdapter.setData(downloadedTaskList);
        }
    }


    /**
     * Adapter callback for a row checkbox, acted on only in batch mode. It adjusts count, the
     * button states and the select-all control, then stores the new flag on the task. Example:
     * with 3 tasks and 2 selected, checking the third makes count 3, which equals the size, so the
     * select-all control is checked and its label shows the cancel text.
     */
    @Override
    public void onStatusChange(int position, boolean isChecked) {
        if (isInALLBatchOperationMode) {
            if (isChecked) {
                count++;
            } else {
                count--;
            }

            if (count == 0) {
                delete.setEnabled(false);
                addPlaylist.setEnabled(false);
            } else {
                delete.setEnabled(true);
                addPlaylist.setEnabled(true);
            }
            if (count != downloadedTaskList.size()) {
                download_select_all.setChecked(false);
                down_select_all_tv.setText(getActivity().getString(R.string.select_all));
            } else {
                download_select_all.setChecked(true);
                down_select_all_tv.setText(getActivity().getString(R.string.cancle_select_all));
            }
            downloadedTaskList.get(position).isInSelectedMode = isChecked;
            // Uses setOnlyData here, whereas the other handlers use setData.
            downloadedManagerAdapter.setOnlyData(downloadedTaskList);
        }
    }

    /**
     * Handles the adapter's per-row "more" button by opening a menu of play next, add to playlist,
     * add to queue and remove for that row.
     */
    @Override
    public void onClick(View v) {
        // The clicked view's tag must be an Integer row position, otherwise the cast fails.
        final int dposition = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.downloaded_more:
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                View mDownloadedDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_downloaded_song, null);
                mBuilder.setView(mDownloadedDialogView);
                final AlertDialog mDownloadedDialog = mBuilder.create();
                mDownloadedDialog.show();
                View.OnClickListener dialogListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The song is rebuilt from the row at dposition each time a menu action is
                        // tapped, so it reflects the list as it is at that moment.
                        SongDetailBean song = new SongDetailBean();
                        song.listen_file = downloadedTaskList.get(dposition).getFinalFilePath();
                        song.song_name = downloadedTaskList.get(dposition).song_name;
                        song.album_logo = downloadedTaskList.get(dposition).album_logo;
                        song.album_name = downloadedTaskList.get(dposition).album_name;
                        song.length = downloadedTaskList.get(dposition).length;
                        song.artist_name = downloadedTaskList.get(dposition).artist_name;
                        song.artist_logo = downloadedTaskList.get(dposition).artist_logo;
                        switch (v.getId()) {
                            case R.id.action_add_to_playlist:
                                //    add to list
                                new LiveMusicPlayTask(getContext(), 5, PlaylistManager.AddTypes.DOWNLOADED).add2SongList(song);
                                break;
                            case R.id.action_add_to_queue:
                                //add for link the queue and select
                                if (song != null) {
                                    // A transition id from Util is used to turn the song into a
                                    // MediaInfo, which the queue methods take wrapped as a
                                    // single-media parameter.
                                    int mTransitionId = Util.getTransionId();
                                    MediaInfo mediaInfo = LibraryNavigationUtil.getMediaInfoBySong(getContext(), song, 0, mTransitionId, 5, false);
                                    LibraryNavigationUtil.addToQueue(LibraryNavigationUtil.retrieveAddPlaylistParameter(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, mediaInfo),
                                            LibraryNavigationUtil.retrieveItemNameFrom(getContext(), LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, mediaInfo),
                                            getContext(), MediaQueue.QueueMode.NORMAL);
                                }
                                break;
                            case R.id.action_play_next:
                                if (song != null) {
                                    int mTransitionId = Util.getTransionId();
                                    MediaInfo mediaInfo = LibraryNavigationUtil.getMediaInfoBySong(getContext(), song, 0, mTransitionId, 5, false);
                                    LibraryNavigationUtil.addAndPlayNext(LibraryNavigationUtil.retrieveAddPlaylistParameter(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, mediaInfo),
                                            getContext(), MediaQueue.QueueMode.NORMAL);
                                }
                                break;
                            case R.id.action_remove:
                                NLog.d(TAG, "DownloadedManagerFragment action_remove dposition = " + dposition);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The list may have shrunk between opening the menu
                                                // and confirming, for example through a delete
                                                // event, so the index is checked first.
                                                if (dposition < downloadedTaskList.size()) {
                                                    final DownloadTask downloadingMusicBean = downloadedTaskList.get(dposition);
                                                    NLog.d(TAG, "DownloadedManagerFragment downloadingMusicBean = " + downloadingMusicBean);
                                                    ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(getContext(),
                                                            downloadingMusicBean.song_name,
                                                            downloadingMusicBean.artist_name);
                                                    if (beans != null) {
                                                        for (MediaInfo bean : beans) {
                                                            NLog.d(TAG, "DownloadedManagerFragment action_remove find beans in media id = " + bean.Id
                                                                    + ", title = " + bean.title);
                                                        }
                                                    }
                                                    // As in the batch delete, library entries matched by
                                                    // title and artist are removed from the queue and
                                                    // from the media library.
                                                    for (MediaInfo bean : beans){
                                                        LibraryNavigationUtil.removeFromQueue(bean.Id);
                                                        LibraryNavigationUtil.removeFromMedia(getActivity(), bean.Id);
                                                    }

                                                    // The database row and the file are removed while
                                                    // dposition still indexes this task. Only then is
                                                    // the entry taken out of the list and the adapter
                                                    // refreshed.
                                                    dbManager.deleteById(downloadedTaskList.get(dposition).mKey);
                                                    deleteFile(downloadedTaskList.get(dposition).getFinalFilePath());
                                                    downloadedTaskList.remove(dposition);
                                                    downloadedManagerAdapter.setData(downloadedTaskList);
                                                    // Uses the song built when the menu action was
                                                    // tapped, not the list entry just removed.
                                                    LibraryNavigationUtil.removeMediaInfo(getActivity(), song);
                                                }
                                                break;
                                        }
                                        // The confirmation dialog is closed for any button.
                                        dialog.dismiss();
                                    }
                                };
                                //remove confirmation
                                final String tips = getString(R.string.confirmation_remove, song.song_name);
                                DialogMenuUtils.displayConfirmDialogForPlaylist(getActivity(),
                                        tips, onClickListener);
                                break;
                        }
                        // The menu dialog closes after any action, while the remove confirmation
                        // appears as a separate dialog.
                        mDownloadedDialog.dismiss();
                    }
                };
                TextView action_play_next = (TextView) mDownloadedDialogView.findViewById(R.id.action_play_next);
                TextView action_add_to_playlist = (TextView) mDownloadedDialogView.findViewById(R.id.action_add_to_playlist);
                TextView action_add_to_queue = (TextView) mDownloadedDialogView.findViewById(R.id.action_add_to_queue);
                TextView action_remove = (TextView) mDownloadedDialogView.findViewById(R.id.action_remove);
                action_play_next.setOnClickListener(dialogListener);
                action_add_to_playlist.setOnClickListener(dialogListener);
                action_add_to_queue.setOnClickListener(dialogListener);
                action_remove.setOnClickListener(dialogListener);
                break;
        }
    }


    /**
     * In batch mode a tap toggles the row's selection and refreshes the counters and buttons.
     * Otherwise the whole list is converted and played starting at the tapped position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read before the mode check because both branches use the tapped row position.
        DownloadTask downloadingMusicBean = downloadedTaskList.get(position);
        if (isInALLBatchOperationMode) {
            if (downloadingMusicBean.isInSelectedMode) {
                count--;
                downloadingMusicBean.isInSelectedMode = false;
            } else {
                count++;
                downloadingMusicBean.isInSelectedMode = true;
            }

            if (count == 0) {
                delete.setEnabled(false);
                addPlaylist.setEnabled(false);
            } else {
                delete.setEnabled(true);
                addPlaylist.setEnabled(true);
            }

            // The select-all control is checked only when every row is selected, for example 4 of
            // 4.
            if (count != downloadedTaskList.size()) {
                download_select_all.setChecked(false);
                down_select_all_tv.setText(getActivity().getString(R.string.select_all));
            } else {
                download_select_all.setChecked(true);
                down_select_all_tv.setText(getActivity().getString(R.string.cancle_select_all));
            }
            downloadedManagerAdapter.setData(downloadedTaskList);
        } else {
            List<SongDetailBean> addlist = new ArrayList<SongDetailBean>();
            for (int j = 0; j < downloadedTaskList.size(); j++) {
                SongDetailBean song = new SongDetailBean();
                song.listen_file = downloadedTaskList.get(j).getFinalFilePath();
                song.song_name = downloadedTaskList.get(j).song_name;
                song.album_logo = downloadedTaskList.get(j).album_logo;
                song.album_name = downloadedTaskList.get(j).album_name;
                song.length = downloadedTaskList.get(j).length;
                song.artist_name = downloadedTaskList.get(j).artist_name;
                song.artist_logo = downloadedTaskList.get(j).artist_logo;
                // use the download task key as the song id
                song.song_id = downloadedTaskList.get(j).mKey;
                addlist.add(song);
            }
            // Only the first tap after onCreate passes true to playNow; firstClick is then
            // cleared, so later taps pass false.
            if(firstClick) {
                new LiveMusicPlayTask(getContext(), 5, PlaylistManager.AddTypes.DOWNLOADED).playNow(addlist, position, true);
                firstClick = false;
            }else{
                new LiveMusicPlayTask(getContext(), 5, PlaylistManager.AddTypes.DOWNLOADED).playNow(addlist, position, false);
            }
        }
    }

    /**
     * Leaves batch mode by reversing the batch button's steps. It zeroes count, clears every
     * task's selection flag, restores the header views, hides the bottom bar and lets the activity
     * decide whether to show the now-playing bar.
     */
    public void onBack() {
        count = 0;
        mDownloadManagerPagerFragment.setXimiIconLocation(30);
        mDownloadManagerPagerFragment.setPageViewCanScroll(true);
        isInALLBatchOperationMode = false;
        for (int i = 0; i < downloadedTaskList.size(); i++) {
            downloadedTaskList.get(i).isInSelectedMode = false;
        }
        downloadedManagerAdapter.setData(downloadedTaskList);

        imageView.setVisibility(View.VISIBLE);
        playAll.setVisibility(View.VISIBLE);
        batchOperation.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        separator.setVisibility(View.VISIBLE);
        //    select all
        play_all_title.setVisibility(View.VISIBLE);
        select_cancle.setVisibility(View.GONE);
        // The bottom margin returns to 0 once the bottom bar is hidden.
        setListViewBottom(65, 0);
        ((DownloadManagerActivity) getActivity()).postManageNowPlayingbarVisibity();
    }


    @Override
    public void onDestroy() {
        // The subscriber is nulled after unsubscribing, so a second onDestroy does not unsubscribe
        // again.
        if (mySubscriber != null) {
            NotificationCenter.defaultCenter().unsubscribe("DOWNLOAD_SUBSCRISBER", mySubscriber);
            mySubscriber = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Receives download-topic events. The message is cast to DownloadTask, "DELETE" removes it
     * from the list and "DOWNLOADED" adds it to the top; any other action is ignored.
     */
    class MySubscriber implements TopicSubscriber {
        @Override
        public void onEvent(String topicName, Object message) {
            DownloadTask downloadingMusicBean = (DownloadTask) message;
            if (downloadingMusicBean.action.equals("DELETE")) {
                onDeleteDownloaded(downloadingMusicBean);
            }

            if (downloadingMusicBean.action.equals("DOWNLOADED")) {
                onDownloaded(downloadingMusicBean);
            }
        }
    }

    /**
     * Copies the list view's current layout params, then sets only the top and bottom margins,
     * given in dp and converted to pixels, with the left and right margins set to 0.
     */
    public void setListViewBottom(int top,int bottom) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(listView.getLayoutParams());
        lp.setMargins(0, Util.dip2px(getContext(),top), 0, Util.dip2px(getContext(),bottom));
        listView.setLayoutParams(lp);
    }
}
