package com.evlevan.common.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

/**
 * Jog wheel of one deck. PlayerIdx 0 and 1 follow that deck's player and media loader; any higher
 * index follows the queue's current media. While attached it gets the media, play state and
 * position callbacks of what it follows. Turning it with a finger scratches that deck (unless
 * disableTouch is set): SCRATCH_START and SCRATCH_END carry the finger's angle as a fraction of a
 * turn clockwise from the top, SCRATCH_MOVE the signed turn fraction moved since the last event and
 * the seconds between them.
 */
public abstract class AbstractJogWheel extends ImageView
        implements MixSession.ModeListener, MixMediaLoader.Listener, CurrentMedia.Listener {

    /** Deck followed: 0 = A, 1 = B, 2 = the queue's current media. */
    protected int PlayerIdx = 2;
    public boolean disableTouch = false;
    protected float radiusCircle;
    protected final PointF wheelCenter = new PointF();

    private float mLastTurns;
    private long mLastEventTime;

    public AbstractJogWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerIdx(int playerIdx) {
        PlayerIdx = playerIdx;
    }

    public void setDisableTouch(boolean disable) {
        disableTouch = disable;
    }

    protected abstract void editPitchImageChange();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MixSession.registerModeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MixSession.unRegisterModeListener(this);
    }

    @Override
    public void modeWillChange() {
        if (MixSession.getInstance() == null) {
            return;
        }
        if (PlayerIdx <= 1) {
            MixSession.getInstance().mediaLoader().unRegisterListener(this);
            MixSession.getInstance().player().unRegisterListener(PlayerIdx, this);
        } else if (MediaQueue.currentMedia != null) {
            MediaQueue.currentMedia.unRegisterListener(this);
        }
    }

    @Override
    public void modeHasChanged() {
        if (MixSession.getInstance() == null) {
            return;
        }
        if (PlayerIdx <= 1) {
            MixSession.getInstance().mediaLoader().registerListener(this);
            MixSession.getInstance().player().registerListener(PlayerIdx, IMixPlayer.ListenableParam.PLAYSTATE, "playStateListener", this);
            MixSession.getInstance().player().registerListener(PlayerIdx, IMixPlayer.ListenableParam.POSITION, "positionListener", this);
        } else if (MediaQueue.currentMedia != null) {
            MediaQueue.currentMedia.registerListener(this);
        }
    }

    // Called by name by the player of deck PlayerIdx; any positive state is playing.
    public void playStateListener(int state) {
        onCurrentMediaPlayStateChanged(state > 0);
    }

    // Called by name by the player of deck PlayerIdx.
    public void positionListener(double positionMs) {
        onCurrentMediaPositionChanged(positionMs);
    }

    public void onCurrentMediaPositionChanged(double positionMs) {
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo media, int deckIndex) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouch || !isEnabled()) {
            return false;
        }
        // Touch points are in the view's own, rotating frame; adding the rotation gives the
        // finger's angle on the screen.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - wheelCenter.x, wheelCenter.y - event.getY()))
                + getRotation();
        float turns = (float) ((degrees % 360 + 360) % 360 / 360);
        long time = event.getEventTime();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scratch(IMixPlayer.Parameters.SCRATCH_START, turns, 0);
                break;
            case MotionEvent.ACTION_MOVE: {
                float delta = turns - mLastTurns;
                // Crossing the top: 0.95 -> 0.05 is +0.1 of a turn, not -0.9.
                if (delta > 0.5f) {
                    delta -= 1;
                } else if (delta < -0.5f) {
                    delta += 1;
                }
                scratch(IMixPlayer.Parameters.SCRATCH_MOVE, delta, (time - mLastEventTime) / 1000.0);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                scratch(IMixPlayer.Parameters.SCRATCH_END, turns, 0);
                break;
            default:
                return true;
        }
        mLastTurns = turns;
        mLastEventTime = time;
        return true;
    }

    private void scratch(IMixPlayer.Parameters type, double ratio, double deltaTime) {
        if (MixSession.getInstance() == null) {
            return;
        }
        if (PlayerIdx <= 1) {
            MixSession.getInstance().player().scratchEvent(PlayerIdx, type, ratio, deltaTime);
        } else if (MediaQueue.currentMedia != null) {
            MediaQueue.currentMedia.scratchEvent(type, ratio, deltaTime);
        }
    }
}
