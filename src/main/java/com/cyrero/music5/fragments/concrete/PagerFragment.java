/*
 * Hosts a CrossViewPager whose page adapter is chosen in onCreate from the fragment arguments,
 * with four header TextViews above it acting as tabs for pages 0 to 3. A header click recolors the
 * headers and jumps the pager to its page, while onPageSelected applies the same coloring whenever
 * the pager lands on a page. The item click listener must be set before onCreate, because each
 * adapter receives it when it is built. The current page is saved in onSaveInstanceState and
 * restored in onViewStateRestored. Context menu selections and permission results are passed on to
 * child fragments.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.DeezerPagerAdapter;
import com.cyrero.music5.adapters.ExternalSectionPagerAdapter;
import com.cyrero.music5.adapters.FuncSectionPagerAdapter;
import com.cyrero.music5.adapters.MultiPickerAdapter;
import com.cyrero.music5.adapters.RdioPagerAdapter;
import com.cyrero.music5.adapters.SectionsPagerAdapter;
import com.cyrero.music5.adapters.SimpleLocalSectionPagerAdapter;
import com.cyrero.music5.util.MusicUtils;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.view.CrossViewPager;
import com.ralsadex.framework.log.NLog;

import java.util.List;

public class PagerFragment extends Fragment implements CrossViewPager.OnPageChangeListener
{
    private static final String TAG = LocalPlaylistFragment.class.getSimpleName();

    protected CrossViewPager mViewPager;
    /**
     * Built in onCreate and attached to the pager in onCreateView. Its concrete type decides
     * whether the multi-mode calls below apply.
     */
    protected FragmentPagerAdapter mPagerAdapter;
    private TextView song;
    private TextView singer;
    private TextView album;
    private TextView folders;
    /**
     * Updated only when the adapter is a SectionsPagerAdapter; with other adapters it keeps its
     * previous value.
     */
    Fragment currentFragment;
    /**
     * Read from the "isinselectedmod" argument only in the provider branch of onCreate; when true,
     * the view opens on page 1.
     */
    protected boolean isInselectMode = false;
    /**
     * One listener shared by all four headers; it tells them apart by view id.
     */
    private HeadClick headClick = new HeadClick();

    protected RecyclerViewFragment.ItemClickFromFragmentListener mItemClickListener;

    public PagerFragment()
    {
    }

    /**
     * The adapters copy this reference when they are constructed, so a value set after onCreate
     * reaches this field but not the adapter already built.
     */
    public void setItemClickListener(RecyclerViewFragment.ItemClickFromFragmentListener itemClickListener)
    {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the adapter. With no arguments, the default SectionsPagerAdapter is used. With the
        // multi-songs-picker action, a MultiPickerAdapter is used. Otherwise the "Provider" int
        // decides.
        Bundle data = getArguments();
        if(data == null)
        {
            NLog.d(TAG, "PagerFragment PagerFragment onCreate new SectionsPagerAdapter" );
            mPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), mItemClickListener, getResources());
        }
        else if(data.getString("action") != null && data.getString("action").equals("com.cyrero.music5.MULTI_SONGS_PICKER"))
        {
            MusicUtils.d(TAG, "PagerFragment: action = ACTION_MULTI_PICKER");
            mPagerAdapter = new MultiPickerAdapter(getChildFragmentManager(), mItemClickListener, getResources());
        }
        else
        {
            isInselectMode = data.getBoolean("isinselectedmod");
            // A missing "Provider" key reads as 0, which matches none of the resource ids and so
            // falls to the default SectionsPagerAdapter.
            switch(data.getInt("Provider"))
            {
                case R.id.provider_picker_ringtone_mixer:
                    // Same adapter as the alarm case; only the boolean differs (false here, true
                    // there).
                    mPagerAdapter = new ExternalSectionPagerAdapter(getChildFragmentManager(), mItemClickListener, false, getResources());
                    break;
                case R.id.provider_picker_alarm:
                    mPagerAdapter = new ExternalSectionPagerAdapter(getChildFragmentManager(), mItemClickListener, true, getResources());
                    break;
                case R.id.provider_picker_all_local:
                    mPagerAdapter = new SimpleLocalSectionPagerAdapter(getChildFragmentManager(), mItemClickListener, getResources());
                    break;
                case R.id.provider_picker_playlist:
                    mPagerAdapter = new FuncSectionPagerAdapter(getChildFragmentManager(), mItemClickListener, getResources());
                    break;
                case R.id.provider_rdio:
                    mPagerAdapter = new RdioPagerAdapter(getChildFragmentManager(), mItemClickListener);
                    break;
                case R.id.provider_deezer:
                    mPagerAdapter = new DeezerPagerAdapter(getChildFragmentManager(), mItemClickListener);
                    break;
                case R.id.provider_local_multiChoice:
                    // Reads as 0 when absent; passed with the multi-mode flag set to true.
                    int firstSongId = data.getInt("firstSongId");
                    mPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), mItemClickListener, getResources(), true, firstSongId);
                    break;
                default:
                    mPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), mItemClickListener, getResources());
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.pager_fragment_layout, container, false);

        setHasOptionsMenu(false);
        setMenuVisibility(false);

        mViewPager = (CrossViewPager) rootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPageMargin(4);
        mViewPager.setOffscreenPageLimit(4);

        song = (TextView) rootView.findViewById(R.id.heard_song);
        song.setOnClickListener(headClick);
        singer = (TextView) rootView.findViewById(R.id.heard_singer);
        singer.setOnClickListener(headClick);
        album = (TextView) rootView.findViewById(R.id.heard_album);
        album.setOnClickListener(headClick);
        folders = (TextView) rootView.findViewById(R.id.heard_folder);
        folders.setOnClickListener(headClick);
        // Registered so that every page change, whether by swipe, by header or by a setCurrentItem
        // call, recolors the headers.
        mViewPager.setOnPageChangeListener(this);
        // Multi mode applies only to SectionsPagerAdapter. The instanceof check also rules out
        // null and guards the cast inside setMultiMode.
        if(mPagerAdapter!=null&&mPagerAdapter instanceof SectionsPagerAdapter)
        {
            setMultiMode(((SectionsPagerAdapter)mPagerAdapter).isMultiMode());
        }
        // Select mode starts on the second page, the one headed by the singer header.
        if(isInselectMode){
			mViewPager.setCurrentItem(1);
        }
        return rootView;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Forwards the menu item to the fragment of the current page. It returns true even when
        // there is no page object, so the event is consumed here either way.
        CrossViewPager.ItemInfo itemInfo = mViewPager.getCurrentItemInfo();
        if (itemInfo.object != null) {
            Fragment fragment = (Fragment) itemInfo.object;
            fragment.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under "current_page", which onViewStateRestored reads back.
        int currentPage = mViewPager.getCurrentItem();
        outState.putInt("current_page", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Saved state takes precedence. On a fresh start, any arguments move the pager to page 1,
        // while no arguments leave it on the pager's initial page.
        if (savedInstanceState != null) {
            int currentPage = savedInstanceState.getInt("current_page", 0);
            mViewPager.setCurrentItem(currentPage);
        }else {
            Bundle data = getArguments();
            if (data != null) {
                mViewPager.setCurrentItem(1);
            }
        }
    }

    public int getCrrentPageInformation()
    {
        return mViewPager.getCurrentItem();
    }

    /**
     * Casts the adapter to SectionsPagerAdapter, so callers must only use this with that adapter
     * type. It also requires the view to exist, since it touches mViewPager.
     */
    public void setMultiMode(boolean isMultiMode)
    {
        ((SectionsPagerAdapter)mPagerAdapter).setMultiMode(isMultiMode);
        // Blocks cross movement in the pager while multi mode is on, and unblocks it when multi
        // mode is turned off.
        mViewPager.setBlockCross(isMultiMode);
    }

    public void setCrrentPageInformation(int index)
    {
        // Does nothing before onCreateView has created the pager.
        if(mViewPager != null)
            mViewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NLog.d(TAG, "PagerFragment onPageSelected position = " + position);
        if(mPagerAdapter instanceof  SectionsPagerAdapter)
        {
            // Asks the adapter for the item at this position and keeps it as the current fragment.
            currentFragment = mPagerAdapter.getItem(position);
        }
        // Positions 0, 1, 2 and 3 map to the song, singer, album and folder headers. The matching
        // header gets the selected color and the other three get the unselected one. For example,
        // position 2 highlights album and dims song, singer and folders.
        if(position == 0)
        {
            song.setTextColor(getActivity().getResources().getColor(R.color.base_title_select_color));
            singer.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
            album.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
            folders.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
        }
        else if(position == 1)
        {
            singer.setTextColor(getActivity().getResources().getColor(R.color.base_title_select_color));
            song.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
            album.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
            folders.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
        }
        else if(position == 2)
        {
            album.setTextColor(getActivity().getResources().getColor(R.color.base_title_select_color));
            song.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
            singer.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
            folders.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
        }
        else if(position == 3)
        {
            folders.setTextColor(getActivity().getResources().getColor(R.color.base_title_select_color));
            song.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
            singer.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
            album.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
        }
        else
        {
            // Any position above 3 leaves the header colors as they were.
            NLog.d(TAG,"error position");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Uses the same header-to-page mapping as onPageSelected. It colors the headers at once, then
     * jumps to the page.
     */
    private class HeadClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.heard_song:
                    song.setTextColor(getActivity().getResources().getColor(R.color.base_title_select_color));
                    singer.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    album.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    folders.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    // Passing false makes the pager jump straight to the page instead of scrolling
                    // through the pages in between.
                    mViewPager.setCurrentItem(0, false);
                    break;
                case R.id.heard_singer:
                    singer.setTextColor(getActivity().getResources().getColor(R.color.base_title_select_color));
                    song.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    album.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    folders.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    mViewPager.setCurrentItem(1, false);
                    break;
                case R.id.heard_album:
                    album.setTextColor(getActivity().getResources().getColor(R.color.base_title_select_color));
                    song.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    singer.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    folders.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    mViewPager.setCurrentItem(2, false);
                    break;
                case R.id.heard_folder:
                    folders.setTextColor(getActivity().getResources().getColor(R.color.base_title_select_color));
                    song.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    singer.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    album.setTextColor(getActivity().getResources().getColor(R.color.base_title_unselect_color));
                    mViewPager.setCurrentItem(3, false);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Child fragments of the pager do not get this callback themselves, so it is passed on to
        // each one. Both the list and its entries are null-checked, since either may be null.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null){
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
