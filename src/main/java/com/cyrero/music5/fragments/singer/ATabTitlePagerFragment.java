package com.cyrero.music5.fragments.singer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.component.MyABaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager of fragments, one page per TabTitlePagerBean of getPageTitleBeans, with the page
 * titles in a tab strip when the layout has one. A page's fragment is made once by newFragment and
 * kept under its title + setFragmentTitle() (see getFragments).
 */
public abstract class ATabTitlePagerFragment<T extends ATabTitlePagerFragment.TabTitlePagerBean> extends MyABaseFragment
        implements ViewPager.OnPageChangeListener {

    private static final String KEY_CURRENT_POSITION = "ATabTitlePagerFragment.position";

    protected ViewPager viewPager;
    protected ArrayList<T> mChanneList;

    private FragmentPagerAdapter mPagerAdapter;
    private final Map<String, Fragment> mFragments = new HashMap<String, Fragment>();
    private int mCurrentPosition = 0;

    protected abstract ArrayList<T> getPageTitleBeans();

    protected abstract Fragment newFragment(T bean);

    /**
     * Suffix of the keys the page fragments are kept under; subclasses return their TAG.
     */
    protected abstract String setFragmentTitle();

    /**
     * Whether the pager reopens on the page shown last (after recreation or a new view); false
     * always opens on the first page.
     */
    protected boolean recoveryLastPositonEnable() {
        return true;
    }

    /**
     * The manager that holds the page fragments.
     */
    public FragmentManager getMyFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_tab_title_pager;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        mChanneList = getPageTitleBeans();
        viewPager = (ViewPager) rootView.findViewById(R.id.tab_title_pager);
        // Every page stays alive, so each one can be reached through the adapter at any time.
        viewPager.setOffscreenPageLimit(Math.max(1, mChanneList.size() - 1));
        mPagerAdapter = new TitlePagerAdapter(getMyFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        if (recoveryLastPositonEnable()) {
            if (savedInstanceSate != null) {
                mCurrentPosition = savedInstanceSate.getInt(KEY_CURRENT_POSITION, 0);
            }
            viewPager.setCurrentItem(mCurrentPosition, false);
        } else {
            mCurrentPosition = 0;
        }
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.tab_title_strip);
        if (tabs != null) {
            tabs.setupWithViewPager(viewPager);
        }
        // Added last, so restoring the page above does not call onPageSelected before the
        // subclass has bound its views.
        viewPager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public FragmentPagerAdapter getViewPagerAdapter() {
        return mPagerAdapter;
    }

    /**
     * The page fragments made so far, keyed by page title + setFragmentTitle().
     */
    public Map<String, Fragment> getFragments() {
        return mFragments;
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_POSITION, mCurrentPosition);
    }

    private String fragmentKey(int position) {
        return mChanneList.get(position).getTitle() + setFragmentTitle();
    }

    private class TitlePagerAdapter extends FragmentPagerAdapter {

        TitlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String key = fragmentKey(position);
            Fragment fragment = mFragments.get(key);
            if (fragment == null) {
                fragment = newFragment(mChanneList.get(position));
                mFragments.put(key, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the manager restored is used instead of getItem's; keep that one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.put(fragmentKey(position), fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mChanneList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mChanneList.get(position).getTitle();
        }
    }

    /**
     * One page: its type (what newFragment makes of it) and its title.
     */
    public static class TabTitlePagerBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String type;
        private final String title;

        public TabTitlePagerBean(String type, String title) {
            this.type = type;
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "TabTitlePagerBean{type=" + type + ", title=" + title + "}";
        }
    }
}
