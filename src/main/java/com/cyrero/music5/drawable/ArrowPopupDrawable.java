/*
 * Paints a filled popup background: a rounded rectangle with a triangular arrow that sticks out
 * from the top or bottom edge. The outline is built only in onBoundsChange, and draw only fills
 * the stored path with the background color. The arrow setters must therefore be called before the
 * bounds are set (or the bounds set again); invalidating alone does not rebuild the shape.
 */
package com.cyrero.music5.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class ArrowPopupDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final private Path mPath = new Path();
    final private RectF mRoundedRect = new RectF();
    private int mArrowHeight;
    /**
     * X coordinate of the arrow tip, in the same coordinate space as the bounds.
     */
    private int mArrowCenter;
    private int mArrowGravity = Gravity.TOP;
    private int mBackgroundColor = Color.WHITE;
    private int mRadius;

    @Override
    public void draw(Canvas canvas) {
        mPaint.setColor(mBackgroundColor);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        this.invalidateSelf();
    }

    public void setBackgroundColor(Resources res, int colorResId) {
        // This variant only stores the color and does not invalidate, so the new color shows on
        // the next draw.
        this.mBackgroundColor = res.getColor(colorResId);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setArrowHeight(int dimensionPixelSize) {
        this.mArrowHeight = dimensionPixelSize;
        this.invalidateSelf();
    }

    public void setArrowCenter(int arrowCenter) {
        this.mArrowCenter = arrowCenter;
        this.invalidateSelf();
    }

    public void setArrowGravity(int arrowGravity) {
        this.mArrowGravity = arrowGravity;
        this.invalidateSelf();
    }

    public void setRoundedCorners(int radius) {
        this.mRadius = radius;
        this.invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mPath.reset();
        switch (mArrowGravity) {
            case Gravity.TOP:
                // Example: bounds (0,0,200,100), arrowHeight 10 and center 50 give a body from
                // y=10 to 100 and a triangle (40,10), (50,0), (60,10). The arrow's base is always
                // twice its height.
                mRoundedRect.set(bounds.left, bounds.top + mArrowHeight, bounds.right, bounds.bottom);
                mPath.addRoundRect(mRoundedRect, mRadius, mRadius, Path.Direction.CW);
                mPath.moveTo(mArrowCenter - mArrowHeight, mRoundedRect.top);
                mPath.lineTo(mArrowCenter, bounds.top);
                mPath.lineTo(mArrowCenter + mArrowHeight, mRoundedRect.top);
                break;
            case Gravity.BOTTOM:
                mRoundedRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom - mArrowHeight);
                mPath.addRoundRect(mRoundedRect, mRadius, mRadius, Path.Direction.CW);
                mPath.moveTo(mArrowCenter - mArrowHeight, mRoundedRect.bottom);
                mPath.lineTo(mArrowCenter, bounds.bottom);
                mPath.lineTo(mArrowCenter + mArrowHeight, mRoundedRect.bottom);
                break;
            // Any other gravity leaves the path reset and empty, so nothing is drawn.
            default:
                break;
        }
        mPath.close();
    }
}
