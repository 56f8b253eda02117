/*
 * Shows the songs an online keyword search returns, one page at a time, and lets the user play
 * them or act on them. sendRequestData starts a keyword task for mKey and mCurrentPage.
 * onLoadSuccess takes the first bean of the result, records whether more pages exist and passes
 * its songs to the base class, which calls filterSameData to drop songs whose song_id is already
 * listed. Tapping a row opens an audition dialog that plays the adapter's whole list from that
 * row. The row's more icon opens a dialog of per-song actions. isFirstClick is reset whenever the
 * view is created and cleared after the first play.
 */
package com.cyrero.music5.fragments.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.AlbumDetailActivity;
import com.cyrero.music5.activities.SingerDetailActivity;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.bean.LiveMusicSearchSongBean;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.network.LiveMusicPlayTask;
import com.cyrero.music5.network.LiveMusicSearchSongByKeywordTask;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.SystemUtility;
import com.cyrero.music5.util.Util;
import com.cyrero.music5.widget.AuditionAlertDialog;
import com.bumptech.glide.Glide;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.IDownloader;
import com.selvanix.sdk.utils.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnlineSearchResultSongFragment extends AOnlineSearchResultFragment {
    private static final String TAG = OnlineSearchResultSongFragment.class.getSimpleName();
    /**
     * Holds the latest search task so it can be cancelled before the next page request and again
     * in onDestroy.
     */
    LiveMusicSearchSongByKeywordTask liveMusicSearchSongByKeywordTask;
    /**
     * Passed to playSongNow; it is true only for the first play after the view was last created.
     */
    private boolean isFirstClick = true;

    @Override
    protected void sendRequestData() {
        super.sendRequestData();
        NLog.d(TAG, "sendRequestData mKey = " + mKey + ", mCurrentPage = " + mCurrentPage);
        // The previous task goes to cancelTask before the field is overwritten; otherwise its
        // reference would be lost and it could never be cancelled.
        cancelTask(liveMusicSearchSongByKeywordTask);
        // The page number is sent as text, so mCurrentPage 2 becomes "2".
        liveMusicSearchSongByKeywordTask = new LiveMusicSearchSongByKeywordTask(getActivity(), this, mKey, String.valueOf(mCurrentPage));
        liveMusicSearchSongByKeywordTask.executeMultiTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-arms the first-play flag each time the view is rebuilt, so the next play passes true
        // again.
        isFirstClick = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onLoadSuccess(int taskId, List datas) {
        // Only the first element is read, as one LiveMusicSearchSongBean. A null or empty list
        // leaves haveMoreData and the adapter unchanged.
        if (datas != null && datas.size() > 0) {
            LiveMusicSearchSongBean data = (LiveMusicSearchSongBean) datas.get(0);
            if (data != null) {
                // The server's more flag decides whether the base class may request another page.
                haveMoreData = data.more;
                NLog.i(TAG, " onLoadSuccess haveMoreData = " + haveMoreData);
                if (data.songs != null && data.songs.size() > 0) {
                    NLog.i(TAG, " onLoadSuccess datas size = " + data.songs.size() + ", datas[0] = " + String.valueOf(data.songs.get(0)));
                }
                // Songs are handed over even when null or empty; the size check above only guards
                // the log line.
                executeOnLoadDataSuccess(data.songs);
            }
        }
    }

    @Override
    protected ListBaseAdapter getListAdapter() {
        return new SongAdapter();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, final int pos, long id) {
        super.onItemClick(parent, view, pos, id);
        NLog.i(TAG, "OnlineSearchResultSongFragment onItemClick item = " + mAdapter.getItem(pos));
        // With no network at all, only a toast is shown and no dialog opens.
        if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
            showNetworkInvalidToast();
        } else {
            // The dialog needs the adapter's list, because play starts from pos within that whole
            // list.
            if (mAdapter.getData() != null) {
                AuditionAlertDialog
                        .getInstance(getActivity())
                        .showWrapper(
                                false,
                                new AuditionAlertDialog.OnSelectedListener() {
                                    @Override
                                    public void onPlay() {
                                        new LiveMusicPlayTask(getActivity()).playSongNow(mAdapter.getData(), pos, isFirstClick);
                                        // Cleared after the first play, so every later tap in this
                                        // view passes false.
                                        isFirstClick = false;
                                    }
                                });
            } else {
                NLog.i(TAG, "data is null");
            }
        }
    }

    @Override
    protected boolean filterSameData(List datas, Serializable data) {
        // Returns true as soon as any listed song has the same song_id; otherwise it falls back to
        // the base rule. Example: the list holds ids "a" and "b" and the incoming id is "b", so
        // the loop returns true at i = 1.
        int size = datas.size();
        SongDetailBean item = (SongDetailBean) data;
        if (data != null) {
            for (int i = 0; i < size; i++) {
                SongDetailBean bean = (SongDetailBean) datas.get(i);
                if (item.song_id.equals(bean.song_id))
                    return true;
            }
        }
        return super.filterSameData(datas, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any search still in flight once the fragment is being destroyed.
        cancelTask(liveMusicSearchSongByKeywordTask);
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row, not once per bind.
     */
    static class ViewHolder {
        private ImageView iv_singer;
        private TextView tv_song_name, tv_artist_name;
        private ImageView iv_more;

        public ViewHolder(View view) {
            iv_singer = (ImageView) view.findViewById(R.id.iv_singer);
            tv_song_name = (TextView) view.findViewById(R.id.tv_song_name);
            tv_artist_name = (TextView) view.findViewById(R.id.tv_artist_name);
            iv_more = (ImageView) view.findViewById(R.id.iv_more);
        }
    }

    public class SongAdapter extends ListBaseAdapter<SongDetailBean> {

        @SuppressLint("InflateParams")
        @Override
        protected View getRealView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A recycled view is reused only if it carries a tag, which this adapter sets to its
            // ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                // Inflated without a parent, which is why InflateParams is suppressed.
                convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_search_result_song, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Final because the click listeners below capture it.
            final SongDetailBean data = mDatas.get(position);
            vh.tv_song_name.setText(data.song_name);
            vh.tv_artist_name.setText(data.artist_name);
            // The cover comes from the album logo, through ImageUtil with the value 300, and shows
            // the default cover while it loads.
            Glide.with(getContext()).load(ImageUtil.transferImgUrl(data.album_logo, 300)).placeholder(R.drawable.default_cover_list).into(vh.iv_singer);

            // The listener is replaced on every bind, so a recycled row always opens the dialog
            // for the song it now shows.
            vh.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the fragment is detached, getActivity() may be null, so the click is
                    // ignored.
                    if (!isAdded()) {
                        return;
                    }

                    final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(),
                            android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    final View mOnlineSearchSongDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_search_song, null);

                    mBuilder.setView(mOnlineSearchSongDialogView);
                    final AlertDialog mOnlineSearchSongDialog = mBuilder.create();
                    // Built when the dialog opens; only the cancel-favourite branch uses it.
                    final MediaInfo info = LibraryNavigationUtil.getMediaInfoBySong(getContext(), data, position, Util.getTransionId(),
                            3, false);
                    mOnlineSearchSongDialog.show();

                    View.OnClickListener dialogListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Chooses the action by the clicked view's id. The album and artist
                            // branches read fields of data without a null check.
                            switch (v.getId()) {
                                case R.id.favorite_playlist:
                                    new LiveMusicPlayTask(getActivity()).save2Favourite(data);
                                    break;
                                case R.id.cancle_favorite_playlist:
                                    LibraryNavigationUtil.saveFavourite(getContext(), info);
                                    break;
                                case R.id.action_play_next:
                                    if (data != null) {
                                        new LiveMusicPlayTask(getActivity()).playAtNext(data);
                                    } else {
                                        NLog.i(TAG, "detail is null");
                                    }
                                    break;
                                case R.id.action_add_to_playlist:
                                    new LiveMusicPlayTask(getActivity()).add2SongList(data);
                                    break;
                                case R.id.action_add_to_queue:
                                    if (data != null) {
                                        List<SongDetailBean> list = new ArrayList<>();
                                        list.add(data);
                                        new LiveMusicPlayTask(getActivity()).add2Queue(list);
                                    } else {
                                        NLog.i(TAG, "detail is null");
                                    }
                                    break;
                                case R.id.action_go_to_album:
                                    AlbumDetailActivity.launch(getActivity(), data.album_id, data.album_name, 0);
                                    break;
                                case R.id.action_go_to_artist:
                                    SingerDetailActivity.launch(getActivity(), data.artist_id, data.artist_name, 0, 0);
                                    break;
                                case R.id.action_download:
                                    IDownloader downloader = DownloadManager.getInstance(getActivity()).getDownloader();
                                    downloader.startMusicDownload(data.song_id);
                                    break;
                                default:
                                    break;
                            }

                            // Runs after every branch, including the default one, so any tap
                            // closes the dialog.
                            mOnlineSearchSongDialog.dismiss();
                        }
                    };
                    final TextView favorite_playlist = (TextView) mOnlineSearchSongDialogView.findViewById(R.id.favorite_playlist);
                    TextView action_play_next = (TextView) mOnlineSearchSongDialogView.findViewById(R.id.action_play_next);
                    TextView action_add_to_playlist = (TextView) mOnlineSearchSongDialogView
                            .findViewById(R.id.action_add_to_playlist);
                    TextView action_go_to_artist = (TextView) mOnlineSearchSongDialogView.findViewById(R.id.action_go_to_artist);
                    TextView action_go_to_album = (TextView) mOnlineSearchSongDialogView.findViewById(R.id.action_go_to_album);
                    TextView action_download = (TextView) mOnlineSearchSongDialogView.findViewById(R.id.action_download);
                    TextView action_add_to_queue = (TextView) mOnlineSearchSongDialogView.findViewById(R.id.action_add_to_queue);
                    final TextView cancle_favorite_playlist = (TextView) mOnlineSearchSongDialogView.findViewById(R.id.cancle_favorite_playlist);

                    // Shows only one of the two favourite entries, chosen by whether the song is
                    // already saved.
                    if (LibraryNavigationUtil.isLLiveSongSaved(getContext(), data, 3)) {
                        favorite_playlist.setVisibility(View.GONE);
                        cancle_favorite_playlist.setVisibility(View.VISIBLE);
                    } else {
                        favorite_playlist.setVisibility(View.VISIBLE);
                        cancle_favorite_playlist.setVisibility(View.GONE);
                    }

                    // All eight entries share one listener, which tells them apart by view id.
                    favorite_playlist.setOnClickListener(dialogListener);
                    action_play_next.setOnClickListener(dialogListener);
                    action_add_to_playlist.setOnClickListener(dialogListener);
                    action_go_to_artist.setOnClickListener(dialogListener);
                    action_go_to_album.setOnClickListener(dialogListener);
                    action_download.setOnClickListener(dialogListener);
                    action_add_to_queue.setOnClickListener(dialogListener);
                    cancle_favorite_playlist.setOnClickListener(dialogListener);
                }
            });
            return convertView;
        }
    }
}
