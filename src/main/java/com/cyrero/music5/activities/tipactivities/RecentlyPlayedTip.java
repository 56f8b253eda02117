/*
 * Shows a one-time overlay tip for recently played items above the root activity. The constructor
 * inflates it and wires its single button, which records the tip as shown and removes the overlay;
 * onResume adds it only while the tip is unseen and not already added, and onPause removes it and
 * clears isAdd so a later resume can add it again.
 */
package com.cyrero.music5.activities.tipactivities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.cyrero.music5.R;
import com.cyrero.music5.util.MusicUtils;

public class RecentlyPlayedTip {
    private Context mContext = null;
    private View mContentView;
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    private boolean isAdd;

    public RecentlyPlayedTip(Activity activity) {
        isAdd = false;
        Activity act = activity;
        // The outermost activity supplies the context for the overlay window.
        while (act.getParent() != null) {
            act = act.getParent();
        }
        mContext = act;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mContentView = View.inflate(mContext, R.layout.tip_recently_layout, null);

        Button getStartedBtn = (Button) mContentView.findViewById(R.id.get_started_btn);
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing this flag makes isFirstTime false, so later onResume calls skip the tip.
                MusicUtils.setTipShowStatus(mContext, MusicUtils.StrTipRecentlyPlayed, true);
                isAdd = false;
                mWindowManager.removeView(mContentView);
            }
        });
    }

    public void onPause() {
        isAdd = false;
        mWindowManager.removeView(mContentView);
    }

    public void onResume() {
        if (isFirstTime(mContext) && !isAdd) {
            isAdd = true;
            mWindowManager.addView(mContentView, getWindowParams());
        }
    }

    public boolean isAdd(){
        return isAdd;
    }

    private LayoutParams getWindowParams() {
        if (mWindowParams == null) {
            mWindowParams = new LayoutParams();

            // Phone-level overlay, non-focusable and passing outside touches through; built once
            // and reused.
            mWindowParams.type = LayoutParams.TYPE_PHONE;
            mWindowParams.format = PixelFormat.RGBA_8888;
            mWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | LayoutParams.FLAG_FULLSCREEN;

            mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        }

        return mWindowParams;
    }

    public static boolean isFirstTime(Context context) {
        return !MusicUtils.isTipShowed(context, MusicUtils.StrTipRecentlyPlayed);
    }
}
