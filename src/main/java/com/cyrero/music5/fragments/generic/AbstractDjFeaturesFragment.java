/*
 * Connects the DJ control bar's transition, sampler, record, rotation-lock, favorite and play-mode
 * buttons to the shared MixSession, its recorder, the media database and the default shared
 * preferences. onCreate registers the favorite observer and the recording listener, and onDestroy
 * removes them. onViewCreated finds the buttons inside the control bar and attaches their click
 * handlers. Between onStart and onStop the fragment listens for mode changes and for the system
 * auto-rotate setting. The rotation lock lives in the preferences "locked_orientation" and
 * "lock_orientation_changes", which manageLockOrientation applies to the activity. Subclasses
 * supply the sampler popup geometry.
 */
package com.cyrero.music5.fragments.generic;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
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
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.MusicPlayerActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.database.RecentlyPlayedManager;
import com.cyrero.music5.fragments.concrete.SampleDrumLoopFragment;
import com.cyrero.music5.fragments.djmix.DJMixOperationFragment;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.Booth_SessionManager;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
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
import com.evlevan.common.widgets.WaitingImageButton;

import java.io.File;

/**
 * Base class that define behaviors for all sub class that manage UI and interactions for Dj Mix Mode
 */
public abstract class AbstractDjFeaturesFragment extends Fragment implements RecentlyPlayedManager.OnRecordingSessionListener, MixSession.ModeListener {

    /**
     * Every button is looked up inside this view, and handleDJFeature ignores clicks until it has
     * a nonzero size.
     */
    protected ViewGroup mControlBar;

    protected PlayModeButton mPlayModeBtn;
    protected ImageButton mTransitionBtn;
    protected ImageButton mSamplerBtn;
    /**
     * While waiting, the button shows that a start was requested but not yet confirmed; selected
     * means the recorder reported a nonzero state.
     */
    protected WaitingImageButton mRecordBtn;
    protected ImageButton mLockRotateBtn;
    protected ImageButton mFavoriteButton;

    protected ImageFetcher mImageFetcher;

    /**
     * Kept so that onSaveInstanceState can dismiss the sampler popup if it is still visible.
     */
    private SampleDrumLoopFragment mSamplerDialog;

    /**
     * Created in onCreate, so the favorite observer null-checks it before use.
     */
    private AsyncQueryHandler mUpdateFavoriteHandler;



    /**
     * With a null Handler, onChange runs directly on the notifying thread. The URI test uses a
     * substring match, so URIs nested under the favorite URI also trigger a re-read of the current
     * track's favorite column.
     */
    private ContentObserver mFavoriteContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri != null && uri.toString().contains(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI.toString()) && MediaQueue.currentMedia != null) {
                MediaInfo mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
                //Update async favorite ui
                if (mUpdateFavoriteHandler != null && mediaInfo != null) {
                    // The media id is passed as the cookie so that onQueryComplete can drop the
                    // result if a different track has become current meanwhile.
                    mUpdateFavoriteHandler.startQuery(0, mediaInfo.Id, MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"favorite"}, "_id = ?", new String[]{String.valueOf(mediaInfo.Id)}, "_id");
                }
            }
        }
    };

    /**
     * The Handler is created during field initialisation, so onChange is posted to the looper of
     * the thread that constructs the fragment. manageLockOrientation then updates the lock button
     * from there.
     */
    private ContentObserver mSystemRotationLockObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            manageLockOrientation();
        }
    };

    /**
     * These six popup hooks are used only by showWindowForSampler to size, place and paint the
     * sampler popup.
     */
    protected abstract int getPopupXOffset(View view);

    protected abstract int getPopupYOffset(View view);

    protected abstract int getPopupWidth();

    protected abstract int getPopupHeight();

    protected abstract int getPopupGravity();

    protected abstract Drawable getPopupBackground(View anchor);

    /**
     * Returning true makes the sampler button open DJMixOperationFragment instead of the sampler
     * popup.
     */
    protected boolean fromDJMix() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        // The result is applied only if the id passed as the cookie still matches the current
        // media. For example, a result for id 7 that arrives after the track changed to id 9 is
        // discarded. The cursor is closed on every path where it is non-null.
        mUpdateFavoriteHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (MediaQueue.currentMedia != null) {
                    MediaInfo mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
                    long idCheck = (Long) cookie;
                    if (cursor != null) {
                        if (mediaInfo != null && mediaInfo.Id == idCheck) {
                            if (cursor.moveToFirst()) {
                                // Any positive value in the favorite column counts as favorite.
                                mediaInfo.Favorite = cursor.getInt(0) > 0 ? true : false;
                                if (mFavoriteButton != null)
                                    mFavoriteButton.setSelected(mediaInfo.Favorite);
                            }
                        }
                        cursor.close();
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        };

        mImageFetcher = new ImageFetcher(getActivity(), Integer.MAX_VALUE, -1);

        // The cast assumes that the SessionManager singleton is a RecentlyPlayedManager.
        // Registering here is what routes finished recordings to onRecordingDone.
        RecentlyPlayedManager recentlyPlayedManager = (RecentlyPlayedManager) SessionManager.getInstance(getActivity());
        if (recentlyPlayedManager != null) {
            recentlyPlayedManager.setOnRecordingSessionListener(this);
        }

        // notifyForDescendants is true, so changes under the favorite URI are reported as well.
        getActivity().getContentResolver().registerContentObserver(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI, true, mFavoriteContentObserver);
    }

    /**
     * Undoes the registrations from onCreate. It also unregisters from the recorder, which
     * modeHasChanged may have registered against.
     */
    @Override
    public void onDestroy() {

        if (getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(mFavoriteContentObserver);
            ((RecentlyPlayedManager) SessionManager.getInstance(getActivity())).setOnRecordingSessionListener(null);
        }
        if (MixSession.getInstance() != null && MixSession.getInstance().recorder() != null) {
            MixSession.getInstance().recorder().unRegisterListener(this);
        }
        super.onDestroy();
    }

    /**
     * Returns the base implementation unchanged. A subclass must provide a view containing
     * R.id.control_bar, because onViewCreated dereferences it and the record, rotation-lock and
     * favorite buttons without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mControlBar = (ViewGroup) view.findViewById(R.id.control_bar);
        mTransitionBtn = (ImageButton) mControlBar.findViewById(R.id.transition_mode_btn);
        mSamplerBtn = (ImageButton) mControlBar.findViewById(R.id.sampler_btn);
        mRecordBtn = (WaitingImageButton) mControlBar.findViewById(R.id.recording_btn);
        mLockRotateBtn = (ImageButton) mControlBar.findViewById(R.id.lock_screen_rotation_btn);

        // The transition and sampler buttons are optional in the layout, and only they share
        // mOnDjFeaturesClickListener.
        if (mTransitionBtn != null) {
            mTransitionBtn.setOnClickListener(mOnDjFeaturesClickListener);
        }

        if (mSamplerBtn != null) {
            mSamplerBtn.setOnClickListener(mOnDjFeaturesClickListener);
        }

        // When the button is neither waiting nor selected, a click starts recording; otherwise it
        // stops it. The recording time comes from "preference_record_time" and defaults to 3600. A
        // value of 0 or less only shows the max-duration toast.
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DjMixAbstractRecorder recorder = MixSession.getInstance().recorder();
                if (recorder != null) {
                    if (!mRecordBtn.isWaiting() && !mRecordBtn.isSelected()) {
                        int recordingTime = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("preference_record_time", 3600);

                        if (recordingTime <= 0) {
                            Toast.makeText(getActivity(), R.string.recording_reached_max_duration, Toast.LENGTH_LONG).show();
                        } else {
                            // The waiting state stays on until recorderStateChanged clears it. The
                            // result of startRecording does not change the button.
                            mRecordBtn.setWaiting(true);
                            if (recorder.startRecording(getActivity())) { }
                        }
                    } else {
                        recorder.stopRecording();
                    }
                }
            }
        });


        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // There are four cases. With system auto-rotate off, the button acts as a one-shot rotate.
        // With it on, the button toggles a lock at the current orientation. In both situations,
        // manual mode first asks to switch to AUTOMIX.
        mLockRotateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // An ACCELEROMETER_ROTATION of 0 means the system has auto-rotate disabled, and 0
                // is also assumed when the setting is absent.
                if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {

                    if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.title_rotate_manual_mode_dialog)
                                .setMessage(R.string.message_rotate_manual_mode_dialog)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor editor = sharedPrefs.edit();
                                        // The portrait lock is committed before leaving manual
                                        // mode, because manageLockOrientation forces landscape
                                        // whenever the mode is MANUAL.
                                        editor.putInt("locked_orientation", Configuration.ORIENTATION_PORTRAIT);
                                        editor.putBoolean("lock_orientation_changes", true);
                                        editor.commit();

                                        // The toast names the active transition style, read from
                                        // "preference_crossfade_transition" with the resource
                                        // default as fallback.
                                        boolean crossfadeDefault = sharedPrefs.getBoolean("preference_crossfade_transition", getResources().getBoolean(R.bool.preference_crossfade_transition_default));
                                        String titleDialog = crossfadeDefault ? getString(R.string.crossfader_transition_mode) : getString(R.string.auto_transition_mode);

                                        String sentence = getString(R.string.mode_selected, titleDialog);
                                        MixSession.setCurrentMode(MixSession.Mode.AUTOMIX, getActivity());

                                        Toast toast = Toast.makeText(getActivity(), sentence, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create().show();
                    } else {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        // Stores the opposite of the current orientation. For example, in portrait
                        // it stores landscape, and manageLockOrientation then requests
                        // SENSOR_LANDSCAPE, which rotates the screen.
                        editor.putInt("locked_orientation", !MusicUtils.isPortraint(getResources()) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
                        editor.putBoolean("lock_orientation_changes", true);
                        editor.commit();

                        manageLockOrientation();
                    }
                } else {
                    // Outside manual mode, the button's selected state is flipped directly. The
                    // lock flag is set to the new selected state, and the current orientation is
                    // stored.
                    if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
                        boolean isSelected = v.isSelected();
                        v.setSelected(!isSelected);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("locked_orientation", getResources().getConfiguration().orientation);
                        editor.putBoolean("lock_orientation_changes", !isSelected);
                        editor.commit();

                        manageLockOrientation();
                    } else {
                        boolean isSelected = v.isSelected();
                        // In manual mode, a selected button means locked. Unlocking requires
                        // leaving manual mode, since manageLockOrientation always requests
                        // landscape in MANUAL.
                        if (isSelected) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.title_rotate_manual_mode_dialog)
                                    .setMessage(R.string.message_rotate_manual_mode_dialog)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences.Editor editor = sharedPrefs.edit();
                                            editor.putInt("locked_orientation", getResources().getConfiguration().orientation);
                                            editor.putBoolean("lock_orientation_changes", false);
                                            editor.commit();

                                            boolean crossfadeDefault = sharedPrefs.getBoolean("preference_crossfade_transition", getResources().getBoolean(R.bool.preference_crossfade_transition_default));
                                            String titleDialog = crossfadeDefault ? getString(R.string.crossfader_transition_mode) : getString(R.string.auto_transition_mode);

                                            String sentence = getString(R.string.mode_selected, titleDialog);
                                            MixSession.setCurrentMode(MixSession.Mode.AUTOMIX, getActivity());

                                            Toast toast = Toast.makeText(getActivity(), sentence, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create().show();
                        } else {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            // Locks at the current orientation, not the opposite one as in the
                            // auto-rotate-off case.
                            editor.putInt("locked_orientation", MusicUtils.isPortraint(getResources()) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
                            editor.putBoolean("lock_orientation_changes", true);
                            editor.commit();

                            manageLockOrientation();
                        }
                    }
                }
            }
        });

        // The favorite state is toggled optimistically. The flag and the button update at once,
        // while the database add or remove runs in an AsyncTask. A resulting change under the
        // favorite URI then reaches mFavoriteContentObserver, which re-reads the stored value.
        mFavoriteButton = (ImageButton) mControlBar.findViewById(R.id.favorite_btn);

        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MediaInfo mCurrentMediaInfo = MediaQueue.currentMedia.getCurrentMedia();
                if (mCurrentMediaInfo != null) {
                    // Created on the UI thread and captured by whichever background task runs.
                    final MediaPlaylist favoritePlaylist = new MediaPlaylist(getActivity(), MusicMediaDatabaseHelper.Playlists.FAVORITE_URI);

                    if (!mCurrentMediaInfo.Favorite) {
                        PlaylistManager.AddPlaylistParameter addPlaylistParameter = new PlaylistManager.AddPlaylistParameter();
                        addPlaylistParameter.addType = PlaylistManager.AddTypes.MEDIA;
                        addPlaylistParameter.id = mCurrentMediaInfo.Id;

                        AsyncTask<PlaylistManager.AddPlaylistParameter, Void, Void> addFavoriteTask = new AsyncTask<PlaylistManager.AddPlaylistParameter, Void, Void>() {
                            @Override
                            protected Void doInBackground(PlaylistManager.AddPlaylistParameter... addPlaylistParameters) {
                                PlaylistManager.AddPlaylistParameter addParameter = addPlaylistParameters[0];
                                favoritePlaylist.add(addParameter);

                                return null;
                            }
                        };
                        addFavoriteTask.execute(addPlaylistParameter);
                        mCurrentMediaInfo.Favorite = true;
                    } else {
                        AsyncTask<Long, Void, Void> removeFavoriteTask = new AsyncTask<Long, Void, Void>() {
                            @Override
                            protected Void doInBackground(Long... longs) {
                                favoritePlaylist.removeMedia(longs[0]);

                                return null;
                            }
                        };
                        removeFavoriteTask.execute(mCurrentMediaInfo.Id);
                        mCurrentMediaInfo.Favorite = false;
                    }

                    v.setSelected(mCurrentMediaInfo.Favorite);
                }
            }
        });

        mPlayModeBtn = (PlayModeButton) mControlBar.findViewById(R.id.play_mode_btn);

        if (mPlayModeBtn != null) {
            mPlayModeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap advances to the next queue mode through MusicService.QueueModes.
                    MusicService.QueueModes.setNextQueueMode();
                }
            });
        }

        // Syncs the lock button and the requested orientation with the stored preferences as soon
        // as the views exist.
        manageLockOrientation();
    }

    // Called by name through the recorder's STATE listener
    @SuppressWarnings("unused")
    public void recorderStateChanged(int state) {
        // State 0 means stopped and any other value means started. The UI changes are posted with
        // runOnUiThread, so the callback can arrive on any thread. This is also where the waiting
        // state set on click gets cleared.
        final boolean isRecordStarted = state != 0;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mRecordBtn.setWaiting(false);
                mRecordBtn.setSelected(isRecordStarted);
            }
        });
    }

    @Override
    public void onRecordingDone(File fileRecorded) {
        // Hands the finished recording file to the save-as flow.
        LibraryNavigationUtil.displaySaveRecordAs(getActivity(), fileRecorded);
    }

    /**
     * Shared by the transition and sampler buttons, and dispatches on the clicked view's id.
     */
    private final View.OnClickListener mOnDjFeaturesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleDJFeature(v.getId(), v);
        }
    };

    private void handleDJFeature(int id, View anchor) {

        // Clicks are ignored until the control bar has been laid out with a nonzero width and
        // height. tv_dj_mode is handled like the transition button, but this class attaches the
        // listener only to the transition and sampler buttons.
        if (mControlBar.getWidth() > 0 && mControlBar.getHeight() > 0) {
            switch (id) {
                case R.id.tv_dj_mode:
                    toggleMode(anchor);
                    break;
                case R.id.transition_mode_btn:
                    toggleMode(anchor);
                    break;
                case R.id.sampler_btn:
                    if (fromDJMix())
                        showOperationDialog();
                    else
                        showWindowForSampler(anchor);
                    break;
            }
        }
    }

    /**
     * The mode listener and the auto-rotate observer are active only while the fragment is
     * started. A change to the system setting while stopped is picked up at the next
     * manageLockOrientation call.
     */
    @Override
    public void onStart() {
        super.onStart();
        MixSession.registerModeListener(this);
        getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION), true, mSystemRotationLockObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        MixSession.unRegisterModeListener(this);
        getActivity().getContentResolver().unregisterContentObserver(mSystemRotationLockObserver);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A sampler popup that is still visible is dismissed whenever instance state is saved.
        if (mSamplerDialog != null && mSamplerDialog.isVisible()) {
            mSamplerDialog.dismiss();
        }
    }

    /**
     * Re-enables the three buttons and detaches from the recorder of the mode being left.
     * modeHasChanged then attaches to the new mode's recorder.
     */
    @Override
    public void modeWillChange() {
        setButtonEnabled(mSamplerBtn, true);
        setButtonEnabled(mRecordBtn, true);
        setButtonEnabled(mTransitionBtn, true);

        if (MixSession.getInstance().recorder() != null) {
            MixSession.getInstance().recorder().unRegisterListener(this);
        }
    }

    @Override
    public void modeHasChanged() {
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            // Mixer state is reset on every change into a mode other than MANUAL.
            IMixMixer.Utility.resetAll();
        }

        if (MixSession.getInstance().recorder() != null) {
            // Registers by method name, so renaming recorderStateChanged would break this
            // callback.
            MixSession.getInstance().recorder().registerListener(DjMixRecorder.ListenableParam.STATE, "recorderStateChanged", this);
        }

        MediaInfo info = MediaQueue.currentMedia.getCurrentMedia();

        MixSession.Mode mode = MixSession.getCurrentMode();
        setButtonEnabled(mSamplerBtn, mode != MixSession.Mode.NORMAL);
        // In NORMAL mode, or with no current media, the record button is enabled. Otherwise it
        // depends on sourceType: for example, 0 or 1 enables it and 2 disables it.
        setButtonEnabled(mRecordBtn, (mode != MixSession.Mode.NORMAL && info != null) ? (info.sourceType <= 1) : true);
        setButtonEnabled(mTransitionBtn, mode != MixSession.Mode.NORMAL);

        manageLockOrientation();

        DjMixAbstractRecorder model = MixSession.getInstance().recorder();
        if (model != null) {
            boolean isRecording = model.isRecording();
            // changer l'etat  du bouton seulement si on est pas en train d'enregistrer
            if (!isRecording && !mRecordBtn.isWaiting() && mRecordBtn.isSelected()) {
                // A button still marked selected while the recorder is idle is put into waiting,
                // so that the next recorderStateChanged sets its final state.
                mRecordBtn.setWaiting(true);
            }
        }

        // This override must stay after the enable calls above, so that booth builds always end
        // with transition and record disabled.
        if (Booth_SessionManager.boothVersion) {
            setButtonEnabled(mTransitionBtn, false);
            setButtonEnabled(mRecordBtn, false);
        }
    }


    /**
     * Null buttons are ignored, which covers the optional transition and sampler buttons. Disabled
     * buttons also get a tint of 0xAA000000, which is black at alpha 170 of 255.
     */
    protected void setButtonEnabled(ImageButton button, boolean enabled) {
        if (button != null) {
            if (enabled) {
                button.setEnabled(true);
                button.clearColorFilter();
            } else {
                button.setEnabled(false);
                button.setColorFilter(0xAA000000);
            }
        }
    }

    /**
     * Does nothing in multi mode. Outside it, the chosen orientation is requested only when the
     * lock preference is on or the mode is MANUAL. For example, MANUAL always gives
     * SENSOR_LANDSCAPE, and a portrait lock in AUTOMIX gives SENSOR_PORTRAIT. With neither, the
     * requested orientation is left as it was.
     */
    private void manageLockOrientation() {
        if (getActivity() != null) {
            if (getActivity() instanceof MusicPlayerActivity) {
                MusicPlayerActivity parentActivity = (MusicPlayerActivity) getActivity();
                if (parentActivity.isMultiMode()) {
                    return;
                }
            }

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Runs only while the key has never been written, so a later user choice in Lite mode
            // is not overwritten.
            if (!sharedPrefs.contains("lock_orientation_changes") && MusicUtils.isModeLite(getActivity())) {
                //Lock orientation by default in Lite version
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("locked_orientation", Configuration.ORIENTATION_PORTRAIT);
                editor.putBoolean("lock_orientation_changes", true);
                editor.commit();
            }

            boolean preferenceLockOrientation = sharedPrefs.getBoolean("lock_orientation_changes", false);

            // With system auto-rotate off, the button shows the rotate icon and is never selected.
            // With it on, it shows the lock icon and mirrors the lock preference.
            if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                mLockRotateBtn.setImageResource(R.drawable.rortation_btn_drawable);
                mLockRotateBtn.setSelected(false);
            } else {
                mLockRotateBtn.setImageResource(R.drawable.lock_rotation_btn_drawable);
                mLockRotateBtn.setSelected(preferenceLockOrientation);
            }

            if (preferenceLockOrientation || MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                // If no orientation has been stored, the current configuration orientation is
                // used.
                if (sharedPrefs.getInt("locked_orientation", getResources().getConfiguration().orientation) != Configuration.ORIENTATION_LANDSCAPE && MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {

                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
    }

    /**
     * Switches between MANUAL and AUTOMIX. A toast appears only when setCurrentMode reports
     * success.
     */
    private void toggleMode(View anchor) {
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
     * The anchor's selected state marks the popup as open, so a tap while it is selected does
     * nothing until the dismiss listener clears it. The decor view's system UI visibility is
     * passed on to the popup.
     */
    private void showWindowForSampler(final View v) {
        if (!v.isSelected()) {
            int width = getPopupWidth();
            final SampleDrumLoopFragment dialog = new SampleDrumLoopFragment();
            dialog.setWidth(width);
            dialog.setHeight(getPopupHeight());
            dialog.setContentViewBackground(getPopupBackground(v), getActivity().getResources().getColor(R.color.content_background_dark));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface popup) {
                    v.setSelected(false);
                }
            });
            dialog.showWithGravity(getChildFragmentManager(), v, getPopupXOffset(v), getPopupYOffset(v), getPopupGravity(), getActivity().getWindow().getDecorView().getSystemUiVisibility());
            v.setSelected(true);
            mSamplerDialog = dialog;
        }
    }

    private void showOperationDialog(){
        DJMixOperationFragment fragment = new DJMixOperationFragment();
        // The host activity must be an ActionBarActivity, since its support fragment manager shows
        // the dialog under an empty tag.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        fragment.show(activity.getSupportFragmentManager(), "");
    }

}
