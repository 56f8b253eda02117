/*
 * Builds the local library tabs. Each pager position maps to a LocalQueryMediaInfo made from a
 * content URI, a column set and a sort key, and that info is wrapped in a TabRecyclerViewFragment.
 * Only the songs tab reacts to multi-select mode, where it is created through
 * newMutliSelectedInstance with mFirstSongId. Titles come from string resources under the same
 * position numbering, and getCount limits the pager to positions 0 to 3 although six positions are
 * defined.
 */
package com.cyrero.music5.adapters;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.LocalPlaylistFragment;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.ralsadex.framework.log.NLog;

public class SectionsPagerAdapter extends FragmentPagerWithListenerAdapter {

    /**
     * The tag reuses LocalPlaylistFragment's simple name, so this adapter logs under that name.
     */
    private static final String TAG = LocalPlaylistFragment.class.getSimpleName();

    private Resources mResources;
    private boolean mIsMultiMode;
    /**
     * Set only by the five-argument constructor; with the three-argument one it stays 0 even if
     * setMultiMode(true) is called later.
     */
    private int mFirstSongId;

    public SectionsPagerAdapter(FragmentManager fm,
                                RecyclerViewFragment.ItemClickFromFragmentListener itemClickListener,
                                Resources res) {
        super(fm, itemClickListener);
        mResources = res;
        mIsMultiMode = false;
    }

    public SectionsPagerAdapter(FragmentManager fm,
                                RecyclerViewFragment.ItemClickFromFragmentListener itemClickListener,
                                Resources res,boolean isMultiMode,int firstSongId) {
        super(fm, itemClickListener);
        mResources = res;
        mIsMultiMode = isMultiMode;
        mFirstSongId = firstSongId;
    }

    @Override
    public Fragment createNewFragment(int position) {
        LocalQueryMediaInfo mediaInfo = null;
        NLog.d(TAG, "LocalPlaylistFragment SectionsPagerAdapter  createNewFragment position = " + position);

        switch (position) {
            case 0:

                // Songs are queried sorted by title_key.
                mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns,
                        null,
                        null,
                        "title_key");

                NLog.d(TAG, "LocalPlaylistFragment createNewFragment position = 1 mIsMultiMode = " + mIsMultiMode +", mediaInfo = " + mediaInfo );
                // Only this branch returns directly, so multi-select applies to the songs tab
                // alone.
                return mIsMultiMode ? TabRecyclerViewFragment.newMutliSelectedInstance(mediaInfo, mFirstSongId) : TabRecyclerViewFragment.newInstance(mediaInfo);

            case 1:

                // Artists sort by artist_key, and albums below sort by album_key.
                mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Artists.CONTENT_URI,
                        MediaContentProvider.defaultArtistColumns,
                        null,
                        null,
                        "artist_key");

                break;

            case 2:
                NLog.d(TAG,"LocalPlaylistFragment position = 3");
                mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Albums.CONTENT_URI,
                        MediaContentProvider.defaultAlbumColumns,
                        null,
                        null,
                        "album_key");

                break;
            case 3:
                NLog.d("dbg","点击文件夹CONTENT_URI : "+ MusicMediaDatabaseHelper.Folders.CONTENT_URI);
                // Folders, like genres below, pass a null sort key.
                mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Folders.CONTENT_URI,
                        MediaContentProvider.defaultFolderColumns,
                        null,
                        null,
                        null);

                break;

            case 4:

                mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Genres.CONTENT_URI,
                        MediaContentProvider.defaultGenreColumns,
                        null,
                        null,
                        null);

                break;

            case 5:

                // Queue entries sort by play_order; this tab and genres lie beyond getCount.
                mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Queue.CONTENT_URI,
                        MediaContentProvider.defaultQueueColumns,
                        null,
                        null,
                        "play_order");

                break;

        }

        return TabRecyclerViewFragment.newInstance(mediaInfo);
    }

    @Override


    public int getCount() {
        // Only the first four sections are shown
        return 4;
    }

    @Override

    public CharSequence getPageTitle(int position) {
        // Titles follow the same position numbering as createNewFragment, and unknown positions
        // get null.
        String title;
        switch (position) {
            case 0:
                title = mResources.getString(R.string.song);
                break;
            case 1:
                title = mResources.getString(R.string.singer);
                break;
            case 2:
                title = mResources.getString(R.string.albums);
                break;
            case 3:
                title = mResources.getString(R.string.folders);
                break;
            case 4:
                title = mResources.getString(R.string.genres);
                break;
            case 5:
                title = mResources.getString(R.string.queue);
                break;

            default:
                title = null;
        }
        return title;
    }

    public void setMultiMode(boolean IsMultiMode) {
        // Refreshes the pager after the flag changes; createNewFragment reads the flag the next
        // time the songs page is created.
        mIsMultiMode = IsMultiMode;
        notifyDataSetChanged();
    }

    public boolean isMultiMode() {
        return mIsMultiMode;
    }

}
