package com.cyrero.music5.util;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller for a ViewPager (set by reflection on its mScroller) that runs every page scroll in the
 * same time, however far it goes, so a header tap that jumps two pages takes as long as a swipe.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION_MS = 300;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION_MS);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION_MS);
    }
}
