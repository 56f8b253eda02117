package com.cyrero.music5.fragments;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.network.ILoadData;

import java.util.List;

/**
 * Pages (getFragments) under a row of tabs (initTabs, same order), with the screen titled
 * getTitle(). Choosing a tab shows its page and swiping to a page selects its tab. doLoadData
 * runs once the pages are set up.
 */
public abstract class PagerNetWorkFragment extends NetWorkBaseFragment implements ILoadData {

    public SwitchViewPager mPager;
    public TabLayout mTabLayout;
    /** The music source's logo, in a corner of the pages. */
    protected ImageView xiamiIcon;

    protected abstract String getTitle();

    public abstract void doLoadData();

    public abstract List<Fragment> getFragments();

    /**
     * Adds the tabs, one per page of getFragments.
     */
    public abstract void initTabs(TabLayout mTabLayout);

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_pager_net_work;
    }

    @Override
    protected void findViewByIds(View view) {
        super.findViewByIds(view);
        mTabLayout = (TabLayout) view.findViewById(R.id.pager_net_tabs);
        mPager = (SwitchViewPager) view.findViewById(R.id.pager_net_pager);
        xiamiIcon = (ImageView) view.findViewById(R.id.pager_net_icon);
    }

    @Override
    protected void initViews() {
        super.initViews();
        getActivity().setTitle(getTitle());
        final List<Fragment> fragments = getFragments();
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        initTabs(mTabLayout);
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager));
        doLoadData();
    }

    protected String getTheString(int resId) {
        return getString(resId);
    }

    @Override
    public void onLoadSuccess(int dataType, List data) {
        // The subclass shows what was loaded.
    }

    @Override
    public void onLoadFail(int dataType, String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.network_error_prompt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A ViewPager that can be kept from being swiped (enabled = false); tabs still change pages.
     */
    public static class SwitchViewPager extends ViewPager {
        public boolean enabled = true;

        public SwitchViewPager(Context context) {
            super(context);
        }

        public SwitchViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return enabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return enabled && super.onTouchEvent(ev);
        }
    }
}
