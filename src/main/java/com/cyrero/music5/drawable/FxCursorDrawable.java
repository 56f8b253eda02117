/*
 * Draws a filled dot and a stroked ring, both centred in the current bounds, so moving the bounds
 * moves the drawing without resizing it. The size is 40dp converted with the display density.
 * Alpha and color filter are applied to both paints so the two parts always change together.
 */
package com.cyrero.music5.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Cursor of the FX XY pad: an orange dot in a ring, 40dp across. Its bounds start at its own
 * size, because the pad only moves them (offsetTo) to the touched point.
 */
public class FxCursorDrawable extends Drawable {

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;

    public FxCursorDrawable(Resources res) {
        float density = res.getDisplayMetrics().density;
        // Truncated to whole pixels, e.g. density 2.75 gives 110.
        mSize = (int) (40 * density);
        mDotPaint.setColor(0xFFFF8A00);
        mRingPaint.setColor(0xFFFF8A00);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
        setBounds(0, 0, mSize, mSize);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Using the smaller side keeps both circles round in non-square bounds.
        float radius = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius / 3, mDotPaint);
        // The ring is inset by the stroke width, so the half of the stroke outside the path stays
        // within bounds. Example at 110 px and density 2.75: radius 55, dot 18.3, stroke 5.5, ring
        // path 49.5.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius - mRingPaint.getStrokeWidth(), mRingPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mDotPaint.setAlpha(alpha);
        mRingPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDotPaint.setColorFilter(cf);
        mRingPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the ring is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
