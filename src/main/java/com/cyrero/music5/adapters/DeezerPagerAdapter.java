/*
 * Drives a tabbed pager from a list of RemoteMediaDesc entries, one page per entry, titled with
 * the entry's name. Each page's fragment class is chosen from the entry's deezer type, and that
 * type is passed to the fragment as the "deezer_type" argument. setRemoteMediaDescList replaces
 * the entries and refreshes the pager.
 */
package com.cyrero.music5.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyrero.music5.fragments.concrete.DeezerContentFragment;
import com.cyrero.music5.fragments.concrete.DeezerHearthisFragment;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.ArrayList;
import java.util.List;

public class DeezerPagerAdapter extends FragmentPagerWithListenerAdapter {

    /**
     * Backing list for the pages; its size is the page count and its order is the tab order.
     */
    List<RemoteMediaDesc> mList = new ArrayList<RemoteMediaDesc>();

    public DeezerPagerAdapter(FragmentManager fm, RecyclerViewFragment.ItemClickFromFragmentListener itemClickListener) {
        super(fm, itemClickListener);
    }

    @Override
    public Fragment createNewFragment(int position) {
        TabRecyclerViewFragment fragment;
        // An entry whose deezer type is 11004 gets a DeezerHearthisFragment; every other type gets
        // a DeezerContentFragment.
        if(11004 == mList.get(position).getDeezerType()){
            fragment = new DeezerHearthisFragment();
        }else {
            fragment = new DeezerContentFragment();
        }
        Bundle bundle = new Bundle();
        // The fragment reads its content type from this argument, so the value has to be set
        // before the fragment is attached.
        bundle.putInt("deezer_type", mList.get(position).getDeezerType());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }


    public void setRemoteMediaDescList(List<RemoteMediaDesc> list){
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not alter the pages until this method is called again.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }
}
