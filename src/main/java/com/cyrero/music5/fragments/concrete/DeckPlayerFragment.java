/*
 * Drives one DJ deck's screen. It shows the loaded track's title, artist, duration and playback
 * position, and routes the play, next/previous, swipe and jog input to the mix session. That input
 * goes to the manual engine or the auto-mix engine, depending on the session mode. The deck number
 * comes from the "player_idx" argument, and loader, player and current-media callbacks are matched
 * against it. Player and loader listeners are attached in modeHasChanged and detached in
 * modeWillChange, while onStart/onStop only subscribe to those mode notifications. A track picked
 * in a picker activity is held by onActivityResult and loaded in onResume, and equalizer values
 * are kept per deck in default shared preferences.
 */
package com.cyrero.music5.fragments.concrete;

import static com.evlevan.common.djmix.IMixPlayer.ListenableParam.BEATGRID_BPM;
import static com.evlevan.common.djmix.IMixPlayer.ListenableParam.PITCH;
import static com.evlevan.common.djmix.IMixPlayer.ListenableParam.PLAYSTATE;
import static com.evlevan.common.djmix.IMixPlayer.PlayerState.PAUSE;
import static com.evlevan.common.djmix.IMixPlayer.PlayerState.PLAY;
import static com.evlevan.common.djmix.MixSession.Mode.MANUAL;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import com.evlevan.common.db.PlaylistManager.AddPlaylistParameter;
import com.evlevan.common.db.PlaylistManager.AddTypes;
import com.evlevan.common.djmix.IMixPlayer.PlayerState;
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

/**
 * Implements the loader, mode and current-media listener interfaces, so the session calls back
 * into it directly; several of those callbacks post their UI work with runOnUiThread.
 */
public final class DeckPlayerFragment extends Fragment
		implements MixMediaLoader.Listener, MixSession.ModeListener, CurrentMedia.Listener {

	private static final String TAG = DeckPlayerFragment.class.getSimpleName();

	public static final double pitchRange = 0.16;
	/**
	 * Track picked in a picker activity, waiting for onResume to load it into this deck; null when
	 * nothing is pending.
	 */
	private MediaInfo mediaSelected = null;

	/**
	 * Deck this fragment controls, read from the "player_idx" argument; 0 selects the "_A"
	 * equalizer keys and any other value the "_B" keys.
	 */
	private int mPlayerIdx;
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;
	private TextView mSubtitleBisTextView;
	private TextView mSubtitleDurationTextView;
	private View mOpenButton;
	private ImageButton mJogPlayBtn;
	private AudioListenerCircularSeekBar mSeekBar;
	private TextView btn_eq;

	private JogWheel mJogWheel;

	/**
	 * Formatted duration of the loaded track, reused after the position in
	 * onCurrentMediaPositionChanged.
	 */
	private String mTotalDurationString = "00:00";
	/**
	 * Deck the current media reports through onCurrentMediaChanged; in auto-mix only the deck
	 * equal to mPlayerIdx gets enabled controls.
	 */
	private int mCurrentDeck;
	/**
	 * Queue index of the loaded track, or -1 when the deck is empty; next/previous lookups start
	 * from it.
	 */
	private int mCurrentQueueIndex = -1;

	private ImageButton mTrackNextBtn;
	private ImageButton mTrackPrevBtn;
	private View mInfoBar;
	LinearLayout eqLayout;
	MvSlider mLowEqSlider;
	MvSlider mMidEqSlider;
	MvSlider mHighEqSlider;
	/**
	 * Title for which the per-track bookkeeping in the manual play listener has already run, so it
	 * runs only once per title.
	 */
	private String lastMediaTitle = "";
	/**
	 * Last media delivered to this deck by onMediaLoaded, which may be null.
	 */
	private MediaInfo currentManualMediaInfo = null;
	private MvSlider mPitchSlider;
	private double currentPitch;
	/**
	 * Multiplied by currentPitch for the BPM text; set to -1 when the loaded track has no positive
	 * BPM and to 0 on every mode change.
	 */
	private double currentBpm;
	/**
	 * Set only through the constructor or setIndex and kept apart from mPlayerIdx.
	 */
	private int index;

	public DeckPlayerFragment() {
	}

	public DeckPlayerFragment(int index) {
		super();
		this.index = index;
	}

	/**
	 * Needs a non-null arguments bundle holding "player_idx", because the jog wheel and seek bar
	 * are given the deck number here, before onViewCreated runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_dj_deck, container, false);
		mPlayerIdx = getArguments().getInt("player_idx");
		mJogWheel = (JogWheel) rootView.findViewById(R.id.jog_wheel);
		mJogWheel.setPlayerIdx(mPlayerIdx);
		mSeekBar = (AudioListenerCircularSeekBar) rootView.findViewById(R.id.jog_seek_bar);
		mSeekBar.setPlayerIdx(mPlayerIdx);

		btn_eq = (TextView) rootView.findViewById(R.id.btn_eq);
		btn_eq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment parentFragment = getParentFragment();
				NLog.i(TAG, "parentFragment为" + parentFragment);
			}
		});
		return rootView;
	}

	/**
	 * Builds a features fragment with the deck number from index rather than mPlayerIdx; the
	 * fragment is not attached to any container here.
	 */
	private void onClickBtnEq() {
		getParentFragment();

		Fragment mFragment = new MoreDJFeaturesPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("player_idx", index);
		mFragment.setArguments(bundle);
	}

	/**
	 * Binds the remaining views and wires the open menu, the next/previous buttons and the
	 * info-bar swipe gesture.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		eqLayout = (LinearLayout) view.findViewById(R.id.eqLayout);
		mLowEqSlider = (MvSlider) view.findViewById(R.id.low_eq_slider);
		mMidEqSlider = (MvSlider) view.findViewById(R.id.mid_eq_slider);
		mHighEqSlider =  (MvSlider) view.findViewById(R.id.hig_eq_slider);
		// The equalizer sliders only display stored values; getEqVisibleValue sets their progress.
		mLowEqSlider.setEnabled(false);
		mMidEqSlider.setEnabled(false);
		mHighEqSlider.setEnabled(false);

		mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
		mSubtitleTextView = (TextView) view.findViewById(R.id.subtitle_text_view);
		mSubtitleBisTextView = (TextView) view.findViewById(R.id.subtitle_bis_text_view);
		mSubtitleDurationTextView = (TextView) view.findViewById(R.id.subtitle_duration_text_view);

		mJogPlayBtn = (ImageButton) view.findViewById(R.id.jog_play_btn);
		mOpenButton = view.findViewById(R.id.open_btn);
		mOpenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(getActivity(), mOpenButton);
				menu.inflate(R.menu.add_from_menu);
				menu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						boolean result = true;
						Intent intent;
						switch (item.getItemId()) {
							case R.id.action_add_from_library:
								intent = new Intent(getActivity(), MusicPickerActivity.class);
								intent.putExtra("landscape", true);
								// Request code 0 must match the library branch in
								// onActivityResult, and code 1 below must match its queue branch.
								startActivityForResult(intent, 0);
								result = true;
								break;
							case R.id.action_add_from_queue:
								intent = new Intent(getActivity(), QueuePickerActivity.class);
								intent.putExtra("landscape", true);
								startActivityForResult(intent, 1);
								result = true;
								break;
							default:
								result = false;
								break;
						}

						return result;
					}

				});
				menu.show();
			}
		});

		mInfoBar = view.findViewById(R.id.info_bar);
		mTrackNextBtn = (ImageButton) view.findViewById(R.id.track_next_image_btn);
		mTrackPrevBtn = (ImageButton) view.findViewById(R.id.track_prev_image_btn);

		mTrackNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLoadNextMedia();
			}
		});

		mTrackPrevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLoadPrevMedia();
			}
		});

		// Swipe distances are measured in multiples of this pixel threshold.
		final int swipeLandscapeTreshold = getResources().getDimensionPixelSize(R.dimen.swipe_landscape_treshold);
		mInfoBar.setOnTouchListener(new OnTouchListener() {

			// -1 marks that no gesture is in progress; the move step only scales a button while a
			// positive start point is stored.
			float initialEventX = -1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialEventX = event.getX();
						break;
					// moveX = (start - current) / threshold, so a negative value means the finger
					// moved right and enlarges the next button. Its magnitude is clamped to [1,
					// 2]. For example, with a threshold of 100 px, a start at 300 and a current x
					// of 450, moveX is -1.5 and the next button scales to 1.5.
					case MotionEvent.ACTION_MOVE:
						if (initialEventX > 0) {
							float moveX = initialEventX - event.getX();
							moveX /= swipeLandscapeTreshold;

							View targetView = moveX < 0 ? mTrackNextBtn : mTrackPrevBtn;

							float scale = Math.min(Math.abs(moveX), 2);
							scale = Math.max(scale, 1);

							targetView.setScaleX(scale);
							targetView.setScaleY(scale);
						}
						break;
					// Beyond one threshold to the right loads the next track, and beyond one to
					// the left loads the previous one. For example, a start at 300 and an end at
					// 150 give moveX 1.5, which loads the previous track; after that both buttons
					// go back to normal size.
					case MotionEvent.ACTION_UP:
						float moveX = initialEventX - event.getX();
						moveX /= swipeLandscapeTreshold;

						if (moveX < -1) {
							requestLoadNextMedia();
						} else if (moveX > 1) {
							requestLoadPrevMedia();
						}

						initialEventX = -1;

						mTrackNextBtn.setScaleX(1.f);
						mTrackNextBtn.setScaleY(1.f);
						mTrackPrevBtn.setScaleY(1.f);
						mTrackPrevBtn.setScaleX(1.f);
						break;
				}
				// Consumes every event so the listener keeps receiving the move and up events of
				// the same gesture.
				return true;
			}
		});

	}

	/**
	 * In manual mode this calls changeAudioOutState(false), then loads the next playable track
	 * after mCurrentQueueIndex into this deck. Auto-mix hands the step to the auto-mix engine.
	 */
	private void requestLoadNextMedia() {
		if (MixSession.getCurrentMode() == MANUAL) {
			MixSession.getInstance().engine().changeAudioOutState(false);
			MediaInfo nextMediaInfo = MediaQueue.getInstance().getNextPlayableMedia(mCurrentQueueIndex);
			MixSession.getInstance().mediaLoader().loadMedia(nextMediaInfo, mPlayerIdx, null, true);
		} else {
			MixSession.getInstance().autoMixEngine().nextTrack();
		}
	}

	private void requestLoadPrevMedia() {
		if (MixSession.getCurrentMode() == MANUAL) {
			MixSession.getInstance().engine().changeAudioOutState(false);
			MediaInfo prevMediaInfo = MediaQueue.getInstance().getPrevPlayableMedia(mCurrentQueueIndex);
			MixSession.getInstance().mediaLoader().loadMedia(prevMediaInfo, mPlayerIdx, null, true);
		} else {
			MixSession.getInstance().autoMixEngine().prevTrack();
		}
	}

	/**
	 * Only the deck that the current media reports acts; a selected (playing) button stops the
	 * auto-mix engine and an unselected one starts it.
	 */
	private View.OnClickListener playButtonListener_Automix = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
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
	 * The button's selected state mirrors the player state through playStateListener, so a press
	 * on a selected button pauses and a press on an unselected one plays.
	 */
	private View.OnClickListener playButtonListener_Manual = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			// Starting playback while no sampler or music is playing first calls
			// changeAudioOutState(false).
			if (!v.isSelected() && !MixSession.isAnySamplerOrMusicPlaying()) {
				MixSession.getInstance().engine().changeAudioOutState(false);
			}

			MixSession mixSession = MixSession.getInstance();
			boolean onePlayFlag = false;
			if (mixSession != null) {
				PlayerState PlayerASt = mixSession.player().getPlayerState(0);
				PlayerState PlayerBSt = mixSession.player().getPlayerState(1);
				// The XOR is true only when exactly one of decks 0 and 1 is playing. For example,
				// A PLAY with B PAUSE gives true, and both playing gives false. So pausing the
				// only playing deck with no sampler running also calls changeAudioOutState(false).
				onePlayFlag = (PlayerASt.equals(PLAY)) ^ (PlayerBSt.equals(PLAY));
			}

			if (v.isSelected() && !MixSession.isAnySamplerPlaying() && onePlayFlag) {
				MixSession.getInstance().engine().changeAudioOutState(false);
			}

			MixSession.getInstance().player().setPlayerState(mPlayerIdx, v.isSelected() ? PAUSE : PLAY);
			// Runs only when pausing a track whose title differs from lastMediaTitle, so each
			// title is handled once.
			if (currentManualMediaInfo != null && v.isSelected()
					&& !lastMediaTitle.equals(currentManualMediaInfo.title)) {
				lastMediaTitle = currentManualMediaInfo.title;
				if (MediaQueue.currentMedia != null && MediaQueue.currentMedia.getCurrentDeck() == mPlayerIdx) {
					MusicUtils.setQueueListenerActivityLastMediaTitle(getActivity(), currentManualMediaInfo.title);
					MusicUtils.setPlayedFromManualMode(getActivity(), true);
				}
				// Source types 3 and 4 check the login. A logged-in user whose parsed status is
				// below 1 gets dialog 4, and a user who is not logged in gets dialog 5.
				if (currentManualMediaInfo.sourceType == 3 || currentManualMediaInfo.sourceType == 4) { // Deezer Track
					if (MusicUtils.isLogin(getActivity())) {
						DeezerUserBean deezerUserBean = new DeezerUserBean();
						deezerUserBean.stringToBean(MusicUtils.getDeezerUserInfo(getActivity()));
						if (deezerUserBean.status < 1) {
							MusicUtils.showDeezerPreviewDialog(getActivity(), 4);
						}
					} else {
						MusicUtils.showDeezerPreviewDialog(getActivity(), 5);
					}
				}
			}

		}
	};

	/**
	 * Media is loaded in the background, so the UI work is posted with runOnUiThread. A failed
	 * load still reaches displayInfo, and its toast appears only in manual mode for non-null
	 * media.
	 */
	@Override
	public void onMediaLoaded(int deckIndex, final MediaInfo media, final boolean success) {
		if (deckIndex == mPlayerIdx) {

			// An empty deck or a track without a positive BPM sets the BPM to -1, which leaves the
			// BPM text empty.
			if (media == null || media.Bpm <= 0) {
				bpmListener(-1);
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (media != null && !success && MANUAL == MixSession.getCurrentMode()) {
						Toast.makeText(getActivity(), getString(R.string.unable_to_load_track, media.title),
								Toast.LENGTH_SHORT).show();
					}
					currentManualMediaInfo = media;
					if (MediaQueue.currentMedia != null && MediaQueue.currentMedia.getCurrentDeck() == mPlayerIdx
							&& currentManualMediaInfo != null && MANUAL == MixSession.getCurrentMode()) {
						MusicUtils.setPlayedFromManualMode(getActivity(), false);
					}
					displayInfo(media);
				}
			});
		}
	}

	@Override
	public void onMediaLoading(int deckIndex, MediaInfo media) {

	}

	/**
	 * Null media clears every label, resets the queue index to -1, disables the controls and hides
	 * the equalizer, which also resets its stored values. Otherwise the controls are enabled
	 * always in manual mode, and in auto-mix only on the current deck.
	 */
	private void displayInfo(MediaInfo media) {
		if (media == null) {
			mTitleTextView.setText("");
			mSubtitleTextView.setText("");
			mSubtitleBisTextView.setText("");
			mSubtitleDurationTextView.setText("");
			mCurrentQueueIndex = -1;
			manageControlTouch(false);
			setEqualizerVisible(View.GONE);
		} else {
			mTitleTextView.setText(media.title);
			mSubtitleTextView.setText(media.artist);
			mTotalDurationString = Utils.convertTimeToPresentableString((long) media.durationMs, true);
			mSubtitleDurationTextView.setText(mTotalDurationString);

			// Source types 3 and above show the powered-by line.
			if (media.sourceType >= 3) {
				String filledPoweredByService = getString(R.string.powered_by_service, "Deezer");
				mSubtitleBisTextView.setText(filledPoweredByService);
			} else {
				mSubtitleBisTextView.setText("");
			}

			mCurrentQueueIndex = media.tmpQueueIndex;
			boolean shouldBeEnabled = MixSession.getCurrentMode() == MANUAL ? true : mCurrentDeck == mPlayerIdx;
			manageControlTouch(shouldBeEnabled);
		}
	}

	@Override
	public void onStart() {
		MixSession.registerModeListener(this);

		super.onStart();
	}

	@Override
	public void onStop() {
		MixSession.unRegisterModeListener(this);
		super.onStop();
	}

	/**
	 * Undoes the three registrations that modeHasChanged makes, so the listeners can be
	 * re-attached for the new mode.
	 */
	@Override
	public void modeWillChange() {
		MediaQueue.currentMedia.unRegisterListener(this);
		MixSession.getInstance().player().unRegisterListener(mPlayerIdx, this);
		MixSession.getInstance().mediaLoader().unRegisterListener(this);
	}

	/**
	 * The strings passed with PLAYSTATE, PITCH and BEATGRID_BPM name the public methods
	 * playStateListener, pitchListener and bpmListener below, so they must stay in step with those
	 * method names.
	 */
	@Override
	public void modeHasChanged() {
		currentBpm = 0;
		MixSession.getInstance().mediaLoader().registerListener(this);
		MixSession.getInstance().player().registerListener(mPlayerIdx, PLAYSTATE, "playStateListener", this);
		MixSession.getInstance().player().registerListener(mPlayerIdx, PITCH, "pitchListener",
				this);
		MixSession.getInstance().player().registerListener(mPlayerIdx, BEATGRID_BPM, "bpmListener", this);

		MediaQueue.currentMedia.registerListener(this);

		if (MixSession.getCurrentMode() == MANUAL) {
			mJogPlayBtn.setOnClickListener(playButtonListener_Manual);
			// Switching to manual while this deck plays marks its current title as handled, so the
			// first pause skips the per-track bookkeeping.
			if (mJogPlayBtn.isSelected() && currentManualMediaInfo != null) {
				lastMediaTitle = currentManualMediaInfo.title;
			}
		} else {
			mJogPlayBtn.setOnClickListener(playButtonListener_Automix);
		}
		// Jog touch is disabled only in auto-mix on a deck that is not the current one.
		mJogWheel.disableTouch = !(MixSession.getCurrentMode() == MANUAL || mCurrentDeck == mPlayerIdx);
		if (MixSession.getCurrentMode() == MANUAL && !Booth_SessionManager.boothVersion) {
			mOpenButton.setVisibility(View.VISIBLE);
		} else {
			mOpenButton.setVisibility(View.GONE);
		}

		// In auto-mix, a deck that is not the current one is paused if its button shows it
		// playing.
		if (MixSession.getCurrentMode() != MANUAL && mCurrentDeck != mPlayerIdx) {
			if (mJogPlayBtn.isSelected()) {
				MixSession.getInstance().player().setPlayerState(mPlayerIdx, PlayerState.PAUSE);
			}
		}
	}

	@Override
	public void onCurrentMediaChanged(MediaInfo media, int deck) {
		mCurrentDeck = deck;
		boolean shouldBeEnabled = MixSession.getCurrentMode() == MANUAL ? true : mCurrentDeck == mPlayerIdx;
		manageControlTouch(shouldBeEnabled);
	}

	@Override
	public void onCurrentMediaIsPreparing(MediaInfo media, int deck) {

	}


	/**
	 * INVISIBLE keeps the button's layout space, so the jog layout does not shift.
	 */
	private void managePlayButtonVisibility(boolean shouldBeVisible) {
		if (shouldBeVisible) {
			mJogPlayBtn.setVisibility(View.VISIBLE);
		} else {
			mJogPlayBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing while the fragment is detached. Next/previous and the info bar are disabled in
	 * manual mode whatever the flag, and a disabled info bar no longer passes swipes to its touch
	 * listener.
	 */
	private void manageControlTouch(final boolean shouldBeEnabled) {
		if (getActivity() != null) {
			final boolean enableNextPrev = MixSession.getCurrentMode() == MANUAL ? false : shouldBeEnabled;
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

	/**
	 * Shows the position and total duration, with the position part coloured: if the position
	 * formats as 01:23 and the duration as 04:56, the text is "01:23 / 04:56" with the span
	 * covering the first five characters.
	 */
	@Override
	public void onCurrentMediaPositionChanged(double positionMs) {
		// The position is the current deck's, so only that deck shows it.
		if (mCurrentDeck != mPlayerIdx)
			return;
		String currentTimeString = Utils.convertTimeToPresentableString((long) positionMs, true);
		final SpannableString spannableString = new SpannableString(currentTimeString + " / " + mTotalDurationString);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				getResources().getColor(R.color.primary_orange));
		spannableString.setSpan(foregroundColorSpan, 0, currentTimeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSubtitleDurationTextView.setText(spannableString);
			}
		});
	}

	/**
	 * Any positive state counts as playing and selects the button, which decides whether a press
	 * pauses or plays.
	 */
	public void playStateListener(final int newState) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mJogPlayBtn.setSelected(newState > 0);
			}
		});
	}

	/**
	 * Stores the pitch factor that updateSyncButton multiplies with the BPM.
	 */
	public void pitchListener(double pitchvalue) {
		currentPitch = pitchvalue;

		Thread.dumpStack();

	}

	public void bpmListener(double value) {
		currentBpm = value;
		updateSyncButton();
	}

	/**
	 * Formats BPM times pitch with one decimal, English symbols and HALF_DOWN rounding; for
	 * example, 128 × 1.02 gives "130.6". A BPM of zero or below produces no text.
	 */
	private void updateSyncButton() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				SpannableStringBuilder text = new SpannableStringBuilder("");

				if (currentBpm > 0) {
					DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
					DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
					decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
					decimalFormat.applyPattern("#0.0");
					decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);

					int start = text.length();
					text.append(decimalFormat.format(currentBpm * currentPitch));

					text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_orange)), start,
							text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		});
	}

	/**
	 * Opening adds the features fragment under the tag "more_features" with this deck's number,
	 * and closing looks it up by that tag, so a close must follow an open.
	 */
	public void manageMoreDJFeaturesWindow(boolean shouldBeOpened) {
		if (shouldBeOpened) {
			Fragment moreFeaturesFragment = new MoreDJFeaturesPagerFragment();
			Bundle args = new Bundle();
			args.putInt("player_idx", mPlayerIdx);
			moreFeaturesFragment.setArguments(args);
			getChildFragmentManager().beginTransaction().add(R.id.frame_more_dj_features, moreFeaturesFragment, "more_features")
					.commit();
		} else {
			getChildFragmentManager().beginTransaction()
					.remove(getChildFragmentManager().findFragmentByTag("more_features")).commit();
		}
	}

	/**
	 * A library pick (code 0) is added to the queue right after the track this deck has loaded, or
	 * with queue index 0 on an empty deck. A queue pick (code 1) reads "queue_position", which
	 * defaults to 0. Both leave the load itself to onResume.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 0) {
				mediaSelected = data.getParcelableExtra("media_info");
				if (mediaSelected != null) {
					MediaInfo mediaInfo = MixSession.getInstance().mediaLoader().getMedia(mPlayerIdx);

					AddPlaylistParameter addPlaylistParameter = new AddPlaylistParameter();
					addPlaylistParameter.addType = AddTypes.MEDIA;
					addPlaylistParameter.id = mediaSelected.Id;

					if (mediaInfo != null) {
						addPlaylistParameter.positionOffset = mediaInfo.tmpQueueIndex;
						mediaSelected.tmpQueueIndex = mediaInfo.tmpQueueIndex;
					} else {
						mediaSelected.tmpQueueIndex = 0;
					}

					MediaQueue.getInstance(getActivity()).add(addPlaylistParameter);
				}
			} else if (requestCode == 1) {
				int posInQueue = data.getIntExtra("queue_position", 0);
				mediaSelected = MediaQueue.getInstance().getMediaInfo(posInQueue);
			}
		}
	}

	@Override
	public void onPause() {
		// Drops any pick that was not loaded before the fragment paused.
		mediaSelected = null;
		super.onPause();
	}

	/**
	 * Loads a pending pick into this deck and clears it, so the next resume does not load it
	 * again.
	 */
	@Override
	public void onResume() {
		if (mediaSelected != null) {
			MixSession.getInstance().mediaLoader().loadMedia(mediaSelected, mPlayerIdx, null, true);
			mediaSelected = null;
		}
		super.onResume();
	}

	/**
	 * Shows the equalizer only when a stored band for this deck differs from 0.5; the check also
	 * pushes the stored values onto the sliders.
	 */
	public void setEqualizerVisible() {
		if (getEqVisibleValue()) {
			eqLayout.setVisibility(View.VISIBLE);
		} else {
			eqLayout.setVisibility(View.GONE);
		}

	}

	;

	/**
	 * Any value other than VISIBLE, including INVISIBLE, also resets this deck's stored bands to
	 * 0.5.
	 */
	public void setEqualizerVisible(int vis) {
		eqLayout.setVisibility(vis);
		if (vis != View.VISIBLE) {
			resetEqualizerSet();
		}

	}

	;

	/**
	 * commit() writes the three neutral 0.5 values at once, so a read right after sees them.
	 */
	public void resetEqualizerSet() {
		SharedPreferences mSet = PreferenceManager.getDefaultSharedPreferences(getActivity());

		if (mPlayerIdx == 0) {
			mSet.edit().putFloat("EQ_BASS_A", 0.5F).putFloat("EQ_MID_A", 0.5F).putFloat("EQ_TREBBLE_A", 0.5f).commit();

		} else {
			mSet.edit().putFloat("EQ_BASS_B", 0.5F).putFloat("EQ_MID_B", 0.5F).putFloat("EQ_TREBBLE_B", 0.5f).commit();

		}
	}

	;

	/**
	 * Reads this deck's three bands, defaulting to 0.5, and pushes them onto the sliders as a side
	 * effect. It returns true if any band is off 0.5; that comparison is exact because 0.5 is
	 * exact in float.
	 */
	public boolean getEqVisibleValue() {
		boolean result = false;
		SharedPreferences mSet = PreferenceManager.getDefaultSharedPreferences(getActivity());

		if (mPlayerIdx == 0) {
			double lowSlider = mSet.getFloat("EQ_BASS_A", 0.5F);
			double midSlider = mSet.getFloat("EQ_MID_A", 0.5F);
			double highSlider = mSet.getFloat("EQ_TREBBLE_A", 0.5F);
			mLowEqSlider.setProgress(lowSlider);
			mMidEqSlider.setProgress(midSlider);
			mHighEqSlider.setProgress(highSlider);
			if (lowSlider != 0.5 || midSlider != 0.5 || highSlider != 0.5) {
				result = true;
			}
		} else {
			double lowSlider = mSet.getFloat("EQ_BASS_B", 0.5F);
			double midSlider = mSet.getFloat("EQ_MID_B", 0.5F);
			double highSlider = mSet.getFloat("EQ_TREBBLE_B", 0.5F);
			mLowEqSlider.setProgress(lowSlider);
			mMidEqSlider.setProgress(midSlider);
			mHighEqSlider.setProgress(highSlider);

			if (lowSlider != 0.5 || midSlider != 0.5 || highSlider != 0.5) {
				result = true;
			}
		}
		return result;
	}

	;

	@Override
	public void onDestroyView() {
		mJogWheel.recyle();
		super.onDestroyView();
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Changes only the stored index used by onClickBtnEq, not the deck this fragment controls.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

}
