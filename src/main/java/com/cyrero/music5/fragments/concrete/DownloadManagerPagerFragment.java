/*
 * Builds a two-page download manager: page 0 is a DownloadedManagerFragment and page 1 a
 * DownLoadingManagerFragment, with one tab added for each in the same order. It keeps references
 * to both pages, so onBack and the batch-mode query can reach the downloaded page later.
 * doLoadData fetches nothing; it only hides the loading indicator and shows the content.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.cyrero.music5.R;
import com.cyrero.music5.component.FragmentContainerActivity;
import com.cyrero.music5.fragments.PagerNetWorkFragment;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerPagerFragment extends PagerNetWorkFragment{
    private DownloadedManagerFragment downloadedManagerFragment;
    private DownLoadingManagerFragment downLoadingManagerFragment;
    /**
     * FragmentContainerActivity receives only the class, so the fragment opens with no arguments.
     */
    public static void launch(Activity activity) {
        FragmentContainerActivity.launch(activity, DownloadManagerPagerFragment.class);
    }

    @Override
    protected String getTitle() {
        return getTheString(R.string.downloadmanager);
    }

    @Override
    public void doLoadData() {
        hideLoading();
        showContent();
    }

    @Override
    public List<Fragment> getFragments() {
        // List order sets page order; initTabs adds tabs in the same order, so tab 0 matches the
        // downloaded page and tab 1 matches the downloading page.
        List<Fragment> fragmentList = new ArrayList<>();
        Bundle downloadBundle = new Bundle();
        downloadBundle.putString("page","0");
        downloadedManagerFragment = new DownloadedManagerFragment();
        // Passes this pager to the downloaded page.
        downloadedManagerFragment.attachFragment(this);
        fragmentList.add(downloadedManagerFragment);
        Bundle downloadingBundle = new Bundle();
        downloadingBundle.putString("page","1");
        // The downloading page gets its bundle, with page "1", through newInstance.
        downLoadingManagerFragment = DownLoadingManagerFragment.newInstance(downloadingBundle);
        fragmentList.add(downLoadingManagerFragment);
        return fragmentList;
    }

    @Override
    public void initTabs(TabLayout mTabLayout) {
        // With a null tab layout no tabs are added, but the pages still exist.
        if (mTabLayout!=null){
            mTabLayout.addTab(mTabLayout.newTab().setText(getTheString(R.string.downloaded)));
            mTabLayout.addTab(mTabLayout.newTab().setText(getTheString(R.string.downloading)));
        }
    }

    @Override
    public void onLoadSuccess(int dataType, List data) {
        super.onLoadSuccess(dataType, data);
        hideLoading();
        showContent();
    }

    @Override
    public void onLoadFail(int dataType, String msg) {
        super.onLoadFail(dataType, msg);
        // A failed load hides the indicator but does not call showContent, so the content keeps
        // whatever visibility it had.
        hideLoading();
    }
    public void setXimiIconLocation(int bottom){
        // Copying the icon's current params keeps its width and height. It is then pinned
        // bottom-right with a 20 px end margin and the given bottom margin in pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(xiamiIcon.getLayoutParams());
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMarginEnd(20);
        lp.bottomMargin = bottom;
        xiamiIcon.setLayoutParams(lp);
    }
    public void setPageViewCanScroll(boolean canScroll){
        // Writes the pager's enabled field directly rather than calling a method.
        mPager.enabled = canScroll;
    }

    public boolean isInALLBatchOperationMode(){
        // Reads a static flag, so the answer is shared by every DownloadedManagerFragment rather
        // than tied to this pager's page.
        return DownloadedManagerFragment.isInALLBatchOperationMode;
    }
    public void onBack(){
        // Needs getFragments to have run first; otherwise downloadedManagerFragment is null and
        // the forwarded call throws. Only the downloaded page receives the back press.
        xiamiIcon.requestLayout();
        downloadedManagerFragment.onBack();
    }
}
