/*
 * Shared base for the DJ deck screens: it wires the control bar (mix mode toggle, sampler,
 * recorder, rotation lock, favorite, queue mode) and opens the per-deck balance/FX dialog and the
 * add-song picker. Mix-mode changes arrive through modeWillChange and modeHasChanged, which move
 * the recorder listener to the current recorder and enable or grey out buttons. Orientation is
 * driven by two shared preferences, "lock_orientation_changes" and "locked_orientation", which the
 * rotation button writes and manageLockOrientation turns into a requested activity orientation.
 * Favorite state lives on the current MediaInfo: it is flipped at once on click and re-read from
 * the media table whenever the favorite playlist URI changes.
 */
package com.cyrero.music5.fragments.generic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.MusicPickerActivity;
import com.cyrero.music5.activities.MusicPlayerActivity;
import com.cyrero.music5.activities.QueuePickerActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.database.RecentlyPlayedManager;
import com.cyrero.music5.drawable.FxCursorDrawable;
import com.cyrero.music5.drawable.FxGridDrawable;
import com.cyrero.music5.fragments.concrete.MoreDJFeaturesPagerFragment;
import com.cyrero.music5.fragments.concrete.SampleDrumLoopFragment;
import com.cyrero.music5.fragments.djmix.DJMixOperationFragment;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.Booth_SessionManager;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.SystemUtility;
import com.cyrero.music5.widget.PlayModeButton;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.DjMixAbstractRecorder;
import com.evlevan.common.djmix.IMixMixer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRecorder;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.widgets.FxGridView;
import com.evlevan.common.widgets.WaitingImageButton;

import java.io.File;

/**
 * Subclasses supply the popup geometry used by the sampler window and may override fromDJMix;
 * listener registrations are split between onCreate/onDestroy (favorite observer,
 * recording-session listener) and onStart/onStop (mode listener, system rotation observer).
 */
public abstract class AbstractDjFeaturesFragment_v2 extends Fragment
        implements RecentlyPlayedManager.OnRecordingSessionListener,
        MixSession.ModeListener,View.OnClickListener {

    protected ViewGroup mControlBar;
    protected ImageButton mTransitionBtn;
    protected ImageButton mSamplerBtn;
    protected ImageButton mLockRotateBtn;
    protected WaitingImageButton mRecordBtn;
    protected PlayModeButton mPlayModeBtn;
    protected ImageButton mFavoriteButton;

    /**
     * Created in onCreate only when an activity is attached; the favorite observer checks it for
     * null before querying.
     */
    private AsyncQueryHandler mUpdateFavoriteHandler;
    /**
     * Last sampler popup shown, kept so onSaveInstanceState can dismiss it if it is still visible.
     */
    private SampleDrumLoopFragment mSamplerDialog;
    public static int TYPE_EQUALIZER = 0;
    public static int TYPE_FX = 1;
    private TextView tv_Fx;
    private TextView tv_balance;
    private View layout_dj_fx;
    private View layout_dj_balance;
    private FxGridView fx_grid_view;
    private View mFxLockBtn;
    /**
     * Content view of the most recently opened balance/FX dialog; the tv_balance, tv_Fx, layout
     * and grid fields all point into it and are replaced on each new dialog.
     */
    View contentView;
    /**
     * Deck index used to read MoreDJFeaturesPagerFragment.holdingFx and to pick the FX target; it
     * stays 0 unless a subclass assigns it, and must be a valid index into holdingFx.
     */
    protected int mPlayerIdx;
    protected View rootView;
    private ImageView btn_eq_a;
    private ImageView btn_eq_b;
    private ImageView btn_fx_a;
    private ImageView btn_fx_b;

    protected ImageFetcher mImageFetcher;
    protected TextView tv_dj_mode;
    protected TextView tv_synchronize;
    protected TextView tv_opration_area;
    private ImageView iv_add_a;
    private ImageView iv_add_b;

    /**
     * Sampler popup geometry: background, size, gravity and offsets relative to the tapped anchor
     * view, all supplied by the concrete screen.
     */
    protected abstract Drawable getPopupBackground(View mAnchor);
    protected abstract int getPopupWidth();

    protected abstract int getPopupHeight();

    protected abstract int getPopupGravity();

    protected abstract int getPopupXOffset(View mAnchor);

    protected abstract int getPopupYOffset(View mAnchor);

    /**
     * Subclasses returning true get the DJ mix operation dialog from the sampler and
     * operation-area buttons instead of the anchored sampler popup.
     */
    protected boolean fromDJMix(){return false;}

    /**
     * Built with a null Handler, so onChange is not posted through a handler of this fragment; it
     * only starts an async query, whose result is handled in
     * mUpdateFavoriteHandler.onQueryComplete.
     */
    private ContentObserver mFavoriteContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Matches by substring, so changes to any URI under the favorite playlist URI (the
            // observer is registered with descendants) trigger a refresh.
            if (uri != null && uri.toString().contains(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI.toString())) {
                if (MediaQueue.currentMedia != null) {
                    MediaInfo currentMediaInfo = MediaQueue.currentMedia.getCurrentMedia();
                    // The media id is passed both as the query cookie and as the selection
                    // argument, so the completion callback can tell whether the track is still
                    // current.
                    if (mUpdateFavoriteHandler != null && currentMediaInfo != null)
                        mUpdateFavoriteHandler.startQuery(0,
                                currentMediaInfo.Id,
                                MusicMediaDatabaseHelper.Media.CONTENT_URI,
                                new String[]{"favorite"},
                                "_id = ?",
                                new String[]{String.valueOf(currentMediaInfo.Id)},
                                "_id");
                }
            }
        }
    };

    /**
     * Reacts to the system auto-rotate setting while the fragment is started, so the rotation
     * button icon and requested orientation follow it.
     */
    private ContentObserver mSystemRotationLockObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            manageLockOrientation();
        }
    };

    /**
     * Sets up the favorite refresh query handler, the image fetcher, the recording-session
     * listener and the favorite observer; everything here is skipped when no activity is attached
     * yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            mUpdateFavoriteHandler = new AsyncQueryHandler(getActivity().getContentResolver()){
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    if (MediaQueue.currentMedia != null) {
                        MediaInfo currentMediaInfo = MediaQueue.currentMedia.getCurrentMedia();
                        // The cookie is the boxed media id from startQuery; if playback moved to
                        // another track before the query returned, the stale result is ignored.
                        long currentMediaId = (Long)cookie;
                        if (cursor != null) {
                            if (currentMediaInfo != null && currentMediaInfo.Id == currentMediaId && cursor.moveToFirst()) {
                                // Column 0 is the only projected column, "favorite"; any value
                                // above zero counts as a favorite.
                                currentMediaInfo.Favorite = cursor.getInt(0) > 0;
                                if (mFavoriteButton != null) {
                                    mFavoriteButton.setSelected(currentMediaInfo.Favorite);
                                }
                            }
                            // The cursor is closed on every path where it is non-null, including
                            // when the track changed or the row is missing.
                            cursor.close();
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
            };
            mImageFetcher = new ImageFetcher(getActivity(), Integer.MAX_VALUE, -1);

            // The session manager singleton is cast to RecentlyPlayedManager; onDestroy makes the
            // same cast to clear the listener.
            RecentlyPlayedManager recentlyPlayedManager = (RecentlyPlayedManager) SessionManager.getInstance(getActivity());
            if (recentlyPlayedManager != null) {
                recentlyPlayedManager.setOnRecordingSessionListener(this);
            }

            // Second argument true also reports changes to child URIs of the favorite playlist,
            // which the substring check in the observer relies on.
            getActivity().getContentResolver().registerContentObserver(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI, true, mFavoriteContentObserver);

        }
    }

    /**
     * Undoes the onCreate registrations; the listener is set to null, so only one fragment at a
     * time can be the recording-session listener.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(mFavoriteContentObserver);
            ((RecentlyPlayedManager)SessionManager.getInstance(getActivity())).setOnRecordingSessionListener(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds the control bar and deck buttons from the inflated view; the layout must contain
     * control_bar plus the lock, favorite and play-mode buttons and the eq/fx/add views, since
     * those are used without null checks, while transition, sampler and record buttons are
     * optional.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        mControlBar = (ViewGroup) view.findViewById(R.id.control_bar);
        mTransitionBtn = (ImageButton) mControlBar.findViewById(R.id.transition_mode_btn);
        mSamplerBtn = (ImageButton) mControlBar.findViewById(R.id.sampler_btn);
        mRecordBtn = (WaitingImageButton) mControlBar.findViewById(R.id.recording_btn);
        tv_dj_mode = (TextView) mControlBar.findViewById(R.id.tv_dj_mode);
        tv_synchronize = (TextView) mControlBar.findViewById(R.id.tv_synchronize);
        tv_opration_area = (TextView) mControlBar.findViewById(R.id.tv_opration_area);

        btn_eq_a = (ImageView)(rootView.findViewById(R.id.btn_eq_a));
        btn_eq_b = (ImageView)(rootView.findViewById(R.id.btn_eq_b));
        btn_fx_a = (ImageView)(rootView.findViewById(R.id.btn_fx_a));
        btn_fx_b = (ImageView)(rootView.findViewById(R.id.btn_fx_b));

        iv_add_a = (ImageView)rootView.findViewById(R.id.iv_add_a);
        iv_add_b = (ImageView)rootView.findViewById(R.id.iv_add_b);


        tv_dj_mode.setOnClickListener(this);
        tv_synchronize.setOnClickListener(this);
        btn_eq_a.setOnClickListener(this);
        btn_eq_b.setOnClickListener(this);
        btn_fx_a.setOnClickListener(this);
        btn_fx_b.setOnClickListener(this);
        iv_add_a.setOnClickListener(this);
        iv_add_b.setOnClickListener(this);
        // The operation-area label shares the DJ features listener with the transition and sampler
        // buttons, so it also gets the laid-out check in handleDJFeature.
        tv_opration_area.setOnClickListener(mOnDjFeaturesClickListener);
        mLockRotateBtn = (ImageButton) mControlBar.findViewById(R.id.lock_screen_rotation_btn);

        if (mTransitionBtn != null) {
            mTransitionBtn.setOnClickListener(mOnDjFeaturesClickListener);
        }
        if (mSamplerBtn != null) {
            mSamplerBtn.setOnClickListener(mOnDjFeaturesClickListener);
        }

        if (mRecordBtn != null) {
            mRecordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no recorder in the current session the tap does nothing.
                    DjMixAbstractRecorder sessionRecorder = MixSession.getInstance().recorder();
                    if (sessionRecorder != null) {
                        // Idle means neither waiting nor selected; any other state, including
                        // still waiting for the recorder to respond, sends a stop request.
                        if (!mRecordBtn.isWaiting() && !mRecordBtn.isSelected()) {
                            final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // Maximum recording time from preferences, default 3600; zero or a
                            // negative value blocks a new recording with a toast.
                            long duration = mPreferences.getInt("preference_record_time", 3600);
                            if (duration <= 0) {
                                Toast.makeText(getActivity(), R.string.recording_reached_max_duration, Toast.LENGTH_LONG).show();
                            } else {
                                // The button shows the waiting state until recorderStateChanged
                                // reports the recorder state and clears it.
                                mRecordBtn.setWaiting(true);
                                if (sessionRecorder.startRecording(getActivity())) {
                                }
                            }

                        } else {
                            sessionRecorder.stopRecording();
                        }
                    }
                }
            });
        }

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The rotation button has two roles: with system auto-rotate off it rotates the screen one
        // step; with auto-rotate on it toggles an orientation lock. Manual mix mode is tied to
        // landscape, so leaving it first asks the user and then switches to auto mix.
        mLockRotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A missing ACCELEROMETER_ROTATION setting reads as 0, which is handled like
                // auto-rotate being off.
                if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.title_rotate_manual_mode_dialog)
                                .setMessage(R.string.message_rotate_manual_mode_dialog)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor editor = sharedPrefs.edit();
                                        // Locks to portrait before switching to auto mix, so once
                                        // manual mode ends the screen can come back in portrait.
                                        editor.putInt("locked_orientation", Configuration.ORIENTATION_PORTRAIT);
                                        editor.putBoolean("lock_orientation_changes", true);
                                        editor.commit();

                                        final String modeSelectedName;
                                        // Only picks the name of the auto mix variant for the
                                        // toast; the mode set below is AUTOMIX either way.
                                        boolean isCrossfadeTransitionMode = sharedPrefs.getBoolean("preference_crossfade_transition",
                                                getResources().getBoolean(R.bool.preference_crossfade_transition_default));
                                        if (isCrossfadeTransitionMode) {
                                            modeSelectedName = getString(R.string.crossfader_transition_mode);
                                        } else {
                                            modeSelectedName = getString(R.string.auto_transition_mode);
                                        }
                                        final String toastText = getString(R.string.mode_selected, modeSelectedName);
                                        MixSession.setCurrentMode(MixSession.Mode.AUTOMIX, getActivity());
                                        Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                    } else {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        // Stores the opposite of the current orientation, e.g. portrait now gives
                        // a landscape lock, so manageLockOrientation rotates the screen at once.
                        editor.putInt("locked_orientation", MusicUtils.isPortraint(getResources()) ?
                                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
                        editor.putBoolean("lock_orientation_changes", true);
                        editor.commit();
                        manageLockOrientation();
                    }
                } else {
                    if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
                        // The button's selected state mirrors the lock; the preference is written
                        // as the negation of the old state, e.g. selected true unlocks.
                        boolean selected = v.isSelected();
                        v.setSelected(!selected);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        // The lock keeps whatever orientation the screen has right now.
                        editor.putInt("locked_orientation", getResources().getConfiguration().orientation);
                        editor.putBoolean("lock_orientation_changes", selected ? false : true);
                        editor.commit();
                        manageLockOrientation();
                    } else {
                        boolean selected = v.isSelected();

                        // Selected means locked; in manual mode unlocking needs confirmation
                        // because it also ends manual mixing.
                        if (selected) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.title_rotate_manual_mode_dialog)
                                    .setMessage(R.string.message_rotate_manual_mode_dialog)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences.Editor editor = sharedPrefs.edit();
                                            // Clears the lock and records the current orientation
                                            // before handing over to auto mix.
                                            editor.putInt("locked_orientation", getResources().getConfiguration().orientation);
                                            editor.putBoolean("lock_orientation_changes", false);
                                            editor.commit();

                                            final String modeSelectedName;
                                            boolean isCrossfadeTransitionMode = sharedPrefs.getBoolean("preference_crossfade_transition",
                                                    getResources().getBoolean(R.bool.preference_crossfade_transition_default));
                                            if (isCrossfadeTransitionMode) {
                                                modeSelectedName = getString(R.string.crossfader_transition_mode);
                                            } else {
                                                modeSelectedName = getString(R.string.auto_transition_mode);
                                            }

                                            final String toastText = getString(R.string.mode_selected, modeSelectedName);
                                            MixSession.setCurrentMode(MixSession.Mode.AUTOMIX, getActivity());
                                            Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();

                        } else {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            // Locks to the current orientation; in manual mode
                            // manageLockOrientation still asks for landscape whatever this value
                            // is.
                            editor.putInt("locked_orientation", MusicUtils.isPortraint(getResources()) ?
                                    Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
                            editor.putBoolean("lock_orientation_changes", true);
                            editor.commit();
                            manageLockOrientation();
                        }
                    }
                }
            }
        });

        mFavoriteButton = (ImageButton) mControlBar.findViewById(R.id.favorite_btn);
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when there is no current media queue or track.
                final MediaInfo mCurrentMediaInfo = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;

                if (mCurrentMediaInfo != null) {
                    final MediaPlaylist favoritePlaylist = new MediaPlaylist(getActivity(), MusicMediaDatabaseHelper.Playlists.FAVORITE_URI);
                    // The new state is the inverse of the cached Favorite flag, not of the
                    // button's selected state.
                    final boolean setFavorite = !mCurrentMediaInfo.Favorite;

                    if (setFavorite) {
                        PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
                        parameter.addType = PlaylistManager.AddTypes.MEDIA;
                        parameter.id = mCurrentMediaInfo.Id;

                        // The playlist write runs in the background, while the flag and button
                        // below change immediately; the favorite observer later re-reads the
                        // stored value.
                        AsyncTask<PlaylistManager.AddPlaylistParameter, Void, Void> addFavoriteTask =
                                new AsyncTask<PlaylistManager.AddPlaylistParameter, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(PlaylistManager.AddPlaylistParameter... params) {
                                        PlaylistManager.AddPlaylistParameter addParameter = params[0];

                                        favoritePlaylist.add(addParameter);
                                        return null;
                                    }
                                };
                        addFavoriteTask.execute(parameter);

                        mCurrentMediaInfo.Favorite = true;
                    } else {
                        AsyncTask<Long, Void, Void> removeFavoriteTask = new AsyncTask<Long, Void, Void>() {
                            @Override
                            protected Void doInBackground(Long... params) {
                                favoritePlaylist.removeMedia(params[0]);
                                return null;
                            }
                        };

                        removeFavoriteTask.execute(mCurrentMediaInfo.Id);
                        mCurrentMediaInfo.Favorite = false;
                    }

                    // Only touches the button when its state differs, e.g. after the flag was
                    // corrected by an earlier query.
                    if (v.isSelected() != mCurrentMediaInfo.Favorite) {
                        v.setSelected(mCurrentMediaInfo.Favorite);
                    }
                }
            }
        });

        mPlayModeBtn = (PlayModeButton) mControlBar.findViewById(R.id.play_mode_btn);
        mPlayModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances the service's queue mode through a static call; this listener does not
                // repaint the button.
                MusicService.QueueModes.setNextQueueMode();
            }
        });

        // Applies the stored orientation preferences once the views exist, since the lock button
        // icon is set there.
        manageLockOrientation();
    }

    /**
     * Recorder callback, registered by name as "recorderStateChanged" in modeHasChanged, so the
     * method name and that string must match; state 0 means not recording and any other value
     * means started.
     */
    public void recorderStateChanged(final int state){
        final boolean isRecordStarted = state != 0;

        if (getActivity() == null) {
            return;
        }
        // The work is posted to the UI thread before touching the button; nothing runs if the
        // fragment is already detached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecordBtn.setWaiting(false);
                mRecordBtn.setSelected(isRecordStarted);
            }
        });
    }

    @Override
    public void onRecordingDone(File fileRecorded) {
        // Hands the finished recording file to the save-as flow in the library navigation utility.
        LibraryNavigationUtil.displaySaveRecordAs(getActivity(),fileRecorded);
    }

    /**
     * Mode listener and rotation observer are tied to the started state; onStop removes both, so
     * mode changes while stopped are not delivered here.
     */
    @Override
    public void onStart() {
        super.onStart();
        MixSession.registerModeListener(this);
        getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true,
                mSystemRotationLockObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        MixSession.unRegisterModeListener(this);
        getActivity().getContentResolver().unregisterContentObserver(mSystemRotationLockObserver);
    }

    /**
     * A visible sampler popup is dismissed whenever instance state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSamplerDialog != null && mSamplerDialog.isVisible()) {
            mSamplerDialog.dismiss();
        }
    }

    /**
     * Called before a mode switch: buttons are re-enabled and this fragment detaches from the
     * outgoing recorder, so modeHasChanged can attach to the recorder of the new mode.
     */
    @Override
    public void modeWillChange() {
        setButtonEnabled(mSamplerBtn, true);
        setButtonEnabled(mRecordBtn, true);
        setButtonEnabled(mTransitionBtn, true);

        if(MixSession.getInstance().recorder()!=null) {
            MixSession.getInstance().recorder().unRegisterListener(this);
        }
    }

    /**
     * Called after a mode switch; it must follow modeWillChange so the recorder listener is
     * registered once on the current recorder.
     */
    @Override
    public void modeHasChanged() {

        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            // Mixer settings are reset whenever the new mode is not manual.
            IMixMixer.Utility.resetAll();
        }

        if(MixSession.getInstance().recorder()!=null){
            MixSession.getInstance().recorder().registerListener(DjMixRecorder.ListenableParam.STATE, "recorderStateChanged" , this);
        }

        MediaInfo info = MediaQueue.currentMedia.getCurrentMedia();

        MixSession.Mode currentMode = MixSession.getCurrentMode();
        // In NORMAL mode the sampler, transition and record buttons are greyed out; the record
        // button also depends on the current track's sourceType.
        setButtonEnabled(mSamplerBtn, currentMode != MixSession.Mode.NORMAL);

        setButtonEnabled(mRecordBtn, currentMode != MixSession.Mode.NORMAL && info!=null?info.sourceType <= 1:true);
        setButtonEnabled(mTransitionBtn, currentMode != MixSession.Mode.NORMAL);

        manageLockOrientation();

        DjMixAbstractRecorder recorder = MixSession.getInstance().recorder();
        if(recorder !=null){
            boolean isRecording = recorder.isRecording();
            // A selected button with a recorder that is not recording is shown as waiting until
            // the next state callback settles it.
            if (!isRecording && !mRecordBtn.isWaiting() && mRecordBtn.isSelected()) {
                mRecordBtn.setWaiting(true);
            }
        }

        // With the booth flag set, transition and recording stay disabled after every mode change,
        // overriding the settings above.
        if (Booth_SessionManager.boothVersion) {
            setButtonEnabled(mTransitionBtn, false);
            setButtonEnabled(mRecordBtn, false);
        }
    }

    /**
     * Null-safe, so subclasses and layouts without a given button can call it freely.
     */
    protected void setButtonEnabled(ImageButton button, boolean enabled) {
        if (button != null) {
            if (enabled) {
                button.setEnabled(true);
                button.clearColorFilter();
            } else {
                button.setEnabled(false);
                button.setColorFilter(0xAA000000);  // translucent black tint for a disabled button
            }
        }
    }

    /**
     * Turns the two orientation preferences into a requested orientation and refreshes the lock
     * button; in a MusicPlayerActivity running in multi mode it changes nothing.
     */
    private void manageLockOrientation() {
        if (getActivity() != null) {
            if (getActivity() instanceof MusicPlayerActivity) {
                MusicPlayerActivity activity = (MusicPlayerActivity) getActivity();
                if (activity.isMultiMode()) {
                    return;
                }
            }

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // First run in lite mode, when the lock preference has never been written, defaults to
            // a portrait lock.
            if (!sharedPrefs.contains("lock_orientation_changes") && MusicUtils.isModeLite(getActivity())) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("locked_orientation", Configuration.ORIENTATION_PORTRAIT);
                editor.putBoolean("lock_orientation_changes", true);
                editor.commit();
            }

            boolean orientationIsLocked = sharedPrefs.getBoolean("lock_orientation_changes", false);

            // With system auto-rotate off the button shows the rotate icon and is never selected;
            // with it on, the lock icon's selected state follows the stored lock flag.
            if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                mLockRotateBtn.setImageResource(R.drawable.rortation_btn_drawable);
                mLockRotateBtn.setSelected(false);
            } else {
                mLockRotateBtn.setImageResource(R.drawable.lock_rotation_btn_drawable);
                mLockRotateBtn.setSelected(orientationIsLocked);
            }

            // Decision order: unlocked and not manual gives no preference; locked to anything but
            // landscape and not manual gives sensor portrait; every other case, including all of
            // manual mode, gives sensor landscape. Example: lock on, stored portrait, auto mix
            // gives SCREEN_ORIENTATION_SENSOR_PORTRAIT.
            if (!orientationIsLocked && MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else if (sharedPrefs.getInt("locked_orientation", getResources().getConfiguration().orientation) !=
                    Configuration.ORIENTATION_LANDSCAPE && MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    private View.OnClickListener mOnDjFeaturesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleDJFeature(v, v.getId());
        }
    };

    /**
     * Taps are dropped while the control bar has zero width or height, e.g. before its first
     * layout pass, so no popup is opened from an unmeasured bar.
     */
    private void handleDJFeature(View v, int id) {
        if (mControlBar.getWidth() <= 0 || mControlBar.getHeight() <= 0) {
            return;
        }

        switch (id) {
            case R.id.transition_mode_btn:
                toggleMode(v);
                break;
            case R.id.sampler_btn:
                if (fromDJMix()) {
                    showOperationDialog();
                } else {
                    showWindowForSampler(v);
                }
                break;
            case R.id.tv_opration_area:
                if (fromDJMix()) {
                    showOperationDialog();
                } else {
                    showWindowForSampler(v);
                }
                break;
        }
    }

    /**
     * Flips between manual and auto mix; the toast appears only when MixSession reports the mode
     * change succeeded.
     */
    private void toggleMode(View v) {
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            if (MixSession.setCurrentMode(MixSession.Mode.AUTOMIX, getActivity())) {
                Toast.makeText(getActivity(), R.string.manual_mix_off, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (MixSession.setCurrentMode(MixSession.Mode.MANUAL, getActivity())) {
                Toast.makeText(getActivity(), R.string.manual_mix_on, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The anchor's selected state doubles as an open flag: a tap while it is selected does
     * nothing, and the dismiss listener clears it again.
     */
    private void showWindowForSampler(final View v) {
        if (!v.isSelected()) {
            int widthWindow = getPopupWidth();
            SampleDrumLoopFragment samplerDialog = new SampleDrumLoopFragment();
            samplerDialog.setWidth(widthWindow);
            samplerDialog.setHeight(getPopupHeight());
            // Background comes from the subclass and the fill colour from the dark content
            // background resource.
            samplerDialog.setContentViewBackground(getPopupBackground(v), getActivity().getResources().getColor(R.color.content_background_dark));
            samplerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    v.setSelected(false);
                }
            });
            // Passes the activity's current system UI visibility so the popup can match it.
            samplerDialog.showWithGravity(getChildFragmentManager(), v, getPopupXOffset(v),
                    getPopupYOffset(v), getPopupGravity(), getActivity().getWindow().getDecorView().getSystemUiVisibility());
            v.setSelected(true);

            mSamplerDialog = samplerDialog;
        }
    }

    /**
     * The host activity must be an ActionBarActivity because of the cast; the dialog is shown with
     * an empty tag.
     */
    private void showOperationDialog() {
        DJMixOperationFragment fragment = new DJMixOperationFragment();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        fragment.show(activity.getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        // Deck A buttons open the dialog on the left edge and deck B on the right; EQ buttons
        // start on the balance tab and FX buttons on the FX tab.
        switch (v.getId()) {
            case R.id.btn_eq_a:
                showBalanceAndFXSettingDialog(true, true);
                break;
            case R.id.btn_fx_a:
                showBalanceAndFXSettingDialog(true, false);
                break;
            case R.id.btn_eq_b:
                showBalanceAndFXSettingDialog(false, true);
                break;
            case R.id.btn_fx_b:
                showBalanceAndFXSettingDialog(false, false);
                break;
            case R.id.tv_dj_mode:
                // The mode and sync labels only toggle their own selected state here; nothing else
                // reads it in this class.
                tv_dj_mode.setSelected(tv_dj_mode.isSelected() ? false : true);
                break;
            case R.id.tv_synchronize:
                tv_synchronize.setSelected(tv_synchronize.isSelected() ? false : true);
                break;
            case R.id.iv_add_a:
                showAddSongDialog(v);
                break;
            case R.id.iv_add_b:
                showAddSongDialog(v);
                break;
        }
    }

    /**
     * Both add buttons show the same menu; library picks use request code 0 and queue picks
     * request code 1, and onActivityResult here only defers to the superclass.
     */
    private void showAddSongDialog(View view) {
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.inflate(R.menu.add_from_menu);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.action_add_from_library:
                        Intent intent = new Intent(getActivity(), MusicPickerActivity.class);
                        // Both pickers receive the same "landscape" extra set to true.
                        intent.putExtra("landscape", true);
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.action_add_from_queue:
                        Intent queuePickIntent = new Intent(getActivity(), QueuePickerActivity.class);
                        queuePickIntent.putExtra("landscape", true);
                        startActivityForResult(queuePickIntent, 1);
                        break;

                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });

        menu.show();
    }

    /**
     * Opens page 0 of the more-features pager for deck 0 inside the dialog_player_a container, on
     * the child back stack so back closes it.
     */
    private void onClickEQA() {
        FragmentTransaction f = getChildFragmentManager().beginTransaction();
        f.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        f.addToBackStack(null);
        Fragment more_eq_a = new MoreDJFeaturesPagerFragment();
        Bundle args = new Bundle();
        args.putInt("player_idx", 0);
        args.putInt("page_num", 0);
        more_eq_a.setArguments(args);
        f.add(R.id.dialog_player_a, more_eq_a);
        f.commit();
    }

    /**
     * Builds a new untitled dialog on each call and rebinds the shared view fields to it; both
     * init methods must run before a tab is selected because the select methods use the fields
     * they set.
     */
    private void showBalanceAndFXSettingDialog(final boolean shrinkLeft, boolean isBanlace) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = View.inflate(getActivity(), R.layout.dialog_dj_balance_fx, null);
        initBalanceView(dialog);
        initFXView(dialog);
        if (isBanlace) {
            selectBalanceView();
        } else {
            selectFXView();
        }
        dialog.setContentView(contentView);
        // Window size and side are set after the content view is attached to this dialog.
        setDialogParams(shrinkLeft, dialog);
        dialog.show();
    }

    private void initBalanceView(final Dialog dialog) {
        tv_balance = (TextView) contentView.findViewById(R.id.tv_balance);
        layout_dj_balance = contentView.findViewById(R.id.layout_dj_balance);
        ImageView iv_balace_close = (ImageView) layout_dj_balance.findViewById(R.id.iv_balace_close);
        iv_balace_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_balance.setOnClickListener(balanceFxClickListener);
    }

    /**
     * Switches tabs only when the tapped tab is not already selected, so repeated taps do nothing.
     */
    View.OnClickListener balanceFxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tv_balance && !tv_balance.isSelected()) {
                selectBalanceView();
            }

            if (v == tv_Fx && !tv_Fx.isSelected()) {
                selectFXView();
            }
        }
    };

    /**
     * Sets up the FX tab: close button, effect chooser, grid drawables and the hold toggle, which
     * starts from the deck's holdingFx entry.
     */
    private void initFXView(final Dialog dialog) {
        tv_Fx = (TextView) contentView.findViewById(R.id.tv_Fx);
        layout_dj_fx = contentView.findViewById(R.id.layout_dj_fx);
        ImageView iv_fx_close = (ImageView) layout_dj_fx.findViewById(R.id.iv_fx_close);
        iv_fx_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_Fx.setOnClickListener(balanceFxClickListener);
        TextView fx_selection_btn = (TextView) layout_dj_fx.findViewById(R.id.fx_selection_btn);
        mFxLockBtn = layout_dj_fx.findViewById(R.id.iv_fx_lock);
        fx_selection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The effect chooser targets deck mPlayerIdx, captured when the menu is opened.
                showPopuMenu(v,mPlayerIdx);
            }
        });
        fx_grid_view = (FxGridView) layout_dj_fx.findViewById(R.id.fx_grid_view);
        fx_grid_view.setBackground(new FxGridDrawable(getResources()));
        fx_grid_view.setFxCursorDrawable(new FxCursorDrawable(getResources()));
        mFxLockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the lock button changes only the grid's lock state; holdingFx is read
                // here but not written.
                v.setSelected(!v.isSelected());
                fx_grid_view.setLock(v.isSelected());
            }
        });
        mFxLockBtn.setSelected(MoreDJFeaturesPagerFragment.holdingFx[mPlayerIdx]);
        fx_grid_view.setLock(MoreDJFeaturesPagerFragment.holdingFx[mPlayerIdx]);
    }


    /**
     * Width is 45% and height 90% of the screen, e.g. a 1920x1080 screen gives an 864x972 window,
     * anchored to the left or right edge and centred vertically.
     */
    private void setDialogParams(boolean shrinkLeft, Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (shrinkLeft) {
            dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            dialogWindow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        dialogWindow.setLayout(Math.round(SystemUtility.getScreenWidth() * 0.45f), Math.round(SystemUtility.getScreenHeight() * 0.9f));
        dialogWindow.setAttributes(lp);
    }

    /**
     * Balance and FX tabs are mutually exclusive: exactly one label is selected and one layout
     * visible.
     */
    private void selectBalanceView() {
        tv_balance.setSelected(true);
        tv_Fx.setSelected(false);
        layout_dj_balance.setVisibility(View.VISIBLE);
        layout_dj_fx.setVisibility(View.GONE);
    }

    private void selectFXView() {
        tv_balance.setSelected(false);
        tv_Fx.setSelected(true);
        layout_dj_fx.setVisibility(View.VISIBLE);
        layout_dj_balance.setVisibility(View.GONE);
    }

    /**
     * Lists every entry of the FX string array; each item keeps its array index as its order, so
     * the tap handler reads the order to get the effect index.
     */
    private void showPopuMenu(View view, final int playerIndex){
        android.widget.PopupMenu listFx = new android.widget.PopupMenu(getActivity(), view);
        Menu menu = listFx.getMenu();
        final String[] mFxArray = getResources().getStringArray(R.array.djmix_fx_array);
        for (int i = 0; i < mFxArray.length; i++) {
            // All items share the item id Menu.NONE, so the order is the only value that tells
            // them apart.
            menu.add(Menu.NONE, Menu.NONE, i, mFxArray[i]);
        }
        listFx.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int index = item.getOrder();
                // Selects effect number index for deck playerIndex in the session's FX unit.
                MixSession.getInstance().fx().selectFx(playerIndex, index);
                return true;
            }
        });

        listFx.show();
    }

    /**
     * Picker results for request codes 0 and 1 reach here; this class does nothing with them
     * beyond the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
