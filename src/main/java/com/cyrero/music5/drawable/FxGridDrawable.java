/*
 * Fills its bounds with a dark color, then draws three inner vertical and three inner horizontal
 * lines at quarter steps and a border around the edge. Every line uses a stroke one dp thick.
 * Everything scales with the bounds it is given.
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
 * Background of the FX XY pad: a dark square area divided by a 4 x 4 grid of thin lines, with a
 * border.
 */
public class FxGridDrawable extends Drawable {

    private static final int DIVISIONS = 4;

    private final Paint mFillPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FxGridDrawable(Resources res) {
        mFillPaint.setColor(0xFF1A1A1A);
        mLinePaint.setColor(0xFF555555);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(res.getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawRect(b, mFillPaint);
        // i stops below DIVISIONS because the outer edges are drawn by the border instead.
        for (int i = 1; i < DIVISIONS; i++) {
            // Float division keeps the positions exact: a width of 300 from left 0 puts lines at
            // 75, 150 and 225.
            float x = b.left + b.width() * i / (float) DIVISIONS;
            float y = b.top + b.height() * i / (float) DIVISIONS;
            canvas.drawLine(x, b.top, x, b.bottom, mLinePaint);
            canvas.drawLine(b.left, y, b.right, y, mLinePaint);
        }
        // The border is inset by half the stroke so the whole line lies inside the bounds instead
        // of being half clipped.
        float half = mLinePaint.getStrokeWidth() / 2;
        canvas.drawRect(b.left + half, b.top + half, b.right - half, b.bottom - half, mLinePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mFillPaint.setAlpha(alpha);
        mLinePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mFillPaint.setColorFilter(cf);
        mLinePaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The fill covers all of the bounds, so nothing behind shows through at full alpha.
        return PixelFormat.OPAQUE;
    }
}
