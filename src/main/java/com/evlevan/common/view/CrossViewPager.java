package com.evlevan.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping from page to page can be blocked (setBlockCross), e.g. while a page is
 * in multi-selection mode; setCurrentItem still works. getCurrentItemInfo gives the adapter's
 * object (for a FragmentPagerAdapter, the fragment) of the current page.
 */
public class CrossViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public static class ItemInfo {
        public Object object;
    }

    private boolean mBlockCross = false;

    public CrossViewPager(Context context) {
        super(context);
    }

    public CrossViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockCross(boolean blockCross) {
        mBlockCross = blockCross;
    }

    public ItemInfo getCurrentItemInfo() {
        ItemInfo info = new ItemInfo();
        PagerAdapter adapter = getAdapter();
        if (adapter != null && getCurrentItem() < adapter.getCount()) {
            // The page already exists, so instantiateItem hands back its object.
            adapter.startUpdate(this);
            info.object = adapter.instantiateItem(this, getCurrentItem());
            adapter.finishUpdate(this);
        }
        return info;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mBlockCross && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mBlockCross && super.onTouchEvent(ev);
    }
}
