/*
 * Provides a touch pad that steers one deck's effect with X/Y values in 0..1 and draws a cursor
 * where the engine reports the effect position. A press turns the effect on and sends coordinates,
 * moves keep sending them, and lifting the finger turns it off unless the pad is locked. Engine
 * callbacks update the stored coordinates and the cursor bounds from a non-UI thread and then ask
 * for a redraw. The only call that registers these callbacks is in modeHasChanged; they are
 * removed before a mode change and on detach.
 */
package com.evlevan.common.widgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evlevan.common.djmix.IMixFx;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.mvlib.R;

public class FxGridView extends View implements MixSession.ModeListener {

    private Drawable mFxCursor;
    private boolean mIsFxOn = false;
    private boolean mIsLocked = false;
    /**
     * Last engine-reported position, with Y measured from the bottom, kept so onSizeChanged can
     * place the cursor again.
     */
    float[] normalizedCoords = {0,0};
    private int mPlayerIdx = 0;

    /**
     * This constructor skips init, so no cursor drawable is set until setFxCursorDrawable or
     * setFxCursorResource is called.
     */
    public FxGridView(Context context) {
        super(context);
    }

    public FxGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FxGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FxGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.FxGridView);
        // Index 0 is the first attribute of the FxGridView styleable and is read as the cursor
        // drawable.
        mFxCursor = a.getDrawable(0);
        if (mFxCursor != null) {
            mFxCursor.setBounds(0, 0, mFxCursor.getIntrinsicWidth(), mFxCursor.getIntrinsicHeight());
        }
        a.recycle();
    }

    public void setLock(boolean isLocked)
    {
        mIsLocked = isLocked;

        // Unlocking turns the effect off immediately; while locked, lifting the finger leaves the
        // effect running.
        if(!mIsLocked)
            MixSession.getInstance().fx().activateFx(mPlayerIdx,false);
    }

    private void sendInvalidateOnUIThread(){
        if(getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
        else
            postInvalidate();
    }

    public void resetCoordinates(){
        normalizedCoords[0] = 0;
        normalizedCoords[1] = 0;
        if(mFxCursor!=null){
            // Moves the cursor to the view's top-left corner with its size unchanged.
            mFxCursor.getBounds().offsetTo(0, 0);
            sendInvalidateOnUIThread();
        }

    }

    /**
     * Synchronized together with onDraw, so the cursor bounds are not drawn halfway through an
     * update.
     */
    public synchronized void positionListener(float[] params, int paramId){
        if(paramId==2){
            normalizedCoords[0] = params[0];
            normalizedCoords[1] = params[1];
            if (mIsFxOn && mFxCursor != null) {
                // A zero size before layout is replaced by 1 so the coordinate math still gives a
                // value; onSizeChanged places the cursor again once the real size is known.
                int width = getWidth()>0?getWidth():1;
                int height = getHeight()>0?getHeight():1;
                int x = (int) (params[0]*width);
                // Y is flipped and the cursor is centred on the point. For example, a 400x300 view
                // with params (0.5, 0.25) gives the point (200, 225), and the drawable's top-left
                // is set half its intrinsic size up and left of that.
                int y = (int) ((1-params[1]) * height);
                Rect bounds = mFxCursor.getBounds();
                bounds.offsetTo(x - mFxCursor.getIntrinsicWidth()/2, y - mFxCursor.getIntrinsicHeight()/2);
                sendInvalidateOnUIThread();
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mIsFxOn && mFxCursor != null) {
            int x = (int) (normalizedCoords[0]*w);
            int y = (int) ((1-normalizedCoords[1]) * h);
            Rect bounds = mFxCursor.getBounds();
            bounds.offsetTo(x - mFxCursor.getIntrinsicWidth()/2, y - mFxCursor.getIntrinsicHeight()/2);
            sendInvalidateOnUIThread();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsFxOn && mFxCursor != null)
            mFxCursor.draw(canvas);
    }

    public void setFxCursorDrawable(Drawable fxCursorDrawable) {
        mFxCursor = fxCursorDrawable;
        if (mFxCursor != null)
            mFxCursor.setBounds(0, 0, mFxCursor.getIntrinsicWidth(), mFxCursor.getIntrinsicHeight());
        invalidate();
    }

    public void setFxCursorResource(int resId) {
        setFxCursorDrawable(getResources().getDrawable(resId));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break here: a press falls through into ACTION_MOVE, so the first touch also
                // sends its coordinates.
                MixSession.getInstance().fx().activateFx(mPlayerIdx,true);
            case MotionEvent.ACTION_MOVE:
                double normalizedX = event.getX() / getWidth();
                // Screen Y grows downward, so it is flipped to match positionListener: the bottom
                // edge is 0 and the top is 1.
                double normalizedY = 1 - event.getY() / getHeight();
                MixSession.getInstance().fx().setFxParam(mPlayerIdx,normalizedX,normalizedY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if(!mIsLocked)
                    MixSession.getInstance().fx().activateFx(mPlayerIdx,false);

                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MixSession.registerModeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop mode and native fx callbacks before the view is torn down.
        MixSession.unRegisterModeListener(this);
        // Skipped when the session is gone, since unregistering needs its fx object.
        if (MixSession.getInstance() != null)
            unRegisterNativeListeners();
        super.onDetachedFromWindow();
    }

    @Override
    public void modeWillChange() {
        unRegisterNativeListeners();
    }

    @Override
    public void modeHasChanged() {
        registerNativeListeners();
    }

    public void setPlayerIdx(int playerIdx){
        this.mPlayerIdx = playerIdx;
    }

    public void fxEnabledListener(int enabled){

        mIsFxOn = enabled!=0;
        // When the effect turns off, the stored coordinates and the cursor go back to the origin,
        // so a later enable does not show the old spot.
        if(!mIsFxOn)
            resetCoordinates();

        sendInvalidateOnUIThread();

    }

    private void registerNativeListeners(){
        MixSession.getInstance().fx().registerListener(mPlayerIdx, IMixFx.ListenableParam.XY,"positionListener",this);
        MixSession.getInstance().fx().registerListener(mPlayerIdx, IMixFx.ListenableParam.FX_ENABLED,"fxEnabledListener",this);
    }

    private void unRegisterNativeListeners(){
        // Removes both the XY and the FX_ENABLED callbacks for this deck in one call.
        MixSession.getInstance().fx().unRegisterListener(mPlayerIdx, this);
    }
}
