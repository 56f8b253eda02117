/*
 * Shows and hides an overlay view while the touched view is pressed. On touch down it fades the
 * overlay in over 200 ms and, unless the mix session is in manual mode, makes it visible and hides
 * the auto-mix view. On touch up it fades the overlay out, then hides it and shows the auto-mix
 * view only in automix mode, and fires the touched view's click. Both views are fixed at
 * construction.
 */
package com.cyrero.music5.util;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;

import com.evlevan.common.djmix.MixSession;

public class ShowViewOnTouchListener implements View.OnTouchListener{
    private View mShowingView;
    private View mAutoMixView;

    public ShowViewOnTouchListener(View showingView, View autoMixView) {
        mShowingView = showingView;
        mAutoMixView = autoMixView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up are handled; move and cancel events change neither view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // In manual mode the visibility of both views is left as it is, and only the alpha
            // animation runs.
            if(MixSession.getCurrentMode() != MixSession.Mode.MANUAL)
            {
            	mShowingView.setVisibility(View.VISIBLE);
            	mAutoMixView.setVisibility(View.INVISIBLE);
            }
            mShowingView.animate().alpha(1).setDuration(200).setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					mShowingView.setAlpha(1);
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					mShowingView.setAlpha(1);						
				}
			}).start();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	// When the fade-out ends, the overlay is hidden and its alpha is put back to 1, so it
        	// is fully opaque the next time it is made visible.
        	mShowingView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					mShowingView.setVisibility(View.INVISIBLE);
					// The mode is read when the animation finishes, not at touch up, so a mode
					// change during the 200 ms fade decides which view ends up visible.
					if(MixSession.getCurrentMode() == MixSession.Mode.AUTOMIX)
					{
						mAutoMixView.setVisibility(View.VISIBLE);
					}
					else
					{
						mAutoMixView.setVisibility(View.INVISIBLE);
					}
					mShowingView.setAlpha(1);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					// Cancel applies the same final state as end, so an interrupted fade-out still
					// leaves the views in their resting state.
					mShowingView.setVisibility(View.INVISIBLE);
					if(MixSession.getCurrentMode() == MixSession.Mode.AUTOMIX)
					{
						mAutoMixView.setVisibility(View.VISIBLE);
					}
					else
					{
						mAutoMixView.setVisibility(View.INVISIBLE);
					}
					mShowingView.setAlpha(1);
				}
			}).start();

        	// Runs the touched view's click handling once the fade-out has been started.
        	v.performClick();
        }
        // Returning false lets the view's own touch handling also receive every event.
        return false; 
    }
}
