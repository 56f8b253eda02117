/*
 * Lets the user browse one query of the local music library and returns the chosen item to the
 * calling activity as a result Intent. onCreate reads the launch extras (provider id, media type,
 * query info, title, orientation) and hosts a QueryRecyclerViewFragment whose row and radio-button
 * clicks go to generateDataIntent. That method builds the result from the clicked row's cursor. It
 * either marks the row as checked and waits for the OK button, or returns the result at once. For
 * providers other than all-local, selecting a track also previews it through a MediaPlayer. That
 * player, mPlayingId and audio focus are shared by setSelected, stopMediaPlayer, onCompletion,
 * onPause and onAudioFocusChange.
 */
package com.cyrero.music5.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.PickerDetailsItemAdapter;
import com.cyrero.music5.fragments.concrete.QueryRecyclerViewFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.util.CursorToMediaInfoUtils;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

import java.io.IOException;

/**
 * Music Picker sub-activity that can be used to navigate in the local music
 * library and pick or select a {@link com.evlevan.common.media.MediaInfo}
 * for the calling activity.
 */
public class MusicPickerDetailsActivity extends ActionBarActivity implements MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * The tag is built from MusicPickerActivity, so this activity's log lines appear under that
     * class name.
     */
    private static final String TAG = MusicPickerActivity.class.getSimpleName();

    private LibraryNavigationUtil.ItemMediaType mItemType;

    /**
     * Stays null until the first qualifying click; the OK button does nothing while it is null.
     */
    private Intent mDataResult;
    private Uri mSelectedUri;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Defaults to music and is changed in onCreate for the ringtone-mixer and alarm providers;
     * used for volume keys, the focus request and the player's stream.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private String mTitle;

    private int mProviderId;

    private QueryRecyclerViewFragment mFragment;

    private boolean m_music5_track_picker = false;

    private LocalQueryMediaInfo mLocalMediaInfo;

    private RecyclerViewFragment.ItemClickFromFragmentListener mOnItemClickListener = new RecyclerViewFragment.ItemClickFromFragmentListener() {

        @Override
        public boolean onRecyclerItemClick(RecyclerViewFragment fragment, RecyclerView.ViewHolder viewHolder,
                int position, View v) {

            // Only the row itself or its radio button builds a result; clicks on other child views
            // are ignored, and false is returned in every case.
            if (v.getId() == R.id.item_recycler_parent_view || v.getId() == R.id.item_pick_radio_btn) {
                generateDataIntent(fragment, viewHolder, position);
            }
            return false;
        }
    };

    private boolean generateDataIntent(RecyclerViewFragment fragment, RecyclerView.ViewHolder viewHolder, int position) {
        // A fresh Intent on every click means only the last clicked row is returned.
        mDataResult = new Intent();
        RecyclerViewCursorAdapter<?> mediaAdapter = (RecyclerViewCursorAdapter<?>) fragment.getRecyclerViewAdapter();
        final Cursor cursor = ((RecyclerViewCursorAdapter) fragment.getRecyclerViewAdapter())
                .getCursorAtAdapterPosition(position);

        final MediaInfo mediaInfo = CursorToMediaInfoUtils.retrieveMediaInfoFromCursor(mItemType,
                mediaAdapter.getCursorAtAdapterPosition(position));
        // If either lookup gives null, the Intent stays empty; with a non-checkable adapter, that
        // empty Intent is still returned with RESULT_OK.
        if (mediaInfo != null && cursor != null) {
            mDataResult.putExtra("unique_id", mediaInfo.Id);
            // The whole MediaInfo is attached only for the all-local provider; other providers get
            // just the id, Android id and title.
            if (mProviderId == R.id.provider_picker_all_local)
                mDataResult.putExtra("media_info", mediaInfo);
            long androidId = cursor.getLong(cursor.getColumnIndex("android_audio_id"));
            // A negative id skips both the android_id extra and the preview.
            if (androidId >= 0) {
                mDataResult.putExtra("android_id", androidId);
                setSelected(androidId);
            }
            mDataResult.putExtra("media_title", mediaInfo.title);
        }

        // A checkable adapter only marks the row, and the OK button returns the result later; any
        // other adapter returns it and closes right away.
        if (mediaAdapter instanceof PickerDetailsItemAdapter) {
            ((PickerDetailsItemAdapter) mediaAdapter).setPositionChecked(viewHolder, position);
        } else {
            setResult(RESULT_OK, mDataResult);
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent informationIntent = getIntent();
        if (informationIntent == null)
            throw new IllegalArgumentException("Activity launched without informationIntent !");

        // The hasExtra check means a missing extra never forces landscape, even though the read
        // default is true.
        if (informationIntent.hasExtra("landscape")
                && informationIntent.getBooleanExtra("landscape", true)) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        if (informationIntent.hasExtra("music5_track_picker")
                && informationIntent.getBooleanExtra("music5_track_picker", true)) {
            NLog.d(TAG, "onCreate  MusicPickerActivity.MUSIC5_TRACK_PICKER == true ~~~");
            m_music5_track_picker = true;
        }

        // With no Provider extra, the activity acts as the all-local picker: no OK/Cancel buttons,
        // no preview, and results are returned directly.
        mProviderId = informationIntent.getIntExtra("Provider", R.id.provider_picker_all_local);

        if (mProviderId == R.id.provider_picker_ringtone_mixer) {
            mStreamType = AudioManager.STREAM_RING;
        } else if (mProviderId == R.id.provider_picker_alarm) {
            mStreamType = AudioManager.STREAM_ALARM;
        }

        boolean contentIsSet = false;
        mFragment = new QueryRecyclerViewFragment();
        // setContentView must run before manageOkCancelButtons, because findViewById needs the
        // inflated layout to find the buttons.
        if (mProviderId != R.id.provider_picker_all_local) {
            // pick or cancel buttons
            setContentView(R.layout.activity_picker_layout);

            manageOkCancelButtons();

            contentIsSet = true;

            mFragment.setIsExternalPicker(true);

        }

        setVolumeControlStream(mStreamType);

        mAudioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));

        if (!contentIsSet) {
            setContentView(R.layout.simple_frame_layout);
        }
        mTitle = informationIntent.getStringExtra("title");

        mLocalMediaInfo = (LocalQueryMediaInfo) informationIntent
                .getParcelableExtra("query_info");

        // Enum.valueOf throws if the media_type extra is missing (NullPointerException) or names
        // no constant (IllegalArgumentException), so this extra is required.
        mItemType = LibraryNavigationUtil.ItemMediaType.valueOf(informationIntent.getStringExtra("media_type"));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (mTitle != null) {
            actionBar.setTitle(mTitle);

        }
        actionBar.setDisplayShowTitleEnabled(true);

        Bundle args = new Bundle();
        args.putParcelable("data_info", mLocalMediaInfo);
        mFragment.setArguments(args);
        mFragment.setItemClickFromFragmentListener(mOnItemClickListener);

        // Both layouts must hold a main_container view for this replace to succeed.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mFragment).commit();

    }

    protected void manageOkCancelButtons() {
        final View okBtn = findViewById(R.id.ok_btn);
        final View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the picker with no data, even if a row was already chosen.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDataResult != null) {
                    setResult(RESULT_OK, mDataResult);

                    finish();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        // Up/home closes without calling setResult, so the caller gets the default
        // RESULT_CANCELED.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * -1 means no preview is playing; any other value is the Android audio id currently being
     * previewed.
     */
    private long mPlayingId = -1;

    /**
     * Works as a toggle. Tapping id 42 plays it and sets mPlayingId to 42, tapping 42 again stops
     * it and resets to -1, and tapping 7 instead stops 42 and starts 7. The all-local provider
     * never previews.
     */
    private void setSelected(long newId) {
        if (mProviderId != R.id.provider_picker_all_local) {
            mSelectedUri = ContentUris
                    .withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newId);
            if (newId == mPlayingId && mMediaPlayer != null) {
                if (mMediaPlayer != null) {
                    stopMediaPlayer();
                }
            } else {
                stopMediaPlayer();
                // Transient focus on the picker's stream; if it is denied, nothing plays, though
                // mSelectedUri has already been updated.
                int result = mAudioManager.requestAudioFocus(this, mStreamType,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer = new MediaPlayer();
                    try {
                        mMediaPlayer.setDataSource(this, mSelectedUri);
                        mMediaPlayer.setOnCompletionListener(this);
                        mMediaPlayer.setAudioStreamType(mStreamType);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        // Set only after start succeeds, so a failed start leaves mPlayingId at -1
                        // from the earlier stop.
                        mPlayingId = newId;
                    } catch (IOException | IllegalStateException e) {
                        NLog.w(TAG, "Unable to play track", e);
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        mAudioManager.abandonAudioFocus(this);
                    }
                }
            }
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion from a player that was already replaced is ignored, so the current preview is
        // not cleared.
        if (mMediaPlayer == mp) {
            mp.stop();
            mp.release();
            mMediaPlayer = null;
            mPlayingId = -1;
        }
    }

    /**
     * Does not give up audio focus; onPause and the setSelected error path do that.
     */
    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayingId = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping on pause keeps the preview from playing on after the picker leaves the screen.
        stopMediaPlayer();
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every kind of focus loss, including duckable loss, stops the preview outright; focus
        // gains are ignored, so playback never resumes by itself.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                stopMediaPlayer();
                break;
            default:
                break;
        }

    }

    /**
     * True only when the launch Intent carried music5_track_picker set to true.
     */
    public boolean allowRingtoneNotBePicked() {
        return m_music5_track_picker;
    }

}
