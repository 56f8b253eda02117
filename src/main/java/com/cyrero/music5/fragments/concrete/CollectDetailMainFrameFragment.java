/*
 * Shows a header with the collection's logo and name above a two-tab pager built on
 * ATabTitlePagerFragment: songs first, description second. CollectDetailActivity owns the loaded
 * data and its load status and pushes changes in through the update methods. Each update method
 * finds the page by type through page() and forwards to it, or does nothing if the pager has not
 * made that page. A page made later pulls the same data from the activity in onActivityCreated, so
 * both paths end in the same state. The songs page starts playback through LiveMusicPlayTask from
 * the AuditionAlertDialog callback, and opens a dialog of actions for each song.
 */
package com.cyrero.music5.fragments.concrete;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.AlbumDetailActivity;
import com.cyrero.music5.activities.CollectDetailActivity;
import com.cyrero.music5.activities.SingerDetailActivity;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment;
import com.cyrero.music5.network.LiveMusicPlayTask;
import com.cyrero.music5.util.SystemUtility;
import com.cyrero.music5.widget.AuditionAlertDialog;
import com.cyrero.music5.widget.EmptyLayoutV2;
import com.ralsadex.mie.base.util.DownloadManager;
import com.selvanix.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one collection in CollectDetailActivity: its picture and name above two pages,
 * its songs and its description (CollectDetailDescriptionFragement). The activity loads the
 * details and pushes them in through the update methods; a page made later reads them from the
 * activity.
 */
public class CollectDetailMainFrameFragment extends ATabTitlePagerFragment<ATabTitlePagerFragment.TabTitlePagerBean> {
    /**
     * Also serves as the fragment title suffix that page() appends to a tab title to find a made
     * page.
     */
    private static final String TAG = CollectDetailMainFrameFragment.class.getSimpleName();
    /**
     * The type keys on which newFragment and page() both match the two tabs.
     */
    private static final String TYPE_SONGS = "0";
    private static final String TYPE_DESCRIPTION = "1";

    private ImageView mLogoView;
    private TextView mNameView;
    /**
     * Kept because the URL can arrive before layoutInit has found mLogoView. showLogo runs from
     * both places, so whichever comes last shows the picture.
     */
    private String mLogoUrl;

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_collect_detail_main;
    }

    @Override
    protected ArrayList<TabTitlePagerBean> getPageTitleBeans() {
        // List order is tab order, so the songs page is the first tab.
        ArrayList<TabTitlePagerBean> pages = new ArrayList<TabTitlePagerBean>();
        pages.add(new TabTitlePagerBean(TYPE_SONGS, getString(R.string.songs)));
        pages.add(new TabTitlePagerBean(TYPE_DESCRIPTION, getString(R.string.collect_description)));
        return pages;
    }

    @Override
    protected Fragment newFragment(TabTitlePagerBean bean) {
        // Any type other than TYPE_SONGS gets the description page.
        if (TYPE_SONGS.equals(bean.getType())) {
            return new CollectSongsFragment();
        }
        return CollectDetailDescriptionFragement.newInstance();
    }

    @Override
    protected String setFragmentTitle() {
        // page() looks pages up by the tab title followed by this value.
        return TAG;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        mLogoView = (ImageView) rootView.findViewById(R.id.iv_collect_detail_logo);
        mNameView = (TextView) rootView.findViewById(R.id.tv_collect_detail_name);
        // Called here so a name or logo set before the views existed is shown now.
        updateTitle();
        showLogo();
    }

    public void updateCollectDetailLogo(String logoUrl) {
        mLogoUrl = logoUrl;
        showLogo();
    }

    private void showLogo() {
        if (mLogoView != null && mLogoUrl != null && isAdded()) {
            // isAdded is checked first because Glide.with(this) ties the request to this
            // fragment's lifecycle.
            Glide.with(this).load(ImageUtil.transferImgUrl(mLogoUrl, 300))
                    .placeholder(R.drawable.default_cover_list).into(mLogoView);
        }
    }

    /**
     * Shows the collection's name (CollectDetailActivity.getCollectName) in the header and the
     * action bar.
     */
    public void updateTitle() {
        // Without this the cast below would get a null activity once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // The cast requires the host to be CollectDetailActivity.
        String name = ((CollectDetailActivity) getActivity()).getCollectName();
        if (mNameView != null) {
            mNameView.setText(name);
        }
        // The same name also titles the action bar, which gets an up arrow.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(name);
        }
    }

    public void updateCollectDetailSong(List<SongDetailBean> songs) {
        // If the page is not made yet this is skipped, and the page reads the list from the
        // activity once it exists.
        CollectSongsFragment page = (CollectSongsFragment) page(TYPE_SONGS);
        if (page != null) {
            page.updateSongs(songs);
        }
    }

    /**
     * total: the number of songs the collection has (0 when unknown); loaded: those loaded.
     */
    public void updateSingerSongStatus(int total, int loaded) {
        // When the page is absent, the total is not kept. A page made later starts with mTotal 0,
        // so its count shows without the loaded/total part.
        CollectSongsFragment page = (CollectSongsFragment) page(TYPE_SONGS);
        if (page != null) {
            page.updateStatus(total, loaded);
        }
    }

    public void updateCollectDetailDescription(String description) {
        CollectDetailDescriptionFragement page = (CollectDetailDescriptionFragement) page(TYPE_DESCRIPTION);
        if (page != null) {
            page.updateCollectDetailDescription(description);
        }
    }

    public void updateDescriptionStatus() {
        CollectDetailDescriptionFragement page = (CollectDetailDescriptionFragement) page(TYPE_DESCRIPTION);
        if (page != null) {
            page.updateStatus();
        }
    }

    /**
     * The page of the given type, or null while the pager has not made it.
     */
    private Fragment page(String type) {
        // mChanneList is the base class's list of tab beans; until it is set no page can be found.
        if (mChanneList == null) {
            return null;
        }
        for (TabTitlePagerBean bean : mChanneList) {
            if (type.equals(bean.getType())) {
                // Key example: a tab titled "Songs" is looked up as "Songs" followed by TAG.
                return getFragments().get(bean.getTitle() + setFragmentTitle());
            }
        }
        return null;
    }

    /**
     * The song page: the collection's songs (from CollectDetailActivity), how many there are, and
     * the load state (loading, failed: tap to load again, empty). A tap plays the collection from
     * that song, "play all" from its first; a row's more icon offers the song's actions.
     */
    public static class CollectSongsFragment extends Fragment implements AdapterView.OnItemClickListener {
        /**
         * The adapter reads this one list; updateSongs replaces its contents instead of the list
         * itself, so the adapter never needs a new reference.
         */
        private final List<SongDetailBean> mSongs = new ArrayList<SongDetailBean>();
        private SongAdapter mAdapter;
        private TextView mCountView;
        private EmptyLayoutV2 mEmptyLayout;
        /**
         * Remembered so the retry tap can redraw the status with the last known total.
         */
        private int mTotal;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_collect_detail_songs, container, false);
            mCountView = (TextView) rootView.findViewById(R.id.tv_collect_detail_song_count);
            mEmptyLayout = (EmptyLayoutV2) rootView.findViewById(R.id.collect_songs_empty_layout);
            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the network-error state reacts to a tap; taps while loading, empty or
                    // hidden do nothing.
                    if (mEmptyLayout.getErrorType() != EmptyLayoutV2.NETWORK_ERROR || !isAdded()) {
                        return;
                    }
                    if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
                        showNetworkInvalidToast();
                    } else {
                        ((CollectDetailActivity) getActivity()).loadCollectDetailData();
                        updateStatus(mTotal, mSongs.size());
                    }
                }
            });
            rootView.findViewById(R.id.btn_collect_play_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Play all" is play from index 0.
                    play(0);
                }
            });
            ListView listView = (ListView) rootView.findViewById(R.id.lv_collect_songs);
            mAdapter = new SongAdapter();
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            CollectDetailActivity activity = (CollectDetailActivity) getActivity();
            // Pulls what the activity loaded before this page existed, since pushes made earlier
            // found no page.
            updateSongs(activity.getSongDetailBeanList());
            updateStatus(mTotal, activity.getSongDetailBeanListCount());
        }

        void updateSongs(List<SongDetailBean> songs) {
            // A null list leaves the page empty.
            mSongs.clear();
            if (songs != null) {
                mSongs.addAll(songs);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Shows the activity's load state: loading, failed, or the songs (or "no data" when it
         * has none).
         */
        void updateStatus(int total, int loaded) {
            // mTotal is stored even before the views exist, so a later redraw uses it.
            mTotal = total;
            if (!isAdded() || mEmptyLayout == null) {
                return;
            }
            // Status 3 shows the network-error layout, 2 shows the songs (or "no data" when none
            // loaded), and any other value shows loading.
            int status = ((CollectDetailActivity) getActivity()).getLoadCollectDetailStatus();
            if (status == 3) {
                mEmptyLayout.setErrorType(EmptyLayoutV2.NETWORK_ERROR);
            } else if (status == 2) {
                mEmptyLayout.setErrorType(loaded == 0 ? EmptyLayoutV2.NODATA : EmptyLayoutV2.HIDE_LAYOUT);
            } else {
                mEmptyLayout.setErrorType(EmptyLayoutV2.NETWORK_LOADING);
            }
            if (status == 2) {
                String count = getResources().getQuantityString(R.plurals.number_of_songs, loaded, loaded);
                // Example: 20 loaded of 50 gives the plural text for 20 followed by " (20/50)".
                // When total is 0 or not above loaded, only the plural text is shown.
                mCountView.setText(total > loaded ? count + " (" + loaded + "/" + total + ")" : count);
            } else {
                mCountView.setText(null);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            play(position);
        }

        /**
         * Plays the collection from the song at position, once the network policy allows it.
         */
        private void play(final int position) {
            // Nothing happens with an empty list or a detached fragment.
            if (mSongs.isEmpty() || !isAdded()) {
                return;
            }
            if (SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none) {
                showNetworkInvalidToast();
                return;
            }
            // A copy, so a later updateSongs cannot change what is played once the dialog answers.
            final List<SongDetailBean> songs = new ArrayList<SongDetailBean>(mSongs);
            AuditionAlertDialog.getInstance(getActivity()).showWrapper(false, new AuditionAlertDialog.OnSelectedListener() {
                @Override
                public void onPlay() {
                    new LiveMusicPlayTask(getActivity()).playNow(songs, position, true);
                }
            });
        }

        private void showNetworkInvalidToast() {
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }

        /**
         * The actions of one song: play next, add to the queue or to a playlist, its singer's or
         * album's page, download.
         */
        @SuppressLint("InflateParams")
        private void showMoreDialog(final SongDetailBean song) {
            if (!isAdded()) {
                return;
            }
            // Inflated without a parent because the dialog sets the view; this is why
            // InflateParams is suppressed.
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_search_song, null);
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).setView(dialogView).create();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.action_play_next:
                            new LiveMusicPlayTask(getActivity()).playAtNext(song);
                            break;
                        case R.id.action_add_to_queue:
                            List<SongDetailBean> one = new ArrayList<SongDetailBean>();
                            one.add(song);
                            new LiveMusicPlayTask(getActivity()).add2Queue(one);
                            break;
                        case R.id.action_add_to_playlist:
                            new LiveMusicPlayTask(getActivity()).add2SongList(song);
                            break;
                        case R.id.action_go_to_artist:
                            SingerDetailActivity.launch(getActivity(), song.artist_id, song.artist_name, 0, 0);
                            break;
                        case R.id.action_go_to_album:
                            AlbumDetailActivity.launch(getActivity(), song.album_id, song.album_name, 0);
                            break;
                        case R.id.action_download:
                            DownloadManager.getInstance(getActivity()).getDownloader().startMusicDownload(song.song_id);
                            break;
                        default:
                            break;
                    }
                    // Every button dismisses the dialog after its action, including ids that match
                    // no case.
                    dialog.dismiss();
                }
            };
            // The layout's two favorite rows are hidden; only the six ids below get the listener.
            dialogView.findViewById(R.id.favorite_playlist).setVisibility(View.GONE);
            dialogView.findViewById(R.id.cancle_favorite_playlist).setVisibility(View.GONE);
            int[] actions = {R.id.action_play_next, R.id.action_add_to_queue, R.id.action_add_to_playlist,
                    R.id.action_go_to_artist, R.id.action_go_to_album, R.id.action_download};
            for (int action : actions) {
                dialogView.findViewById(action).setOnClickListener(listener);
            }
            dialog.show();
        }

        private class SongAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return mSongs.size();
            }

            @Override
            public SongDetailBean getItem(int position) {
                return mSongs.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is just the position, so ids are not stable across list changes.
                return position;
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflated without a parent; the ListView sets the row's layout params when it
                    // adds it.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result_song, null);
                }
                // The listener below is set again on every bind, so a recycled row opens the
                // dialog for the song it currently shows.
                final SongDetailBean song = mSongs.get(position);
                ((TextView) convertView.findViewById(R.id.tv_song_name)).setText(song.song_name);
                ((TextView) convertView.findViewById(R.id.tv_artist_name)).setText(song.artist_name);
                // Glide.with takes the list's context here, so the image request follows that
                // context, not the fragment.
                Glide.with(parent.getContext()).load(ImageUtil.transferImgUrl(song.album_logo, 300))
                        .placeholder(R.drawable.default_cover_list)
                        .into((ImageView) convertView.findViewById(R.id.iv_singer));
                convertView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreDialog(song);
                    }
                });
                return convertView;
            }
        }
    }
}
