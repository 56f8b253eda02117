/*
 * Runs the portrait player screen: a jog wheel, a circular seek bar, title and artist labels, and
 * a horizontal pager with one artwork page per queue slot, all kept in step with the shared
 * MediaQueue and the automix engine. modeHasChanged registers this fragment for automix-state and
 * current-media callbacks and registers the inner adapter as a queue listener; modeWillChange
 * removes all three, so the two calls must stay paired. Current-media callbacks move to the UI
 * thread, move the pager to the media's tmpQueueIndex and refill the labels through displayInfo.
 * The adapter turns swipes into nextTrack/prevTrack calls and turns queue edits into page
 * refreshes. The popup overrides size and place the base class's popup against mControlBar.
 */
package com.cyrero.music5.fragments.concrete;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.drawable.ArrowPopupDrawable;
import com.cyrero.music5.fragments.generic.AbstractDjFeaturesFragment;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.cyrero.music5.util.ShowViewOnTouchListener;
import com.cyrero.music5.widget.JogWheel;
import com.cyrero.music5.widget.MusicSlideViewPager;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;
import com.evlevan.common.widgets.AudioListenerCircularSeekBar;
import com.ralsadex.framework.log.NLog;

import java.util.List;

/**
 * mControlBar, mSamplerBtn, mFavoriteButton and mImageFetcher are not declared here, so they come
 * from AbstractDjFeaturesFragment.
 */
public final class PortraitPlayerFragment extends AbstractDjFeaturesFragment implements MixAutoEngine.AutomixStateListener, CurrentMedia.Listener {

	private MusicSlideViewPager mViewPager;
	private TrackSlidePagerAdapter mPagerAdapter;
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;
	private TextView mSubtitleBisTextView;
	private TextView mTrackDurationTextView;
	/**
	 * Formatted length of the current track: displayInfo sets it, and
	 * onCurrentMediaPositionChanged appends it after " / ".
	 */
	private String mTotalDurationString = "00:00";
	private JogWheel mJogWheel;
	private TextView mJogTrackInfoTextView;
	private AudioListenerCircularSeekBar mSeekBar;
	private ImageButton mJogPlayBtn;
	private ImageView mAutoMixIcon;
	public ImageView mContainer;
	/**
	 * Written on the callback's thread and read back inside the posted UI runnable, so the
	 * runnable always shows the newest media.
	 */
	private MediaInfo mCurrentMediaInfo;
	private View mNotFavoriteBtn,mPlayModeBtn,mLockScreenRotationBtn;
	private static final String TAG = PortraitPlayerFragment.class.getSimpleName();
	//for deezer radio
	private boolean isFinallyPosition = false;

	@Override
	protected Drawable getPopupBackground(View v) {
		// Arrow sits on the bottom edge, centred on the anchor within its parent: a view at left
		// 100 with width 40 puts the arrow centre at 120.
		ArrowPopupDrawable arrowPopupDrawable = new ArrowPopupDrawable();
		arrowPopupDrawable.setArrowGravity(Gravity.BOTTOM);
		int arrowSize = getResources().getDimensionPixelSize(R.dimen.popup_arrow_size);
		arrowPopupDrawable.setArrowHeight(arrowSize);
		int arrowCenter = v.getLeft() + (v.getWidth() / 2);
		arrowPopupDrawable.setArrowCenter(arrowCenter);
		arrowPopupDrawable.setRoundedCorners(getResources().getDimensionPixelSize(R.dimen.popup_rounded_corners));
		arrowPopupDrawable.setBackgroundColor(getActivity().getResources().getColor(R.color.content_background_dark));
		return arrowPopupDrawable;
	}

	@Override
	protected int getPopupXOffset(View btnView) {
		// Window x minus the left inside the parent gives the parent's x in the window. For
		// example, window x 300 and left 100 give 200.
		int[] positionAnchor = new int[2];
		btnView.getLocationInWindow(positionAnchor);
		return positionAnchor[0] - btnView.getLeft();
	}

	@Override
	protected int getPopupYOffset(View btnView) {
		// Lifts the popup above the control bar: a bar 120 px high with a 16 px bottom margin
		// gives 136.
		int height = mControlBar.getHeight();
		return height + ((ViewGroup.MarginLayoutParams) mControlBar.getLayoutParams()).bottomMargin;
	}

	@Override
	protected int getPopupWidth() {
		return mControlBar.getWidth();
	}

	@Override
	protected int getPopupGravity() {
		return Gravity.START | Gravity.BOTTOM;
	}

	@Override
	protected int getPopupHeight() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_sampler_height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.simple_player_layout, container, false);

		mJogWheel = (JogWheel) rootView.findViewById(R.id.jog_wheel);
		mSeekBar = (AudioListenerCircularSeekBar) rootView.findViewById(R.id.jog_seek_bar);
		mJogPlayBtn = (ImageButton) rootView.findViewById(R.id.jog_play_btn);
		// The selected state mirrors whether automix is running (see automixStateChanged), so a
		// click stops a running mix and starts a stopped one.
		mJogPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected())
					MixSession.getInstance().autoMixEngine().stop(true);
				else
					MixSession.getInstance().autoMixEngine().start();
			}
		});
		// The jog wheel and the seek bar get the same player index.
		mJogWheel.setPlayerIdx(2);
		mSeekBar.setPlayerIdx(2);

		mTitleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
		mSubtitleTextView = (TextView) rootView.findViewById(R.id.subtitle_text_view);
		mSubtitleBisTextView = (TextView) rootView.findViewById(R.id.subtitle_bis_text_view);

		mTrackDurationTextView = (TextView) rootView.findViewById(R.id.track_duration_text_view);
		mViewPager = (MusicSlideViewPager) rootView.findViewById(R.id.track_slide_pager);
		// Uses the child fragment manager because the pages are nested fragments. The page count
		// stays 0 until onViewCreated sets it.
		mPagerAdapter = new TrackSlidePagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		// One-shot listener: it removes itself on the first layout pass and sizes the image
		// fetcher to the root height, so later relayouts keep that size.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int size = rootView.getHeight();
				mImageFetcher.setImageSize(size);
			}
		});

		mAutoMixIcon = (ImageView) rootView.findViewById(R.id.auto_mix_icon);
		mAutoMixIcon.setImageResource(R.drawable.auto_mix);
		// Sets the initial automix badge; onStart checks again outside lite mode.
		if(MixSession.getCurrentMode() == MixSession.Mode.AUTOMIX){
			mAutoMixIcon.setVisibility(View.VISIBLE);
		}else {
			mAutoMixIcon.setVisibility(View.GONE);
		}

		mJogTrackInfoTextView = (TextView) rootView.findViewById(R.id.jog_duration_text_view);
		// Hidden at first; onViewCreated passes it to a ShowViewOnTouchListener on the seek bar.
		mJogTrackInfoTextView.setVisibility(View.GONE);
		//for deezer radio favorite button
		mNotFavoriteBtn = rootView.findViewById(R.id.not_favorite_btn);
		mNotFavoriteBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reads the media at click time. The local variable shadows the field. A favourite
				// is removed from the favourites playlist on a background thread while its flag is
				// cleared at once; either way the engine skips to the next track.
				MediaInfo mCurrentMediaInfo= MediaQueue.currentMedia.getCurrentMedia();
				if (mCurrentMediaInfo.Favorite) {
					final MediaPlaylist favoritePlaylist = new MediaPlaylist(getActivity(), MusicMediaDatabaseHelper.Playlists.FAVORITE_URI);
					android.os.AsyncTask<Long, Void, Void> removeFavoriteTask = new android.os.AsyncTask<Long, Void, Void>() {

						@Override
						protected Void doInBackground(Long... params) {
							favoritePlaylist.removeMedia(params[0]);
							return null;
						}
					};
					removeFavoriteTask.execute(mCurrentMediaInfo.Id);
					mCurrentMediaInfo.Favorite = false;
				}
				MixSession.getInstance().autoMixEngine().nextTrack();
			}
		});
		mPlayModeBtn = rootView.findViewById(R.id.play_mode_btn);
		mLockScreenRotationBtn = rootView.findViewById(R.id.lock_screen_rotation_btn);
		return rootView;
	}
	/**
	 * sourceType 4 shows the not-favourite button and hides play mode, rotation lock and sampler.
	 * Null or any other type reverses all four.
	 */
	private void showViewByDeezerRadioType(MediaInfo info){
		if(info != null && 4 == info.sourceType){
			mNotFavoriteBtn.setVisibility(View.VISIBLE);
			mPlayModeBtn.setVisibility(View.GONE);
			mLockScreenRotationBtn.setVisibility(View.GONE);
			mSamplerBtn.setVisibility(View.GONE);
		}else{
			mNotFavoriteBtn.setVisibility(View.GONE);
			mPlayModeBtn.setVisibility(View.VISIBLE);
			mLockScreenRotationBtn.setVisibility(View.VISIBLE);
			mSamplerBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns the inherited fetcher whose size was set from the root height on the first layout.
	 */
	public ImageFetcher getFullImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * Button visibility is switched only outside lite mode. Null media blanks all four labels.
	 * Otherwise the favourite state, title and artist are filled, the extra line is shown only for
	 * sourceType 3 or above, and the duration text is refreshed.
	 */
	private void displayInfo(MediaInfo media) {

		if (!MusicUtils.isModeLite(getActivity())) {
			showViewByDeezerRadioType(media);
		}
		if (media == null) {
			mTitleTextView.setText("");
			mSubtitleTextView.setText("");
			mSubtitleBisTextView.setText("");
			mTrackDurationTextView.setText("");
		} else {
			mFavoriteButton.setSelected(media.Favorite);

			mTitleTextView.setText(media.title);
			mSubtitleTextView.setText(media.artist);
			if (media.sourceType >= 3) {
				mSubtitleBisTextView.setText(getString(R.string.powered_by_service, "Deezer"));
				mSubtitleBisTextView.setSelected(true);
			} else {
				mSubtitleBisTextView.setText("");
			}

			// The cast drops fractional milliseconds; the cached string is reused by every
			// position update.
			mTotalDurationString = Utils.convertTimeToPresentableString((long) media.durationMs, true);
			mTrackDurationTextView.setText(mTotalDurationString);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sizes the pager from the queue; before this the adapter reports zero pages.
		mPagerAdapter.setNumTracks(MediaQueue.getInstance(getActivity()).getCount());

		mSeekBar.setOnTouchListener(new ShowViewOnTouchListener(mJogTrackInfoTextView, mAutoMixIcon));
	}

	@Override
	public void modeWillChange() {
		NLog.d(TAG, "modeWillChange ");
		// Listeners are removed before super runs, mirroring modeHasChanged, which adds them after
		// super.
		MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
		MediaQueue.currentMedia.unRegisterListener(this);
		if (mPagerAdapter != null) {
			// The adapter is null if no view was created yet, so the queue listener is only
			// touched when it exists.
			MediaQueue.getInstance(getActivity()).removeQueueListener(mPagerAdapter);
		}
		super.modeWillChange();
	}

	@Override
	public void modeHasChanged() {
		NLog.d(TAG, "modeHasChanged ");
		super.modeHasChanged();
		MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
		MediaQueue.currentMedia.registerListener(this);
		if (mPagerAdapter != null) {
			MediaQueue.getInstance(getActivity()).addQueueListener(mPagerAdapter);
		}
	}

	@Override
	public void automixStateChanged(final boolean automixStarted) {
		NLog.d(TAG, "automixStateChanged automixStarted = " + automixStarted);
		// The callback can arrive off the UI thread, so the button change is posted with
		// runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mJogPlayBtn.setSelected(automixStarted);
			}
		});
	}

	@Override
	public void onCurrentMediaChanged(MediaInfo currentMedia, int mixSessionPlayerIdx) {
		// Stored before posting; the runnable copies the field into a local so one run sees a
		// single value.
		mCurrentMediaInfo = currentMedia;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final MediaInfo mCurrentMediaInfo = PortraitPlayerFragment.this.mCurrentMediaInfo;
				if (mCurrentMediaInfo != null) {
					if (null != mCurrentMediaInfo && 4 == mCurrentMediaInfo.sourceType) {
						// Example with a queue of 3: index 2 is the last slot and sets the latch,
						// and a later index 0 runs the check. Index 6 both sets the latch and runs
						// the check at once. Index 5 only sets the latch.
						if (MediaQueue.getInstance().getCount() - 1 == mCurrentMediaInfo.tmpQueueIndex
								|| mCurrentMediaInfo.tmpQueueIndex >= 5) {
							isFinallyPosition = true;
						}
						if (isFinallyPosition && (0 == mCurrentMediaInfo.tmpQueueIndex || mCurrentMediaInfo.tmpQueueIndex > 5)) {
							// A failed check shows the dialog, empties the queue, removes the
							// stored media info and returns before the pager or labels change.
							if (!MusicUtils.isLogin(getActivity())) {
								MusicUtils.showSubsrcibeDialog(getActivity(), 3);
								MediaQueue.getInstance(getActivity()).reset();
								RemoteMediaUtils.removeDeezerMediaInfo(getActivity());
								return;
							}
							if (MusicUtils.isFreeDeezerUser(getActivity())) {
								MusicUtils.showSubsrcibeDialog(getActivity(), 2);
								MediaQueue.getInstance(getActivity()).reset();
								RemoteMediaUtils.removeDeezerMediaInfo(getActivity());
								return;
							}
						}
					}
					// The pager gets the type and position before setCurrentItem, and the
					// listener, if set, gets the same type and index.
					mViewPager.setDeezerType(mCurrentMediaInfo.sourceType);
					int currentPosition = mCurrentMediaInfo.tmpQueueIndex;
					mViewPager.setCurrentMediaPosition(currentPosition);
					if (mControllPlayBarListener != null) {
						mControllPlayBarListener.onControll(mCurrentMediaInfo.sourceType, mCurrentMediaInfo.tmpQueueIndex);
					}
					// When this index matches MediaQueue's current index, setPrimaryItem sees no
					// difference and sends no track command back.
					mViewPager.setCurrentItem(mCurrentMediaInfo.tmpQueueIndex);
				}
				// Runs even for null media, which blanks the labels.
				displayInfo(mCurrentMediaInfo);
			}
		});
	}

	@Override
	public void onCurrentMediaPositionChanged(double currentPositionMs) {
		double currentPosition;
		// In NORMAL mode the displayed time comes from the seek bar's progress, not from the value
		// passed in.
		if (MixSession.getCurrentMode() == MixSession.Mode.NORMAL) {
			currentPosition = mSeekBar.getProgress();
		} else {
			currentPosition = currentPositionMs;
		}
		String timeStr = Utils.convertTimeToPresentableString((long) currentPosition, true);
		NLog.d(TAG, "current position timestr = " + timeStr);
		SpannableString spannableTimeStr = new SpannableString(timeStr + " / " + mTotalDurationString);

		// Only the elapsed part is coloured: for a 5-character timeStr the span covers characters
		// 0 to 5, leaving " / " and the total plain.
		spannableTimeStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_orange)), 0, timeStr.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		NLog.d(TAG, "spannableTimeStr = " + spannableTimeStr);
		mJogTrackInfoTextView.setText(spannableTimeStr);
	}

	@Override
	public void onCurrentMediaPlayStateChanged(boolean playing) {

	}

	@Override
	public void onCurrentMediaIsPreparing(MediaInfo currentMedia, int mixSessionPlayerIdx) {

	}

	@Override
	public void onStart() {
		super.onStart();

		// Lite mode hides the sampler, gives the play mode button a left-edge background and
		// widens the bar margin with weight 2.
		if (MusicUtils.isModeLite(getActivity())) {
			mSamplerBtn.setVisibility(View.GONE);
			mPlayModeBtn.setBackgroundResource(R.drawable.bg_player_btn_left);
			setDJBarMargin(false,2);
		} else {
			boolean djModeAllow = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
					"preference_dj_mode", true);
			if (djModeAllow) {
				// Shows the sampler only when the not-favourite button is hidden, so the
				// sourceType 4 layout set by showViewByDeezerRadioType is not undone.
				if (mSamplerBtn.getVisibility() != View.VISIBLE && mNotFavoriteBtn.getVisibility() != View.VISIBLE) {
					mSamplerBtn.setVisibility(View.VISIBLE);
				}

			} else {
				if (mSamplerBtn.getVisibility() == View.VISIBLE) {
					mSamplerBtn.setVisibility(View.GONE);
				}
			}
			setDJBarMargin(djModeAllow,1);
			
			// The sampler is disabled in NORMAL mode and enabled in every other mode.
			setButtonEnabled(mSamplerBtn, MixSession.getCurrentMode() == MixSession.Mode.NORMAL  ? false : true);
			if (MixSession.getCurrentMode() == MixSession.Mode.AUTOMIX) {
				
				mAutoMixIcon.setVisibility(View.VISIBLE);
			}else {
				mAutoMixIcon.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * With flag true, the margin is the base margin. Otherwise it grows by weightSum eighths of
	 * the inner width: a 1080 px screen with a 32 px base gives (1080-64)/8 = 127, so weight 2
	 * makes each side 286.
	 */
	private void setDJBarMargin(boolean flag,int weightSum){
		if (mControlBar != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mControlBar.getLayoutParams();
			int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			if(!flag){
				int screenWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
				margin = margin + (screenWidth-2*margin)/8 * weightSum;
			}
			lp.setMarginStart(margin);
			lp.setMarginEnd(margin);
			mControlBar.setLayoutParams(lp);
			mControlBar.invalidate();
		}
	}

	/**
	 * Builds one TrackSlideFragment per queue slot. Three flags mark the previous, current and
	 * next pages as stale; getItemPosition rebuilds only those pages. isClickListViewItem stops a
	 * queue-driven page change from being sent back as a track command.
	 */
	private class TrackSlidePagerAdapter extends FragmentPagerAdapter implements MediaQueue.QueueListener {

		private int mNumTracks = 0;

		private boolean previousPositionHasChanged = false;
		private boolean nextPositionHasChanged = false;
		private boolean currentPositionHasChanged = false;
		private boolean isClickListViewItem = false;
		private int currentPosition = 0;
		/**
		 * Main-looper handler, so page-count updates and notifyDataSetChanged from queue callbacks
		 * run on the UI thread.
		 */
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		public TrackSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The page index goes into the arguments because getItemPosition reads it back;
			// artwork is loaded later in instantiateItem.
			Fragment fragment = new TrackSlideFragment();

			Bundle args = new Bundle();
			args.putInt("fragmentPosition", position);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public int getCount() {
			return mNumTracks;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager also calls this without a page change, so it only acts when the position
			// differs. Example with queue index 3: page 4 sends nextTrack, page 2 sends prevTrack,
			// and a negative queue index sends nothing. A jump of several pages still moves one
			// track.
			int oldPosition = currentPosition;
			currentPosition = position;
			super.setPrimaryItem(container, position, object);
			if (oldPosition != position) {
				if (isClickListViewItem) {
					isClickListViewItem = false;
				} else {
					int queuePosition = MediaQueue.currentMedia.getCurrentQueueIndex();
					if (queuePosition >= 0) {
						if (currentPosition > queuePosition) {
							MixSession.getInstance().autoMixEngine().nextTrack();
						} else if (currentPosition < queuePosition) {
							MixSession.getInstance().autoMixEngine().prevTrack();
						}
					}
				}
			}
		}

		public void setNumTracks(int numTracks) {
			mNumTracks = numTracks;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Each flag is cleared by the first matching fragment. Example: with currentPosition 3
			// and the previous flag set, the first fragment below 3 returns POSITION_NONE and is
			// rebuilt, and the rest stay. Fragments without arguments always stay.
			int position = POSITION_UNCHANGED;
			if (previousPositionHasChanged || nextPositionHasChanged || currentPositionHasChanged) {
				Fragment fragment = (Fragment) object;
				Bundle bundle = fragment.getArguments();
				if (bundle != null) {
					int fragPos = bundle.getInt("fragmentPosition");
					if (fragPos < currentPosition && previousPositionHasChanged) {
						previousPositionHasChanged = false;
						position = POSITION_NONE;
					} else if (fragPos > currentPosition && nextPositionHasChanged) {
						nextPositionHasChanged = false;
						position = POSITION_NONE;
					} else if (fragPos == currentPosition && currentPositionHasChanged) {
						currentPositionHasChanged = false;
						position = POSITION_NONE;
					}
				}
			}
			return position;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the cached or a new fragment; its artwork path is then looked up on a
			// background thread, and a detached activity yields null.
			final TrackSlideFragment fragment = (TrackSlideFragment) super.instantiateItem(container, position);
			android.os.AsyncTask<Integer, Void, MediaInfo> mediaInfoAsyncTask = new android.os.AsyncTask<Integer, Void, MediaInfo>() {
				@Override
				protected MediaInfo doInBackground(Integer... params) {
					// here, context may not be valid anymore
					if (getActivity() == null) {
						return null;
					}
					return MediaQueue.getInstance(getActivity()).getMediaInfo(params[0]);
				}

				@Override
				protected void onPostExecute(MediaInfo mediaInfo) {
					super.onPostExecute(mediaInfo);
					if (mediaInfo != null) {
						// A missing media item sets a null artwork path on the page.
						fragment.setArtworkPath(mediaInfo.artworkPath);
					} else {
						fragment.setArtworkPath(null);
					}
				}
			};
			mediaInfoAsyncTask.execute(position);
			return fragment;
		}

		@Override
		public void mediaAdded(final MediaQueue mediaQueue, int atPosition, int numTracksAdded) {
			// Any addition clears the latch. Only an insert at the current slot or a neighbouring
			// slot marks a page and posts a refresh: with currentPosition 3, an insert at 10 posts
			// nothing.
			isFinallyPosition = false;
			if (atPosition == currentPosition - 1) {
				previousPositionHasChanged = true;
			} else if (atPosition == currentPosition + 1) {
				nextPositionHasChanged = true;
			} else if (atPosition == currentPosition) {
				currentPositionHasChanged = true;
			}
			if (previousPositionHasChanged || nextPositionHasChanged || currentPositionHasChanged) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						mNumTracks = mediaQueue.getCount();
						try {
							notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				});
			}
		}

		@Override
		public void mediaRemoved(final MediaQueue mediaQueue, final List<Pair<Integer, Integer>> mediaRemovedRange) {
			// Ranges are inclusive pairs. With currentPosition 5, range (4,4) marks the previous
			// page and (6,9) marks the next. (0,2) marks neither, but the changed count alone
			// still posts a refresh.
			int nextPositionWithRemove = currentPosition + 1;
			int previousPositionWithRemove = currentPosition - 1;
			Pair<Integer, Integer> pair;
			for (int i = 0; i < mediaRemovedRange.size(); i++) {
				pair = mediaRemovedRange.get(i);
				if (previousPositionWithRemove >= pair.first && previousPositionWithRemove <= pair.second) {
					previousPositionHasChanged = true;
				}
				if (nextPositionWithRemove >= pair.first && nextPositionWithRemove <= pair.second) {
					nextPositionHasChanged = true;
				}
				if (currentPosition >= pair.first && currentPosition <= pair.second) {
					currentPositionHasChanged = true;
				}
			}
			if (previousPositionHasChanged || nextPositionHasChanged || currentPositionHasChanged
					|| mNumTracks != mediaQueue.getCount()) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						mNumTracks = mediaQueue.getCount();
						try {
							notifyDataSetChanged();
						} catch (Exception e) {
							Log.d(TAG, "notifyDataSetChanged Exception message =" + e.getMessage());
						}
					}
				});
			}
		}

		@Override
		public void mediaMoved(MediaQueue mediaQueue, int fromPosition, int toPosition) {
			// If the current page moved, the pager follows it to toPosition. Otherwise the current
			// or neighbouring slots touched by either end are marked and refreshed at once.
			if (fromPosition == currentPosition) {
				mViewPager.setCurrentItem(toPosition);
			} else {
				if (toPosition == currentPosition) {
					currentPositionHasChanged = true;
				}
				if (toPosition == currentPosition - 1 || fromPosition == currentPosition - 1) {
					previousPositionHasChanged = true;
				}
				if (toPosition == currentPosition + 1 || fromPosition == currentPosition + 1) {
					nextPositionHasChanged = true;
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public void queueReset(MediaQueue mediaQueue) {
			// A reset makes all three pages stale and posts the count refresh.
			currentPositionHasChanged = true;
			previousPositionHasChanged = true;
			nextPositionHasChanged = true;
			final MediaQueue queue = mediaQueue;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					mNumTracks = queue.getCount();
					try {
						notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			});
		}

		@Override
		public void positionHasChanged(MediaQueue mediaQueue) {
			mNumTracks = mediaQueue.getCount();
			currentPositionHasChanged = true;
			previousPositionHasChanged = true;
			nextPositionHasChanged = true;
			// Marks the next primary-item change as coming from the queue, so setPrimaryItem skips
			// one nextTrack or prevTrack.
			isClickListViewItem = true;
			notifyDataSetChanged();
		}

		@Override
		public void queueModeHasChanged(MediaQueue mediaQueue, MediaQueue.QueueMode newMode) {
			// A queue mode change refreshes the count and all three nearby pages at once.
			mNumTracks = mediaQueue.getCount();
			currentPositionHasChanged = true;
			previousPositionHasChanged = true;
			nextPositionHasChanged = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Receives sourceType and tmpQueueIndex from onCurrentMediaChanged; when null, nothing is
	 * called.
	 */
	private ControllPlayBarListener mControllPlayBarListener;

	public interface ControllPlayBarListener {
		void onControll(int type, int queuePosition);
	}

	public void setControllPlayBarListener(ControllPlayBarListener listener) {
		mControllPlayBarListener = listener;
	}
	
	/**
	 * Writes the labels directly; the next displayInfo call overwrites them.
	 */
	public void notifyPlayingData(String title,String artist){
		 mTitleTextView.setText(title);
         mSubtitleTextView.setText(artist);
	}

	@Override
	public void onDestroyView() {
		// The jog wheel is released before super tears down the view.
		mJogWheel.recyle();
		super.onDestroyView();
	}

}
