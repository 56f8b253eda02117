/*
 * Runs the now-playing panel: an action bar, a queue list and a player pager that take turns in
 * two containers, a picker that switches Bluetooth A2DP output, and one DJ-features fragment per
 * deck. onCreateView builds the views and the play-music subscriber, and onViewCreated registers
 * the Bluetooth receiver. onStart subscribes to mode changes and the play_music_now topic, and
 * onStop and onDestroyView undo these. Each mode change first drops the current-media and automix
 * listeners, then in portrait adds the child fragments on first use and registers the listeners
 * again. Which container is visible decides what the back button and back key do next.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.fragments.generic.PanelFragment;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.Booth_SessionManager;
import com.cyrero.music5.util.DBUtils;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.widget.AuditionAlertDialog;
import com.cyrero.music5.widget.EditDialog;
import com.cyrero.music5.widget.MediaProgressBar;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.BluetoothUtils;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.DownloadTask;
import com.ralsadex.mie.downloader.IDownloader;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the current-media, automix-state and mix-mode callbacks, so it only gets media and
 * automix events between modeHasChanged and the next modeWillChange.
 */
public final class NowPlayingFragment_v2 extends PanelFragment implements
		CurrentMedia.Listener, MixAutoEngine.AutomixStateListener, MixSession.ModeListener {

	private static final String TAG = NowPlayingFragment_v2.class
			.getSimpleName();

	private ViewGroup mActionBar;

	private ImageButton mToggleBluetoothBtn;
	private ImageButton mToggleQueueBtn;
	private ImageButton mBackBtn;
	private ImageButton mAvoidCopplapseBtn;
	private ImageButton mQueueMenuBtn;
	private LinearLayout mLayoutMenu;

	private TextView tvPortraitPlayActionbarTitle;
	private MediaProgressBar mMediaProgressBar;

	/**
	 * Created in onCreateView, and created again each time the pager is shown, because
	 * ShowViewPageContainer removes the old instance.
	 */
	public QueueFragment mQueueFragment;
	/**
	 * Set on the first portrait modeHasChanged and cleared in onDestroyView, so the next mode
	 * change attaches a new pager.
	 */
	private PortraintPlayerViewPageFragment playerViewPageFragment;

	/**
	 * Visibility of these two containers is toggled in opposite directions. The list container
	 * being VISIBLE is the test that onClickSwitchDisplayMode and backPressed use.
	 */
	private View container_list_view;
	private View container_page_view;

	/**
	 * Registered in onViewCreated and unregistered in onDestroyView, both only when the Bluetooth
	 * toggle is enabled.
	 */
	private BroadcastReceiver mBluetoothReceiver;

	/**
	 * Recomputed on every onCurrentMediaIsPreparing call. It is true only while the preparing
	 * media has source type 4.
	 */
	public boolean isDeezerRadioType = false;
	public static boolean test = false;

	OnDialogFragmentEventListener mOnDialogFragmentEventListener;

	/**
	 * Told when a per-deck features fragment is added or removed. playerIdx is 0 or 1, matching
	 * the deck containers.
	 */
	public static interface OnDialogFragmentEventListener {
		void onDialogFragmentClosed(int playerIdx);

		void onDialogFragmentOpened(int playerIdx);
	}

	@Override
	public void showActionBar(Boolean vis) {
		mActionBar.setVisibility(vis ? View.VISIBLE : View.GONE);
	}

	@Override
	public void changeActionBar(boolean shouldCustomizeControls) {
		mActionBar.setVisibility(shouldCustomizeControls ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void reinitializeViewsIfNeeded() {
		NLog.d(TAG, "reinitializeViewsIfNeeded mQueueFragment = "
				+ mQueueFragment);
		boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
		if (mToggleQueueBtn != null) {
			mToggleQueueBtn.setSelected(false);
		}
		if (isLandscape) {
			mActionBar.setBackground(null);
		}
	}

	/**
	 * Handles a menu choice for the current media and returns true when the choice was acted on.
	 * It returns false if there is no current-media holder, the item is null or the id matches
	 * nothing. The edit dialog is tried first and LibraryNavigationUtil.manageMenuItem second.
	 * Only ids that neither handles reach the switch below.
	 */
	private boolean performActionBarItem(MenuItem item) {
		boolean shouldUpdateGUI = false;
		CurrentMedia currentMedia = MediaQueue.currentMedia;
		if (currentMedia != null) {
			MediaInfo info = currentMedia.getCurrentMedia();
			if (item != null) {
				if (item.getItemId() == R.id.action_change_edit) {
					EditDialog dialog = new EditDialog(this.getActivity(),
							LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA,
							currentMedia.getCurrentMedia(),
							mOnEditDialogClickListener);
					dialog.show();
					shouldUpdateGUI = true;
				} else if (LibraryNavigationUtil.manageMenuItem(
						LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, this.getActivity(),
						info)) {
					shouldUpdateGUI = true;
				} else {
					switch (item.getItemId()) {

					case R.id.action_clear_queue: {
						NLog.d(TAG, "action_clear_queue");
						// Marks the panel closed on the activity before the queue is cleared, so
						// backPressed no longer treats the panel as open.
						QueueListenerActivity activity = (QueueListenerActivity) getActivity();
						if (activity != null) {
							activity.isPanelOpened = false;
						}
						LibraryNavigationUtil.clearQueue();
						// Returns the pager to its first page and hides the list without removing
						// the QueueFragment.
						ShowViewPageCircleContainer();
						if (playerViewPageFragment != null) {
							playerViewPageFragment.setJogWheelImg("");
						}
						shouldUpdateGUI = true;
					}
						break;
					case R.id.action_save_queue: {
						NLog.d(TAG, "action_save_queue");
						// The playlist id comes from the current media only when one is loaded.
						// AddTypes.QUEUE asks for the whole queue to be saved under the queue
						// label.
						PlaylistManager.AddPlaylistParameter addPlaylistParameters = new PlaylistManager.AddPlaylistParameter();
						if (info != null) {
							addPlaylistParameters.id = info.Id;
						}
						addPlaylistParameters.addType = PlaylistManager.AddTypes.QUEUE;
						LibraryNavigationUtil
								.addToPlaylist(
										this.getActivity(),
										addPlaylistParameters,
										this.getActivity().getString(
												R.string.queue),
										R.string.save_queue);
						shouldUpdateGUI = true;
					}
						break;
					// Starts a remote download using the song's remote id. With no current media
					// it shows a toast instead, yet still returns true.
					case R.id.action_download:
						IDownloader downloader = DownloadManager.getInstance(
								this.getActivity()).getDownloader();
						if (info != null) {
							downloader.startMusicDownload(info.songRemoteId);
						} else {
							Toast.makeText(
									this.getActivity(),
									getString(R.string.download_invalid),
									Toast.LENGTH_SHORT).show();
						}
						shouldUpdateGUI = true;
						break;
					// Removes by the media's queue index and reports success or failure with a
					// toast that includes the title.
					case R.id.action_remove_from_playlists: {
						if (MediaQueue.getInstance(this.getActivity())
								.removeMediaAtPosition(info.tmpQueueIndex)) {
							Toast.makeText(this.getActivity(),
									getString(R.string.item_removed, info.title),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									this.getActivity(),
									getString(R.string.error_remove_library,
											info.title), Toast.LENGTH_SHORT)
									.show();
						}
						shouldUpdateGUI = true;

					}
						break;
					}
				}
			}
		}

		return shouldUpdateGUI;
	}

	/**
	 * Fades the action bar in during a panel slide. For example, an offset of 0.5 shows it half
	 * transparent. When isUserActionBar is false it leaves the bar alone.
	 */
	@Override
	public void smoothTransitionBetweenTopBars(float slideOffset,
			boolean isUserActionBar) {
		if (isUserActionBar) {
			mActionBar.setVisibility(View.VISIBLE);
			mActionBar.setAlpha(slideOffset);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_now_playing_v2,
				container, false);
		NLog.i(TAG, "NowPlayingFragment_v2 onCreateView ");

		// Created here but not attached. modeHasChanged or showQueueContainer attaches it later,
		// and the false hint keeps it marked as not shown.
		mQueueFragment = new QueueFragment();
		mQueueFragment.setUserVisibleHint(false);

		container_list_view = rootView.findViewById(R.id.fragment_container);
		container_page_view = rootView
				.findViewById(R.id.fragment_container_play);

		initActionBar(rootView);

		// Must exist before onStart, which subscribes it.
		playMusicSubscriber = new PlayMusicSubscriber();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Dropping the pager reference makes the next modeHasChanged build and attach a fresh
		// pager in the new view hierarchy.
		playerViewPageFragment = null;
		mOnDialogFragmentEventListener = null;
		// Unregistering fails if the receiver was never registered, and that exception is
		// swallowed. The toggle check mirrors the one in setBroadcastReceiver.
		if (BluetoothUtils.isToggleEnabled()) {
			try {
				getActivity().unregisterReceiver(mBluetoothReceiver);
			} catch (Exception e) {
			}
		}
		super.onDestroyView();
	}

	/**
	 * Finds the action bar buttons and routes all their clicks to mOnActionBarClickListener, which
	 * dispatches on view id. The Bluetooth button is looked up only when the toggle is enabled, so
	 * mToggleBluetoothBtn stays null otherwise.
	 */
	private void initActionBar(View rootView) {

		mActionBar = (ViewGroup) rootView
				.findViewById(R.id.portrait_player_action_bar);

		mToggleQueueBtn = (ImageButton) mActionBar
				.findViewById(R.id.queue_toggle_image_btn);
		mToggleQueueBtn.setOnClickListener(mOnActionBarClickListener);

		mAvoidCopplapseBtn = (ImageButton) mActionBar
				.findViewById(R.id.avoid_collap_btn);
		mAvoidCopplapseBtn.setOnClickListener(mOnActionBarClickListener);

		mBackBtn = (ImageButton) mActionBar.findViewById(R.id.back_image_btn);
		mBackBtn.setOnClickListener(mOnActionBarClickListener);

		mQueueMenuBtn = (ImageButton) mActionBar
				.findViewById(R.id.item_menu_image_button);
		mQueueMenuBtn.setOnClickListener(mOnActionBarClickListener);

		mLayoutMenu = (LinearLayout) mActionBar.findViewById(R.id.layoutMenu);
		mLayoutMenu.setOnClickListener(mOnActionBarClickListener);

		tvPortraitPlayActionbarTitle = (TextView) mActionBar
				.findViewById(R.id.tv_portrait_play_actionbar_title);
		// INVISIBLE rather than GONE keeps the title's space in the bar while it is hidden.
		tvPortraitPlayActionbarTitle.setVisibility(View.INVISIBLE);

		if (BluetoothUtils.isToggleEnabled()) {
			mToggleBluetoothBtn = (ImageButton) mActionBar
					.findViewById(R.id.bluetooth_toggle_image_btn);
			mToggleBluetoothBtn.setOnClickListener(mOnActionBarClickListener);
			updateA2dpDevices();
		}
	}

	/**
	 * Shows the song name with its suffix removed by MixUtil.getSongNameWithNoSuffix.
	 */
	public void setActionBarTitle(String songName) {
		tvPortraitPlayActionbarTitle.setText(MixUtil
				.getSongNameWithNoSuffix(songName));
	}

	public void setActionBarTitleVisable(boolean flag) {
		if (flag) {
			tvPortraitPlayActionbarTitle.setVisibility(View.VISIBLE);
			tvPortraitPlayActionbarTitle.setSelected(true);
		} else {
			tvPortraitPlayActionbarTitle.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Listens for adapter connection-state broadcasts so the Bluetooth button tracks whether an
	 * A2DP device is connected.
	 */
	private void setBroadcastReceiver() {
		if (BluetoothUtils.isToggleEnabled()) {
			mBluetoothReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A missing extra gives -1, which falls through the switch. Only fully
					// connected or disconnected states trigger a refresh, and intermediate states
					// are ignored.
					int state = intent
							.getIntExtra(
									"android.bluetooth.adapter.extra.CONNECTION_STATE",
									-1);
					switch (state) {
					case BluetoothAdapter.STATE_DISCONNECTED:
					case BluetoothAdapter.STATE_CONNECTED:
						updateA2dpDevices();
						break;
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
			getActivity().registerReceiver(mBluetoothReceiver, filter);
		}
	}

	/**
	 * Shows the Bluetooth button as soon as any bonded device is both connected and A2DP, and
	 * hides it when none is. It needs mToggleBluetoothBtn, so it is only called when the toggle is
	 * enabled.
	 */
	private void updateA2dpDevices() {
		Set<BluetoothDevice> bondedDevices = BluetoothAdapter
				.getDefaultAdapter().getBondedDevices();
		for (BluetoothDevice bluetoothDevice : bondedDevices) {
			if (BluetoothUtils.isDeviceConnected(bluetoothDevice)
					&& BluetoothUtils.isA2dpDevice(bluetoothDevice)) {
				mToggleBluetoothBtn.setVisibility(View.VISIBLE);
				return;
			}
		}
		mToggleBluetoothBtn.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with the unregister in onStop. Mode callbacks drive listener registration and
		// child-fragment setup.
		MixSession.registerModeListener(this);

		setSubMenuVisible();

		NotificationCenter.defaultCenter().subscriber("play_music_now",
				playMusicSubscriber);

	};

	@Override
	public void onStop() {
		MixSession.unRegisterModeListener(this);

		if (playMusicSubscriber != null) {
			NotificationCenter.defaultCenter().unsubscribe("play_music_now",
					playMusicSubscriber);
		}

		super.onStop();
	}

	/**
	 * Drops both listeners before the mode switch. modeHasChanged registers them again only in
	 * portrait.
	 */
	@Override
	public void modeWillChange() {
		MediaQueue.currentMedia.unRegisterListener(this);
		MixSession.getInstance().autoMixEngine()
				.unRegisterAutomixStateListener(this);
	}

	@Override
	public void modeHasChanged() {

		// Everything below runs only in portrait. In landscape the listeners stay unregistered
		// after modeWillChange.
		boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
		NLog.d(TAG, "NowPlayingFragment modeHasChanged = " + isLandscape
				+ ", playerViewPageFragment = " + playerViewPageFragment);

		if (!isLandscape) {
			// The child fragments are attached only on the first portrait mode change after view
			// creation. Both transactions allow state loss, so they can run after state has been
			// saved.
			if (playerViewPageFragment == null) {

				if (!isLandscape) {
					playerViewPageFragment = new PortraintPlayerViewPageFragment();
					NLog.e(TAG,
							"NowPlayingFragment modeHasChanged new PortraintPlayerViewPageFragment() ");
					if (mQueueFragment == null) {
						mQueueFragment = new QueueFragment();
						mQueueFragment.setUserVisibleHint(false);
					}
				}
				getChildFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, mQueueFragment, "QueueFragment")
						.commitAllowingStateLoss();

				getChildFragmentManager().beginTransaction()
						.replace(R.id.fragment_container_play, playerViewPageFragment)
						.commitAllowingStateLoss();

				if (isLandscape) {
					mActionBar.setBackground(null);
				}
				setBackButtonVisible(isLandscape);

			}

			// Manual mode hides the queue toggle and menu and forces the panel open. Any other
			// mode restores them and closes the features fragments of both decks.
			if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
				NLog.d(TAG, "mode is manual ");
				mToggleQueueBtn.setVisibility(View.GONE);
				mQueueMenuBtn.setVisibility(View.GONE);
				((QueueListenerActivity) getActivity()).forceExpandPanel();
				if (Booth_SessionManager.boothVersion) {
					mBackBtn.setVisibility(View.GONE);
				}
			} else {
				NLog.d(TAG, "mode is not manual ");
				mToggleQueueBtn.setVisibility(View.VISIBLE);
				mQueueMenuBtn.setVisibility(View.VISIBLE);
				setSubMenuVisible();
				manageDialogSpecificFragment(0, false);
				manageDialogSpecificFragment(1, false);
			}
			mToggleQueueBtn.setVisibility(View.INVISIBLE);

			// Registered here and removed in modeWillChange, so each mode change leaves exactly
			// one registration.
			MixSession.getInstance().autoMixEngine()
					.registerAutomixStateListener(this);
			MediaQueue.currentMedia.registerListener(this);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers the Bluetooth receiver once the view exists. onDestroyView unregisters it.
		setBroadcastReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		if (activity instanceof QueueListenerActivity) {

		}
	}

	@Override
	public void onDestroy() {
		// Ends the session held by SessionManager when the fragment is destroyed.
		SessionManager.getInstance(this.getActivity()).finishSession();
		super.onDestroy();
	}

	/**
	 * Resolves the display title and artist through MixUtil by audio id, updates the song info and
	 * sets the action bar title. A null media does nothing. A null resolved title returns before
	 * the title is set.
	 */
	public void displayInfo(MediaInfo mediaInfo) {
		NLog.i(TAG, "displayInfo");
		if (mediaInfo != null) {
			MediaInfo info = mediaInfo;
			NLog.i("displayinfo", "mediainfo:" + info.toString());

			String strTitle = MixUtil.getSongName(this.getActivity(),
					String.valueOf(info.audioId), info.title);
			String strArtist = MixUtil.getArtistName(this.getActivity(),
					String.valueOf(info.audioId), info.artist);

			updateSongInfoView(strTitle, strArtist);

			// When the media has no artwork, the first download task with the same song name fills
			// it in. The album logo is preferred and the artist logo is the fallback. The passed
			// MediaInfo is changed in place, and the query runs on the calling thread.
			if (info.artworkPath == null) {
				if (strTitle == null) {
					return;
				}
				Selector selector = Selector.create().where("song_name", "=",
						strTitle);

				EntityManager<DownloadTask> downloadTaskManager = DBUtils
						.getDownloadTaskManager(Music5Application
								.getInstance(), null);
				DownloadTask findFirst = (DownloadTask) downloadTaskManager
						.findFirst(selector);
				if (findFirst != null && findFirst.album_logo != null) {
					info.artworkPath = findFirst.album_logo;
				}
				if (findFirst != null && findFirst.artist_logo != null
						&& info.artworkPath == null) {
					info.artworkPath = findFirst.artist_logo;
				}
			}

			setActionBarTitle(strTitle);
			return;
		}
	}

	/**
	 * Switches to the UI thread, because callers may be on other threads. getActivity is checked
	 * again inside the runnable in case the fragment detaches before it runs.
	 */
	public void onCurrentMediaChanged(final MediaInfo media, int deckIndex) {
		NLog.d(TAG, "onCurrentMediaChanged media = " + media);

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					displayInfo(media);
					{

						// The PlayMusicButton topic is told about the change only for a non-null
						// media. The content-resolver notification is sent in both cases.
						if (media != null) {
							NotificationCenter.defaultCenter().publish(
									"PlayMusicButton", "current_media_changed");
						}

						FragmentActivity activity = getActivity();
						if (activity != null) {
							// Notifies observers of the media provider URI so their views reload
							// for the new media.
							activity.getContentResolver().notifyChange(
									Uri.parse("content://com.cyrero.music5.providers.MediaContentProvider/"),
									null);
						}

					}
				}
			});
		}

	}

	@Override
	public void onCurrentMediaIsPreparing(final MediaInfo media, int deckIndex) {
		// The flag is cleared first so it never carries over from the previous media.
		isDeezerRadioType = false;
		if (media != null && media.sourceType == 4) {
			isDeezerRadioType = true;
		}
		// In manual mode the preparing media is not displayed. Only onCurrentMediaChanged updates
		// the info then.
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						displayInfo(media);
					}
				});
			}
		}
	}

	@Override
	public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
	}

	@Override
	public void onCurrentMediaPositionChanged(double position) {
	}

	@Override
	public void automixStateChanged(final boolean automixStarted) {

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (automixStarted) {

					}
				}
			});
		}
	}

	public void setOnDialogFragmentEventListener(
			OnDialogFragmentEventListener onDialogFragmentEventListener) {
		mOnDialogFragmentEventListener = onDialogFragmentEventListener;
	}

	/**
	 * Opens or closes the features fragment for one deck. Deck 0 uses the A container, any other
	 * index uses the B container, and the tag is "more_features::" plus the index. Opening always
	 * adds a new fragment. Closing does nothing when no fragment has that tag, and the listener is
	 * told only when one was found and removed.
	 */
	public void manageDialogSpecificFragment(int playerIdx,
			boolean shouldBeOpened) {
		if (shouldBeOpened) {
			Fragment dialogFragment = new MoreDJFeaturesPagerFragment();
			Bundle args = new Bundle();
			args.putInt("player_idx", playerIdx);
			dialogFragment.setArguments(args);
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.grow_fade_in, R.anim.shrink_fade_out);
			ft.add(
					playerIdx == 0 ? R.id.dialog_fragment_a
							: R.id.dialog_fragment_b, dialogFragment,
					"more_features::" + playerIdx).commit();
			if (mOnDialogFragmentEventListener != null) {
				mOnDialogFragmentEventListener
						.onDialogFragmentOpened(playerIdx);
			}
		} else {
			Fragment dialogFragment = getChildFragmentManager()
					.findFragmentByTag("more_features::" + playerIdx);
			// Before closing a deck, the other deck's fragment, if present, is asked to check its
			// drum loops. For example, closing deck 1 asks the fragment tagged "more_features::0".
			int playerIdxInverted = playerIdx == 0 ? 1 : 0;
			Fragment moreDJFeatures = getChildFragmentManager()
					.findFragmentByTag("more_features::" + playerIdxInverted);
			if (moreDJFeatures != null) {
				MoreDJFeaturesPagerFragment fragment = (MoreDJFeaturesPagerFragment) moreDJFeatures;
				fragment.checkDrumLoopsIsPlaying();
			}
			if (dialogFragment != null) {
				getChildFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.grow_fade_in, R.anim.shrink_fade_out)
						.remove(dialogFragment).commit();
				if (mOnDialogFragmentEventListener != null) {
					mOnDialogFragmentEventListener
							.onDialogFragmentClosed(playerIdx);
				}
			}
		}
	}

	/**
	 * When the panel is open and the queue list is showing, it switches to the pager and returns
	 * true. Otherwise an attached QueueFragment decides. Without one, any open features fragment
	 * closes both decks and returns true, and only when nothing applies does it return false. The
	 * QueueFragment check comes first, so features fragments are not closed while it is attached.
	 */
	@Override
	public boolean backPressed() {
		NLog.d(TAG, "NowPlayingFragment_v2 backPressed ");
		boolean shouldCallSuperBackPressed = true;
		Fragment f = getChildFragmentManager().findFragmentByTag(
				"more_features::" + 0);
		Fragment f2 = getChildFragmentManager().findFragmentByTag(
				"more_features::" + 1);
		if (getActivity() instanceof QueueListenerActivity) {
			QueueListenerActivity activity = (QueueListenerActivity) getActivity();
			NLog.d(TAG, "NowPlayingFragment_v2 backPressed isPanelOpened = "
					+ activity.isPanelOpened + "container_list_view visibility = "
					+ (container_list_view.getVisibility() == View.VISIBLE));
			if (activity.isPanelOpened) {

				if (container_list_view.getVisibility() == View.VISIBLE) {
					onClickSwitchDisplayMode();
					return shouldCallSuperBackPressed;
				}
			}
		}
		// After ShowViewPageContainer removes the queue fragment, this lookup returns null once
		// that transaction has run.
		QueueFragment queueFragment = (QueueFragment) getChildFragmentManager()
				.findFragmentByTag("QueueFragment");
		NLog.d(TAG, "NowPlayingFragment_v2 queueFragment =  "
				+ queueFragment +", f = " + f +", f2 = " + f2);
		if (queueFragment != null) {
			shouldCallSuperBackPressed = queueFragment.backPressed();
		} else if (f != null || f2 != null) {
			manageDialogSpecificFragment(0, false);
			manageDialogSpecificFragment(1, false);
		} else {
			shouldCallSuperBackPressed = false;
		}

		return shouldCallSuperBackPressed;
	}

	private void setBackButtonVisible(boolean isLandscape) {
		if (isLandscape) {
			if (mBackBtn.getVisibility() == View.VISIBLE) {
				mBackBtn.setVisibility(View.GONE);
			}
		} else {

			if (mBackBtn.getVisibility() != View.VISIBLE) {
				mBackBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reports the toggle's selected state, which reinitializeViewsIfNeeded clears.
	 */
	@Override
	public boolean getQueueButtonState() {
		return mToggleQueueBtn.isSelected();
	}

	/**
	 * Hides the queue menu button in landscape and shows it in portrait, changing visibility only
	 * when it differs. It is called from onStart and from non-manual mode changes.
	 */
	public void setSubMenuVisible() {
		boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
		if (isLandscape) {
			if (mQueueMenuBtn.getVisibility() != View.GONE) {
				mQueueMenuBtn.setVisibility(View.GONE);
			}
		} else {
			if (mQueueMenuBtn.getVisibility() != View.VISIBLE) {
				mQueueMenuBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends edited tags in three places: the info view, the pager's song and singer text when the
	 * pager exists, and the current media holder when it exists.
	 */
	public void updatecurrentMediaTitleAndArtist(String title, String album,
			String artist, String genre) {

		updateSongInfoView(title, artist);
		if (playerViewPageFragment != null) {
			playerViewPageFragment.setActiionBarSongName(title);
			playerViewPageFragment.setTextViewSingerName(artist);
		}

		if (MediaQueue.currentMedia != null) {
			MediaQueue.currentMedia.updatecurrentMediaTitleAndArtist(title,
					album, artist, genre);
		}

	}

	private void updateSongInfoView(String title, String artist) {
		NLog.d(TAG, "updateSongInfoView title = " + title + ", artist = "
				+ artist);
		MediaInfo media = new MediaInfo();
		media.title = title;
		if (!TextUtils.isEmpty(artist) && artist.indexOf("unknown") > 0) {
		}
	}

	/**
	 * Toggles the display by the list container's visibility: list showing switches to the pager,
	 * anything else switches to the list.
	 */
	public void onClickSwitchDisplayMode() {
		NLog.d(TAG,
				"onClickSwitchDisplayMode isListMode = "
						+ (container_list_view.getVisibility() == View.VISIBLE));
		if (container_list_view.getVisibility() == View.VISIBLE) {
			NLog.d(TAG, " SHOW playerViewPageFragment");
			ShowViewPageContainer();
		} else {
			NLog.d(TAG, " SHOW QueueFragment");
			showQueueContainer();
		}
	}

	/**
	 * Does nothing when there is no current-media holder. Otherwise it builds a dialog of action
	 * rows whose clicks are turned into menu items and passed to performActionBarItem.
	 */
	private void onClickActionBarMoreIcon(View v) {
		NLog.d(TAG, "onClickActionBarMoreIcon");

		if (MediaQueue.currentMedia != null) {
			final MediaInfo info = MediaQueue.currentMedia
					.getCurrentMedia();
			int menuID = R.menu.queue_menu;
			if (info == null) {
				menuID = R.menu.queue_menu_no_song;
				NLog.d(TAG, "onClickActionBarMoreIcon inflate queue_menu_no_song");
			} else {
				NLog.d(TAG, "onClickActionBarMoreIcon inflate queue_menu");
			}
			PopupMenu popup = new PopupMenu(this.getActivity(), v);
			popup.getMenuInflater().inflate(menuID, popup.getMenu());
			final PopupMenu pm = popup;
			if (pm != null) {
				PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						NLog.d(TAG, "onMenuItemClick performActionBarItem");
						return performActionBarItem(item);
					}
				};
				pm.setOnMenuItemClickListener(listener);
			}
			if (info != null && info.sourceType == 0) {
				if (pm.getMenu().findItem(R.id.action_download) != null) {
					pm.getMenu().findItem(R.id.action_download)
							.setEnabled(false);
				}
			} else if (info != null && info.sourceType >= 2) {
				if (info.sourceType != 5) {
					if (pm.getMenu().findItem(R.id.action_as_ringtone) != null) {
						pm.getMenu().findItem(R.id.action_as_ringtone)
								.setEnabled(false);
					}
					if (pm.getMenu().findItem(R.id.action_download) != null) {
						pm.getMenu().findItem(R.id.action_download)
								.setEnabled(true);
					}
				}
				if (info.sourceType == 4) {
					if (pm.getMenu().findItem(R.id.action_clear_queue) != null) {
						pm.getMenu().findItem(R.id.action_clear_queue)
								.setVisible(false);
					}
					if (pm.getMenu().findItem(R.id.action_save_queue) != null) {
						pm.getMenu().findItem(R.id.action_save_queue)
								.setVisible(false);
					}
					if (pm.getMenu().findItem(R.id.action_remove) != null) {
						pm.getMenu().findItem(R.id.action_remove)
								.setEnabled(false);
					}
				}
				if (info.sourceType == 3) {
					if (pm.getMenu().findItem(R.id.action_remove) != null) {
						pm.getMenu().findItem(R.id.action_remove)
								.setEnabled(false);
					}
				}
				if (pm.getMenu().findItem(R.id.action_add_to_deezer_playlist) != null) {
					pm.getMenu().findItem(R.id.action_add_to_deezer_playlist).setVisible(MusicUtils.isLogin(this.getActivity()));
				}
			}

			// The actions are shown in a dialog; the popup menu only supplies the menu items
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			View mLocalMediaDialogView = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_queue_list, null);
			mBuilder.setView(mLocalMediaDialogView);
			final AlertDialog mLocalMediaDialog = mBuilder.create();

			// queue_menu is inflated here even when no song is loaded, so every dialog row can
			// find a matching item id.
			PopupMenu popup1 = new PopupMenu(this.getActivity(), v);
			final Menu menu1 = popup1.getMenu();
			popup1.getMenuInflater().inflate(R.menu.queue_menu, menu1);

			View.OnClickListener dlistener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Add-to-playlist is the default item, so a click from an id outside the
					// switch runs that action. The dialog is dismissed after the action, whatever
					// its result.
					MenuItem item = menu1.findItem(R.id.action_add_to_playlist);
					switch (v.getId()) {
					case R.id.action_add_to_playlist:
						item = menu1.findItem(R.id.action_add_to_playlist);
						break;
					case R.id.action_as_ringtone:
						item = menu1.findItem(R.id.action_as_ringtone);
						break;
					case R.id.action_go_to_album:
						item = menu1.findItem(R.id.action_go_to_album);
						break;
					case R.id.action_go_to_artist:
						item = menu1.findItem(R.id.action_go_to_artist);
						break;
					case R.id.action_remove:
						item = menu1.findItem(R.id.action_remove);
						break;
					case R.id.action_download:
						item = menu1.findItem(R.id.action_download);
						break;
					default:
						break;
					}

					performActionBarItem(item);
					mLocalMediaDialog.dismiss();
				}
			};
			TextView action_add_to_playlist = (TextView) mLocalMediaDialogView.findViewById(R.id.action_add_to_playlist);
			TextView action_go_to_artist = (TextView) mLocalMediaDialogView.findViewById(R.id.action_go_to_artist);
			TextView action_go_to_album = (TextView) mLocalMediaDialogView.findViewById(R.id.action_go_to_album);
			TextView action_as_ringtone = (TextView) mLocalMediaDialogView.findViewById(R.id.action_as_ringtone);
			TextView action_remove = (TextView) mLocalMediaDialogView.findViewById(R.id.action_remove);
			TextView action_download = (TextView) mLocalMediaDialogView.findViewById(R.id.action_download);

			action_add_to_playlist.setOnClickListener(dlistener);
			action_go_to_artist.setOnClickListener(dlistener);
			action_go_to_album.setOnClickListener(dlistener);
			action_as_ringtone.setOnClickListener(dlistener);
			action_remove.setOnClickListener(dlistener);
			action_download.setOnClickListener(dlistener);

			// Row states depend on the media's source type. Type 0 disables download. Type 2 or
			// more other than 5 disables ringtone and remove and enables download. Type 5 disables
			// download and remove. Type 3 falls in the non-5 branch, so remove is already disabled
			// there.
			if(info!=null && info.sourceType == 0){
				if(action_download !=null){
					action_as_ringtone.setTextColor(0xff333333);
					action_download.setEnabled(false);
					action_remove.setTextColor(0xff333333);
				}
			}else if(info!=null && info.sourceType >= 2){
				if(info.sourceType != 5){
					if (action_as_ringtone != null) {
						action_as_ringtone.setEnabled(false);
					}
					if (action_download != null) {
						action_download.setEnabled(true);
						action_download.setTextColor(0xff333333);
					}
					if(action_remove!=null){
						action_remove.setEnabled(false);
					}
				}else{
					if (action_as_ringtone != null) {
						action_as_ringtone.setTextColor(0xff333333);
					}
					if (action_download != null) {
						action_download.setEnabled(false);
					}
					if(action_remove!=null){
						action_remove.setEnabled(false);
					}
				}
				if(info.sourceType == 3){
					if(action_remove!=null){
						action_remove.setEnabled(false);
					}
				}
			}

			mLocalMediaDialog.show();
		}
	}

	/**
	 * Builds a popup whose item 0 is the phone speaker and whose items 1..n are the bonded A2DP
	 * devices in iteration order. The device playing through A2DP is checked, or the phone item
	 * when none is. A click then connects or disconnects devices through
	 * OnToggleBluetoothMenuListener.
	 */
	private void onClickBluetoothIcon(View v) {
		PopupMenu popup = new PopupMenu(this.getActivity(), v);
		popup.getMenu().add(0, 0, 0, R.string.bluetooth_phone);
		boolean a2dpPlaying = false;

		Set<BluetoothDevice> bondedDevices = BluetoothAdapter
				.getDefaultAdapter().getBondedDevices();
		// The list holds devices in the same order as menu ids 1..n, so id i+1 maps to list index
		// i.
		ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
		int menuId = 0;
		for (BluetoothDevice bluetoothDevice : bondedDevices) {
			if (BluetoothUtils.isA2dpDevice(bluetoothDevice)) {
				list.add(bluetoothDevice);
				// add devices to popup menu list.
				MenuItem menuItem = popup.getMenu().add(0, ++menuId, 0,
						bluetoothDevice.getName());
				if (MusicService.getBluetoothA2dpReference() != null
						&& MusicService.getBluetoothA2dpReference()
								.isA2dpPlaying(bluetoothDevice)) {
					menuItem.setCheckable(true);
					menuItem.setChecked(true);
					a2dpPlaying = true;
				}
			}
		}
		if (!a2dpPlaying) {
			MenuItem menuItem = popup.getMenu().getItem(0);
			menuItem.setCheckable(true);
			menuItem.setChecked(true);
		}
		popup.setOnMenuItemClickListener(new OnToggleBluetoothMenuListener(list));
		popup.show();

		final PopupMenu pm = popup;
		// Created on the click's thread, so the message is handled there rather than on the timer
		// thread. It finds menu items by position, which assumes the bonded set still yields the
		// same A2DP devices in the same order. It only checks playing devices and unchecks the
		// phone item; it never unchecks a device.
		Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x1233) {
					int menuId = 0;
					Set<BluetoothDevice> bondedDevices = BluetoothAdapter
							.getDefaultAdapter().getBondedDevices();
					for (BluetoothDevice bluetoothDevice : bondedDevices) {
						if (BluetoothUtils.isA2dpDevice(bluetoothDevice)) {
							MenuItem menuItem = pm.getMenu().getItem(++menuId);
							if (MusicService.getBluetoothA2dpReference() != null
									&& MusicService.getBluetoothA2dpReference()
											.isA2dpPlaying(bluetoothDevice)) {
								menuItem.setCheckable(true);
								menuItem.setChecked(true);
								menuItem = pm.getMenu().getItem(0);
								menuItem.setCheckable(false);
								menuItem.setChecked(false);
							}
						}
					}
				}
			}
		};

		// Refresh the checked device after the connection state had time to change
		Timer timer = new Timer(true);
		// The daemon timer fires once after 3000 ms, posts the refresh message and cancels itself
		// so its thread ends.
		TimerTask task = new TimerTask() {
			public void run() {
				myHandler.sendEmptyMessage(0x1233);
				timer.cancel();
			}
		};
		timer.schedule(task, 3000);
	}

	private View.OnClickListener mOnPlayBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			long deltaTimes = System.currentTimeMillis() - mCurrentClickTime;
			mSumDeltaTime += deltaTimes;
			mLeftSumDeltaTime += deltaTimes;
			mPlayButtonTime += deltaTimes;
			mCurrentClickTime = System.currentTimeMillis();
			if (MixSession.getCurrentMode() != MixSession.Mode.NOTSET
					&& MixSession.getInstance() != null)
				switch (id) {
				case R.id.track_next_image_btn:

					if (mSumDeltaTime >= 1000) {
						NLog.i(TAG, "click next");
						mSumDeltaTime = 200;

						if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
							CurrentMedia currentMedia = MediaQueue.currentMedia;
							if (currentMedia != null && currentMedia.getCurrentMedia() != null) {
								MediaInfo media = currentMedia.getCurrentMedia();
								MixSession.getInstance().engine()
										.changeAudioOutState(false);
								MediaInfo mediaNext = MediaQueue.getInstance()
										.getNextPlayableMedia(
												media.tmpQueueIndex);

								MixSession.getInstance().mediaLoader()
										.loadMedia(mediaNext,
												getArguments().getInt("player_idx"),
												null, true);
							}

						} else {
							MixSession.getInstance().autoMixEngine().nextTrack();
						}
					}
					break;
				case R.id.track_prev_image_btn:

					if (mLeftSumDeltaTime >= 1000) {
						NLog.i(TAG, "click previous");
						mLeftSumDeltaTime = 200;

						NotificationCenter.defaultCenter().publish(
								"PlayMusicButton", "click_previous");

						MixSession.getInstance().autoMixEngine().prevTrack();

						MediaInfo currentMedia = MediaQueue.getInstance().getPrev();
						if (currentMedia != null) {
							AuditionAlertDialog.getInstance(getActivity()).showWrapper(currentMedia.isLocal());
						}

					}
					break;

				case R.id.track_play_pause_image_btn:
					if (mPlayButtonTime >= 1000) {
						mPlayButtonTime = 200;
					}
					break;
				}
		}
	};

	/**
	 * Single click handler for the action bar, dispatching on view id. The menu button and the
	 * menu layout both open the actions dialog.
	 */
	private View.OnClickListener mOnActionBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.item_menu_image_button:
			case R.id.layoutMenu:
				onClickActionBarMoreIcon(v);
				break;
			case R.id.bluetooth_toggle_image_btn:
				onClickBluetoothIcon(v);
				break;
			case R.id.queue_toggle_image_btn:
				NLog.d(TAG, "onclick queue_toggle_image_btn");
				onClickSwitchDisplayMode();
				break;
			case R.id.back_image_btn:
				NLog.d(TAG, "onclick back_image_btn");
				// With the pager showing, back goes to the activity. With the list showing, it
				// switches back to the pager instead.
				if (container_page_view.getVisibility() == View.VISIBLE) {
					getActivity().onBackPressed();
				}else{
					onClickSwitchDisplayMode();
				}
				break;
			}
		}
	};

	private long mCurrentClickTime = System.currentTimeMillis();
	private long mSumDeltaTime = 0;
	private long mLeftSumDeltaTime = 0;
	private long mPlayButtonTime = 0;
	/**
	 * Subscribed under play_music_now in onStart and unsubscribed in onStop.
	 */
	private TopicSubscriber playMusicSubscriber = null;


	/**
	 * Applies tags confirmed in the edit dialog that performActionBarItem opens.
	 */
	private EditDialog.OnEditDialogClickListener mOnEditDialogClickListener = new EditDialog.OnEditDialogClickListener() {
		@Override
		public void OnEditDialogOk(String title, String album, String artist,
				String genre) {
			updatecurrentMediaTitleAndArtist(title, album, artist, genre);
		}
	};

	/**
	 * Shows the list container and attaches mQueueFragment under the tag that backPressed looks
	 * up, marking it visible. Because ShowViewPageContainer replaces mQueueFragment, this usually
	 * attaches a fresh instance.
	 */
	private void showQueueContainer() {
		NLog.d(TAG, "showQueueContainer");

		container_list_view.setVisibility(View.VISIBLE);
		container_page_view.setVisibility(View.GONE);
		mBackBtn.setImageResource(R.drawable.picto_title_back);
		FragmentTransaction trs = getChildFragmentManager().beginTransaction();
		if (mQueueFragment != null) {

			trs.replace(R.id.fragment_container, mQueueFragment, "QueueFragment")
					.commitAllowingStateLoss();
			mQueueFragment.setUserVisibleHint(true);
		}
	}

	/**
	 * Shows the pager, removes the attached queue fragment and prepares a new one for the next
	 * showQueueContainer, so queue views are rebuilt on every switch.
	 */
	private void ShowViewPageContainer() {
		NLog.d(TAG, "ShowViewPageContainer");
		mBackBtn.setImageResource(R.drawable.slide_down_btn_drawable);
		container_list_view.setVisibility(View.GONE);
		container_page_view.setVisibility(View.VISIBLE);
		if (mQueueFragment != null) {
			mQueueFragment.setUserVisibleHint(false);
			FragmentTransaction trs = getChildFragmentManager()
					.beginTransaction();
			trs.remove(mQueueFragment);
			trs.commitAllowingStateLoss();
		}
		mQueueFragment = new QueueFragment();

	}

	/**
	 * Unlike ShowViewPageContainer, this hides the list without removing the queue fragment, and
	 * it jumps the pager to page 0.
	 */
	private void ShowViewPageCircleContainer() {
		NLog.d(TAG, "ShowViewPageCircleContainer");
		if (playerViewPageFragment != null
				&& playerViewPageFragment.getViewPager() != null) {
			playerViewPageFragment.getViewPager().setCurrentItem(0);
		}
		mBackBtn.setImageResource(R.drawable.slide_down_btn_drawable);
		if (mQueueFragment != null) {
			mQueueFragment.setUserVisibleHint(false);
		}
		container_list_view.setVisibility(View.GONE);
		container_page_view.setVisibility(View.VISIBLE);
	}


	/**
	 * On a play_music_now event carrying a MediaInfo, it stops the automix engine, shows the
	 * media's info and resets progress to 0. Other topics and null data are ignored, and any
	 * exception is only logged.
	 */
	class PlayMusicSubscriber implements TopicSubscriber {

		@Override
		public void onEvent(String topic, Object data) {
			if("play_music_now".equals(topic)){
				NLog.i(TAG,"--msg--play--music--") ;
				
				final MediaInfo mediaInfo = (MediaInfo) data;
				if  (mediaInfo!=null){
					try{
						MixSession.getInstance().autoMixEngine().stop(true);
						displayInfo(mediaInfo);
						mMediaProgressBar.setProgress(0);
					}catch(Exception e){
						NLog.e(TAG, e.toString());
					}
				}				
			}
		}
		
	}

	/**
	 * Applies a choice from the Bluetooth popup. Every device in the list except the chosen one is
	 * disconnected if it is playing, and the chosen one is connected if it is not. For example,
	 * with two devices, id 2 connects list[1] and disconnects list[0]. Choosing id 0, the phone,
	 * disconnects all of them. Nothing happens when the service has no A2DP proxy.
	 */
	private class OnToggleBluetoothMenuListener implements
			PopupMenu.OnMenuItemClickListener {

		private ArrayList<BluetoothDevice> list;

		public OnToggleBluetoothMenuListener(ArrayList<BluetoothDevice> list) {
			this.list = list;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			BluetoothA2dp mBluetoothA2dp;
			mBluetoothA2dp = MusicService.getBluetoothA2dpReference();
			if (mBluetoothA2dp != null) {
				BluetoothDevice device;
				for (int i = 0; i < list.size(); i++) {
					device = list.get(i);
					if (item.getItemId() == i + 1) {
						if (!mBluetoothA2dp.isA2dpPlaying(device)) {
							boolean connect = BluetoothUtils.connectA2dp(
									mBluetoothA2dp, device);
							NLog.d(TAG, "Connect A2dp device(" + device.getName() + ") " + connect);
						}
					} else {
						if (mBluetoothA2dp.isA2dpPlaying(device)) {
							boolean disconnect = BluetoothUtils.disconnectA2dp(
									mBluetoothA2dp, device);
							NLog.d(TAG, "Disconnect A2dp device(" + device.getName() + ") " + disconnect);
						}
					}
				}
			}
			// Always reports the click as handled.
			return true;
		}
	};
}
