/*
 * Hosts a sliding-up panel with a now-playing fragment and a queue fragment, and keeps the panel's
 * visibility in step with the shared MediaQueue and the current MixSession mode. Queue callbacks
 * and onStart go through postManageNowPlayingFragmentVisibity. That method posts one reusable
 * runnable on the GUI handler, which shows the panel when the queue has tracks, hides it when the
 * queue is empty, and updates the home-screen widget. Panel slide events are relayed from the
 * layout listener to overridable handlers, which move the action bar between the activity and the
 * panel and queue fragments and publish expansion in isPanelOpened and AppConstants.isPanelExpand.
 * Mode, current-media and exit listeners are registered in onStart, while the queue listener lives
 * from onCreate to onDestroy.
 */
package com.cyrero.music5.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.tipactivities.DeezerPlayedTip;
import com.cyrero.music5.activities.tipactivities.NowPlayingTip;
import com.cyrero.music5.activities.tipactivities.RecentlyPlayedTip;
import com.cyrero.music5.fragments.concrete.NowPlayingFragment_v2;
import com.cyrero.music5.fragments.concrete.QueueFragment_v2;
import com.cyrero.music5.fragments.generic.PanelFragment;
import com.cyrero.music5.providers.WidgetProvider;
import com.cyrero.music5.util.ActivitiesManager;
import com.cyrero.music5.util.AppConstants;
import com.cyrero.music5.util.Booth_SessionManager;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.widget.SnackBar;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.service.MixEngineActivity_v2;
import com.evlevan.common.widgets.SlidingUpPanelLayout;
import com.ralsadex.framework.log.NLog;

import java.util.List;

/**
 * 
 * Base activity to manage a queue with a listener and optionally a view for a
 * single MediaInfo.
 */
public class QueueListenerActivity extends MixEngineActivity_v2 implements MediaQueue.QueueListener, MixSession.ModeListener,
		CurrentMedia.Listener {

	/**
	 * Taken from the literal class, so subclasses still log under this base class name.
	 */
	private static final String TAG = QueueListenerActivity.class
			.getSimpleName();
	/**
	 * Created by instantiatePanelFragment_v2 in onCreate; every use below checks it for null
	 * first.
	 */
	public PanelFragment mFragmentInPanel;
	/**
	 * Looked up after setContentView in onCreate; setPanelDragView, setPanelDragLock, the
	 * visibility runnable and onBackPressed guard against null.
	 */
	public volatile SlidingUpPanelLayout mSlidingUpLayout;
	protected QueueFragment_v2 mQueueFragment_v2;
	/**
	 * Tip overlays are only assigned by subclasses, if at all; onBackPressed and
	 * onPanelHiddenEvent check both for null and isAdd() before acting on them.
	 */
	protected RecentlyPlayedTip mRecentlyPlayedTip;
	protected DeezerPlayedTip mDeezerPlayedTip;
	protected NowPlayingTip mNowPlayingTip;

	/**
	 * Records the lock last passed to setPanelDragLock, even when the layout was not yet available
	 * to apply it.
	 */
	protected boolean mSlidingPanelIsLocked = false;
	/**
	 * In multi mode, slide and collapse events leave the action bar and queue fragment alone, and
	 * onStart skips the visibility update.
	 */
	protected boolean mIsMultiMode = false;
	/**
	 * When true, collapsing the panel does not bring the support action bar back; set through
	 * setHideActionBar.
	 */
	protected boolean mIsHdieActionBar = false;
	/**
	 * Created with the activity, so posted runnables run on that thread's looper, the main thread
	 * for an activity.
	 */
	protected final Handler mGuiHandler = new Handler();
	/**
	 * Gates every show and hide of the support action bar done by the panel handlers.
	 */
	protected boolean userActionBar = true;

	/**
	 * One shared runnable: each post first removes pending copies, so at most one visibility
	 * update is queued and the last shouldShow written wins.
	 */
	protected final ManagePanelVisibilityRunnable mManagePanelVisibilityRunnable = new ManagePanelVisibilityRunnable();
	/**
	 * Finishes this activity when an "exit" broadcast arrives; registered in onStart and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			NLog.d(TAG, "finish activity");
			finish();
		}
	};
	
	/**
	 * Fragment that started the last activity for result through startActivityFromFragment;
	 * onActivityResult hands it the result and then clears it.
	 */
	private Fragment mFragmentRequestingResult = null;

	/**
	 * Relays each layout callback to an overridable handler; collapse goes to
	 * onSecondPanelCollapsedEvent, not onPanelCollapsedEvent.
	 */
	private SlidingUpPanelLayout.PanelSlideListener mPanelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {

		@Override
		public void onPanelSlide(View panel, float slideOffset) {
			QueueListenerActivity.this.onPanelSlideEvent(panel, slideOffset);
		}

		@Override
		public void onPanelHidden(View panel) {
			QueueListenerActivity.this.onPanelHiddenEvent(panel);
		}

		@Override
		public void onPanelExpanded(View panel) {
			QueueListenerActivity.this.onPanelExpandedEvent(panel);
		}

		@Override
		public void onPanelCollapsed(View panel) {
			QueueListenerActivity.this.onSecondPanelCollapsedEvent(panel);
		}

		@Override
		public void onPanelAnchored(View panel) {
			QueueListenerActivity.this.onPanelAnchoredEvent(panel);
		}
	};
	
	public void onPanelAnchoredEvent(View panel) {}
	/**
	 * Marks the panel closed and, outside multi mode, shows the support action bar again when
	 * userActionBar is set and the hide flag is off, then lets the panel fragment switch back and
	 * rebuild its views.
	 */
	public void onPanelCollapsedEvent(View panel) {
		isPanelOpened = false;
		NLog.d(TAG,"QueueListenerActivity onPanelCollapsedEvent------");
		AppConstants.isPanelExpand = false;
		
		if(!mIsMultiMode){
			if(userActionBar && !mIsHdieActionBar)
				getSupportActionBar().show();
			if(mFragmentInPanel != null){
				mFragmentInPanel.changeActionBar(false);
				mFragmentInPanel.reinitializeViewsIfNeeded();
			}
		}
		
	}
	/**
	 * Runs on every panel collapse through mPanelSlideListener and returns the queue fragment to
	 * its collapsed action bar and background; relies on onCreate having created
	 * mQueueFragment_v2.
	 */
	public void onSecondPanelCollapsedEvent(View panel) {
		NLog.d(TAG,"QueueListenerActivity onSecondPanelCollapsedEvent------");
		mQueueFragment_v2.changeActionbar(false);
		mQueueFragment_v2.updatePlayBg(false);
	}
	public void onSecondExpandEvent(View panel) {
		NLog.d(TAG,"QueueListenerActivity onSecondExpandEvent------");
		mQueueFragment_v2.changeActionbar(true);
	}
	
	
	
	/**
	 * Set by onPanelExpandedEvent and cleared by onPanelCollapsedEvent, in step with
	 * AppConstants.isPanelExpand.
	 */
	public boolean isPanelOpened = false;
	/**
	 * Publishes the expanded state, hides the support action bar when userActionBar is set, and
	 * switches the panel fragment to its own action bar. forceExpandPanel and
	 * onRestoreInstanceState also call it with a null panel, so the argument must not be relied
	 * on.
	 */
	public void onPanelExpandedEvent(View panel) {
		isPanelOpened = true;
		NLog.d(TAG,"QueueListenerActivity onPanelExpanded------");
		AppConstants.isPanelExpand = true;
		
		if(MusicUtils.isModeLite(this)){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
			}
		}else{
			boolean isDeezerRaidoType = false;
			if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT
					&& mFragmentInPanel != null && mFragmentInPanel instanceof NowPlayingFragment_v2 ){
				
				
				if(((NowPlayingFragment_v2) mFragmentInPanel).isDeezerRadioType){
					NLog.d(TAG,"onPanelExpandedEvent isDeezerRadioType:true");
					isDeezerRaidoType = true;
				}else{
					if(MediaQueue.currentMedia != null){
						MediaInfo info = MediaQueue.currentMedia.getCurrentMedia();
						if(info != null && info.sourceType == 4){
							NLog.d("QueueListenerActivity","onPanelExpandedEvent sourceType:"+info.sourceType);
							isDeezerRaidoType = true;
						}
					}
				}
				
			}
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preference_dj_mode", true);
			
		}
	
	if(userActionBar)
		getSupportActionBar().hide();
		
		if(mFragmentInPanel != null)
			mFragmentInPanel.changeActionBar(true);
	}
	/**
	 * When the panel is hidden, pauses the now-playing tip if it is showing.
	 */
	public void onPanelHiddenEvent(View panel) {
		NLog.d(TAG,"QueueListenerActivity onPanelHiddenEvent------");
		if(mNowPlayingTip!= null && mNowPlayingTip.isAdd()){
			mNowPlayingTip.onPause();
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * The background turns on as soon as the panel moves at all, but the expanded action bar needs
	 * more than 0.8 of the travel. At 0.5 the background turns on and changeActionbar(false) is
	 * called; at 0.9 both are on.
	 */
	public void onSecondPanelSlideEvent(View panel, float slideOffset) {
		NLog.d(TAG,"onSecondPanelSlideEvent slideOffset = "+slideOffset);
		
		if(slideOffset>0){
			mQueueFragment_v2.updatePlayBg(true);
		}
		
		if(slideOffset > 0.8f){
			mQueueFragment_v2.changeActionbar(true);
		}else{
			mQueueFragment_v2.changeActionbar(false);
		}
	}
	
	
	/**
	 * Same pattern with a 0.1 threshold and the white variant below it. At 0.05 the background
	 * turns on and changeActionbarWhite(false) is called; at 0 only the latter runs. Multi mode
	 * skips all of it.
	 */
	public void onPanelSlideEvent(View panel, float slideOffset) {
		NLog.d(TAG,"onPanelSlideEvent slideOffset = "+slideOffset);
		if(!mIsMultiMode){
			if(slideOffset>0){
				
				mQueueFragment_v2.updatePlayBg(true);
			}
			if(slideOffset > 0.1f){
				mQueueFragment_v2.changeActionbar(true);
			}else{
				mQueueFragment_v2.changeActionbarWhite(false);
			}
			}
	}

	/**
	 * The layout must be set before findViewById. Fragments are added with commitAllowingStateLoss
	 * so a commit after state saving does not throw. The queue listener is added before the first
	 * visibility check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivitiesManager.pushActivity(this);
		setContentView(R.layout.layout_sliding_up_bar);
		getSupportActionBar().hide();
		UiChangeListener();

		mFragmentInPanel = instantiatePanelFragment_v2();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.sliding_up_content_container, mFragmentInPanel)
				.commitAllowingStateLoss();

		mSlidingUpLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_up_layout);
		mSlidingUpLayout.setPanelSlideListener(mPanelSlideListener);
		mSlidingUpLayout.setSavedStateEnabled(false);
		

		mQueueFragment_v2 = new QueueFragment_v2();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.queueFragment, mQueueFragment_v2)
				.commitAllowingStateLoss();

		MediaQueue.getInstance(this).addQueueListener(this);

		// Outside MANUAL mode the runnable runs synchronously here, so the panel is shown or
		// hidden at once; in MANUAL mode the layout's initial state is kept. Example: an empty
		// queue gives shouldShow false, so the panel hides and the widget is told there are no
		// tracks.
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			mGuiHandler.removeCallbacks(mManagePanelVisibilityRunnable);
			int numTracksInQueue = MediaQueue.getInstance(this).getCount();
			mManagePanelVisibilityRunnable.shouldShow = numTracksInQueue > 0;
			mManagePanelVisibilityRunnable.run();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		// intentionally no super call
	}

	@Override
	protected void onDestroy() {
		// Mirrors onCreate's registration. After super.onDestroy, the pending visibility runnable
		// is cancelled so it cannot touch a destroyed layout, and the receiver registered in
		// onStart is released.
		MediaQueue.getInstance(this).removeQueueListener(this);

		// free up fragment that requested result
		mFragmentRequestingResult = null;

		MusicUtils.dismissDeezerPreviewDialog();

		super.onDestroy();

		mGuiHandler.removeCallbacks(mManagePanelVisibilityRunnable);
		unregisterReceiver(broadcastReceiver);
		ActivitiesManager.popActivity(this);
	}

	/**
	 * Instantiate the fragment to be displayed inside the sliding panel.
	 * 
	 * @return the fragment to be displayed inside the sliding panel
	 */
	protected PanelFragment instantiatePanelFragment() {
		// Created reflectively by class name; the cast throws ClassCastException if that class is
		// not a PanelFragment.
		return (PanelFragment) Fragment.instantiate(this,
				"com.cyrero.music5.fragments.concrete.NowPlayingFragment");
	}
	
	/**
	 * Variant used by onCreate for the panel content.
	 */
	protected PanelFragment instantiatePanelFragment_v2() {
		return (PanelFragment) Fragment.instantiate(this,
				"com.cyrero.music5.fragments.concrete.NowPlayingFragment_v2");
	}

	/**
	 * Has no effect until onCreate has found the layout.
	 */
	public void setPanelDragView(View dragView) {
		if (mSlidingUpLayout != null)
			mSlidingUpLayout.setDragView(dragView);
	}

	/**
	 * Locking disables sliding so the panel cannot be dragged.
	 */
	public void setPanelDragLock(boolean isLocked) {
		mSlidingPanelIsLocked = isLocked;
		if (mSlidingUpLayout != null)
			mSlidingUpLayout.setSlidingEnabled(!isLocked);
	}

	// ==========QueueListener implementation====================================

	@Override
	public void mediaAdded(MediaQueue mediaQueue, int atPosition,
			int numTracksAdded) {
		// Additions, removals and resets can change whether the queue is empty, so each
		// re-evaluates panel visibility; moves, position and queue mode changes are ignored.
		postManageNowPlayingFragmentVisibity();
	}

	@Override
	public void mediaRemoved(MediaQueue mediaQueue,
			List<Pair<Integer, Integer>> mediaRemovedRange) {
		postManageNowPlayingFragmentVisibity();
	}

	@Override
	public void queueReset(MediaQueue mediaQueue) {
		postManageNowPlayingFragmentVisibity();
	}

	@Override
	public void positionHasChanged(MediaQueue mediaQueue) {
	}

	@Override
	public void mediaMoved(MediaQueue mediaQueue, int fromPosition,
			int toPosition) {
	}

	@Override
	public void queueModeHasChanged(MediaQueue mediaQueue,
			MediaQueue.QueueMode newMode) {
	}

	/**
	 * Cancels any pending update first, so in MANUAL mode a queued show or hide is dropped and
	 * nothing new is posted. Otherwise the track count decides: 3 tracks gives shouldShow true, 0
	 * gives false.
	 */
	public void postManageNowPlayingFragmentVisibity() {
		mGuiHandler.removeCallbacks(mManagePanelVisibilityRunnable);
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			int numTracksInQueue = MediaQueue.getInstance(this).getCount();
			mManagePanelVisibilityRunnable.shouldShow = numTracksInQueue > 0;
			mGuiHandler.post(mManagePanelVisibilityRunnable);
		}
	}

	/**
	 * Forces a hide regardless of mode or queue size, replacing any pending update.
	 */
	public void hideNowPlayingFragment() {
		mGuiHandler.removeCallbacks(mManagePanelVisibilityRunnable);
		mManagePanelVisibilityRunnable.shouldShow = false;
		mGuiHandler.post(mManagePanelVisibilityRunnable);
	}

	@Override
	public void onBackPressed() {
		NLog.d(TAG,"QueueListenerActivity onBackPressed");
		
		// Back is handled only when the layout exists and no tip matching the panel state is
		// showing: the now-playing tip when expanded, the other two when collapsed. The panel
		// fragment must also not consume the press, and backPressed() is only asked after the
		// earlier checks pass; otherwise the press is swallowed.
		if (mSlidingUpLayout != null
				&& (!mSlidingUpLayout.isPanelExpanded() || mNowPlayingTip == null|| mNowPlayingTip!=null && !mNowPlayingTip.isAdd())
				&& (mSlidingUpLayout.isPanelExpanded() || mRecentlyPlayedTip == null|| mRecentlyPlayedTip!=null && !mRecentlyPlayedTip.isAdd())
				&& (mSlidingUpLayout.isPanelExpanded() || mDeezerPlayedTip == null|| mDeezerPlayedTip!=null && !mDeezerPlayedTip.isAdd())
				&& (mFragmentInPanel == null || mFragmentInPanel != null
						&& !mFragmentInPanel.backPressed())) {
			// From an expanded panel in MANUAL mode, leaving needs a confirmation: the booth build
			// prompts for its lock password, and others offer a switch to AUTOMIX.
			if (mSlidingUpLayout.isPanelExpanded()) {
				if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
					if (Booth_SessionManager.boothVersion) {
						Booth_SessionManager.askLockPwd(this);
					} else {
						AlertDialog d = new AlertDialog.Builder(this)
								.setMessage(
										R.string.message_rotate_manual_mode_dialog)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The toast names the transition style taken from
												// the crossfade preference, falling back to the
												// resource default. The mode then switches to
												// AUTOMIX and the panel is unlocked.
												SharedPreferences sharedPrefs = PreferenceManager
														.getDefaultSharedPreferences(getApplicationContext());

												boolean isCrossfadeTransition = sharedPrefs
														.getBoolean(
																"preference_crossfade_transition",
																getResources()
																		.getBoolean(
																				R.bool.preference_crossfade_transition_default));
												String s = isCrossfadeTransition ? getString(R.string.crossfader_transition_mode)
														: getString(R.string.auto_transition_mode);
												String toastText = getString(
														R.string.mode_selected,
														s);
												MixSession.setCurrentMode(
														MixSession.Mode.AUTOMIX,
														getApplicationContext());
												Toast.makeText(
														getApplicationContext(),
														toastText,
														Toast.LENGTH_LONG)
														.show();

												setPanelDragLock(false);
											}
										}).setNegativeButton(R.string.cancel,
										null).create();
						d.show();
					}
				} else {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preference_dj_mode", true);
					// Outside MANUAL mode, back unlocks dragging, collapses the panel and pins the
					// screen to portrait.
					setPanelDragLock(false);
					mSlidingUpLayout.collapsePanel();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				}
			} else {
				// Only a collapsed panel lets back reach the default handling.
				super.onBackPressed();
			}
		}
	}

	/**
	 * Calls the listener's expanded callback itself with a null panel so the action bar switches
	 * at once.
	 */
	public void forceExpandPanel() {
		if (mSlidingUpLayout != null) {
			mSlidingUpLayout.setSlidingEnabled(true);
			 mSlidingUpLayout.expandPanel();
			if (mPanelSlideListener != null) {
				 mPanelSlideListener.onPanelExpanded(null);
			}
		}
	}

	/**
	 * Re-enables sliding first so a locked panel can still be collapsed.
	 */
	public void forceCollapsePanel() {
		if (mSlidingUpLayout != null) {
			mSlidingUpLayout.setSlidingEnabled(true);
			 mSlidingUpLayout.collapsePanel();
		}
	}
	
	/**
	 * Remembers the fragment and starts the activity from the activity itself, with the request
	 * code as given. Only one fragment can wait at a time; a later call replaces it.
	 */
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode) {
		mFragmentRequestingResult = fragment;
	
		super.startActivityForResult(intent, requestCode);

	}
	
	@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
	
			// The result goes to the stored fragment instead of the default dispatch. The field is
			// then cleared so a later result started elsewhere is not misrouted.
			if (mFragmentRequestingResult != null) {
				mFragmentRequestingResult.onActivityResult(requestCode,
						resultCode, data);
			}
			else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			mFragmentRequestingResult = null;
		}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Current-media registration is skipped while MediaQueue.currentMedia is null; onStop
		// makes the same check when unregistering.
		MixSession.registerModeListener(this);
		if (MediaQueue.currentMedia != null)
			MediaQueue.currentMedia.registerListener(this);

		// Re-checks visibility because the queue may have changed while the activity was stopped.
		if(!isMultiMode()){
			postManageNowPlayingFragmentVisibity();
		}
		
		registerReceiver(broadcastReceiver, new IntentFilter("exit"));
	}

	@Override
	protected void onStop() {
		MixSession.unRegisterModeListener(this);
		if (MediaQueue.currentMedia != null)
			MediaQueue.currentMedia.unRegisterListener(this);

		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the expansion saved by onSaveInstanceState and replays the expanded handler so
		// the action bar matches.
		if (savedInstanceState != null) {
			final boolean panelExpanded = savedInstanceState
					.getBoolean("panelExpanded");
			if (panelExpanded) {
				mSlidingUpLayout.expandPanel();
				onPanelExpandedEvent(null);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The panel is saved as collapsed when no MediaInfo is currently
		// playing; on a configuration change it stays expanded if it was
		// expanded or the screen is in landscape.
		final int changingConfig = getChangingConfigurations();
		// Example: rotating to landscape with the panel collapsed and a track loaded saves true,
		// so the panel reopens after the rotation. Outside a configuration change, the live state
		// is saved as is.
		boolean panelExpanded = mSlidingUpLayout.isPanelExpanded();

		if (MediaQueue.currentMedia == null
				|| MediaQueue.currentMedia.getCurrentMedia() == null) {
			panelExpanded = false;
		} else if (changingConfig > 0) {

			if (panelExpanded
					|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// force display of sliding panel if it should be visible after
				// rotation
				panelExpanded = true;
			} else
				panelExpanded = false;
		}
		outState.putBoolean("panelExpanded", panelExpanded);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Installed once from onCreate.
	 */
	public void UiChangeListener() {
		final View decorView = getWindow().getDecorView();
		decorView
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// In landscape, hide the navigation bar again once the
						// system has shown it.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
								&& (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
							decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
						}
					}
				});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Shows or hides the panel and updates the widget's has-tracks state. When showing, the drag
	 * lock is cleared and showPanel called only if the panel is hidden; nothing happens while the
	 * layout is null.
	 */
	protected class ManagePanelVisibilityRunnable implements Runnable {
		/**
		 * Read when the runnable runs, so the value written before the latest post or run decides.
		 */
		volatile public boolean shouldShow = true;

		@Override
		public void run() {
			if (mSlidingUpLayout != null) {
				if (shouldShow) {
					WidgetProvider.updateWidgetQueueHasTracks(
							QueueListenerActivity.this, true);
					if (mSlidingUpLayout.isPanelHidden()) {
						setPanelDragLock(false);
						mSlidingUpLayout.showPanel();
						NLog.i("--QueueListenerActivity--", "-play-showPanel--");
					}
					
				} else {
					WidgetProvider.updateWidgetQueueHasTracks(
							QueueListenerActivity.this, false);
					setPanelDragLock(false);
					mSlidingUpLayout.hidePanel();
				}
			}
		}
	}

	@Override
	public void modeWillChange() {
	}

	@Override
	public void modeHasChanged() {
	}

	/**
	 * One snackbar is reused, so repeated hides update the same bar.
	 */
	private SnackBar mHideSnackBar;
	/**
	 * Shows an undo bar after a track is hidden; undo writes hidden=false back to the given uri.
	 * Each call restarts the dismissal timer, so rapid hides keep the bar up until 3 s after the
	 * last.
	 */
	public void hideSuccess(final Uri uri) {
		String msg = getString(R.string.hide_success);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContentValues hideValue = new ContentValues();
				hideValue.put("hidden", false);
				getContentResolver().update(uri, hideValue, null, null);
			}
		};
		if (mHideSnackBar == null) {
			mHideSnackBar = new SnackBar(this, msg, getString(R.string.undo),
					listener);
			mHideSnackBar.show();
		} else {
			mHideSnackBar.update(msg, listener);
			if (!mHideSnackBar.isShowing())
				mHideSnackBar.show();
		}
		mHidePopupHandler.removeCallbacksAndMessages(null);
		mHidePopupHandler.postDelayed(hideTracksRunnable, durationPopup);

	}

	/**
	 * Read by the slide and collapse handlers and by onStart.
	 */
	public void setMultiMode(boolean isMultiMode) {
		mIsMultiMode = isMultiMode;	
		
	}
	
	public void setHideActionBar(boolean isHideActionBar){
		((QueueListenerActivity)this).mIsHdieActionBar = isHideActionBar;
	}

	public boolean isMultiMode() {
		return mIsMultiMode;
	}
	
	
	/**
	 * Dismissal timer for the hide snackbar, separate from mGuiHandler so clearing its messages
	 * does not cancel panel updates.
	 */
	private Handler mHidePopupHandler = new Handler();
	/**
	 * Milliseconds: 3 * 1000 = 3000.
	 */
	private int durationPopup = 3 * 1000;
	private Runnable hideTracksRunnable = new Runnable() {

		@Override
		public void run() {
			if (mHideSnackBar != null && mHideSnackBar.isShowing()) {
				mHideSnackBar.dismiss();
			}
		}
	};
	@Override
	public void onCurrentMediaIsPreparing(MediaInfo media, int deckIndex) {
		
	}
	/**
	 * Last media that onCurrentMediaChanged counted as new; isNewMedia is logged on play-state
	 * changes.
	 */
	private MediaInfo lastMediaInfo = null;
	private boolean isNewMedia = false;
	@Override
	public void onCurrentMediaChanged(MediaInfo media, int deckIndex) {
		String lastPlaying = MusicUtils.getQueueListenerActivityLastPlaying(this);
		if(media != null)
		NLog.i(TAG,"QueueListenerActivity--onCurrentMediaChanged, title="+media.title+",duration="+media.durationMs);
		if(MixSession.getCurrentMode() != MixSession.Mode.MANUAL){
			NLog.i(TAG,"onCurrentMediaChanged : "+deckIndex+",:"+(media != null ? media.title:null)+",:"+lastPlaying);
			if(media != null && !lastPlaying.equals(media.title) ){
				//media可能为null
				//old media name:lastPlaying,new media name:media name
				//播放另一首音乐
				isNewMedia = true;
				lastMediaInfo = media;
				MusicUtils.setPlayedFromManualMode(this, false);
			}else{
				isNewMedia = false;
				lastMediaInfo = null;
			}
		}
	}

	@Override
	public void onCurrentMediaPositionChanged(double position) {
	}

	@Override
	public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
		NLog.i(TAG, "onCurrentMediaPlayStateChanged : "+isPlaying+",: "+isNewMedia);
	}
	
	
}
