/*
 * Drives one deck of a two-deck DJ mixing screen: it binds a jog wheel, seek bar, play button,
 * track info, swipe bar and EQ sliders to the shared MixSession for the deck number passed in
 * "player_idx". Loader, player and current-media listeners are attached in modeHasChanged and
 * detached in modeWillChange, and each callback posts its UI work to the main thread. The play and
 * next/previous controls act on the deck directly in manual mode, but go through the automix
 * engine otherwise. Tracks picked in the picker activities are stored in onActivityResult and
 * loaded on the next onResume.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.MusicPickerActivity;
import com.cyrero.music5.activities.QueuePickerActivity;
import com.cyrero.music5.util.Booth_SessionManager;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.widget.JogWheel;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.DeezerUserBean;
import com.evlevan.common.utils.Utils;
import com.evlevan.common.widgets.AudioListenerCircularSeekBar;
import com.evlevan.common.widgets.MvSlider;
import com.ralsadex.framework.log.NLog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class DeckPlayerFragment_v2 extends Fragment implements MixMediaLoader.Listener,
		MixSession.ModeListener, CurrentMedia.Listener {
	/**
	 * Pitch ratio span either side of 1.0; 0.16 matches the span that pitchListener maps onto its
	 * 0..1 fader.
	 */
	public static final double pitchRange = 0.16;
    private static final String TAG = DeckPlayerFragment.class.getSimpleName();

    private MvSlider mPitchSlider;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private TextView mSubtitleBisTextView;
    private TextView mSubtitleDurationTextView;
    
    private ImageButton mTrackNextBtn;
    private ImageButton mTrackPrevBtn;

    private TextView mSyncButton;
    private View mOpenButton;

    private AudioListenerCircularSeekBar mSeekBar;
    private JogWheel mJogWheel;
    private ImageButton mJogPlayBtn;

    private View mInfoBar;
	private Button btn_eq;

    LinearLayout eqLayout;

	MvSlider mLowEqSlider;
	MvSlider mMidEqSlider;
	MvSlider mHighEqSlider;
    /**
     * Last pitch ratio from pitchListener; updateSyncButton multiplies the BPM by it.
     */
    private double currentPitch;
    /**
     * Beat-grid BPM; 0 or -1 means none known, and updateSyncButton then builds no BPM text.
     */
    private double currentBpm;
	/**
	 * Deck this fragment controls, read from the "player_idx" argument; it is also the suffix
	 * choice (A for 0, B otherwise) for the EQ preference keys.
	 */
	private int mPlayerIdx;
    /**
     * Deck that currently owns playback, as reported by onCurrentMediaChanged; compared with
     * mPlayerIdx to decide whether controls are live.
     */
    private int mCurrentDeck;

    /**
     * Track chosen in a picker, held from onActivityResult until onResume loads it; onPause clears
     * it.
     */
    private MediaInfo mediaSelected = null;
    private String mTotalDurationString = "00:00";
    
    /**
     * Queue position of the loaded track, or -1 when the deck is empty; used as the start point
     * for next/previous lookups.
     */
    private int mCurrentQueueIndex = -1;

    /**
     * Title for which the first-play bookkeeping last ran, so it runs once per track.
     */
    private String lastMediaTitle = "";


    /**
     * Track most recently reported loaded on this deck, possibly null.
     */
    private MediaInfo currentManualMediaInfo = null;

    /**
     * Play button in automix mode: only the deck that currently owns playback reacts, stopping the
     * automix engine if the button shows playing and starting it otherwise.
     */
    private android.view.View.OnClickListener playButtonListener_Automix = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentDeck == mPlayerIdx) {
                if (v.isSelected()) {

                    MixSession.getInstance().autoMixEngine().stop(true);
                } else {

                    MixSession.getInstance().autoMixEngine().start();

                }

            }
        }


    };

    /**
     * Play button in manual mode; isSelected() reflects the state set by playStateListener, so a
     * selected button means this click is a pause.
     */
    private android.view.View.OnClickListener playButtonListener_Manual = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // About to start playing while nothing else plays: audio output state is changed
            // before the deck starts.
            if (!v.isSelected() && !MixSession.isAnySamplerOrMusicPlaying()) {
                MixSession.getInstance().engine().changeAudioOutState(false);
            }

            MixSession mixSession = MixSession.getInstance();
            // Stays false if no session exists, which skips the second audio output change.
            boolean onlyOnePlaying = false;
            if (mixSession != null) {
                IMixPlayer.PlayerState stateA = mixSession.player().getPlayerState(0);
                IMixPlayer.PlayerState stateB = mixSession.player().getPlayerState(1);
                // true when exactly one of the two decks is playing
                onlyOnePlaying = stateA.equals(IMixPlayer.PlayerState.PLAY)
                        ^ stateB.equals(IMixPlayer.PlayerState.PLAY);
            }
            // Pausing while this is the only playing deck and no sampler plays, so the output
            // state is changed as for the silent start.
            if (v.isSelected() && !MixSession.isAnySamplerPlaying() && onlyOnePlaying) {
                MixSession.getInstance().engine().changeAudioOutState(false);
            }

            MixSession.getInstance().player().setPlayerState(mPlayerIdx,
                    v.isSelected() ? IMixPlayer.PlayerState.PAUSE : IMixPlayer.PlayerState.PLAY);

            // Runs only while the button is still selected and the title differs from
            // lastMediaTitle, so repeated clicks on the same track skip it.
            if (currentManualMediaInfo != null && v.isSelected()
                    && !lastMediaTitle.equals(currentManualMediaInfo.title)) {
                lastMediaTitle = currentManualMediaInfo.title;
                if (MediaQueue.currentMedia != null && MediaQueue.currentMedia.getCurrentDeck() == mPlayerIdx) {
                    MusicUtils.setQueueListenerActivityLastMediaTitle(getActivity(), currentManualMediaInfo.title);
                    MusicUtils.setPlayedFromManualMode(getActivity(), true);
                }
                // For these two source types a preview dialog appears: code 4 when logged in with
                // a user status below 1, code 5 when not logged in.
                if (currentManualMediaInfo.sourceType == 3 || currentManualMediaInfo.sourceType == 4) {
                    if (MusicUtils.isLogin(getActivity())) {
                        DeezerUserBean bean = new DeezerUserBean();
                        bean.stringToBean(MusicUtils.getDeezerUserInfo(getActivity()));
                        if (bean.status < 1) {
                            MusicUtils.showDeezerPreviewDialog(getActivity(), 4);
                        }
                    } else {
                        MusicUtils.showDeezerPreviewDialog(getActivity(), 5);
                    }
                }
            }
        }
    };
    private int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_dj_deck, container, false);
        // Bundle.getInt returns 0 when the key is missing, so a fragment created without arguments
        // drives deck 0.
        mPlayerIdx = getArguments().getInt("player_idx");

        mJogWheel = (JogWheel) rootView.findViewById(R.id.jog_wheel);
        mJogWheel.setPlayerIdx(mPlayerIdx);

        mSeekBar = (AudioListenerCircularSeekBar)rootView.findViewById(R.id.jog_seek_bar);
        mSeekBar.setPlayerIdx(mPlayerIdx);

        return rootView;
    }
	/**
	 * Opens the extra-features panel inside this fragment's child manager, only when the parent is
	 * DjMixDoubleFragment; the container and the tag suffix come from the index field.
	 */
	private void onClickBtnEq() {
		Fragment fragment = getParentFragment();
		Fragment moreFeaturesFragment = new MoreDJFeaturesPagerFragment();
		Bundle args = new Bundle();
		args.putInt("player_idx", index);
		moreFeaturesFragment.setArguments(args);
		if (fragment instanceof DjMixDoubleFragment) {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.grow_fade_in, R.anim.shrink_fade_out);
			ft.add(index == 0 ? R.id.fragment_player_A : R.id.fragment_player_B,
					moreFeaturesFragment, "more_features::" + index).commit();
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


		eqLayout = (LinearLayout) view.findViewById(R.id.eqLayout);
		mLowEqSlider = (MvSlider) view.findViewById(R.id.low_eq_slider);
		mMidEqSlider = (MvSlider) view.findViewById(R.id.mid_eq_slider);
		mHighEqSlider = (MvSlider) view.findViewById(R.id.hig_eq_slider);
		// The EQ sliders only display stored values; getEqVisibleValue sets their progress.
		mLowEqSlider.setEnabled(false);
		mMidEqSlider.setEnabled(false);
		mHighEqSlider.setEnabled(false);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mSubtitleTextView = (TextView) view.findViewById(R.id.subtitle_text_view);
        mSubtitleBisTextView = (TextView) view.findViewById(R.id.subtitle_bis_text_view);
        mSubtitleDurationTextView = (TextView) view.findViewById(R.id.subtitle_duration_text_view);

        mJogPlayBtn = (ImageButton) view.findViewById(R.id.jog_play_btn);

        mOpenButton = view.findViewById(R.id.open_btn);

        mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request codes 0 (library) and 1 (queue) select the branch taken in
                // onActivityResult.
                PopupMenu popupMenu = new PopupMenu(getActivity(), mOpenButton);
                popupMenu.inflate(R.menu.add_from_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_add_from_library:
                                Intent addMusicIntent = new Intent(getActivity(), MusicPickerActivity.class);
                                addMusicIntent.putExtra("landscape", true);
                                startActivityForResult(addMusicIntent, 0);
                                return true;
                            case R.id.action_add_from_queue:
                                Intent addFromQueueIntent = new Intent(getActivity(), QueuePickerActivity.class);
                                addFromQueueIntent.putExtra("landscape", true);
                                startActivityForResult(addFromQueueIntent, 1);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });


        mInfoBar = view.findViewById(R.id.info_bar);
		mTrackNextBtn = (ImageButton)view.findViewById(R.id.track_next_image_btn);
		mTrackPrevBtn = (ImageButton)view.findViewById(R.id.track_prev_image_btn);
		mTrackNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLoadNextMedia();
			}
		});
		mTrackPrevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLoadPrevMedia();
			}
		});

        // Horizontal distance in pixels that counts as one full swipe.
        final int swipeLandscapeTreshold = getResources().getDimensionPixelSize(R.dimen.swipe_landscape_treshold);
        mInfoBar.setOnTouchListener(new View.OnTouchListener() {
            // -1 marks "no touch in progress"; the MOVE branch checks for a positive value.
            float initialEventX = -1f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialEventX = event.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (initialEventX > 0) {
                            View otherView;
                            // Negative when the finger moved right. With a 100 px threshold, down
                            // at 300 and now at 450: (300-450)/100 = -1.5, so the next button
                            // grows to 1.5x.
                            float alpha = (initialEventX - event.getX()) / swipeLandscapeTreshold;
                            if (alpha < 0)
                                otherView = mTrackNextBtn;
                            else
                                otherView = mTrackPrevBtn;
                            // Scale is clamped to 1..2, so small moves leave the button at normal
                            // size and long ones stop at double.
                            alpha = Math.min(Math.abs(alpha), 2);
                            alpha = Math.max(alpha, 1);
                            otherView.setScaleX(alpha);
                            otherView.setScaleY(alpha);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Past one threshold to the right loads the next track, past one threshold
                        // to the left loads the previous; anything shorter only resets the
                        // scaling.
                        float swipePercentage = (initialEventX - event.getX()) / swipeLandscapeTreshold;

                        if (swipePercentage < -1) requestLoadNextMedia();
                        else if (swipePercentage > 1) requestLoadPrevMedia();

                        initialEventX = -1f;

                        mTrackNextBtn.setScaleX(1f);
                        mTrackNextBtn.setScaleY(1f);
                        mTrackPrevBtn.setScaleY(1f);
                        mTrackPrevBtn.setScaleX(1f);

                        break;
                }
                // Returning true consumes every event so the swipe keeps receiving MOVE and UP.
                return true;
            }
        });

    }

    /**
     * In manual mode the next playable track after mCurrentQueueIndex is loaded straight onto this
     * deck; in automix the engine picks it.
     */
    private void requestLoadNextMedia() {
        MediaInfo mediaInfo;
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            MixSession.getInstance().engine().changeAudioOutState(false);
            mediaInfo = MediaQueue.getInstance().getNextPlayableMedia(mCurrentQueueIndex);
            MixSession.getInstance().mediaLoader().loadMedia(mediaInfo, mPlayerIdx, null, true);
        } else {
            MixSession.getInstance().autoMixEngine().nextTrack();
        }
    }

	/**
	 * Mirror of requestLoadNextMedia, searching backwards from mCurrentQueueIndex.
	 */
	private void requestLoadPrevMedia() {
		MediaInfo mediaInfo;


        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            MixSession.getInstance().engine().changeAudioOutState(false);
            mediaInfo = MediaQueue.getInstance().getPrevPlayableMedia(mCurrentQueueIndex);
            MixSession.getInstance().mediaLoader().loadMedia(mediaInfo, mPlayerIdx, null, true);
        }
        else{
			MixSession.getInstance().autoMixEngine().prevTrack();
        }
	}

    @Override
    public void onMediaLoading(int deckIdx, MediaInfo mediaInfo) {

    }

    @Override
    public void onMediaLoaded(int deckIdx, final MediaInfo mediaInfo, final boolean success) {
        // The loader reports every deck, so only this deck's events are handled.
        if (deckIdx == mPlayerIdx) {

        	// A missing track or one without a positive BPM resets the BPM to -1 before the UI
        	// update.
        	if(mediaInfo== null ||  mediaInfo.Bpm <=0){
				bpmListener(-1);
				
			}
            // The loader may call back off the main thread, so view changes are posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The load-failure toast appears only in manual mode.
                    if (mediaInfo != null && !success && MixSession.Mode.MANUAL == MixSession.getCurrentMode())
                        Toast.makeText(getActivity(), getString(R.string.unable_to_load_track, mediaInfo.title), Toast.LENGTH_SHORT).show();

                    currentManualMediaInfo = mediaInfo;

                    if (MediaQueue.currentMedia != null && MediaQueue.currentMedia.getCurrentDeck() == mPlayerIdx) {
                        if (currentManualMediaInfo != null && MixSession.Mode.MANUAL == MixSession.getCurrentMode()) {
                            // A fresh load on the owning deck in manual mode clears the
                            // played-from-manual flag; the play listener sets it again on first
                            // play.
                            MusicUtils.setPlayedFromManualMode(getActivity(), false);
                        }
                    }

                    DeckPlayerFragment_v2.this.displayInfo(mediaInfo);
                }
            });
        }
    }

    /**
     * Fills or clears the info bar; clearing also hides the EQ panel, which through
     * setEqualizerVisible(int) resets the stored EQ values to neutral.
     */
    private void displayInfo(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            mTitleTextView.setText("");
            mSubtitleTextView.setText("");
            mSubtitleBisTextView.setText("");
            mSubtitleDurationTextView.setText("");
            mCurrentQueueIndex = -1;

            this.manageControlTouch(false);
            setEqualizerVisible(View.GONE);
        } else {
            mTitleTextView.setText(mediaInfo.title);
            mSubtitleTextView.setText(mediaInfo.artist);
            // Stored so onCurrentMediaPositionChanged can append the total to each position
            // update.
            mTotalDurationString = Utils.convertTimeToPresentableString((long) mediaInfo.durationMs, true);
            mSubtitleDurationTextView.setText(mTotalDurationString);
            if (mediaInfo.sourceType >= 3)
                mSubtitleBisTextView.setText(getString(R.string.powered_by_service, "Deezer"));
            else
                mSubtitleBisTextView.setText("");

            mCurrentQueueIndex = mediaInfo.tmpQueueIndex;
            // Controls stay live in manual mode, and in automix only on the deck that owns
            // playback.
            this.manageControlTouch(MixSession.getCurrentMode() == MixSession.Mode.MANUAL || mCurrentDeck == mPlayerIdx);

        }
    }


    @Override
    public void onStart() {
        // Only the mode listener follows start/stop; the other listeners follow the mode-change
        // callbacks.
        MixSession.registerModeListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        MixSession.unRegisterModeListener(this);
        super.onStop();
    }


    /**
     * Counterpart of modeHasChanged; removes the same listeners it added.
     */
    @Override
    public void modeWillChange() {
        //Remove listeners

        MediaQueue.currentMedia.unRegisterListener(this);
        MixSession.getInstance().player().unRegisterListener(mPlayerIdx, this);
        MixSession.getInstance().mediaLoader().unRegisterListener(this);
    }

    @Override
    public void modeHasChanged() {
        //Register listeners

        currentBpm = 0;

        MixSession.getInstance().mediaLoader().registerListener(this);
        // The strings match the public method names below (playStateListener, pitchListener,
        // bpmListener); renaming either side breaks the link.
        MixSession.getInstance().player().registerListener(mPlayerIdx, IMixPlayer.ListenableParam.PLAYSTATE, "playStateListener", this);
        MixSession.getInstance().player().registerListener(mPlayerIdx, IMixPlayer.ListenableParam.PITCH, "pitchListener", this);
        MixSession.getInstance().player().registerListener(mPlayerIdx, IMixPlayer.ListenableParam.BEATGRID_BPM, "bpmListener", this);
        MediaQueue.currentMedia.registerListener(this);

        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            mJogPlayBtn.setOnClickListener(playButtonListener_Manual);
            // A track already playing when entering manual mode is marked as seen, so the
            // first-play block in the manual listener does not run for it.
            if (mJogPlayBtn.isSelected() && currentManualMediaInfo != null) {
                this.lastMediaTitle = currentManualMediaInfo.title;
            }
        } else {

            mJogPlayBtn.setOnClickListener(playButtonListener_Automix);
        }

        // Same rule as in displayInfo: the wheel is touchable in manual mode or on the deck that
        // owns playback.
        mJogWheel.disableTouch = !(MixSession.getCurrentMode() == MixSession.Mode.MANUAL || mCurrentDeck == mPlayerIdx);

        // The load button appears only in manual mode outside the booth version.
        if(MixSession.getCurrentMode() == MixSession.Mode.MANUAL && Booth_SessionManager.boothVersion == false)
        {
            mOpenButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mOpenButton.setVisibility(View.GONE);
        }
        // In automix a playing deck that does not own playback is paused.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL
                && mCurrentDeck != mPlayerIdx && mJogPlayBtn.isSelected())
            MixSession.getInstance().player().setPlayerState(mPlayerIdx, IMixPlayer.PlayerState.PAUSE);

    }

    @Override
    public void onCurrentMediaChanged(MediaInfo currentMedia, int currentDeck) {
        mCurrentDeck = currentDeck;

        // In manual mode both decks keep their controls whatever the current deck is.
        boolean enableControls = (MixSession.getCurrentMode() == MixSession.Mode.MANUAL || mCurrentDeck == mPlayerIdx);
        manageControlTouch(enableControls);
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo currentMedia, int currentDeck) {

    }

    // play button visibility management
    private void managePlayButtonVisibility(boolean isNormalMode) {
        if (isNormalMode) {
            mJogPlayBtn.setVisibility(View.VISIBLE);
        } else {
            mJogPlayBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skipped when detached. Next/previous and the swipe bar are enabled only outside manual mode
     * and only when the controls are enabled, while the jog wheel and play button follow
     * shouldBeEnabled alone.
     */
    private void manageControlTouch(final boolean shouldBeEnabled) {
        if (getActivity() != null) {
            final boolean enableNextPrev = !(MixSession.getCurrentMode() == MixSession.Mode.MANUAL) && shouldBeEnabled;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mJogWheel.disableTouch = !shouldBeEnabled;
                    Utils.setImageViewEnabled(mJogWheel, shouldBeEnabled);
                    Utils.setImageViewEnabled(mTrackNextBtn, enableNextPrev);
                    Utils.setImageViewEnabled(mTrackPrevBtn, enableNextPrev);
                    mInfoBar.setEnabled(enableNextPrev);
                    managePlayButtonVisibility(shouldBeEnabled);
                }
            });
        }
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onCurrentMediaPositionChanged(double position) {
        // The position is the current deck's, so only that deck shows it.
        if (mCurrentDeck != mPlayerIdx)
            return;
        String time = Utils.convertTimeToPresentableString((long)position, true);
        String totalTime = " / " + mTotalDurationString;

        // Text is elapsed time, " / ", total duration; only the elapsed part, characters 0 up to
        // time.length(), is coloured orange.
        final SpannableString spannableString = new SpannableString(time + totalTime);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary_orange));
        spannableString.setSpan(foregroundColorSpan, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSubtitleDurationTextView.setText(spannableString);
            }
        });

    }

    /**
     * Any state above 0 counts as playing; the button's selected state then tells the play
     * listeners whether a click pauses or plays.
     */
    public void playStateListener(final int state){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isPlaying = state > 0;
                mJogPlayBtn.setSelected(isPlaying);
            }
        });

    }

    /**
     * Maps the pitch ratio onto a 0..1 fader, reversed: (2 - p)/2, centred at 0.5, scaled by 6.25,
     * then clamped. p = 1.0 gives 0.5; p = 1.08 gives (0.46 - 0.5) * 6.25 + 0.5 = 0.25; p = 0.84
     * gives 1 and p = 1.16 gives 0. The float cast drops precision before scaling.
     */
    public void pitchListener(double pitchValue) {

    	currentPitch = pitchValue;
    	
    	double fader = 2.0  - pitchValue;
    	double factor = 6.25;
    	fader /=2;
    	fader = (float) fader;
    	fader -= 0.5;
    	fader = fader * factor;
    	fader += 0.5;
    	fader = Math.max(0, fader);
    	fader = Math.min(1, fader);
    	double relativePitchRatio = fader;


		NLog.d("DeckPlayerFragment", "pitchListener pitchValue:"+pitchValue+" relativePitchRatio:"+relativePitchRatio);
		Thread.dumpStack();
		
    }
    
	
	/**
	 * Also called by onMediaLoaded with -1 when the loaded track has no BPM.
	 */
	public void bpmListener(final double value) {
		  
		currentBpm = value;
		updateSyncButton();
		
		
	}
	
	private void  updateSyncButton(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				SpannableStringBuilder spannableString = new SpannableStringBuilder("");

				// Only a positive BPM produces text; 0 and -1 leave the builder empty.
				if(0 < currentBpm){
					DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
					// English symbols force a '.' decimal separator whatever the device locale.
					DecimalFormatSymbols newSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
					format.setDecimalFormatSymbols(newSymbols);

					format.applyPattern("#0.0");
					format.setRoundingMode(RoundingMode.HALF_DOWN);
					// Effective BPM is the beat-grid BPM times the pitch ratio: 128 at 0.98 gives
					// 125.44, formatted "125.4" with the "#0.0" pattern.
					Double dValue = currentBpm*currentPitch;



					String bpmString = format.format(dValue);
					spannableString.append(bpmString);

				}

			}

		});
	}

	/**
	 * Adds the features panel under the tag "more_features"; closing looks it up by that same tag.
	 */
	public void manageMoreDJFeaturesWindow(boolean shouldBeOpen) {
		FragmentManager fm = getChildFragmentManager();
		String tag = "more_features";

		if (shouldBeOpen) {
			Fragment moreFeaturesFragment = new MoreDJFeaturesPagerFragment();
			Bundle args = new Bundle();
			args.putInt("player_idx", mPlayerIdx);
			moreFeaturesFragment.setArguments(args);
			fm.beginTransaction()
					.add(R.id.frame_more_dj_features, moreFeaturesFragment,
							tag).commit();

		} else {
			fm.beginTransaction().remove(fm.findFragmentByTag(tag)).commit();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and empty results are ignored.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		
		if (requestCode == 0) {
				mediaSelected = (MediaInfo) data.getParcelableExtra("media_info");
	
				if (mediaSelected != null) {
					MediaInfo currentMediaInfo = MixSession.getInstance().mediaLoader().getMedia(mPlayerIdx);
	
					// The picked track is inserted into the queue at the loaded track's queue
					// position, or with tmpQueueIndex 0 when the deck is empty.
					PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
					parameter.addType = PlaylistManager.AddTypes.MEDIA;
					parameter.id = this.mediaSelected.Id;
	
					if (currentMediaInfo != null) {
						parameter.positionOffset = currentMediaInfo.tmpQueueIndex;
						mediaSelected.tmpQueueIndex = currentMediaInfo.tmpQueueIndex;
					} else {
						mediaSelected.tmpQueueIndex = 0;
					}
					
					MediaQueue.getInstance(getActivity()).add(parameter);
	
				}
				
		} else if (requestCode == 1) {
			// A missing extra falls back to queue position 0.
			int index = data.getIntExtra("queue_position", 0);
			mediaSelected = MediaQueue.getInstance().getMediaInfo(index);
		}
	}


    @Override
    public void onPause() {
        // Clearing here means only a pick made while paused (between onPause and onResume, when
        // onActivityResult arrives) is loaded.
        mediaSelected = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Loads the pending pick on this deck once and clears it so a later resume does not reload
        // it.
        if (mediaSelected != null)
        {
            MixSession.getInstance().mediaLoader().loadMedia(mediaSelected, mPlayerIdx, null,true);
            mediaSelected = null;
        }
        super.onResume();
    }

	/**
	 * Shows the EQ panel only if any stored band differs from neutral 0.5; getEqVisibleValue also
	 * moves the sliders as a side effect.
	 */
	public void setEqualizerVisible() {
		// manage to display or not equalizer
		if (this.getEqVisibleValue())
			eqLayout.setVisibility(View.VISIBLE);
		else {
			eqLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hiding, by GONE or INVISIBLE, also resets the stored EQ to neutral, so a later
	 * setEqualizerVisible() keeps it hidden.
	 */
	public void setEqualizerVisible(int visibleType) {
		eqLayout.setVisibility(visibleType);
		if (visibleType != View.VISIBLE)
			resetEqualizerSet();

	}

	/**
	 * Deck 0 uses the _A keys and any other deck the _B keys; commit() writes synchronously.
	 */
	public void resetEqualizerSet() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(mPlayerIdx == 0)
			settings.edit().putFloat("EQ_BASS_A",0.5f)
	                         .putFloat("EQ_MID_A",0.5f)
	                         .putFloat("EQ_TREBBLE_A",0.5f).commit();
		else
			settings.edit().putFloat("EQ_BASS_B",0.5f)
		                       .putFloat("EQ_MID_B",0.5f)
		                       .putFloat("EQ_TREBBLE_B",0.5f).commit();
	}

	/**
	 * 0.5f converts to exactly 0.5 as a double, so the equality test is exact. Stored bass 0.7
	 * with mid and treble at 0.5 returns true.
	 */
	public boolean getEqVisibleValue() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(mPlayerIdx == 0){
			double bass = settings.getFloat("EQ_BASS_A",0.5f); 
			double mid = settings.getFloat("EQ_MID_A",0.5f);
			double trebble = settings.getFloat("EQ_TREBBLE_A",0.5f);
			
			mLowEqSlider.setProgress(bass);
			mMidEqSlider.setProgress(mid);
			mHighEqSlider.setProgress(trebble);
			return  !(bass==0.5f && mid==0.5f && trebble==0.5f);
		}
		else{
			double bass = settings.getFloat("EQ_BASS_B",0.5f); 
			double mid = settings.getFloat("EQ_MID_B",0.5f);
			double trebble = settings.getFloat("EQ_TREBBLE_B",0.5f);
			
			mLowEqSlider.setProgress(bass);
			mMidEqSlider.setProgress(mid);
			mHighEqSlider.setProgress(trebble);
			return  !(bass==0.5f && mid==0.5f && trebble==0.5f);
		}
	}
 
    @Override
    public void onDestroyView() {

        // The jog wheel is released before the view hierarchy is torn down.
        mJogWheel.recyle();

        super.onDestroyView();
    }
}
