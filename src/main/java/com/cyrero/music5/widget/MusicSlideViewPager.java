package com.cyrero.music5.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the queue's artworks, swiped to change track. For a Deezer radio track (source type 4)
 * the same limits as the play bar's buttons hold: no swiping back, and no swiping forward once the
 * current track is at queue position 5 or later.
 */
public class MusicSlideViewPager extends ViewPager {

    private static final int DEEZER_RADIO = 4;

    private int mDeezerType = 0;
    private int mCurrentMediaPosition = 0;
    private float mDownX;

    public MusicSlideViewPager(Context context) {
        super(context);
    }

    public MusicSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeezerType(int sourceType) {
        mDeezerType = sourceType;
    }

    public void setCurrentMediaPosition(int position) {
        mCurrentMediaPosition = position;
    }

    /** True when the finger moves in a direction the current track does not allow. */
    private boolean isBlocked(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return false;
        }
        if (mDeezerType != DEEZER_RADIO || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        // Finger to the right = previous page.
        return dx > 0 || (dx < 0 && mCurrentMediaPosition >= 5);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
