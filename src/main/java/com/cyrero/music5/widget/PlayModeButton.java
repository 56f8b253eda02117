package com.cyrero.music5.widget;

import android.content.Context;
import android.util.Pair;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyrero.music5.R;
import com.cyrero.music5.services.MusicService;
import com.evlevan.common.media.MediaQueue;

import java.util.List;

/**
 * Button showing the queue's play mode: its image level is the mode's index in
 * MusicService.QueueModes (0 loop, 1 shuffle, 2 repeat one), kept up to date while attached.
 * Without an image from the layout it shows a level-list of its own.
 */
public class PlayModeButton extends ImageView implements MediaQueue.QueueListener {

    public PlayModeButton(Context context) {
        this(context, null);
    }

    public PlayModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) {
            setImageResource(R.drawable.play_mode_btn_drawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MediaQueue queue = MediaQueue.getInstance(getContext());
        queue.addQueueListener(this);
        showMode();
    }

    @Override
    protected void onDetachedFromWindow() {
        MediaQueue queue = MediaQueue.getInstance();
        if (queue != null) {
            queue.removeQueueListener(this);
        }
        super.onDetachedFromWindow();
    }

    private void showMode() {
        // A mode outside the cycled three (index -1) shows as the first one.
        setImageLevel(Math.max(0, MusicService.QueueModes.getCurrentModeIndex()));
    }

    @Override
    public void queueModeHasChanged(MediaQueue queue, MediaQueue.QueueMode mode) {
        // The queue may report from a worker thread.
        post(new Runnable() {
            @Override
            public void run() {
                showMode();
            }
        });
    }

    @Override
    public void mediaRemoved(MediaQueue queue, List<Pair<Integer, Integer>> mediaRemovedRange) {
    }

    @Override
    public void mediaAdded(MediaQueue queue, int position, int numTracks) {
    }

    @Override
    public void mediaMoved(MediaQueue queue, int from, int to) {
    }

    @Override
    public void positionHasChanged(MediaQueue queue) {
    }

    @Override
    public void queueReset(MediaQueue queue) {
    }
}
