/*
 * Pager adapter with a single page: a local media fragment in picker mode that lists all media.
 * The query has no selection and no sort order and uses the provider's default columns.
 */
package com.cyrero.music5.adapters;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.LocalMediaFragment;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.evlevan.common.fragments.RecyclerViewFragment;

public class MultiPickerAdapter extends FragmentPagerWithListenerAdapter {

    public static final String ARG_DATA_INFO = "data_info";

    private Resources mResources;

    public MultiPickerAdapter(FragmentManager fm, RecyclerViewFragment.ItemClickFromFragmentListener itemClickFromFragmentListener, Resources res) {
        super(fm, itemClickFromFragmentListener);
        mResources = res;
    }

    @Override
    public Fragment createNewFragment(int position) {
        // The three nulls mean no selection, no selection arguments and no sort order, so all
        // media rows are listed.
        LocalQueryMediaInfo queryInfo = new LocalQueryMediaInfo(
        		MusicMediaDatabaseHelper.Media.CONTENT_URI,
                MediaContentProvider.defaultMediaColumns,
                null,
                null,
                null
        );
        LocalMediaFragment fragment = (LocalMediaFragment) TabRecyclerViewFragment.newInstance(queryInfo);

        Bundle args = new Bundle();
        // Marks the fragment as a ringtone picker through its arguments.
        args.putString("pickringtone", "pickringtone");
        args.putParcelable(ARG_DATA_INFO, queryInfo);
        // Installs this bundle as the fragment's arguments, so the same query info is also
        // available under ARG_DATA_INFO.
        fragment.setArguments(args);

        fragment.setAdapterType(TabRecyclerViewFragment.AdapterType.PICKER);

        return fragment;
    }

    @Override
    public int getCount() {
        // Only one page exists, so only position 0 is ever created or titled.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title = null;

        // Position 0 is titled with the playlists string; any other position gets null.
        switch (position) {
            case 0:
                title = mResources.getString(R.string.playlists);
                break;
        }

        return title;
    }
}
