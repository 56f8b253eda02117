/*
 * Supplies one pager page per remote media entry. The page count and titles come from the held
 * list, and each page fragment receives the entry's full path as its REMOTE_PATH_ID argument.
 */
package com.cyrero.music5.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyrero.music5.fragments.concrete.RdioContentFragment;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.ArrayList;
import java.util.List;

public class RdioPagerAdapter extends FragmentPagerWithListenerAdapter {

    List<RemoteMediaDesc> mList = new ArrayList<>();
    public RdioPagerAdapter(FragmentManager fm, RecyclerViewFragment.ItemClickFromFragmentListener itemClickListener) {
        super(fm, itemClickListener);
    }

    @Override
    public Fragment createNewFragment(int position) {
        RdioContentFragment fragment = new RdioContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("REMOTE_PATH_ID", mList.get(position).getFullpath());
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

    public void setRemoteMediaDescList(List<RemoteMediaDesc> remoteMediaDescList) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list are not seen until this is called again. The pager is then told to refresh.
        mList.clear();
        mList.addAll(remoteMediaDescList);
        notifyDataSetChanged();
    }
}
