package com.evlevan.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

/**
 * Image button with a waiting state, for an action that was asked for but not yet confirmed (e.g.
 * recording requested, recorder not started yet). While waiting it blinks.
 */
public class WaitingImageButton extends ImageButton {

    private boolean mWaiting = false;

    public WaitingImageButton(Context context) {
        super(context);
    }

    public WaitingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isWaiting() {
        return mWaiting;
    }

    public void setWaiting(boolean waiting) {
        if (waiting == mWaiting) {
            return;
        }
        mWaiting = waiting;
        if (waiting) {
            AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            startAnimation(blink);
        } else {
            clearAnimation();
        }
    }
}
