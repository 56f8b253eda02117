/*
 * Displays the current deck's artwork as a round image in a square view that spins while media
 * plays. Media callbacks inherited from AbstractJogWheel drive it: track changes and finished
 * loads reload the circular artwork through Glide, and play-state changes post a start or stop of
 * a rotation animator to mHandler. The running animator is kept in the view tag, which is how
 * stopAlbumAnim finds and cancels it. onSizeChanged sets radiusCircle from the width, and onDraw
 * uses it to paint a white ring.
 */
package com.cyrero.music5.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.cyrero.music5.R;
import com.bumptech.glide.Glide;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.widgets.AbstractJogWheel;
import com.ralsadex.framework.log.NLog;
import com.selvanix.sdk.utils.ImageUtil;

public class JogWheel extends AbstractJogWheel {
    public static final String TAG = JogWheel.class.getSimpleName();
    private Resources mResources;
    Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Created without a Looper argument, so posted runnables run on the looper of the thread that
     * constructs the view.
     */
    Handler mHandler = new Handler() {
    };
    private boolean lastPlayingState = false;
    private double lastPosionMs = 0;
    private Runnable beginRunnable = new Runnable() {
        @Override
        public void run() {
            beginAnimtaion();
        }
    };
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopAlbumAnim();
        }
    };

    public JogWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResources = context.getResources();
        // Requests the image before any media is known, so the default_jog placeholder is set
        // while that load runs.
        showDeckCircleBg(null);
        mBorderPaint.setStrokeWidth(mResources.getDisplayMetrics().density * 3.0f);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
    }

    public JogWheel(Context context) {
        this(context, null);
    }

    @Override
    protected void editPitchImageChange() {
    }

    Path circlePath;

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the width, rounded down: w = 301 gives 150. Height is not consulted
        // because onMeasure makes the view square.
        int hWidth = w >> 1;
        if (radiusCircle != hWidth) {
            radiusCircle = hWidth;
            wheelCenter.x = radiusCircle;
            wheelCenter.y = radiusCircle;
            circlePath = new Path();
            circlePath.moveTo(radiusCircle, radiusCircle);
            circlePath.addCircle(radiusCircle, radiusCircle, radiusCircle,
                    Path.Direction.CCW);
            circlePath.close();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both sides become the smaller offered size, exactly: an offer of 400x300 measures as
        // 300x300.
        int min = Math.min(widthSize, heightSize);

        int newMeasureSpec = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
        super.onMeasure(newMeasureSpec, newMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius shrinks by 1.5dp, half the 3dp stroke, so the whole ring stays inside the
        // view; at density 2 a 6px stroke is drawn 3px in.
        canvas.drawCircle(radiusCircle, radiusCircle, radiusCircle - 1.5f * mResources.getDisplayMetrics().density, mBorderPaint);

    }


    private void beginAnimtaion() {
        ObjectAnimator anim ;
        // After a stop partway through a turn, animating from rotation - 360 to rotation starts at
        // an equivalent angle: at 90 it runs from -270 to 90, so the wheel does not jump.
        if (getRotation() == 0) {
            anim = ObjectAnimator.ofFloat(this, "rotation",
                    0, 360);
        } else {
            anim = ObjectAnimator.ofFloat(this, "rotation",
                    getRotation() - 360, getRotation());
        }
        // One turn every 25 seconds at constant speed, repeating until cancelled.
        anim.setDuration(25 * 1000);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        setTag(anim);
    }

    /**
     * Cancelling keeps the current rotation, which beginAnimtaion resumes from. Returns 300 if an
     * animator was found in the tag and cancelled, 0 otherwise.
     */
    public int stopAlbumAnim() {
        if (getTag() instanceof ObjectAnimator) {
            ObjectAnimator existObj = (ObjectAnimator) getTag();
            if (existObj != null)
                existObj.cancel();
            setTag(null);
            return 300;
        } else {
            return 0;
        }
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
        NLog.d(TAG, "JogWheel onCurrentMediaPlayStateChanged isPlaying = " + isPlaying+", thread name = "+Thread.currentThread().getName());
        if (isPlaying) {
            // Starts only on a change from not playing to playing, so repeated true reports don't
            // start further animators; every false report posts a stop.
            if (!lastPlayingState) {
                mHandler.post(beginRunnable);
            }
        } else {
            mHandler.post(stopRunnable);
        }
        lastPlayingState = isPlaying;
    }

    @Override
    public void onCurrentMediaPositionChanged(double positionMs) {
        super.onCurrentMediaPositionChanged(positionMs);
        this.lastPosionMs = positionMs;
    }

    @Override
    public void onCurrentMediaChanged(MediaInfo media, int deckIndex) {
        // Null media is ignored and the last artwork stays. The load is posted to the view's own
        // queue so it runs on the UI thread.
        if (media != null) {
            final String artworkPath = media.artworkPath;
            post(new Runnable() {
                @Override
                public void run() {
                    showDeckCircleBg(artworkPath);
                }
            });
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (Throwable e) {
            NLog.e(TAG, "setImageResource error: " + e.getMessage());
        }
    }

    @Override
    public void onMediaLoaded(int deckIdx, final MediaInfo media, boolean loadSuccess) {
        // Only loads for this wheel's deck (PlayerIdx) reload artwork; the context must be an
        // Activity or the cast throws.
        if (deckIdx == PlayerIdx && media != null) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDeckCircleBg(media.artworkPath);
                }
            });
        }
    }

    @Override
    public void onMediaLoading(int deckIdx, MediaInfo media) {

    }

    public void recyle() {
    }

    /**
     * The path is passed through ImageUtil.transferImgUrl with 300 and cropped to a circle. Any
     * exception while starting the load is dropped.
     */
    public void showDeckCircleBg(String pictureUrl) {
        try{
            Glide.with(getContext())
                    .load(ImageUtil.transferImgUrl(pictureUrl, 300))
                    .transform(new GlideCircleTransform(getContext()))
                    .placeholder(R.drawable.default_jog)
                    .into(this);
        }catch (Throwable e){

        }
    }


}
