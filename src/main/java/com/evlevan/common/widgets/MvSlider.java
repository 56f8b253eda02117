/*
 * Draws a track line and a round thumb placed by mProgress, inset by the thumb radius at both
 * ends. Touch events are turned into a 0..1 value by inverting that placement, but the value is
 * only passed to the listener and never stored here. The thumb therefore moves only when
 * setProgress is called, which may happen from any thread.
 */
package com.evlevan.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Mixer slider (EQ band, gain, crossfader) with a progress from 0 to 1. It is vertical when taller
 * than wide (1 at the top) and horizontal otherwise (1 at the right). The slider shows what the
 * mixer reports through setProgress(double), which the mixer calls by name; dragging it only
 * proposes a value to the OnSliderChangeListener, which passes it to the mixer.
 */
public class MvSlider extends View {

    public interface OnSliderChangeListener {
        void onSliderProgressWillChange(MvSlider slider, double newProgress);
    }

    private static final int TRACK_COLOR = 0xFF555555;
    private static final int THUMB_COLOR = 0xFFFF8A00;

    /**
     * Volatile because setProgress writes it from another thread while onDraw reads it on the UI
     * thread; 0.5 starts the thumb centred.
     */
    private volatile double mProgress = 0.5;
    private OnSliderChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;

    public MvSlider(Context context) {
        this(context, null);
    }

    public MvSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MvSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // The track is shortened by this radius at each end so the thumb stays fully inside the
        // view at 0 and 1.
        mThumbRadius = 10 * density;
        mTrackPaint.setColor(TRACK_COLOR);
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(THUMB_COLOR);
    }

    public void setOnSliderChangeListener(OnSliderChangeListener listener) {
        mListener = listener;
    }

    /** Safe from any thread: the mixer reports its values from its own thread. */
    public void setProgress(double progress) {
        // Clamped so 1.2 draws as 1; postInvalidate works from a non-UI thread, unlike invalidate.
        mProgress = Math.max(0, Math.min(1, progress));
        postInvalidate();
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A disabled slider is drawn at 90 of 255 alpha.
        int alpha = isEnabled() ? 255 : 90;
        mTrackPaint.setAlpha(alpha);
        mThumbPaint.setAlpha(alpha);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isVertical()) {
            float top = mThumbRadius, bottom = getHeight() - mThumbRadius;
            canvas.drawLine(cx, top, cx, bottom, mTrackPaint);
            // Height 220 and thumb radius 10 give a track from 10 to 210; progress 0.25 places the
            // thumb at y 160.
            canvas.drawCircle(cx, (float) (bottom - mProgress * (bottom - top)), mThumbRadius, mThumbPaint);
        } else {
            float left = mThumbRadius, right = getWidth() - mThumbRadius;
            canvas.drawLine(left, cy, right, cy, mTrackPaint);
            canvas.drawCircle((float) (left + mProgress * (right - left)), cy, mThumbRadius, mThumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            // Stops a scrolling parent from taking the drag, then falls through so the press alone
            // proposes a value.
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE: {
                double value;
                if (isVertical()) {
                    float span = getHeight() - 2 * mThumbRadius;
                    // Inverse of the drawing formula: y 160 in a 220-high view gives (220 - 10 -
                    // 160) / 200 = 0.25.
                    value = (getHeight() - mThumbRadius - event.getY()) / span;
                } else {
                    float span = getWidth() - 2 * mThumbRadius;
                    value = (event.getX() - mThumbRadius) / span;
                }
                // The finger can move past the ends of the track, so the value is clamped before
                // it is proposed.
                value = Math.max(0, Math.min(1, value));
                if (mListener != null) {
                    mListener.onSliderProgressWillChange(this, value);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Every other action is consumed so the gesture keeps coming to this view.
        return true;
    }
}
