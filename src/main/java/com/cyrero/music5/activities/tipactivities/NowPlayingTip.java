/*
 * Shows a one-time overlay tip whose content depends on orientation: a single now-playing page in
 * portrait, or a two-page DJ mix tour in landscape. The constructor finds the root activity,
 * inflates the layout and lets init show the section that matches the orientation and has not been
 * seen. onResume adds the overlay when isFirstTime says so; the click listener moves between DJ
 * pages or records the tip as shown and removes the overlay, and onPause removes it too. isAdd is
 * shared by these calls to keep the view from being added twice.
 */
package com.cyrero.music5.activities.tipactivities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cyrero.music5.R;
import com.cyrero.music5.util.MusicUtils;
import com.evlevan.common.media.MediaQueue;

public class NowPlayingTip {
    private Context mContext = null;
    private View mContentView;
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    /**
     * True while the overlay has been added by onResume; cleared by onPause and by the closing
     * buttons so the next onResume can add it again.
     */
    private boolean isAdd;
    private RelativeLayout tip2Layout;
    private FrameLayout mNowPlayingLayout;
    private FrameLayout mDjMixLayout;

    private static final int TipIndex2 = 2;

    public NowPlayingTip(Activity activity) {
        isAdd = false;
        Activity act = activity;
        // Uses the outermost activity as the overlay's context.
        while (act.getParent() != null) {
            act = act.getParent();
        }
        mContext = act;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mContentView = View.inflate(mContext, R.layout.tip_playing_layout, null);
        if (null != mContentView) {
            init();
        }
    }

    public void onPause() {
        isAdd = false;
        mWindowManager.removeView(mContentView);
    }

    public void onResume() {
        if ( isFirstTime(mContext) && !isAdd) {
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

            // Phone-level overlay that does not take focus and passes outside touches through;
            // built once and reused.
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

    /**
     * Portrait checks the now-playing flag only; any other orientation needs the DJ mix flag unset
     * and a non-empty media queue, so landscape with an empty queue returns false and nothing is
     * shown.
     */
    public static boolean isFirstTime(Context context) {
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            return !MusicUtils.isTipShowed(context, MusicUtils.StrTipNowplaying);
        } else {
            return (!MusicUtils.isTipShowed(context, MusicUtils.StrTipDjMix) &&
                MediaQueue.getInstance(context).getCount() != 0);
        }
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // First DJ page: hides it and reveals the second page inside the same overlay,
                // without saving anything.
                case R.id.tip1_dj_next_btn:
                    RelativeLayout tip1DjLayout = (RelativeLayout)
                            mContentView.findViewById(R.id.tipDj1Layout);
                    tip1DjLayout.setVisibility(View.GONE);

                    FrameLayout tip2DjLayout = (FrameLayout)
                            mContentView.findViewById(R.id.tipDj2Layout);
                    tip2DjLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.tip2_dj_start_btn:
                    // set one tip page is shown
                    MusicUtils.setTipShowStatus(mContext, MusicUtils.StrTipDjMix, true);
                    mDjMixLayout.setVisibility(View.GONE);

                    isAdd = false;
                    mWindowManager.removeView(mContentView);
                    break;
                case R.id.tip2_playing_next:
                    // set one tip page is shown
                    MusicUtils.setTipShowStatus(mContext, MusicUtils.StrTipNowplaying, true);
                    mNowPlayingLayout.setVisibility(View.GONE);

                    isAdd = false;
                    mWindowManager.removeView(mContentView);
                default:
                    break;
            }
        }
    };

    private void init() {
        mNowPlayingLayout = (FrameLayout) mContentView.findViewById(R.id.tip_nowplaying_layout);

        tip2Layout = (RelativeLayout) mContentView.findViewById(R.id.tip2Layout);
        Button nextBtn2 = (Button) mContentView.findViewById(R.id.tip2_playing_next);
        nextBtn2.setOnClickListener(mClickListener);

        mDjMixLayout = (FrameLayout) mContentView.findViewById(R.id.tip_djmix_layout);
        Button nextBtn = (Button) mContentView.findViewById(R.id.tip1_dj_next_btn);
        nextBtn.setOnClickListener(mClickListener);
        Button startBtn = (Button) mContentView.findViewById(R.id.tip2_dj_start_btn);
        startBtn.setOnClickListener(mClickListener);
        // Section visibility is chosen once, from the orientation at construction, and must agree
        // with the check made by isFirstTime.
        if (mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            if(!MusicUtils.isTipShowed(mContext, MusicUtils.StrTipNowplaying)) {
                mNowPlayingLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if(!MusicUtils.isTipShowed(mContext, MusicUtils.StrTipDjMix)) {
                mDjMixLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
