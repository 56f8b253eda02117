/*
 * Runs a portrait player screen with a jog wheel, a circular seek bar, a time label and previous,
 * play/pause and next buttons. Clicks pass through per-button time throttles, then publish a
 * "PlayMusicButton" notification and tell the automix engine to change track. While started, the
 * fragment listens for MixSession mode changes and "play_music_now" notifications. On each mode
 * change it re-registers with the current automix engine and current media, whose callbacks update
 * the label, seek bar and logo. Engine and media callbacks hop to the activity's UI thread and
 * recheck that the fragment is still added before touching views.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.RecentlyPlayedManager;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment;
import com.cyrero.music5.widget.AuditionAlertDialog;
import com.cyrero.music5.widget.JogWheel;
import com.cyrero.music5.widget.PlayMusicButton;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;
import com.evlevan.common.widgets.AudioListenerCircularSeekBar;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;

public final class PortraitPlayerFragment_v2 extends APortaitPlayFragment implements MixAutoEngine.AutomixStateListener, CurrentMedia.Listener,View.OnClickListener, MixSession.ModeListener{

    /**
     * Written on every onCurrentMediaChanged call, even when the fragment is not added, and read
     * later inside the posted UI runnable.
     */
    protected MediaInfo mCurrentMediaInfo;
    private ImageButton		mJogPlayBtn;
    private AudioListenerCircularSeekBar mSeekBar;
    /**
     * Formatted duration of the current media, set only inside the onCurrentMediaChanged runnable;
     * position updates append it after " | ", so it is null until the first media change has run.
     */
    private String mTotalDurationString;
    private ImageView iv_play_next,iv_play_previous;
    /**
     * Time of the last click on any button, starting at construction, so the first click measures
     * from fragment creation.
     */
    private long mCurrentClickTime = System.currentTimeMillis();
    /**
     * Throttle totals for next, previous and play/pause. Each grows by the gap between any two
     * clicks on any button, and its button acts only once its own total reaches 1000 ms.
     */
    private long mSumDeltaTime = 0;
    private long mLeftSumDeltaTime = 0;
    private long mPlayTime=0;
    private TextView tv_play_time;
    private PlayMusicSubscriber playMusicSubscriber;
    private PlayMusicButton playMusicButton;
    private static final String TAG = PortraitPlayerFragment_v2.class.getSimpleName();

    private JogWheel                mJogWheel;

    /**
     * Packs the pager bean as a Serializable argument under "titlePagerBean".
     */
    public static PortraitPlayerFragment_v2 newInstance(
					ATabTitlePagerFragment.TabTitlePagerBean titlePagerBean) {
        PortraitPlayerFragment_v2 portraitPlayerFragment = new PortraitPlayerFragment_v2();
		Bundle bundle = new Bundle();
		bundle.putSerializable("titlePagerBean", titlePagerBean);
        portraitPlayerFragment.setArguments(bundle);
        return portraitPlayerFragment;
	}
	@Override
	protected int inflateContentView() {
		return R.layout.simple_player_layout_v2;
	}

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate){
        // initView reads rootView, so it runs only after the base layoutInit.
        super.layoutInit(inflater, savedInstanceSate);
        initView();
    }

    private void initView() {
        NLog.d(TAG, "initView ");
        initCircleView();

        iv_play_previous = (ImageView) rootView.findViewById(R.id.iv_play_previous);
        playMusicButton = (PlayMusicButton) rootView.findViewById(R.id.iv_play_pause);
        playMusicButton.setPlayBarImg(R.drawable.play_pause_white_btn_selector);
        playMusicButton.setProgressImg(R.drawable.picto_play_loading);
        iv_play_next = (ImageView) rootView.findViewById(R.id.iv_play_next);
        iv_play_previous.setOnClickListener(this);
        playMusicButton.setOnClickListener(this);
        iv_play_next.setOnClickListener(this);
        // Created here but subscribed only in onStart, so "play_music_now" events are ignored
        // while the fragment is stopped.
        playMusicSubscriber = new PlayMusicSubscriber();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Current-media and automix listeners are not registered here; they are attached only when
        // modeHasChanged fires.
        MixSession.registerModeListener(this);
        NotificationCenter.defaultCenter().subscriber("play_music_now", playMusicSubscriber);
    }

    @Override
    public void onStop() {
        // Undoes both onStart registrations before the base onStop; the null check guards against
        // onStop running without initView having created the subscriber.
        MixSession.unRegisterModeListener(this);
        if (playMusicSubscriber != null)
        NotificationCenter.defaultCenter().unsubscribe("play_music_now", playMusicSubscriber);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(getActivity()!=null) {
            // The SessionManager instance is cast to RecentlyPlayedManager to clear its
            // recording-session listener.
            SessionManager sessionManager = SessionManager.getInstance(getActivity());
            ((RecentlyPlayedManager) sessionManager).setOnRecordingSessionListener(null);
        }
        if (mJogWheel != null) {
            // mJogWheel is nulled after its drawable is cleared, which is why setJogWheelImg
            // checks for null.
            mJogWheel.setImageDrawable(null);
            mJogWheel = null;
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Throttle the buttons using the time accumulated since the previous click
        long delta_time = System.currentTimeMillis() - mCurrentClickTime;
        // Every click adds its gap to all three totals, so clicking one button also shortens the
        // wait of the others.
        mSumDeltaTime += delta_time;
        mLeftSumDeltaTime += delta_time;
        mPlayTime += delta_time;
        mCurrentClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            // The jog play button has no throttle and toggles on every click.
            case R.id.jog_play_btn:
                onClickpauseOrPlay(v);
                break;
            case R.id.iv_play_previous:
                if (mLeftSumDeltaTime >= 1000) {
                    NLog.i(TAG, "click previous");
                    // The total is reset to 200, not 0, so the next action needs 800 ms more.
                    // Example: acts at 0 ms; a click at 500 gives 700 and is ignored; a click at
                    // 900 gives 1100 and acts.
                    mLeftSumDeltaTime = 200;
                    onClickPlayRrevious();
                    // Queried after prevTrack has been requested; the dialog is shown only when
                    // the queue returns an entry, with that entry's isLocal flag.
                    MediaInfo mediaInfo = MediaQueue.getInstance().getPrev();
                    if (mediaInfo != null) {
                        AuditionAlertDialog.getInstance(getActivity()).showWrapper(mediaInfo.isLocal());
                    }
                }
                break;
            case R.id.iv_play_pause:
                // Same 1000/200 rule as the other buttons, using its own total.
                if (mPlayTime>=1000){
                    mPlayTime = 200;
                    onClickpauseOrPlay(v);
                }
                break;
            case R.id.iv_play_next:
                if (mSumDeltaTime >= 1000) {
                    NLog.i(TAG, "click next");
                    mSumDeltaTime = 200;
                    onClickPlayNext();
                    // As with previous, the queue's next entry decides whether the dialog shows
                    // and with which isLocal value.
                    MediaInfo mediaInfo = MediaQueue.getInstance().getNext();
                    if (mediaInfo != null) {
                        AuditionAlertDialog.getInstance(getActivity()).showWrapper(mediaInfo.isLocal());
                    }
                }

                break;
            default:
                break;
        }
    }

    private void onClickPlayRrevious() {
        resetPlayTimeView();
        NLog.d(TAG, "onClickPlayRrevious");
        // The label is reset before the notification goes out and before the engine is asked for
        // the previous track.
        NotificationCenter.defaultCenter().publish("PlayMusicButton", "click_previous");
        MixSession.getInstance().autoMixEngine().prevTrack();
    }

    private void onClickPlayNext() {
        resetPlayTimeView();
        NotificationCenter.defaultCenter().publish("PlayMusicButton", "click_next");
        MixSession.getInstance().autoMixEngine().nextTrack();
    }

    /**
     * Zeros seek bar progress and cache, then shows "00:00 | 00:00". The span from 0 to 5 colours
     * exactly the first "00:00", the elapsed part.
     */
    private void resetPlayTimeView() {
        mSeekBar.setProgress(0);
        mSeekBar.setCacheProgress(0.0);
        String timeStr =  "00:00" +" | "+"00:00";
        SpannableString spannableTimeStr = new SpannableString(timeStr);
        spannableTimeStr.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.primary_orange)),
                0,5,
                spannableTimeStr.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_play_time.setText(spannableTimeStr);
    }


    private void onClickpauseOrPlay(View v) {
        NLog.d(TAG, "onClickpauseOrPlay v.isSelected() = " + v.isSelected());
        // The button performs the toggle with the activity; this method only logs the view's
        // selected state.
        playMusicButton.playOrPause(getActivity());
    }


    private ImageView ivXiamiLogo;

    /**
     * Looks up the jog views from rootView, so it must run after the layout is inflated.
     */
    private void initCircleView(){
        mJogWheel = (JogWheel) rootView.findViewById(R.id.jog_wheel);

        mSeekBar = (AudioListenerCircularSeekBar) rootView.findViewById(R.id.jog_seek_bar);
        mJogPlayBtn = (ImageButton) rootView.findViewById(R.id.jog_play_btn);
        tv_play_time = (TextView) rootView.findViewById(R.id.tv_play_time);
        mJogPlayBtn.setOnClickListener(this);
        // Wheel and seek bar share index 2, which ties both widgets to the same player slot.
        mJogWheel.setPlayerIdx(2);
        mSeekBar.setPlayerIdx(2);

        ivXiamiLogo = (ImageView) rootView.findViewById(R.id.iv_xiami_logo);
        // Touch is disabled on the wheel, so it does not respond to touch input.
        mJogWheel.setDisableTouch(true);
    }

    int count=0;

    /**
     * Pairs with modeWillChange: listeners come off the engine returned before the switch and go
     * onto the one returned after it, so the fragment is not left registered with an old engine.
     */
    @Override
    public void modeHasChanged() {
        NLog.d(TAG, "PortraitPlayerFragment_v2 modeHasChanged register listener");
        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
        MediaQueue.currentMedia.registerListener(this);
    }

    @Override
    public void modeWillChange() {
        NLog.d(TAG, "PortraitPlayerFragment_v2 modeWillChange unRegister listener");
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
        MediaQueue.currentMedia.unRegisterListener(this);
    }

    @Override
    public void automixStateChanged(boolean automixStarted) {
        // Copied into a final local for the runnable; only true updates the button, and false
        // leaves its current state unchanged.
        final boolean isPlaying = automixStarted;
        NLog.d(TAG, "automixStateChanged automixStarted = " + automixStarted);
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    playMusicButton.setPlayState(true);
                }
            }
        });
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo media, int deckIndex) {
        NLog.i(TAG, "onCurrentMediaIsPreparing");
        final Activity activity = getActivity();
        // A callback arriving after detach is dropped before anything is posted.
        if (isDetached() || !isAdded() || activity == null) return;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again because the runnable runs later, and getResources throws when
                    // the fragment is no longer attached.
                    if (isAdded()) {
                        String timeStr =  "00:00" +" | "+"00:00";
                        SpannableString spannableTimeStr = new SpannableString(timeStr);
                        spannableTimeStr.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.primary_orange)),
                                0,5,
                                spannableTimeStr.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (tv_play_time != null) {
                            tv_play_time.setText(spannableTimeStr);
                        }
                        // Unlike resetPlayTimeView, the cache progress is left untouched here.
                        mSeekBar.setProgress(0);
                    }
                }
            });
    }


    @Override
    public void onCurrentMediaChanged(final MediaInfo media, int deckIndex) {
        // Stored before the isAdded check, so the latest media is kept even when no UI update
        // follows.
        mCurrentMediaInfo = media;
        if (!isAdded()) return;
        final Activity activity = getActivity();
        if (activity == null || isDetached()) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentMediaInfo != null) {
                        // The duration is cast to long and formatted, then kept for later position
                        // updates to append.
                        mTotalDurationString = Utils.convertTimeToPresentableString((long) mCurrentMediaInfo.durationMs, true);
                        String timeStr =  "00:00" +" | "+mTotalDurationString;
                        SpannableString spannableTimeStr = new SpannableString(timeStr);
                        spannableTimeStr.setSpan(
                                new ForegroundColorSpan(activity.getApplicationContext().getResources().getColor(R.color.primary_orange)),
                                0, 5,
                                spannableTimeStr.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (tv_play_time != null) {
                            tv_play_time.setText(spannableTimeStr);
                        }
                        NotificationCenter.defaultCenter().publish("PlayMusicButton", "current_media_changed");
                    }
                    // Source types 3 and 4 show the logo; any other value, or no media, hides it.
                    // INVISIBLE keeps its layout space.
                    if(mCurrentMediaInfo!=null && (mCurrentMediaInfo.sourceType ==3 || mCurrentMediaInfo.sourceType==4 )){
                        ivXiamiLogo.setVisibility(View.VISIBLE);
                    } else {
                        ivXiamiLogo.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Runs on the calling thread, usually before the posted runnable, so it can log the
            // previous media's duration string.
            NLog.d(TAG, "onCurrentMediaChanged media = " + media + ", deckIndex = " + deckIndex + ", mTotalDurationString = " + mTotalDurationString);
        }



    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
        NLog.d(TAG, "onCurrentMediaPlayStateChanged isPlaying = " + isPlaying);
    }

    @Override
    public void onCurrentMediaPositionChanged(final double position) {
        final Activity activity = getActivity();
        if (activity == null || !isAdded()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if (!isAdded()) return;
            // In NORMAL mode the elapsed time comes from the seek bar's progress; in any other
            // mode it comes from the reported position. Both are cast to long and formatted like
            // the duration.
            String timeStr = Utils.convertTimeToPresentableString((long) ((MixSession.getCurrentMode() == MixSession.Mode.NORMAL) ? mSeekBar.getProgress() : position), true);
            SpannableString spannableTimeStr = new SpannableString(timeStr + " | " + mTotalDurationString);
            // The colour span ends at timeStr.length(), so it covers the whole elapsed text even
            // when that text is longer than five characters.
            spannableTimeStr.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.primary_orange)),
                    0, timeStr.length(),
                    spannableTimeStr.SPAN_EXCLUSIVE_EXCLUSIVE);
            count++;
        tv_play_time.setText(spannableTimeStr);
            }
        });
    }

    private ControllPlayBarListener mControllPlayBarListener;

    public interface ControllPlayBarListener {
        void onControll(int progress, int cachePosition);
    }

    public void setControllPlayBarListener(ControllPlayBarListener controllPlayBarListener) {
        mControllPlayBarListener = controllPlayBarListener;
    }

    /**
     * Handles only the "play_music_now" topic. It resets the label and seek bar, puts the button
     * into playing-and-loading state, and shows the payload's artwork on the wheel.
     */
    class PlayMusicSubscriber implements TopicSubscriber {
        @Override
        public void onEvent(String s, Object o) {
            if ("play_music_now".equals(s)) {
                    SpannableString spannableTimeStr =  new SpannableString("00:00" +" | "+"00:00");
                    // Only Resources.NotFoundException from the colour lookup is caught; it is
                    // logged, and the rest of the block is skipped.
                    try {
                        spannableTimeStr.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.primary_orange)),
                                0, 5,
                                spannableTimeStr.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (tv_play_time != null) {
                            tv_play_time.setText(spannableTimeStr);
                        }

                        playMusicButton.setPlayState(true);
                        playMusicButton.startLoading();
                        mSeekBar.setProgress(0);
                        NLog.i(TAG, "--msg--play--music--");
                        // The payload is cast to MediaInfo; a null payload leaves the wheel
                        // artwork unchanged.
                        MediaInfo mediaInfo = (MediaInfo) o;
                        if (mediaInfo != null) {
                            mJogWheel.showDeckCircleBg(mediaInfo.artworkPath);
                        }

                    } catch (Resources.NotFoundException e) {
                        NLog.e(TAG,e.toString());
                    }
            }
        }
    }
    @Override
    public void onDestroyView() {
        // The wheel is recycled while the view is torn down; onDestroy, which runs later, then
        // clears its drawable and drops the reference.
        mJogWheel.recyle();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing once onDestroy has nulled the wheel.
     */
    public void setJogWheelImg(String path){
        if (mJogWheel != null) {
            mJogWheel.showDeckCircleBg(path);
        }
    }
}
