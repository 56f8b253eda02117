/*
 * Shows the downloader's tasks that are neither finished nor lyric downloads and lets the user
 * manage them. initViews fetches the downloader on a background thread. Then, on the UI thread, it
 * filters the task list into downLoadingTask, hands that list to the adapter and registers
 * listener, which onDestroy removes. Status callbacks reload and refilter the list, and a finished
 * task is published to NotificationCenter. A row tap pauses, resumes or restarts a task according
 * to its status, and the adapter's button click deletes the task and its temp file.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.DownloadingManagerAdapter;
import com.cyrero.music5.fragments.NetWorkBaseFragment;
import com.cyrero.music5.util.Util;
import com.cyrero.music5.widget.striptab.DownloadNotification;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.DownloadTask;
import com.ralsadex.mie.downloader.IDownloadListener;
import com.ralsadex.mie.downloader.IDownloader;
import com.ralsadex.mie.downloader.MusicDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadingManagerFragment extends NetWorkBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final static String TAG = DownLoadingManagerFragment.class.getSimpleName();
    private ListView listView;
    private DownloadingManagerAdapter mDownloadingManagerAdapter;
    /**
     * Filtered tasks shown by the adapter; onItemClick indexes into it by row position, so it must
     * match the adapter's data. Each refresh replaces it with the result of getAllTask and removes
     * entries from that list.
     */
    private List<DownloadTask> downLoadingTask=new ArrayList<DownloadTask>();
    /**
     * Set once any task finishes while listening; it makes the delete notification carry null
     * instead of cancel.
     */
    private boolean hadDownloaded=false;
    /**
     * Time of the last accepted delete click, used by the 500 ms guard in onClick.
     */
    private long lastTime = 0;
    /**
     * Creates the fragment with the given bundle as its arguments.
     */
    public static DownLoadingManagerFragment newInstance(Bundle bundle) {
        DownLoadingManagerFragment f = new DownLoadingManagerFragment();
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_downloading_maganer;
    }

    @Override
    protected void findViewByIds(View view) {
        super.findViewByIds(view);
        listView = (ListView) view.findViewById(R.id.listview_downloading);
    }

    @Override
    protected void initViews() {
        super.initViews();
        showContent();
        mDownloadingManagerAdapter = new DownloadingManagerAdapter(getActivity());
        hideLoading();
        mDownloadingManagerAdapter.setOnClickLinsiner(this);
        listView.setAdapter(mDownloadingManagerAdapter);
        listView.setOnItemClickListener(this);
        // The downloader is fetched off the main thread, and the list work and listener
        // registration then run on the UI thread. If the fragment is detached by then, nothing
        // loads and no listener is added.
        new Thread(){
            public void run() {
                if (getActivity() != null)
                {
                    downloader = DownloadManager.getInstance(getActivity()).getDownloader();
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Keep only unfinished, non-lyric tasks
                                downLoadingTask = downloader.getAllTask();
                                // The i-- after a removal rechecks the slot that the next task
                                // shifted into: for [finished, finished, active], index 0 is
                                // removed twice, leaving [active].
                                for (int i=0;i<downLoadingTask.size();i++){
                                    if (downLoadingTask.get(i).mStatus==MusicDownloader.STATUS_FINISHED||downLoadingTask.get(i).isLyric){
                                        downLoadingTask.remove(i);
                                        i--;
                                    }
                                }

                                if (mDownloadingManagerAdapter != null && downLoadingTask != null) {
                                    mDownloadingManagerAdapter.setData(downLoadingTask);
                                }
                                // Registered after the first list is set, so callbacks refresh a
                                // list the adapter already holds.
                                downloader.addDownloadListener(listener);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private IDownloadListener listener = new IDownloadListener() {

        public void onDownloadStatusChange(final DownloadTask item) {
            // Lyric tasks are never shown, so their status changes are ignored.
            if (item.isLyric) return;
            // A refused URL or a broken connection is restarted through startMusicDownload right
            // away, on the callback's thread, before the UI update.
            if ((item.mStatus == MusicDownloader.STATUS_URL_REFUSED
                    || item.mStatus == MusicDownloader.STATUS_BROKEN) && downloader != null) {
                downloader.startMusicDownload(item.mKey);
            }
            NLog.d("DOWNLOADER", "STATUS CHANGE" + item.mStatus);

            // UI work is skipped if the fragment is no longer attached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                            // A finished task publishes "DOWNLOADED" and drops the item from the
                            // shown list. hadDownloaded later changes the cancel notification.
                            if (item.mStatus == MusicDownloader.STATUS_FINISHED){
                                hadDownloaded=true;
                                item.action="DOWNLOADED";
                                NotificationCenter.defaultCenter().publish("DOWNLOAD_SUBSCRISBER", item);
                                if (downloader != null) {
                                    downLoadingTask = downloader.getAllTask();
                                    for (int i=0;i<downLoadingTask.size();i++){
                                        if (downLoadingTask.get(i).mStatus==MusicDownloader.STATUS_FINISHED||downLoadingTask.get(i).isLyric){
                                            downLoadingTask.remove(i);
                                            i--;
                                        }
                                    }
                                    // Also drops the reported task object itself; if it is not in
                                    // the list, this does nothing.
                                    downLoadingTask.remove(item);
                                    mDownloadingManagerAdapter.setData(downLoadingTask);
                                }
                            }
                            else if (item.mStatus == MusicDownloader.STATUS_WAITING ||
                                     item.mStatus == MusicDownloader.STATUS_STOPPED ||
                                     item.mStatus == MusicDownloader.STATUS_PAUSED) {
                                NLog.d("DOWNLOADER", "STATUS CHANGE" + item.mStatus);
                                if (downloader != null ) {
                                    // Stopped, waiting and paused tasks reload the full list and
                                    // filter it the same way initViews does.
                                    downLoadingTask = downloader.getAllTask();
                                    for (int i=0;i<downLoadingTask.size();i++){
                                        if (downLoadingTask.get(i).mStatus==MusicDownloader.STATUS_FINISHED||downLoadingTask.get(i).isLyric){
                                            downLoadingTask.remove(i);
                                            i--;
                                        }
                                    }

                                    mDownloadingManagerAdapter.setData(downLoadingTask);
                                }
                            }else {
                                // Any other status, such as downloading, refused or broken,
                                // redraws the current list without reloading it.
                                mDownloadingManagerAdapter.setData(downLoadingTask);
                            }
                    }
                });
            }
        }

        @Override
        public void onDownloadProgress(final DownloadTask item, final long downloadSize, long totalSize, int lastSpeed, int maxSpeed, long remaining) {
            NLog.d("DOWNLOADER", "progress "+downloadSize + "  "+ lastSpeed);
            if (item.isLyric) {
                return;
            }
            // Progress values are only logged; each non-lyric progress event redraws the whole
            // list.
            mDownloadingManagerAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean acceptItem(DownloadTask item) {
            // Accepts every task; lyric tasks are filtered out in the callbacks instead.
            return true;
        }
    };

    /**
     * Assigned on the background thread started in initViews and null until then, which is why
     * onDestroy and the status callback check it.
     */
    IDownloader downloader;

    @Override
    public void onDestroy() {
        // Removes the listener added in initViews, but only if the downloader was obtained.
        if (downloader != null && listener != null) {
                downloader.removeDownloadListener(listener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
          long currentTime = System.currentTimeMillis();
          // Ignore clicks that follow too quickly
          if (currentTime-lastTime>500) {
              // The clicked view's tag must hold the row's DownloadTask.
              final DownloadTask task = ((DownloadTask) v.getTag());
              downloader.deleteDownload(task);
              downLoadingTask.remove(task);
              mDownloadingManagerAdapter.setData(downLoadingTask);
              // After the removal this is true unless the list held the task twice; the
              // notification text depends on whether any task finished while this fragment was
              // listening.
              if (!downLoadingTask.contains(task)) {
                  if (hadDownloaded) {
                      DownloadNotification.getInstance().setNotification(0, 1, null);
                  } else {
                      DownloadNotification.getInstance().setNotification(0, 1, "cancel");
                  }
              }

              // The partial temp file is deleted when it exists.
              if (fileIsExists(task.getTempFilePath())) {
                  File file = new File(task.getTempFilePath());
                  file.delete();
              }

              // Only accepted clicks reset the timer: clicks at 0, 300 and 600 ms delete at 0 and
              // 600 ms, since 300 is not over 500.
              lastTime = System.currentTimeMillis();

          }
    }
    /**
     * Returns false for a missing file or for any exception, such as the NullPointerException the
     * File constructor throws for a null path.
     */
    public boolean fileIsExists(String path){
        try{
            File f=new File(path);
            if(!f.exists()){
                return false;
            }
        }catch (Exception e) {
            return false;
        }
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes downLoadingTask directly, so that list must be the one the adapter
        // shows.
        final DownloadTask task = downLoadingTask.get(position);
        switch (task.mStatus) {
            case MusicDownloader.STATUS_STOPPED:
                downloader.startDownloadInNetwork(task);
                break;
            case MusicDownloader.STATUS_WAITING:
                downloader.pauseDownload(task);
                // The row is shown as paused right away instead of waiting for the status
                // callback.
                downLoadingTask.get(position).mStatus = MusicDownloader.STATUS_PAUSED;
                mDownloadingManagerAdapter.notifyDataSetChanged();
                break;
            // Like WAITING, but the row is marked paused before pauseDownload is called.
            case MusicDownloader.STATUS_DOWNLOADING:
                downLoadingTask.get(position).mStatus = MusicDownloader.STATUS_PAUSED;
                mDownloadingManagerAdapter.notifyDataSetChanged();
                downloader.pauseDownload(task);
                break;
            case MusicDownloader.STATUS_URL_REFUSED:
                // Refused and broken tasks restart by key, as the status callback also does on its
                // own.
                downloader.startMusicDownload(task.mKey);
                break;
            case MusicDownloader.STATUS_PAUSED:
                // Only network type 1 shows the row as waiting at once. Otherwise it stays paused
                // until a callback arrives.
                if (Util.getNetworkType() == 1) {
                    downLoadingTask.get(position).mStatus = MusicDownloader.STATUS_WAITING;
                    mDownloadingManagerAdapter.notifyDataSetChanged();
                }
                downloader.startDownloadInNetwork(task);
                break;
            case MusicDownloader.STATUS_BROKEN:
                downloader.startMusicDownload(task.mKey);
                break;
            case MusicDownloader.STATUS_PICTURE:
                // Picture tasks use their own start call.
                downloader.startPictureDownload(task);
                break;
            // A tap on a finished task or any other status does nothing.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
