/*
 * Keeps a play/pause image button in step with playback. setPlayState marks the button selected,
 * and playOrPause reads that flag to choose between stopping and starting the mix engine. While
 * loading, a spinning progress image replaces the play picture. The NotificationCenter
 * subscription that drives loading is held only between attach and detach, so events published
 * while the view is detached are missed.
 */
package com.cyrero.music5.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;

/**
 * Play/pause button. Selected = playing, so a play/pause selector set with setPlayBarImg shows the
 * pause picture while playing. While a track is coming (startLoading, or a "click_previous" /
 * "click_next" on the "PlayMusicButton" topic) it shows the spinning progress image instead, until
 * "current_media_changed" is published on that topic.
 */
public class PlayMusicButton extends ImageView {

    private static final String TAG = "PlayMusicButton";
    public static final String TOPIC = "PlayMusicButton";

    /**
     * Zero means unset: startLoading does nothing without a progress image, and stopLoading
     * restores the play image only when one was set.
     */
    private int mPlayBarImg;
    private int mProgressImg;
    private boolean mLoading = false;

    /**
     * Only the data string is checked; the topic is already fixed by the subscription made on
     * attach.
     */
    private final TopicSubscriber<Object> mSubscriber = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topic, Object data) {
            if ("current_media_changed".equals(data)) {
                stopLoading();
            } else if ("click_previous".equals(data) || "click_next".equals(data)) {
                startLoading();
            }
        }
    };

    public PlayMusicButton(Context context) {
        super(context);
    }

    public PlayMusicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayMusicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While loading, the new image is only remembered and is shown when stopLoading runs.
     */
    public void setPlayBarImg(int resId) {
        mPlayBarImg = resId;
        if (!mLoading) {
            setImageResource(resId);
        }
    }

    public void setProgressImg(int resId) {
        mProgressImg = resId;
        if (mLoading) {
            setImageResource(resId);
        }
    }

    public void setPlayState(boolean isPlaying) {
        setSelected(isPlaying);
    }

    /**
     * The mLoading guard keeps repeated next/previous events from restarting the animation or
     * stacking a second one.
     */
    public void startLoading() {
        if (mLoading || mProgressImg == 0) {
            return;
        }
        mLoading = true;
        setImageResource(mProgressImg);
        // The pivot is the view's centre; one full turn takes 1000 ms, and with a linear
        // interpolator and infinite repeats it spins at a steady speed until cleared.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        startAnimation(spin);
    }

    /**
     * Reached only through a "current_media_changed" event; clearing the animation before swapping
     * the image stops the play picture from being drawn rotated.
     */
    private void stopLoading() {
        if (!mLoading) {
            return;
        }
        mLoading = false;
        clearAnimation();
        if (mPlayBarImg != 0) {
            setImageResource(mPlayBarImg);
        }
    }

    /**
     * Pauses when the button shows playing, otherwise starts the queue (nothing when it is empty).
     * The button follows the engine's play state callbacks.
     */
    public void playOrPause(Activity activity) {
        MixSession session = MixSession.getInstance();
        if (session == null || activity == null) {
            return;
        }
        NLog.d(TAG, "playOrPause playing = %b", isSelected());
        // The selected flag changes only through setPlayState, so this reflects the last state
        // reported to the button, not a state this method sets.
        if (isSelected()) {
            session.autoMixEngine().stop(true);
        } else if (MediaQueue.getInstance(activity).getCount() > 0) {
            session.autoMixEngine().start();
        }
    }

    /**
     * The same subscriber instance is used here and on detach, so unsubscribe removes exactly this
     * registration.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.defaultCenter().subscriber(TOPIC, mSubscriber);
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationCenter.defaultCenter().unsubscribe(TOPIC, mSubscriber);
        super.onDetachedFromWindow();
    }
}
