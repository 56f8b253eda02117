/*
 * Splits a sampler's banks across pager pages with a fixed number of banks per page, creating a
 * SamplerFragment in landscape and a PortraitSamplerFragment otherwise. Each page's fragment gets
 * its bank slice through arguments. setPrimaryItem hides the pads of the page being left and hands
 * audio loading and the edit-mode listener to the page that becomes current.
 */
package com.cyrero.music5.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyrero.music5.fragments.concrete.PortraitSamplerFragment;
import com.cyrero.music5.fragments.concrete.SamplerFragment;

public class SamplerPagerAdapter extends FragmentPagerAdapter {

    public static final int DEFAULT_BANKS_PER_PAGE = 3;
    private boolean mIsLandscape = false;
    private final int mNumBanksPerPage;
    private final int mSamplerIdx;
    private final int mNumPages;
    private SamplerFragment mCurrentFragment;
    private String[] mTitles;
    private SamplerFragment.OnEditModeListener mOnEditModeListener;


    public SamplerPagerAdapter(FragmentManager fm, int numBankList, int samplerIdx, int numBanksPerPage, boolean isLandscape) {
        super(fm);

        mNumBanksPerPage = numBanksPerPage;
        mSamplerIdx = samplerIdx;
        // Rounds up so a partial last page still exists: 7 banks at 3 per page gives ceil(2.33) =
        // 3 pages.
        mNumPages = (int) Math.ceil((float) numBankList / mNumBanksPerPage);
        // Titles stay null until addTitleFor fills them, and indexPage must be below mNumPages.
        mTitles = new String[mNumPages];
        mIsLandscape = isLandscape;
    }

    public void addTitleFor(String title, int indexPage) {
        mTitles[indexPage] = title;
    }

    public void setOnEditModeListener(SamplerFragment.OnEditModeListener onEditModeListener) {
        mOnEditModeListener = onEditModeListener;
    }

    public SamplerPagerAdapter(FragmentManager fm, int numBankList, int samplerIdx, boolean isLandscape) {
        // Landscape shows DEFAULT_BANKS_PER_PAGE banks per page and portrait shows one, so
        // portrait has one page per bank.
        this(fm, numBankList, samplerIdx, isLandscape ? DEFAULT_BANKS_PER_PAGE : 1, isLandscape);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        if (mIsLandscape) {
            f = new SamplerFragment();
        } else {
            f = new PortraitSamplerFragment();
        }

        Bundle args = new Bundle();
        args.putInt("max_banks", mNumBanksPerPage);
        // Page 2 at 3 banks per page starts at bank 6; max_banks is the full page size even on a
        // short last page.
        args.putInt("bank_offset", mNumBanksPerPage * position);
        args.putInt("sampler_idx", mSamplerIdx);

        f.setArguments(args);

        return f;
    }

    @Override
    public int getCount() {
        return mNumPages;
    }

    /**
     * Hides the pads of the previous primary fragment and loads samples for the new one.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The cast requires every page object to be a SamplerFragment. The identity check means
        // the repeated calls made while paging act only on a real change of page.
        SamplerFragment fragment = (SamplerFragment) object;
        if (fragment != mCurrentFragment) {
            if (mCurrentFragment != null) {
                mCurrentFragment.hidePads();
            }

            if (fragment != null) {
                fragment.loadAudioSample();
                // The listener is passed on only at a change, so a listener set after a page
                // became current reaches that page only when it becomes primary again.
                fragment.setOnEditModeListener(mOnEditModeListener);
            }

            mCurrentFragment = fragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
