/*
 * Drives the now-playing panel: a compact play bar with play/pause, next and previous, an action
 * bar with back, queue toggle, item menu and Bluetooth output picker, and a child container that
 * holds either the player fragment or the queue list. MixSession mode callbacks are registered
 * from onStart to onStop; each mode change first drops the current-media and automix listeners,
 * then, in portrait only, builds the player fragment once and registers both listeners again.
 * Media and automix callbacks are posted to the UI thread, where they refresh the title, subtitle,
 * artwork, loading indicator and play button state. The host activity drives swaps and fades
 * between the two bars and gets back the view that serves as the panel's drag handle. A Bluetooth
 * connection receiver is registered in onViewCreated and unregistered in onDestroyView, under the
 * same toggle-enabled check.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.cyrero.music5.fragments.generic.AbstractDjFeaturesFragment;
import com.cyrero.music5.fragments.generic.PanelFragment;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.Booth_SessionManager;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.widget.EditDialog;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.BluetoothUtils;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Three listener roles with different lifetimes: the mode listener follows onStart/onStop, while
 * the current-media and automix listeners follow mode changes.
 */
public final class NowPlayingFragment extends PanelFragment implements CurrentMedia.Listener, MixAutoEngine.AutomixStateListener, MixSession.ModeListener {

    private static final String TAG = NowPlayingFragment.class.getSimpleName();

    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private ImageView mArtworkImageView;
    private View mLoadingTrackLayout;

    private ImageButton mPlayStopBtn;
    private ImageButton mPlayNextBtn;
    private ImageButton mPlayPrevBtn;

    private ImageFetcher mImageFetcher;
    /**
     * Public flag reset to false at the start of every onCurrentMediaIsPreparing call and set to
     * true only when the preparing media has sourceType 4.
     */
    public boolean isDeezerRadioType = false;

    private ViewGroup mPlayBar;
    private ViewGroup mActionBar;

    private ImageButton mBackBtn;
    private ImageButton mToggleQueueBtn;
    private ImageButton mToggleBluetoothBtn;
    private ImageButton mQueueMenuBtn;

    private BroadcastReceiver mBluetoothReceiver;

    /**
     * Replaced by a new instance on every onCreateView; it is added under the tag "QueueFragment"
     * when the queue is first shown and removed again when it is hidden.
     */
    private QueueFragment mQueueFragment; // holds my queue
    /**
     * Built only in modeHasChanged, in portrait, when still null; onDestroyView clears it so the
     * next mode change builds a new one for the new view.
     */
    private AbstractDjFeaturesFragment mFragmentDj = null; // hold the player view

    /**
     * Time of the previous play bar click, starting at construction time; together with
     * mSumDeltaTime it throttles the next-track button.
     */
    private long mCurrentClickTime = System.currentTimeMillis();
    /**
     * Milliseconds gathered between play bar clicks of any button; next-track needs at least 1000
     * and then resets it to 300.
     */
    private long mSumDeltaTime = 0;

    /**
     * Told when a more-features panel for player 0 or 1 opens or closes; set by the host and
     * cleared in onDestroyView.
     */
    OnDialogFragmentEventListener mOnDialogFragmentEventListener;

    @Override
    public void showActionBar(Boolean vis) {
        // vis is a boxed Boolean that gets unboxed here, so the caller must never pass null.
        mActionBar.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeActionBar(boolean shouldCustomizeControls) {
        // Landscape forces a locked panel with no drag handle whenever the custom action bar is
        // shown; in portrait the visible bar itself becomes the handle.
        boolean landscape = getResources().getBoolean(R.bool.is_landscape);

        View dragHandle;

        if (shouldCustomizeControls) {
            mPlayBar.setVisibility(View.GONE);
            mActionBar.setVisibility(View.VISIBLE);
            // A null drag view, used only in landscape, goes together with the drag lock set
            // below.
            dragHandle = landscape ? null : mActionBar;

        } else {
            mPlayBar.setVisibility(View.VISIBLE);
            mActionBar.setVisibility(View.GONE);
            dragHandle = mPlayBar;
        }

        Activity activity = getActivity();
        // The drag handle and lock are only passed on when the host is a QueueListenerActivity;
        // with other hosts only the bar visibility changes.
        if (activity instanceof QueueListenerActivity) {
            ((QueueListenerActivity) activity).setPanelDragView(dragHandle);
            ((QueueListenerActivity) activity).setPanelDragLock(landscape && shouldCustomizeControls);
        }
    }

    /**
     * Brings the panel back to its default state: if the queue is showing, it is removed and the
     * player is attached again; the queue toggle is unselected and the landscape action bar loses
     * the tinted background set when the queue opened.
     */
    @Override
    public void reinitializeViewsIfNeeded() {

        boolean landscape = getResources().getBoolean(R.bool.is_landscape);

        if (mQueueFragment != null && mFragmentDj != null) {

            // The tag lookup confirms the queue was actually added before it is removed, because
            // mQueueFragment is a new, never-added instance after each onCreateView.
            Fragment queueFragment = getChildFragmentManager().findFragmentByTag(
                    "QueueFragment");

            if (queueFragment != null) {

                // commitAllowingStateLoss lets this run even after the activity has saved its
                // state, where a plain commit would throw.
                getChildFragmentManager().beginTransaction().remove(mQueueFragment)
                        .attach(mFragmentDj).commitAllowingStateLoss();

            }
        }

        if (mToggleQueueBtn != null) {

            mToggleQueueBtn.setSelected(false);
        }

        if (landscape) {

            mActionBar.setBackground(null);
        }
    }


    /**
     * Edits confirmed in the dialog opened from the item menu go straight to the on-screen labels,
     * the player fragment and the current media record.
     */
    private EditDialog.OnEditDialogClickListener mOnEditDialogClickListener =
            new EditDialog.OnEditDialogClickListener() {


                @Override
                public void OnEditDialogOk(String title, String album, String artist, String genre) {
                    updatecurrentMediaTitleAndArtist(title, album, artist, genre);
                }
            };

    /**
     * Play bar clicks all update the throttle counters first, then control the automix engine of
     * the active MixSession.
     */
    private View.OnClickListener mOnPlayBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Elapsed time is added before the mode check, so clicks ignored for a missing session
            // or NOTSET mode still count toward the next-track threshold.
            long deltaTime = System.currentTimeMillis() - mCurrentClickTime;
            mSumDeltaTime += deltaTime;
            mCurrentClickTime = System.currentTimeMillis();

            // With no session, or a session in NOTSET mode, none of the three buttons does
            // anything.
            if (MixSession.getCurrentMode() == MixSession.Mode.NOTSET
                    || MixSession.getInstance() == null) {

                return;
            }

            switch (v.getId()) {
                case R.id.track_next_image_btn:
                    // ignore next-track clicks that come too quickly one after another
                    if (mSumDeltaTime >= 1000) {
                        // Example: after a long idle the sum is large, so the click is accepted
                        // and the sum drops to 300; a click 400 ms later makes 700 and is ignored;
                        // one 350 ms after that makes 1050 and is accepted.
                        mSumDeltaTime = 300;
                        MixSession.getInstance().autoMixEngine().nextTrack();
                    }
                    break;
                case R.id.track_prev_image_btn:
                    // Previous-track has no throttle of its own; clicks on it still add to the sum
                    // that next-track checks.
                    MixSession.getInstance().autoMixEngine().prevTrack();
                    break;
                case R.id.track_play_pause_image_btn: {
                    // The button's selected state is set from automixStateChanged, so selected
                    // means automix is running and a click stops it, otherwise it starts it.
                    if (v.isSelected()) {
                        MixSession.getInstance().autoMixEngine().stop(true);
                    } else {
                        MixSession.getInstance().autoMixEngine().start();
                    }

                    break;
                }

            }
        }
    };

    /**
     * Handles the action bar buttons: back, queue toggle, item menu and Bluetooth output picker.
     */
    private View.OnClickListener mOnActionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image_btn:

                    // Lets the activity decide, which leads back through backPressed below when
                    // this panel is consulted.
                    getActivity().onBackPressed();


                    break;
                case R.id.queue_toggle_image_btn: {

                    // Selected means the queue is on screen in place of the player; the state is
                    // flipped once the swap below has been set up.
                    boolean isSelected = v.isSelected();

                    boolean landscape = getResources().getBoolean(R.bool.is_landscape);

                    if (isSelected) {

                        // Same restore as reinitializeViewsIfNeeded, but with a plain commit
                        // because this runs from a user click while the fragment is active.
                        if (mQueueFragment != null && mFragmentDj != null) {

                            Fragment queueFragment = getChildFragmentManager()
                                    .findFragmentByTag(
                                            "QueueFragment");

                            if (queueFragment != null) {

                                getChildFragmentManager().beginTransaction()
                                        .remove(mQueueFragment)
                                        .attach(mFragmentDj).commit();
                            }
                        }

                        if (landscape) {
                            mActionBar.setBackground(null);
                        }

                    } else {

                        // Detaching the player keeps the fragment instance and its state but drops
                        // its view while the queue uses the same container.
                        FragmentTransaction transaction = getChildFragmentManager()
                                .beginTransaction();

                        if (mFragmentDj != null)
                            transaction.detach(mFragmentDj);

                        // The queue is added whenever no fragment carries its tag, including after
                        // a previous close removed it; otherwise the one found is attached.
                        if (getChildFragmentManager().findFragmentByTag(
                                "QueueFragment") == null) {

                            transaction.add(R.id.fragment_container, mQueueFragment,
                                    "QueueFragment");

                        } else {

                            transaction.attach(mQueueFragment);

                        }

                        transaction.commit();

                        if (landscape) {
                            // Landscape tints the action bar while the queue is open; both closing
                            // paths clear the tint again.
                            mActionBar.setBackgroundColor(getResources().getColor(
                                    R.color.landscape_action_bar_color));
                        }

                    }
                    // toggle the selected state for the button
                    v.setSelected(!isSelected);
                    break;
                }
                case R.id.item_menu_image_button:

                    // No popup appears without a current-media holder; with a holder but no
                    // current track, the smaller no-song menu is used.
                    if (MediaQueue.currentMedia != null) {

                        MediaInfo queueMedia = MediaQueue.currentMedia.getCurrentMedia();
                        int menuId;

                        if (queueMedia == null) {
                            menuId = R.menu.queue_menu_no_song;
                        } else {
                            menuId = R.menu.queue_menu;
                        }

                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        popup.getMenuInflater().inflate(menuId, popup.getMenu());

                        // Lite mode hides both the hide and edit actions; findItem can return null
                        // for the no-song menu, hence the checks.
                        if (MusicUtils.isModeLite(getActivity())) {
                            MenuItem menuItem = popup.getMenu().findItem(
                                    R.id.action_change_hide);
                            if (menuItem != null) {
                                menuItem.setVisible(false);
                            }
                        }

                        if (MusicUtils.isModeLite(getActivity())) {
                            MenuItem menuItem = popup.getMenu().findItem(
                                    R.id.action_change_edit);
                            if (menuItem != null) {
                                menuItem.setVisible(false);
                            }
                        }

                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        boolean defValue = false;
                        // When hidden tracks are shown anyway (the preference defaults to false),
                        // the hide action is dropped from the menu.
                        if (prefs.getBoolean("show_hidden_tracks",
                                defValue)) {
                            MenuItem menuItem = popup.getMenu().findItem(
                                    R.id.action_change_hide);
                            if (menuItem != null) {
                                menuItem.setVisible(false);
                            }
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // Item clicks are routed through performActionBarItem, which
                                // returns false for items it does not handle.
                                return performActionBarItem(item);
                            }
                        });

                        // sourceType 3 and above drop the library actions and rename remove;
                        // findItem results here are used without null checks, so queue_menu, which
                        // is the menu inflated whenever queueMedia is non-null, must contain every
                        // item named.
                        if (queueMedia != null && queueMedia.sourceType >= 3) {
                            popup.getMenu().findItem(R.id.action_go_to_album)
                                    .setVisible(false);
                            popup.getMenu().findItem(R.id.action_go_to_artist)
                                    .setVisible(false);
                            popup.getMenu().findItem(R.id.action_as_ringtone)
                                    .setVisible(false);
                            popup.getMenu().findItem(R.id.action_change_hide)
                                    .setVisible(false);
                            popup.getMenu().findItem(R.id.action_change_edit)
                                    .setVisible(false);

                            MenuItem removeMenuItem = popup.getMenu().findItem(
                                    R.id.action_remove);
                            if (removeMenuItem != null) {
                                removeMenuItem.setTitle(R.string.remove);
                            }
                            // sourceType 4 also loses clear, save and remove, and sourceType 3
                            // loses remove only, so the remove title set above only shows for
                            // values above 4.
                            if (queueMedia.sourceType == 4) {
                                popup.getMenu().findItem(R.id.action_clear_queue)
                                        .setVisible(false);
                                popup.getMenu().findItem(R.id.action_save_queue)
                                        .setVisible(false);
                                popup.getMenu().findItem(R.id.action_remove)
                                        .setVisible(false);
                            }

                            if (queueMedia.sourceType == 3) {
                                popup.getMenu().findItem(R.id.action_remove)
                                        .setVisible(false);
                            }

                            // The add-to-playlist action for the streaming service is shown only
                            // while the user is logged in, and only for sources 3 and above.
                            popup.getMenu().findItem(R.id.action_add_to_deezer_playlist)
                                    .setVisible(
                                            MusicUtils.isLogin(getActivity()));

                        }
                        popup.show();
                    }

                    break;
                case R.id.bluetooth_toggle_image_btn: {


                    // Item 0 is the phone itself; bonded A2DP devices follow with ids 1, 2, … in
                    // set iteration order, matching their index plus one in a2dpDevices, which
                    // OnToggleBluetoothMenuListener depends on.
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    popup.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.bluetooth_phone);

                    boolean isAnyActive = false;
                    int id = 0;
                    Set<BluetoothDevice> devices = BluetoothAdapter
                            .getDefaultAdapter().getBondedDevices();

                    ArrayList<BluetoothDevice> a2dpDevices = new ArrayList<BluetoothDevice>();

                    for (BluetoothDevice device : devices) {
                        if (BluetoothUtils.isA2dpDevice(device)) {
                            a2dpDevices.add(device);
                            MenuItem menuItem = popup.getMenu().add(Menu.NONE, ++id,
                                    Menu.NONE, device.getName());
                            // A device is checked only when the service's A2DP proxy exists and
                            // reports it as playing.
                            if (MusicService.getBluetoothA2dpReference() != null &&
                                    MusicService.getBluetoothA2dpReference().isA2dpPlaying(device)) {
                                menuItem.setCheckable(true);
                                menuItem.setChecked(true);
                                isAnyActive = true;
                            }
                        }
                    }

                    // With no playing A2DP device, the phone entry is checked, so exactly one
                    // entry starts checked when devices report consistently.
                    if (!isAnyActive) {
                        MenuItem menuItem = popup.getMenu().getItem(0);
                        menuItem.setCheckable(true);
                        menuItem.setChecked(true);

                    }

                    popup.setOnMenuItemClickListener(new OnToggleBluetoothMenuListener(a2dpDevices));
                    popup.show();

                    // refreshes the checked device once the delayed message arrives
                    final Handler myHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only the code sent by the timer task below is handled; any other
                            // message is ignored.
                            if (msg.what == 0x1233) {
                                int id = 0;
                                Set<BluetoothDevice> devices = BluetoothAdapter
                                        .getDefaultAdapter().getBondedDevices();

                                for (BluetoothDevice device : devices) {
                                    if (BluetoothUtils.isA2dpDevice(device)) {
                                        // getItem(++id) assumes the bonded set iterates in the
                                        // same order and still has the same A2DP devices as when
                                        // the menu was built three seconds earlier.
                                        MenuItem menuItem = popup.getMenu().getItem(++id);
                                        if (MusicService.getBluetoothA2dpReference() != null &&
                                                MusicService.getBluetoothA2dpReference().isA2dpPlaying(device)) {
                                            menuItem.setCheckable(true);
                                            menuItem.setChecked(true);

                                            // When a device has started playing, the check moves
                                            // from the phone entry to that device.
                                            menuItem = popup.getMenu().getItem(0);
                                            menuItem.setCheckable(false);
                                            menuItem.setChecked(false);
                                        }
                                    }
                                }
                            }
                        }
                    };

                    // check the playing device again after 3000 ms
                    Timer myTimer;
                    TimerTask myTask;

                    // The daemon timer fires once after 3000 ms and does not keep the process
                    // alive. Its task only posts a message and ends the timer, so no view is
                    // touched off the UI thread.
                    myTimer = new Timer(true);
                    myTask = new TimerTask() {
                        public void run() {
                            myHandler.sendEmptyMessage(0x1233);
                            myTimer.cancel();
                        }
                    };
                    myTimer.schedule(myTask, 3000);

                    break;
                }
            }
        }
    };

    /**
     * Applies a Bluetooth menu choice by connecting the chosen A2DP device and disconnecting every
     * other playing one.
     */
    private class OnToggleBluetoothMenuListener implements
            PopupMenu.OnMenuItemClickListener {

        /**
         * A2DP devices in menu order; index i belongs to the menu item with id i + 1.
         */
        private ArrayList<BluetoothDevice> list;

        public OnToggleBluetoothMenuListener(ArrayList<BluetoothDevice> list) {
            this.list = list;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean success = false;

            BluetoothA2dp mBluetoothA2dp = MusicService
                    .getBluetoothA2dpReference();

            // Without the service's A2DP proxy the click is consumed and nothing changes.
            if (mBluetoothA2dp == null)
                return true;

            for (int i = 0; i < list.size(); i++) {

                BluetoothDevice device = list.get(i);

                // Choosing the phone (id 0) matches no index, so every playing device in the list
                // is disconnected and audio falls back to the phone.
                if (item.getItemId() == i + 1) {

                    // The chosen device is connected only if it is not already playing, so picking
                    // the current output again does nothing.
                    if (!mBluetoothA2dp.isA2dpPlaying(device)) {
                        success = BluetoothUtils.connectA2dp(mBluetoothA2dp,
                                device);
                        NLog.d(TAG, "Connect A2dp device(" + device.getName() + ") " + success);
                    }
                } else {
                    if (mBluetoothA2dp.isA2dpPlaying(device)) {
                        success = BluetoothUtils.disconnectA2dp(mBluetoothA2dp,
                                device);
                        NLog.d(TAG, "Disconnect A2dp device(" + device.getName() + ") " + success);
                    }
                }
            }
            // The result of connect or disconnect is only logged; the click always counts as
            // handled.
            return true;
        }

    }

    /**
     * Resolves item menu actions in a fixed order: edit first, then the shared
     * LibraryNavigationUtil handler, then the queue-only actions below; unknown ids return false.
     */
    private boolean performActionBarItem(MenuItem item) {

        final boolean handled = true;

        // info is null when the no-song menu was shown, so any action reached here must allow for
        // that.
        MediaInfo info = MediaQueue.currentMedia.getCurrentMedia();

        if (item.getItemId() == R.id.action_change_edit) {
            new EditDialog(getActivity(),
                    LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA,
                    MediaQueue.currentMedia.getCurrentMedia(),
                    mOnEditDialogClickListener).show();
        } else if (LibraryNavigationUtil.manageMenuItem(
                LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA,
                item, getActivity(), info)) {

        } else {

            switch (item.getItemId()) {
                case R.id.action_clear_queue:
                    LibraryNavigationUtil.clearQueue();
                    break;
                case R.id.action_remove_from_playlists:
                    // The media's tmpQueueIndex selects the queue entry, and the toast reports
                    // whether the queue accepted the removal.
                    if (MediaQueue.getInstance(getActivity()).removeMediaAtPosition(
                            info.tmpQueueIndex)) {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.item_removed, info.title), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.error_remove_library, info.title),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.action_save_queue:
                    PlaylistManager.AddPlaylistParameter playlist = new PlaylistManager.AddPlaylistParameter();
                    // A null info leaves playlist.id at its default, so saving still works with no
                    // current track.
                    if (info != null)
                        playlist.id = info.Id;
                    playlist.addType = PlaylistManager.AddTypes.QUEUE;
                    LibraryNavigationUtil.addToPlaylist(getActivity(), playlist,
                            getActivity().getString(R.string.queue), R.string.save_queue);

                    break;
                default:
                    return false;
            }
        }

        return handled;
    }

    /**
     * Disables the action bar container, and with Utils also shows the back button as disabled if
     * it exists.
     */
    public void setCustomBarEnabled(boolean isEnabled) {
        mActionBar.setEnabled(isEnabled);

        if (mBackBtn != null) {
            Utils.setImageViewEnabled(mBackBtn, isEnabled);
        }
    }

    /**
     * Cross-fades the two bars while the panel slides: play bar alpha is 1 - slideOffset and
     * action bar alpha is slideOffset, e.g. offset 0.25 gives 0.75 and 0.25.
     */
    @Override
    public void smoothTransitionBetweenTopBars(float slideOffset,
                                               boolean isUserActionBar) {
        // Both bars are left visible during the fade; hiding one of them is done by
        // changeActionBar.
        mPlayBar.setVisibility(View.VISIBLE);
        mPlayBar.setAlpha(1 - slideOffset);

        if (isUserActionBar) {
            mActionBar.setVisibility(View.VISIBLE);
            mActionBar.setAlpha(slideOffset);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view and the bar references every other method uses, so they all expect
        // onCreateView to have run.
        View rootView = inflater.inflate(R.layout.fragment_now_playing,
                container, false);

        // A new QueueFragment per view means an older instance still tagged in the child manager
        // is only reached through tag lookups, never through this field.
        mQueueFragment = new QueueFragment();

        initPlayBar(rootView);
        initActionBar(rootView);

        mTitleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
        mSubtitleTextView = (TextView) rootView.findViewById(R.id.subtitle_text_view);
        mArtworkImageView = (ImageView) rootView.findViewById(R.id.artwork_image_view);
        mLoadingTrackLayout = rootView.findViewById(R.id.fetching_progress);

        // Artwork is loaded at the play bar's pixel size, with the default artwork used both as
        // placeholder and for a null path.
        mImageFetcher = new ImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.image_artwork_play_bar), R.drawable.default_artwork_orange_play_bar);
        mImageFetcher.setEmptyImageRes(R.drawable.default_artwork_orange_play_bar);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener and player reference are dropped with the view, so a later mode change
        // rebuilds the player for the new view.
        mOnDialogFragmentEventListener = null;
        mFragmentDj = null;

        // Unregistering uses the same condition as registration; the catch absorbs the exception
        // Android throws for a receiver that is not registered.
        if (BluetoothUtils.isToggleEnabled()) {
            try {
                getActivity().unregisterReceiver(mBluetoothReceiver);
            } catch (Exception ignore) {
            }
        }

        super.onDestroyView();
    }

    /**
     * Wires all three play bar buttons to the shared play bar listener.
     */
    private void initPlayBar(View rootView) {
        mPlayBar = (ViewGroup) rootView.findViewById(R.id.layout_play_bar);

        mPlayStopBtn = (ImageButton) mPlayBar.findViewById(R.id.track_play_pause_image_btn);
        mPlayNextBtn = (ImageButton) mPlayBar.findViewById(R.id.track_next_image_btn);
        mPlayStopBtn.setOnClickListener(mOnPlayBarClickListener);
        mPlayNextBtn.setOnClickListener(mOnPlayBarClickListener);

        mPlayPrevBtn = (ImageButton) mPlayBar.findViewById(R.id.track_prev_image_btn);
        mPlayPrevBtn.setOnClickListener(mOnPlayBarClickListener);
    }

    /**
     * Looks up the action bar buttons and wires them to the shared listener; the Bluetooth button
     * is only looked up when the toggle is enabled, so mToggleBluetoothBtn stays null otherwise.
     */
    private void initActionBar(View rootView) {
        mActionBar = (ViewGroup) rootView.findViewById(R.id.portrait_player_action_bar);

        mToggleQueueBtn = (ImageButton) mActionBar
                .findViewById(R.id.queue_toggle_image_btn);
        mToggleQueueBtn.setOnClickListener(mOnActionBarClickListener);

        mBackBtn = (ImageButton) mActionBar.findViewById(R.id.back_image_btn);
        mBackBtn.setOnClickListener(mOnActionBarClickListener);

        mQueueMenuBtn = (ImageButton) mActionBar.findViewById(R.id.item_menu_image_button);
        mQueueMenuBtn.setOnClickListener(mOnActionBarClickListener);

        if (BluetoothUtils.isToggleEnabled()) {
            mToggleBluetoothBtn = (ImageButton) mActionBar
                    .findViewById(R.id.bluetooth_toggle_image_btn);
            mToggleBluetoothBtn.setOnClickListener(mOnActionBarClickListener);
            // Sets the initial Bluetooth button visibility before any broadcast arrives.
            updateA2dpDevices();
        }
    }

    /**
     * Keeps the Bluetooth button visibility in step with adapter connection changes while the view
     * exists.
     */
    private void setBroadcastReceiver() {
        if (BluetoothUtils.isToggleEnabled()) {
            mBluetoothReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra gives -1, which matches no case and is ignored, as are the
                    // connecting and disconnecting states.
                    int connectionState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    switch (connectionState) {
                        case BluetoothAdapter.STATE_CONNECTING:
                            break;
                        case BluetoothAdapter.STATE_CONNECTED:
                            updateA2dpDevices();
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTING:
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            updateA2dpDevices();
                            break;
                    }

                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            // Registered on the activity rather than the fragment, so onDestroyView must
            // unregister it.
            getActivity().registerReceiver(mBluetoothReceiver, filter);
        }
    }

    /**
     * Bonded devices are scanned for one that is both connected and A2DP. The toggle is shown
     * only when one is found.
     */
    private void updateA2dpDevices() {
        // Requires mToggleBluetoothBtn to be non-null, so it is only called when the toggle is
        // enabled, from the action bar setup and the receiver.
        Set<BluetoothDevice> devices = BluetoothAdapter
                .getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (BluetoothUtils.isDeviceConnected(device)
                    && BluetoothUtils.isA2dpDevice(device)) {
                // a connected A2DP device is present
                mToggleBluetoothBtn.setVisibility(View.VISIBLE);
                return;
            }
        }
        // bluetooth disabled or no connected device supports A2DP
        mToggleBluetoothBtn.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The receiver is registered only after onCreateView has built the Bluetooth button it
        // updates.
        super.onViewCreated(view, savedInstanceState);

        setBroadcastReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The mode listener is active only while the fragment is started, so mode changes during
        // onStop are missed until the next one.
        MixSession.registerModeListener(this);
        // Also re-applies the orientation rule for the item menu button on every start.
        setSubMenuVisible();
    }

    @Override
    public void onStop() {
        MixSession.unRegisterModeListener(this);
        super.onStop();
    }

    @Override
    public void modeWillChange() {
        // Both listeners are dropped before the mode switch; modeHasChanged registers them again,
        // and only in portrait. Requires a live MixSession.
        MediaQueue.currentMedia.unRegisterListener(this);
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
    }

    @Override
    public void modeHasChanged() {
        // All work below runs only in portrait; in landscape the listeners removed in
        // modeWillChange stay unregistered.
        boolean landscape = getResources().getBoolean(R.bool.is_landscape);
        NLog.d(TAG, "NowPlayingFragment modeHasChanged = " + landscape + ", mFragmentDj = " + mFragmentDj);

        if (!landscape) {
            // The player fragment is built only once per view, so later mode changes only adjust
            // buttons and listeners.
            if (mFragmentDj == null) {

                if (!landscape) {
                    mFragmentDj = new PortraitPlayerFragment();
                    ((PortraitPlayerFragment) mFragmentDj).setControllPlayBarListener(new PortraitPlayerFragment.ControllPlayBarListener() {
                        @Override
                        public void onControll(int deezerType, int position) {
                            // For type 4, previous is always disabled and next is disabled from
                            // position 5 on: position 4 keeps next enabled, 5 disables it. Any
                            // other type enables both.
                            if (deezerType == 4) {
                                mPlayPrevBtn.setEnabled(false);
                                if (position >= 5) {
                                    mPlayNextBtn.setEnabled(false);
                                } else {
                                    mPlayNextBtn.setEnabled(true);
                                }
                            } else {
                                mPlayNextBtn.setEnabled(true);
                                mPlayPrevBtn.setEnabled(true);
                            }
                        }
                    });
                }

                // replace swaps out whatever the container holds, and commitAllowingStateLoss
                // tolerates a mode change that arrives after state saving.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, mFragmentDj)
                        .commitAllowingStateLoss();

                if (landscape) {
                    mActionBar.setBackground(null);
                }

                // landscape is false in this branch, so the back button is made visible.
                setBackButtonVisible(landscape);
            }

            // Manual mode hides the queue controls and expands the panel; the cast assumes the
            // host is a QueueListenerActivity.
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

                // dismiss my-mix specific fragment if still present
                manageDialogSpecificFragment(0, false);
                manageDialogSpecificFragment(1, false);

            }

            // Both listeners are registered again in every mode once in portrait, pairing with the
            // removal in modeWillChange.
            MixSession.getInstance().autoMixEngine()
                    .registerAutomixStateListener(this);
            MediaQueue.currentMedia.registerListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // The play bar is the first drag handle; changeActionBar swaps it later.
        if (activity instanceof QueueListenerActivity) {
            ((QueueListenerActivity) activity).setPanelDragView(mPlayBar);
        }
    }

    @Override
    public void onDestroy() {
        // The SessionManager session ends with the fragment itself, not with its view.
        SessionManager.getInstance(getActivity()).finishSession();
        super.onDestroy();
    }

    /**
     * A null info clears both labels and loads a null path, which shows the empty artwork;
     * otherwise the title is shown without its suffix, as MixUtil strips it.
     */
    public void displayInfo(MediaInfo info) {
        if (info != null) {
            mTitleTextView.setText(MixUtil.getSongNameWithNoSuffix(info.title));
            mSubtitleTextView.setText(info.artist);
            mImageFetcher.loadImage(info.artworkPath, mArtworkImageView);
            NLog.d("displayInfo", "info.artist= " + info.artist);
        } else {
            mTitleTextView.setText("");
            mSubtitleTextView.setText("");
            mImageFetcher.loadImage(null, mArtworkImageView);
        }
    }

    /**
     * Callbacks can arrive off the main thread, so every view change is posted with runOnUiThread.
     */
    @Override
    public void onCurrentMediaChanged(final MediaInfo media,
                                      final int deckIndex) {
        // the currently playing media has changed
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Undoes the loading state set in onCurrentMediaIsPreparing.
                mLoadingTrackLayout.setVisibility(View.GONE);
                mSubtitleTextView.setVisibility(View.VISIBLE);
                mTitleTextView.setVisibility(View.VISIBLE);

                displayInfo(media);

                FragmentActivity fragAcitibity = getActivity();

                if (fragAcitibity != null) {
                    // Notifies observers of the media provider root URI so lists showing the
                    // current track can refresh.
                    fragAcitibity.getContentResolver().notifyChange(
                            Uri.parse("content://com.cyrero.music5.providers.MediaContentProvider/"), null);
                    boolean landscape = fragAcitibity.getResources().getBoolean(
                            R.bool.is_landscape);

                    // The favorite state is synced only in landscape for a DoubleDeckFragment when
                    // the auto-mode preference, which defaults to true, is off.
                    if (landscape && mFragmentDj != null
                            && mFragmentDj instanceof DoubleDeckFragment) {

                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        boolean isInModeAutoPrefences = prefs.getBoolean("preference_dj_mode", true);
                        if (!isInModeAutoPrefences) {
                            MediaInfo mediaInfo = MediaQueue.currentMedia
                                    .getCurrentMedia();

                            if (mediaInfo != null) {
                                ((DoubleDeckFragment) mFragmentDj)
                                        .setFavoriteState(mediaInfo.Favorite);
                            }
                        }
                    }
                }

            }
        });

    }

    @Override
    public void onCurrentMediaIsPreparing(final MediaInfo media,
                                          final int deckIndex) {

        // The flag is recomputed for every preparing track, so it always reflects the latest one.
        isDeezerRadioType = false;

        if (media != null && media.sourceType == 4) {
            isDeezerRadioType = true;
        }

        // In manual mode the preparing state is not shown and the labels keep their previous
        // contents.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mLoadingTrackLayout.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the text views' layout space while the progress view shows,
                    // so the bar does not shift.
                    mSubtitleTextView.setVisibility(View.INVISIBLE);
                    mTitleTextView.setVisibility(View.INVISIBLE);

                    displayInfo(media);
                }
            });
        }
    }

    /**
     * This panel shows neither play state nor position; the play button follows
     * automixStateChanged instead.
     */
    @Override
    public void onCurrentMediaPlayStateChanged(boolean playing) {

    }

    @Override
    public void onCurrentMediaPositionChanged(double amountOfSeconds) {


    }

    @Override
    public void automixStateChanged(final boolean automixStarted) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The selected state set here is what the play button click reads to choose stop
                // or start.
                mPlayStopBtn.setSelected(automixStarted);
            }
        });
    }

    /**
     * playerIdx is 0 or 1 and picks container a or b in manageDialogSpecificFragment.
     */
    public interface OnDialogFragmentEventListener {
        void onDialogFragmentOpened(int playerIdx);

        void onDialogFragmentClosed(int playerIdx);
    }

    public void setOnDialogFragmentEventListener(OnDialogFragmentEventListener listener) {
        this.mOnDialogFragmentEventListener = listener;
    }

    /**
     * Opens or closes the more-features panel of one player, tagged "more_features::" plus the
     * index, e.g. "more_features::1" in dialog_fragment_b.
     */
    public void manageDialogSpecificFragment(int playerIdx, boolean open) {
        if (open) {
            Fragment fragment = new MoreDJFeaturesPagerFragment();
            Bundle args = new Bundle();
            args.putInt("player_idx", playerIdx);
            fragment.setArguments(args);

            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(
                    R.anim.grow_fade_in, R.anim.shrink_fade_out);

            // Index 0 goes to container a; any other value goes to container b.
            ft.add(
                    (playerIdx == 0 ? R.id.dialog_fragment_a : R.id.dialog_fragment_b),
                    fragment, "more_features::" + playerIdx)
                    .commit();

            if (mOnDialogFragmentEventListener != null) {
                mOnDialogFragmentEventListener.onDialogFragmentOpened(playerIdx);
            }
        } else {
            Fragment frag = getChildFragmentManager().findFragmentByTag(
                    "more_features::" + playerIdx);

            // Example: closing player 1 looks up "more_features::1" and asks the panel of player
            // 0, if open, to check its drum loops before the removal.
            int otherPlayerIDx = (playerIdx == 0 ? 1 : 0);
            Fragment otherFrag = getChildFragmentManager().findFragmentByTag(
                    "more_features::" + otherPlayerIDx);

            if (otherFrag != null) {
                ((MoreDJFeaturesPagerFragment) otherFrag).checkDrumLoopsIsPlaying();
            }

            // The close is reported to the listener only when a panel was actually found and
            // removed.
            if (frag != null) {

                FragmentTransaction ft = getChildFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(
                        R.anim.grow_fade_in, R.anim.shrink_fade_out);

                ft.remove(frag).commit();

                if (mOnDialogFragmentEventListener != null) {
                    mOnDialogFragmentEventListener.onDialogFragmentClosed(playerIdx);
                }
            }
        }
    }

    @Override
    public boolean backPressed() {
        // Returns true when this fragment handled back, false to let the activity handle it.
        boolean res = false;

        Fragment fragmentA = getChildFragmentManager().findFragmentByTag("more_features::0");
        Fragment fragmentB = getChildFragmentManager().findFragmentByTag("more_features::1");

        QueueFragment queueFragment = (QueueFragment) getChildFragmentManager()
                .findFragmentByTag("QueueFragment");

        // An open queue has priority and decides on its own whether back is consumed; the
        // more-features panels are then left open.
        if (queueFragment != null) {

            res = queueFragment.backPressed();

        } else if (fragmentA != null || fragmentB != null) {

            // close more features for both players
            manageDialogSpecificFragment(0, false);
            manageDialogSpecificFragment(1, false);

            res = true;
        }

        return res;

    }

    /**
     * Back is hidden in landscape and shown in portrait; visibility is only set when it differs.
     */
    private void setBackButtonVisible(boolean landscape) {

        if (landscape) {

            if (mBackBtn.getVisibility() == View.VISIBLE) {
                mBackBtn.setVisibility(View.GONE);
            }
        } else {
            if (mBackBtn.getVisibility() != View.VISIBLE) {
                mBackBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean getQueueButtonState() {
        // Selected means the queue currently replaces the player view.
        return mToggleQueueBtn.isSelected();
    }

    /**
     * Hides the item menu button in landscape and shows it in portrait, overriding any earlier
     * visibility set for it.
     */
    public void setSubMenuVisible() {
        boolean landscape = getResources().getBoolean(R.bool.is_landscape);

        if (landscape) {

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
     * Applies edited tags in three places: the play bar labels, the portrait player's labels
     * through notifyPlayingData, and the current media record when one exists. Album and genre are
     * only stored there, not shown.
     */
    public void updatecurrentMediaTitleAndArtist(String title, String album, String artist, String genre) {
        mTitleTextView.setText(title);
        mSubtitleTextView.setText(artist);

        if (mFragmentDj != null && mFragmentDj instanceof PortraitPlayerFragment) {
            PortraitPlayerFragment myFragment = (PortraitPlayerFragment) mFragmentDj;
            myFragment.notifyPlayingData(title, artist);
        }
        if (MediaQueue.currentMedia != null) {
            MediaQueue.currentMedia.updatecurrentMediaTitleAndArtist(title, album, artist, genre);

        }
    }

}
