/*
 * Supplies the two pages of a picker pager: page 0 lists all songs from the media table, sorted by
 * title_key, and page 1 lists playlists. Both pages are TabRecyclerViewFragment instances put into
 * PICKER mode. The base class's getItem calls createNewFragment and then attaches the item-click
 * listener. getPageTitle reads the matching tab label from the supplied Resources, and the
 * constructor flag decides whether whole playlists may be picked on page 1.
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

public class ExternalSectionPagerAdapter extends FragmentPagerWithListenerAdapter {

    private Resources mResources;
    /**
     * Passed to the playlist page only when page 1 is built in createNewFragment, so a page
     * created earlier keeps the value it was given then.
     */
    private boolean mShouldAllowPlaylistPicked = false;

    public ExternalSectionPagerAdapter(FragmentManager fm, RecyclerViewFragment.ItemClickFromFragmentListener itemClickFromFragmentListener,
                                       boolean shouldAllowPlaylistPicked, Resources resources) {
        super(fm, itemClickFromFragmentListener);
        mResources = resources;
        mShouldAllowPlaylistPicked = shouldAllowPlaylistPicked;
    }

    @Override
    public Fragment createNewFragment(int i) {
        Fragment fragment = null;
        // The indices match getCount(): only 0 and 1 build a page, and any other index returns
        // null.
        switch (i) {
            case 0:
                // Null selection and selection args query every media row, and the last argument
                // sorts the rows by the title_key column.
                LocalQueryMediaInfo queryInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Media.CONTENT_URI, MediaContentProvider.defaultMediaColumns, null, null,
                        "title_key");
                TabRecyclerViewFragment localMediaFragment = TabRecyclerViewFragment.newInstance(queryInfo);
                localMediaFragment.setAdapterType(TabRecyclerViewFragment.AdapterType.PICKER);
                fragment = localMediaFragment;
                break;
            case 1:
                LocalQueryMediaInfo queryPlaylistInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Playlists.CONTENT_URI, MediaContentProvider.defaultPlaylistColumns, null, null,
                        null);
                // The cast assumes newInstance returns a LocalPlaylistFragment for the playlists
                // URI; any other subtype would throw ClassCastException here.
                LocalPlaylistFragment localPlaylistFragment = (LocalPlaylistFragment) TabRecyclerViewFragment.newInstance(queryPlaylistInfo);
                localPlaylistFragment.setAllowPlaylistsToBePicked(mShouldAllowPlaylistPicked);
                localPlaylistFragment.setAdapterType(TabRecyclerViewFragment.AdapterType.PICKER);
                fragment = localPlaylistFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with the cases handled in createNewFragment and getPageTitle, or the pager
        // would ask for pages that come back null.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = mResources.getString(R.string.all_songs);
                break;
            case 1:
                title = mResources.getString(R.string.playlists);
                break;
        }
        return title;
    }
}
