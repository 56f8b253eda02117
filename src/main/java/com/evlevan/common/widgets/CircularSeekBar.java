/*
 * Draws a ring-shaped progress control and maps finger angles on that ring back to progress.
 * setMax, setProgress and drags all clamp the value, store it under the object's lock, recompute
 * the drawn angles in recalculateAll and then invalidate. onDraw paints from those cached angles,
 * so every change of progress, max or caching fields must pass through recalculateAll before it
 * shows. A drag has to start on the ring itself. It then reports to the listener as start
 * tracking, one onProgressChanged per distinct value with fromUser true, and stop tracking. Max
 * and progress survive recreation in a Bundle.
 */
package com.evlevan.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar drawn as a ring around a jog wheel. Progress runs clockwise from the top, from 0 to
 * getMax(); the thumb can be dragged along the ring. Behind the progress it can show how much of
 * the track is cached: mCachingMode 0 = no caching shown, 1 = cached up to mCachingProgress (a
 * fraction of the track; a negative value counts from the end, -0.25 meaning 0.75), 2 = fully cached.
 * After changing the caching fields, call recalculateAll() and invalidate.
 */
public abstract class CircularSeekBar extends View {

    /**
     * onProgressChanged fires only when the clamped value differs from the stored one; start and
     * stop bracket only drags that began on the ring.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private static final int RING_COLOR = 0x55888888;
    private static final int CACHE_COLOR = 0x99CCCCCC;
    private static final int PROGRESS_COLOR = 0xFFFF8A00;

    /**
     * Read only in recalculateAll; any value other than 1 or 2 draws no cache arc, the same as 0.
     */
    protected int mCachingMode = 0;
    /**
     * Used only in mode 1; values outside 0..1 after the negative mapping are clamped, so 1.5
     * draws a full ring.
     */
    protected double mCachingProgress = 0;

    /**
     * Kept at 1 or more by setMax, so the division in recalculateAll never divides by zero.
     */
    private int mMax = 100;
    private int mProgress = 0;
    private OnCircularSeekBarChangeListener mListener;
    private boolean mTracking = false;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCachePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    /**
     * Shared by the ring, cache and progress strokes: 4dp, so 8px at density 2.
     */
    private final float mStrokeWidth;
    private final float mThumbRadius;
    /**
     * Ring radius in pixels; zero until onSizeChanged first runs.
     */
    private float mRadius;
    /**
     * Degrees of arc from the top, cached here so onDraw does no arithmetic on progress.
     */
    private float mProgressSweep;
    private float mCacheSweep;

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mStrokeWidth = 4 * density;
        mThumbRadius = 8 * density;
        // The three arcs are outlines with round ends; the thumb paint keeps the default fill
        // style, so it draws a solid dot.
        for (Paint p : new Paint[]{mRingPaint, mCachePaint, mProgressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(mStrokeWidth);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        mRingPaint.setColor(RING_COLOR);
        mCachePaint.setColor(CACHE_COLOR);
        mProgressPaint.setColor(PROGRESS_COLOR);
        mThumbPaint.setColor(PROGRESS_COLOR);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        // Any max below 1 becomes 1, and progress above the new max is pulled down without
        // notifying the listener.
        mMax = Math.max(1, max);
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        recalculateAll();
        invalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Changes made from code reach the listener with fromUser false.
     */
    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    private void setProgressInternal(int progress, boolean fromUser) {
        synchronized (this) {
            // With max 100, 150 becomes 100 and -5 becomes 0.
            progress = Math.max(0, Math.min(progress, mMax));
            // An unchanged value skips the recompute, the redraw and the callback, so a drag that
            // stays on one value reports it once.
            if (progress == mProgress) {
                return;
            }
            mProgress = progress;
            recalculateAll();
        }
        // The redraw and the callback run after the lock is released, so the listener does not
        // hold this object's monitor.
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, fromUser);
        }
    }

    /** Recomputes the drawn angles from the progress, the max and the caching fields. */
    protected void recalculateAll() {
        // Progress 25 of max 100 gives 90 degrees, a quarter turn.
        mProgressSweep = 360f * mProgress / mMax;
        if (mCachingMode == 1) {
            // A caching progress of -0.25 maps to 0.75, a sweep of 270 degrees.
            double cached = mCachingProgress < 0 ? 1 + mCachingProgress : mCachingProgress;
            mCacheSweep = (float) (360 * Math.max(0, Math.min(1, cached)));
        } else if (mCachingMode == 2) {
            mCacheSweep = 360;
        } else {
            mCacheSweep = 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring sits inside the view with room for the thumb.
        mRadius = Math.min(w, h) / 2f - mThumbRadius;
        float cx = w / 2f;
        float cy = h / 2f;
        mArcRect.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order matters: the grey ring first, then the cache arc, then the progress arc
        // over it, and the thumb last on top.
        canvas.drawCircle(mArcRect.centerX(), mArcRect.centerY(), mRadius, mRingPaint);
        if (mCacheSweep > 0) {
            // Canvas angles start at three o'clock and grow clockwise, so -90 starts the arc at
            // the top.
            canvas.drawArc(mArcRect, -90, mCacheSweep, false, mCachePaint);
        }
        if (mProgressSweep > 0) {
            canvas.drawArc(mArcRect, -90, mProgressSweep, false, mProgressPaint);
        }
        // The thumb sits at the end of the progress arc: a 90-degree sweep gives angle 0, which is
        // straight right of the centre.
        double angle = Math.toRadians(mProgressSweep - 90);
        canvas.drawCircle(mArcRect.centerX() + (float) (mRadius * Math.cos(angle)),
                mArcRect.centerY() + (float) (mRadius * Math.sin(angle)), mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - mArcRect.centerX();
        float dy = event.getY() - mArcRect.centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Only a touch on the ring (give or take the thumb size) starts a drag, so the
                // wheel inside stays free.
                double distance = Math.sqrt(dx * dx + dy * dy);
                // With a 100px radius and an 8px thumb, only distances from 84 to 116 px are
                // accepted; returning false on down means the rest of the gesture is not delivered
                // here.
                if (Math.abs(distance - mRadius) > 2 * mThumbRadius) {
                    return false;
                }
                mTracking = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // The press itself jumps the progress to the touched spot.
                setProgressInternal(progressForTouch(dx, dy), true);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    setProgressInternal(progressForTouch(dx, dy), true);
                }
                // Moves are consumed only during a drag that began on the ring.
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                return true;
        }
        return mTracking;
    }

    /**
     * Converts a touch offset from the centre into progress, without letting a drag jump across
     * the top between the ends.
     */
    private int progressForTouch(float dx, float dy) {
        // Angle clockwise from the top, 0..360.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        int max = getMax();
        // At 90 degrees with max 100 this is 25.
        int progress = (int) Math.round(degrees / 360 * max);
        // Dragging past the top does not wrap round: near the end it stays at max, near the start at 0.
        int current = getProgress();
        // Integer quarters: with max 100, progress 80 (above 75) and a touch worth 10 (below 25)
        // gives 100 instead of 10.
        if (current > max * 3 / 4 && progress < max / 4) {
            progress = max;
        } else if (current < max / 4 && progress > max * 3 / 4) {
            progress = 0;
        }
        return progress;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // Keys PARENT, MAX and PROGRESS must match those read in onRestoreInstanceState.
        state.putParcelable("PARENT", super.onSaveInstanceState());
        state.putInt("MAX", getMax());
        state.putInt("PROGRESS", getProgress());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("PARENT"));
        // Max is restored before progress so the saved progress is not clamped by the old max; a
        // changed progress reaches the listener with fromUser false.
        setMax(bundle.getInt("MAX", getMax()));
        setProgress(bundle.getInt("PROGRESS", 0));
    }
}
