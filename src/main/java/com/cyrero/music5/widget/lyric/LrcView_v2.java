/*
 * Draws timed lyric rows and scrolls so that the row being sung sits in the middle. setLrc
 * replaces the rows and resets the state. seekLrcToTime and seekLrc choose the current row, and
 * moveTo records it and tells the listener. scrollTo animates mScrollRow, a fractional row index,
 * towards that row. onDraw reads mScrollRow and mCurrentRow to place and colour only the rows that
 * can be seen.
 */
package com.cyrero.music5.widget.lyric;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyric view: draws the rows centred, one under the other, with the current row highlighted in
 * the middle of the view, and scrolls to a new row when the play time reaches it.
 */
public class LrcView_v2 extends View implements ILrcView {

    private static final int NORMAL_COLOR = 0xAAFFFFFF;
    private static final int CURRENT_COLOR = 0xFFFFD54F;
    private static final long SCROLL_DURATION_MS = 300;

    private List<LrcRow> mRows = new ArrayList<LrcRow>();
    /** Index of the row being sung, -1 before the first row starts. */
    private int mCurrentRow = -1;
    /** Row shown in the middle, animated towards the current row. */
    private float mScrollRow = 0;
    private ValueAnimator mScrollAnimator;
    private LrcViewListener mListener;

    private final TextPaint mNormalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mCurrentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance between the centres of two rows, twice the normal text size, fixed at construction.
     */
    private final float mLineHeight;

    public LrcView_v2(Context context) {
        this(context, null);
    }

    public LrcView_v2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16sp turned into pixels for this display; the current row is drawn 15% larger than the
        // others.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mNormalPaint.setTextSize(textSize);
        mNormalPaint.setColor(NORMAL_COLOR);
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.setTextSize(textSize * 1.15f);
        mCurrentPaint.setColor(CURRENT_COLOR);
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);
        mLineHeight = textSize * 2f;
    }

    @Override
    public void setLrc(List<LrcRow> lrcRows) {
        // Null becomes an empty list, so size() and isEmpty() in the other methods need no null
        // check.
        mRows = lrcRows != null ? lrcRows : new ArrayList<LrcRow>();
        mCurrentRow = -1;
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        // Jumps back to the top without animation, since the cancelled animator will not move it
        // any more.
        mScrollRow = 0;
        postInvalidate();
    }

    @Override
    public void setListener(LrcViewListener l) {
        mListener = l;
    }

    @Override
    public void seekLrc(int i) {
        // Indices outside the rows are ignored, so moveTo never reads past the list.
        if (i < 0 || i >= mRows.size()) {
            return;
        }
        moveTo(i);
    }

    @Override
    public void seekLrcToTime(long milliSecond) {
        // The row sung at a time is the last one starting at or before it.
        int lo = 0, hi = mRows.size() - 1, found = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (mRows.get(mid).time <= milliSecond) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        // Nothing happens while the row stays the same, so frequent time updates do not restart
        // the scroll or notify the listener again. Before the first row nothing is highlighted and
        // the listener is not called.
        if (found != mCurrentRow) {
            if (found < 0) {
                mCurrentRow = -1;
                scrollTo(0);
            } else {
                moveTo(found);
            }
        }
    }

    private void moveTo(int row) {
        mCurrentRow = row;
        scrollTo(row);
        if (mListener != null) {
            mListener.onLrcSeeked(row, mRows.get(row));
        }
    }

    private void scrollTo(final int row) {
        // Runs on the UI thread; starting from the current mScrollRow lets an interrupted scroll
        // continue smoothly from where it stopped.
        post(new Runnable() {
            @Override
            public void run() {
                if (mScrollAnimator != null) {
                    mScrollAnimator.cancel();
                }
                mScrollAnimator = ValueAnimator.ofFloat(mScrollRow, row);
                mScrollAnimator.setDuration(SCROLL_DURATION_MS);
                mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mScrollRow = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mScrollAnimator.start();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator, so it no longer invalidates a view that has left the window.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<LrcRow> rows = mRows;
        if (rows.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // About centerY / mLineHeight rows fit above and below the centre, plus one more on each
        // side for partly shown rows. With a height of 400, a line height of 40 and mScrollRow 10,
        // rows 4 to 16 are drawn.
        int first = Math.max(0, (int) Math.floor(mScrollRow - centerY / mLineHeight) - 1);
        int last = Math.min(rows.size() - 1, (int) Math.ceil(mScrollRow + centerY / mLineHeight) + 1);
        for (int i = first; i <= last; i++) {
            TextPaint paint = i == mCurrentRow ? mCurrentPaint : mNormalPaint;
            String text = rows.get(i).content != null ? rows.get(i).content : "";
            CharSequence shown = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
            // Row i lies (i - mScrollRow) line heights from the centre; subtracting half of ascent
            // plus descent centres the glyphs on that point.
            float y = centerY + (i - mScrollRow) * mLineHeight - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(shown, 0, shown.length(), centerX, y, paint);
        }
    }
}
