/*
 * Builds a one-page pager whose only page is a playlist list in PICKER mode, with picking of whole
 * playlists always turned on. Every index passed to createNewFragment gets the same kind of
 * fragment, and the base class attaches the click listener when the page is created. getPageTitle
 * labels position 0 with the playlists string from Resources.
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

public class FuncSectionPagerAdapter extends FragmentPagerWithListenerAdapter {

    private Resources mResources;

    public FuncSectionPagerAdapter(FragmentManager fm, RecyclerViewFragment.ItemClickFromFragmentListener itemClickFromFragmentListener,
                                   Resources resources) {
        super(fm, itemClickFromFragmentListener);
        mResources = resources;
    }

    @Override
    public Fragment createNewFragment(int i) {

        // No selection, arguments or sort order are given, so every playlist row is queried.
        LocalQueryMediaInfo queryPlaylistInfo = new LocalQueryMediaInfo(
                MusicMediaDatabaseHelper.Playlists.CONTENT_URI, MediaContentProvider.defaultPlaylistColumns, null, null,
                null);

        LocalPlaylistFragment localPlaylistFragment = (LocalPlaylistFragment) TabRecyclerViewFragment.newInstance(queryPlaylistInfo);
        // Unlike ExternalSectionPagerAdapter, where a constructor flag decides this, playlist
        // picking is always enabled here.
        localPlaylistFragment.setAllowPlaylistsToBePicked(true);
        localPlaylistFragment.setAdapterType(TabRecyclerViewFragment.AdapterType.PICKER);

        return localPlaylistFragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        // Positions other than 0 get a null title; getCount keeps the pager at a single page.
        switch (position) {
            case 0:
                title = mResources.getString(R.string.playlists);
                break;
        }
        return title;
    }
}
