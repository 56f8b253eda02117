/*
 * Measures the first child as the content, shorter by the panel strip unless the panel is hidden,
 * and the second as the panel at full height. It places the panel at collapsedTop minus
 * slideOffset times the slide range. ViewDragHelper moves the panel both for finger drags and for
 * the animations slideTo starts, and computeScroll advances those animations frame by frame. When
 * the helper goes idle, settled reads the panel's top and sets the state. setState fires a
 * listener callback only when the state really changes and relayouts whenever the content's
 * full-height need changes. Only the state is saved across recreation; the offset is recomputed
 * from it in onLayout.
 */
package com.evlevan.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;

/**
 * Layout of two children: the main content, and a panel that slides up over it from the bottom.
 * Collapsed, the panel shows its top panelHeight (attribute, 68dp by default) under the content;
 * expanded, it covers the whole layout; hidden, it is below the bottom edge and the content takes
 * the full height. The panel is dragged by its drag view (setDragView; the whole panel if none)
 * unless sliding is disabled, and a tap on the drag view opens a collapsed panel or closes an open
 * one; expandPanel, collapsePanel, hidePanel and showPanel animate it. The
 * listener gets every position (slideOffset 1 = expanded, 0 = collapsed, below 0 = going out of
 * sight) and each state reached.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * onPanelSlide fires on every position change, from drags and animations alike; the collapsed,
     * expanded and hidden callbacks fire only when the state changes.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * These ints are also what SavedState writes to the parcel.
     */
    private static final int STATE_EXPANDED = 0;
    private static final int STATE_COLLAPSED = 1;
    private static final int STATE_HIDDEN = 2;
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private final int mPanelHeight;
    private final ViewDragHelper mDragHelper;
    private View mSlideableView;
    private View mDragView;
    private PanelSlideListener mListener;
    private boolean mSlidingEnabled = true;
    private boolean mSavedStateEnabled = true;
    /**
     * Set on each ACTION_DOWN from whether it lands on the drag view, and kept for the rest of
     * that gesture.
     */
    private boolean mCanDrag;
    private int mState = STATE_COLLAPSED;
    /** The content takes the whole height: the panel is hidden and not on its way back. */
    private boolean mContentFullHeight = false;
    /**
     * The panel's current offset, kept during drags and animations so a layout pass in the middle
     * of a move does not snap the panel back.
     */
    private float mSlideOffset = 0;
    /**
     * Pixels between the collapsed and expanded tops, at least 1 once laid out and 0 before the
     * first layout.
     */
    private int mSlideRange;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 68dp rounded to pixels: 136 at density 2.
        int defaultHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        mPanelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, defaultHeight);
        a.recycle();
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public void setSavedStateEnabled(boolean enabled) {
        mSavedStateEnabled = enabled;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
        // Replaces any click listener already on the view; a null dragView throws a
        // NullPointerException here.
        mDragView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingEnabled) {
                    // Only an expanded panel collapses on a tap; a collapsed or hidden one
                    // expands.
                    slideTo(mState == STATE_EXPANDED ? STATE_COLLAPSED : STATE_EXPANDED);
                }
            }
        });
    }

    public boolean isPanelExpanded() {
        return mState == STATE_EXPANDED;
    }

    public boolean isPanelHidden() {
        return mState == STATE_HIDDEN;
    }

    public void expandPanel() {
        slideTo(STATE_EXPANDED);
    }

    public void collapsePanel() {
        slideTo(STATE_COLLAPSED);
    }

    /**
     * A collapsed or expanded panel is left where it is.
     */
    public void showPanel() {
        if (mState == STATE_HIDDEN) {
            slideTo(STATE_COLLAPSED);
        }
    }

    public void hidePanel() {
        slideTo(STATE_HIDDEN);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The second child is the panel; with fewer children mSlideableView stays null and slideTo
        // only records the state.
        if (getChildCount() > 1) {
            mSlideableView = getChildAt(1);
            // Touches on the panel stay on it instead of reaching the content underneath.
            mSlideableView.setClickable(true);
        }
    }

    private int collapsedTop() {
        // A height of 1000 and a 136px strip give 864.
        return getMeasuredHeight() - mPanelHeight;
    }

    private float offsetForState(int state) {
        switch (state) {
            case STATE_EXPANDED:
                return 1;
            case STATE_HIDDEN:
                // With range 864 this is -136/864, which topForOffset turns into 864 + 136 = 1000,
                // just below the bottom edge.
                return mSlideRange > 0 ? -(float) mPanelHeight / mSlideRange : -1;
            default:
                return 0;
        }
    }

    private int topForOffset(float offset) {
        // Offset 1 with range 864 gives 864 - 864 = 0, the top of the layout; fractions are
        // truncated.
        return (int) (collapsedTop() - offset * mSlideRange);
    }

    private void slideTo(int state) {
        if (mSlideableView == null || getHeight() == 0) {
            // Not laid out yet: the next layout places the panel for the new state.
            setState(state);
            return;
        }
        if (state != STATE_HIDDEN && mContentFullHeight) {
            // The content gives the panel's strip back as the panel comes into sight.
            mContentFullHeight = false;
            requestLayout();
        }
        int top = topForOffset(offsetForState(state));
        // Starts from wherever the panel is, also in the middle of another slide.
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), top)) {
            // computeScroll carries the animation on frame by frame; settled sets the state when
            // it ends.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // smoothSlideViewTo returns false when the panel is already at the target, so the
            // state is set at once.
            setState(state);
        }
    }

    private void setState(int state) {
        // Compared before the assignment so the listener hears only real changes.
        boolean changed = state != mState;
        mState = state;
        // Entering or leaving hidden changes the content's height, and before the first layout a
        // relayout is requested so onLayout places the panel for the new state.
        if (mContentFullHeight != (state == STATE_HIDDEN) || getHeight() == 0) {
            mContentFullHeight = state == STATE_HIDDEN;
            requestLayout();
        }
        if (mListener == null || !changed) {
            return;
        }
        if (state == STATE_EXPANDED) {
            mListener.onPanelExpanded(mSlideableView);
        } else if (state == STATE_COLLAPSED) {
            mListener.onPanelCollapsed(mSlideableView);
        } else {
            // Any state other than expanded or collapsed is reported as hidden.
            mListener.onPanelHidden(mSlideableView);
        }
    }

    /** After a drag or an animation: the state is where the panel stopped. */
    private void settled() {
        if (mSlideableView == null) {
            return;
        }
        int top = mSlideableView.getTop();
        // Drags are clamped to 0..collapsedTop, so only an animated hide reaches the bottom edge;
        // any other stop counts as collapsed.
        if (top <= 0) {
            setState(STATE_EXPANDED);
        } else if (top >= getMeasuredHeight()) {
            setState(STATE_HIDDEN);
        } else {
            setState(STATE_COLLAPSED);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() > 0) {
            // Height 1000 with a 136px strip gives content 864; the content gets the full height
            // when the panel is hidden or absent.
            int contentHeight = mContentFullHeight || getChildCount() < 2 ? height : Math.max(0, height - mPanelHeight);
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            // The panel is always full height so that when expanded at top 0 it covers the whole
            // layout.
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed on each layout and kept at 1 or more, since onViewPositionChanged divides by
        // it.
        mSlideRange = Math.max(1, collapsedTop());
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        if (mSlideableView != null) {
            // At rest the panel sits where its state says; while moving, where it was dragged.
            if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                mSlideOffset = offsetForState(mState);
            }
            int top = topForOffset(mSlideOffset);
            mSlideableView.layout(0, top, mSlideableView.getMeasuredWidth(), top + mSlideableView.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        // Advances the running drag-helper animation by one frame; when it finishes the helper
        // goes idle and settled runs.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isDragViewUnder(MotionEvent ev) {
        // Without a drag view, the whole panel acts as the handle.
        View view = mDragView != null ? mDragView : mSlideableView;
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(parentLocation);
        // Event coordinates are relative to this layout, so both points are moved into screen
        // coordinates before comparing.
        int x = parentLocation[0] + (int) ev.getX();
        int y = parentLocation[1] + (int) ev.getY();
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth()
                && y >= viewLocation[1] && y < viewLocation[1] + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Cancelling clears any half-started drag so a later gesture starts fresh.
        if (!mSlidingEnabled || mSlideableView == null || mState == STATE_HIDDEN) {
            mDragHelper.cancel();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCanDrag = isDragViewUnder(ev);
        }
        if (!mCanDrag) {
            mDragHelper.cancel();
            return false;
        }
        // The helper intercepts from the children only once the movement is a drag, so taps still
        // reach the panel's children.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || mSlideableView == null || mState == STATE_HIDDEN) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCanDrag = isDragViewUnder(ev);
        }
        if (!mCanDrag) {
            return super.onTouchEvent(ev);
        }
        // Returning true keeps the rest of the gesture coming here.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured, and only when the gesture began on the drag view.
            return mSlidingEnabled && mCanDrag && child == mSlideableView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps a finger drag between expanded (0) and collapsed; hiding happens only through
            // slideTo.
            return Math.max(0, Math.min(top, collapsedTop()));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper capture vertical drags; it is at least 1 once laid
            // out.
            return mSlideRange;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Top 432 with collapsedTop 864 gives 0.5; during a hide animation top passes
            // collapsedTop and the offset goes negative.
            mSlideOffset = (float) (collapsedTop() - top) / mSlideRange;
            if (mListener != null) {
                mListener.onPanelSlide(changedView, mSlideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides (upwards = expand); otherwise the nearer end wins.
            boolean expand = yvel < 0 || (yvel == 0 && mSlideOffset > 0.5f);
            // The settle animation is then advanced frame by frame in computeScroll.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? 0 : collapsedTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Also reached when a slideTo animation ends, since it runs through the same
                // helper.
                settled();
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // With saving off, only the parent state is returned, so onRestoreInstanceState finds no
        // SavedState.
        if (!mSavedStateEnabled) {
            return superState;
        }
        SavedState saved = new SavedState(superState);
        saved.state = mState;
        return saved;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        if (mSavedStateEnabled) {
            // Only the state is restored; onLayout then derives the offset from it while the
            // helper is idle.
            mState = saved.state;
            mContentFullHeight = mState == STATE_HIDDEN;
            requestLayout();
        }
    }

    /**
     * Writes the state int after the parent's data; the parcel constructor reads it back in the
     * same order.
     */
    static class SavedState extends BaseSavedState {
        int state;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            state = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
