/*
 * Drives a circular seek bar from the DJ mix engine, showing either one deck's track position and
 * duration or those of the current media queue item, plus a caching overlay. The player index
 * picks the source: 0 and 1 are decks fed by the engine's loader and position callbacks, and any
 * larger index follows CurrentMedia and the caching of whichever deck is current. Native listeners
 * are dropped in modeWillChange and re-added in modeHasChanged, because the set of callbacks
 * depends on the session mode. User drags go back out as seek requests through the same index
 * routing.
 */
package com.evlevan.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

public class AudioListenerCircularSeekBar extends CircularSeekBar implements MixSession.ModeListener, MixMediaLoader.Listener, CurrentMedia.Listener
{
    protected int mPlayerIdx = 0;
    private int trackPositionMsInt = 0;
    private boolean savedSeekBarMaxChanged = false;

    /**
     * Guards mCurrentDeck, which is written by current-media callbacks and read by the engine's
     * per-deck caching callbacks.
     */
    private Object mCurrentDeckLock = new Object();
    private int mCurrentDeck = 0;

    public AudioListenerCircularSeekBar(Context context)
    {
        this(context, null);
    }


    public AudioListenerCircularSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AudioListenerCircularSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Set from the constructor, so every instance routes user drags through
        // progressChangedFromUser without any extra setup.
        setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public void setPlayerIdx(int playerIdx)
    {
        this.mPlayerIdx = playerIdx;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        MixSession.registerModeListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        MixSession.unRegisterModeListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        Bundle savedState = (Bundle) state;
        // Once setTrackDurationMs has run, the bundle's MAX entry is overwritten with the live max
        // before the superclass restores it, so a restore does not bring back a stale track
        // length.
        if (savedSeekBarMaxChanged)
        {
            savedState.putInt("MAX", getMax());
        }
        super.onRestoreInstanceState(savedState);
    }

    protected void registerNativeListeners()
    {
        if (mPlayerIdx <= 1)
        {
            // The string arguments below match the callback method names in this class, so
            // renaming those methods means changing these strings too.
            MixSession.getInstance().mediaLoader().registerListener(this);
            if (MixSession.getCurrentMode() != MixSession.Mode.NORMAL)
            {
                // Caching progress is tracked only outside NORMAL mode; modeHasChanged clears the
                // caching overlay when NORMAL mode is entered.
                MixSession.getInstance().player().registerListener(mPlayerIdx, IMixPlayer.ListenableParam.CACHING_PROGRESS, "cacheProgressListener", this);
            }
            MixSession.getInstance().player().registerListener(mPlayerIdx, IMixPlayer.ListenableParam.POSITION, "onTrackPositionChanged", this);
        }
        else
        {
            MediaQueue.currentMedia.registerListener(this);
            if (MixSession.getCurrentMode() != MixSession.Mode.NORMAL)
            {
                // Both decks are watched because the current deck can switch;
                // cacheProgressListenerForA and cacheProgressListenerForB drop updates for the
                // deck that is not current.
                MixSession.getInstance().player().registerListener(0, IMixPlayer.ListenableParam.CACHING_PROGRESS, "cacheProgressListenerForA", this);
                MixSession.getInstance().player().registerListener(1, IMixPlayer.ListenableParam.CACHING_PROGRESS, "cacheProgressListenerForB", this);
            }
        }

    }

    protected void unRegisterNativeListeners()
    {
        if (mPlayerIdx <= 1)
        {
            MixSession.getInstance().mediaLoader().unRegisterListener(this);
            MixSession.getInstance().player().unRegisterListener(mPlayerIdx, this);
        }
        else
        {
            MediaQueue.currentMedia.unRegisterListener(this);
            if (MixSession.getCurrentMode() != MixSession.Mode.NORMAL)
            {
                MixSession.getInstance().player().unRegisterListener(0, this);
                MixSession.getInstance().player().unRegisterListener(1, this);
            }
        }
    }

    public void onTrackPositionChanged(double trackPositionMs)
    {
        // The value is kept in a field and read when the posted runnable runs, so the bar shows
        // the most recent position. progressChangedFromUser also uses this field to snap the thumb
        // back. The getContext() cast requires the view to live in an Activity.
        trackPositionMsInt = (int) trackPositionMs;
        ((Activity) getContext()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setProgress(trackPositionMsInt);
            }
        });
    }

    public void setTrackDurationMs(double trackDurationMs)
    {
        // Durations are truncated to whole milliseconds, so 183500.9 becomes a max of 183500.
        final int trackDurationMsInt = (int) trackDurationMs;
        ((Activity) getContext()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setMax(trackDurationMsInt);
                savedSeekBarMaxChanged = true;
            }
        });
    }

    public void progressChangedFromUser(int progress)
    {
        if (mPlayerIdx >= 0)
        {
            if (mPlayerIdx <= 1)
            {
                // A deck accepts a seek in MANUAL mode, or when it is the deck currently playing
                // in the queue; otherwise the drag is undone by restoring the last reported
                // position.
                if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL || mPlayerIdx == MediaQueue.currentMedia.getCurrentDeck())
                {
                    MixSession.getInstance().player().setPlayerParameter(mPlayerIdx, IMixPlayer.Parameters.SEEK_TO, progress);
                }
                else
                {
                    setProgress(trackPositionMsInt);
                }
            }
            else
            {
                // Indexes above 1 seek the queue's current media instead of a particular deck;
                // negative indexes ignore drags entirely.
                MediaQueue.currentMedia.setCurrentPosition(progress);
            }
        }
    }

    @Override
    public void modeWillChange()
    {
        if (mPlayerIdx >= 0) {
            if (MixSession.getInstance() != null)
                unRegisterNativeListeners();
        }
    }

    @Override
    public void modeHasChanged()
    {
        if(MixSession.getCurrentMode()==MixSession.Mode.MANUAL && mPlayerIdx > 1)
        {
            Log.e("AudioListenerSeekBar", "PlayerIdx == 2 in Manual Mode !! Should never be!");
        }
        if (mPlayerIdx >= 0) {
            if (MixSession.getInstance() != null) {
                registerNativeListeners();
                if (MixSession.getCurrentMode() == MixSession.Mode.NORMAL) {
                    // Zero clears the caching overlay. Invalidation is picked by thread because
                    // mode callbacks can arrive off the UI thread.
                    mCachingMode = 0;
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        invalidate();
                    } else {
                        postInvalidate();
                    }
                }
            }
        }
    }

    @Override
    public void onCurrentMediaChanged(MediaInfo media, int deckIndex)
    {
        synchronized (mCurrentDeckLock)
        {
            // Recorded before the null check, so a change of current deck is tracked even when no
            // media is supplied.
            mCurrentDeck = deckIndex;
        }
        if (media != null)
        {
            setTrackDurationMs(media.durationMs);
            // A new current track starts the bar at zero until the first position callback
            // arrives.
            onTrackPositionChanged(0);
        }
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean playing)
    {
    }

    @Override
    public void onCurrentMediaPositionChanged(double position)
    {
        // Position updates are dropped while the application is in the background, which avoids
        // posting UI work that nobody sees.
        if(MvApplication.isInBackground())
        {
            return;
        }
        onTrackPositionChanged(position);
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo media, int deckIndex)
    {

    }

    @Override
    public void onMediaLoaded(int deckIdx, MediaInfo media, boolean loadSuccess)
    {
        if (deckIdx == mPlayerIdx)
        {
            if (!loadSuccess)
            {
                // A failed load leaves a placeholder range of 100 with the thumb at 0, so the bar
                // shows an empty track instead of the previous one.
                setTrackDurationMs(100);
                setProgress(0);
            }
            else if (media != null)
            {
                long durationMs = (long) media.durationMs;
                setTrackDurationMs(durationMs);
            }
        }
    }

    @Override
    public void onMediaLoading(int deckIdx, MediaInfo media)
    {

    }

    protected void cacheProgressListenerForA(double percent)
    {
        synchronized (mCurrentDeckLock)
        {
            if(mCurrentDeck!=0)
            {
                return;
            }
        }
        cacheProgressListener(percent);
    }

    protected void cacheProgressListenerForB(double percent)
    {
        synchronized (mCurrentDeckLock)
        {
            if(mCurrentDeck!=1)
            {
                return;
            }
        }
        cacheProgressListener(percent);
    }

    protected void cacheProgressListener(double percent)
    {
        // Fractions below 1 give partial mode 1 with that fraction, for example 0.4 gives mode 1
        // and progress 0.4. Any value of 1 or more gives complete mode 2 with progress reset to 0.
        if (percent >= 1)
        {
            mCachingMode = 2;
            mCachingProgress = 0;
        } else
        {
            mCachingMode = 1;
            mCachingProgress = percent;
        }
        // recalculateAll runs under this instance's monitor, so a caching update from an engine
        // thread is not applied while other synchronized code on this view is running.
        synchronized (this)
        {
            recalculateAll();
        }

        if (Looper.myLooper() == Looper.getMainLooper())
        {
            invalidate();
        } else
        {
            postInvalidate();
        }
    }

    public void setCacheProgress(double progress)
    {
        cacheProgressListener(progress);
    }

    protected OnCircularSeekBarChangeListener mOnSeekBarChangeListener = new OnCircularSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser)
        {
            // Repeated values during a drag are suppressed, so the engine gets one seek per
            // distinct position.
            if (fromUser && progress != lastProgressSent)
            {
                lastProgressSent = progress;
                progressChangedFromUser(progress);
            }
        }

        int lastProgressSent = -1;

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar)
        {
            // Reset at the start of each touch, so the first move is always sent even when it
            // matches the last value from a previous drag.
            lastProgressSent = -1;
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar)
        {
            // While caching is partial, releasing past the cached part shows a toast. A negative
            // fraction is read as 1 plus its value. With max 200000 and fraction 0.25 the limit is
            // 50000; with -0.25 it is 150000.
            if (mCachingMode == 1 && lastProgressSent > (mCachingProgress < 0 ? 1 + mCachingProgress : mCachingProgress) * getMax())
            {
                Toast.makeText(getContext(), R.string.have_not_load_finish, Toast.LENGTH_SHORT).show();
            }
        }
    };

}
