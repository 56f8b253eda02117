/*
 * Shows playback progress of the shared current media in milliseconds. It receives updates by
 * registering with MediaQueue.currentMedia while attached to a window and unregistering on detach.
 * A media change sets the maximum to the track duration and resets progress to zero.
 */
package com.cyrero.music5.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

public class MediaProgressBar extends ProgressBar implements
        CurrentMedia.Listener {
    public MediaProgressBar(Context context) {
        super(context);
    }

    public MediaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCurrentMediaChanged(MediaInfo media, int deckIndex) {
        if (media != null) {
            // The casts drop fractional milliseconds for both max and progress: 1234.9 becomes
            // 1234.
            setMax((int) media.durationMs);
            onCurrentMediaPositionChanged(0.0);
        }
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onCurrentMediaPositionChanged(final double positionMs) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgress((int) positionMs);
            }
        });
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo media, int deckIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                setProgress(0);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MediaQueue.currentMedia.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        MediaQueue.currentMedia.unRegisterListener(this);
        super.onDetachedFromWindow();
    }
}
