/*
 * Builds a one-page pager that lists all media rows in a LocalMediaFragment set to PICKER mode.
 * The base class's getItem wraps createNewFragment and attaches the click listener. getCount fixes
 * the pager at one page, and getPageTitle labels that page from Resources.
 */
package com.cyrero.music5.adapters;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.LocalMediaFragment;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.evlevan.common.fragments.RecyclerViewFragment;

public class LocalMultiPickerAdapter extends FragmentPagerWithListenerAdapter {

    private Resources mResources;

    public LocalMultiPickerAdapter(FragmentManager fm, RecyclerViewFragment.ItemClickFromFragmentListener itemClickFromFragmentListener,
                                  Resources resources) {
        super(fm, itemClickFromFragmentListener);
        mResources = resources;
    }

    @Override
    public Fragment createNewFragment(int i) {

        // Queries the media table with no selection or sort order, so every song row is listed.
        LocalQueryMediaInfo queryPlaylistInfo = new LocalQueryMediaInfo(
                MusicMediaDatabaseHelper.Media.CONTENT_URI, MediaContentProvider.defaultMediaColumns, null, null,
                null);

        // The cast assumes newInstance returns a LocalMediaFragment for the media URI; any other
        // subtype would throw ClassCastException.
        LocalMediaFragment mediaFragment = (LocalMediaFragment) TabRecyclerViewFragment.newInstance(queryPlaylistInfo);
        mediaFragment.setAdapterType(TabRecyclerViewFragment.AdapterType.PICKER);

        return mediaFragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        // Only position 0 has a title; any other position gets null.
        switch (position) {
            case 0:
                title = mResources.getString(R.string.playlists);
                break;
        }
        return title;
    }
}
