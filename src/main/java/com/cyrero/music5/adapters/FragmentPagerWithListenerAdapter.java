package com.cyrero.music5.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlevan.common.fragments.RecyclerViewFragment;

/**
 * Class used to Wrap and standardize the use of {@link com.evlevan.common.fragments.RecyclerViewFragment.ItemClickFromFragmentListener}
 */
public abstract class FragmentPagerWithListenerAdapter extends FragmentPagerAdapter {

    /**
     * May be null. In that case fragments are returned without a listener.
     */
    private RecyclerViewFragment.ItemClickFromFragmentListener mItemClickFromFragmentListener;

    public FragmentPagerWithListenerAdapter(FragmentManager fm, RecyclerViewFragment.ItemClickFromFragmentListener itemClickFromFragmentListener) {
        super(fm);
        mItemClickFromFragmentListener = itemClickFromFragmentListener;
    }

    /**
     * This is the method you should refactor into you childs
     *
     * @param i fragment number asked for creation
     * @return a fragment to create
     */
    public abstract Fragment createNewFragment(int i);

    /**
     * This is final so every subclass's fragments get the listener wired here.
     * FragmentPagerAdapter calls getItem only when no fragment for the position exists yet, so
     * fragments the manager restores by itself skip this step.
     */
    @Override
    public final Fragment getItem(int i) {
        Fragment fragment = createNewFragment(i);
        // Fragments that are not a RecyclerViewFragment are returned unchanged.
        if (fragment instanceof RecyclerViewFragment && mItemClickFromFragmentListener != null) {
            RecyclerViewFragment recyclerViewFragment = (RecyclerViewFragment) fragment;
            recyclerViewFragment.setItemClickFromFragmentListener(mItemClickFromFragmentListener);
        }
        return fragment;
    }

}
