/*
 * Produces the same local library tabs as SectionsPagerAdapter, with each created fragment
 * switched to its simple adapter.
 */
package com.cyrero.music5.adapters;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.evlevan.common.fragments.RecyclerViewFragment;

public class SimpleLocalSectionPagerAdapter extends SectionsPagerAdapter {

    public SimpleLocalSectionPagerAdapter(FragmentManager fm, RecyclerViewFragment.ItemClickFromFragmentListener itemClickListener, Resources res) {
        super(fm, itemClickListener, res);
    }

    @Override
    public Fragment createNewFragment(int position) {
        // The cast requires the parent to return a TabRecyclerViewFragment for every requested
        // position, and the flag is set before the pager receives the fragment.
        TabRecyclerViewFragment fragment = (TabRecyclerViewFragment) super.createNewFragment(position);

        fragment.setSimpleAdapter(true);
        return fragment;
    }
}
