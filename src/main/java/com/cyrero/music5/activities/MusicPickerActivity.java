/*
 * Hosts a pager of local music lists from which the caller picks one track, several tracks or a
 * playlist, and hands the choice back as the activity result. The intent action read in onCreate
 * sets the provider id and audio stream that the rest of the class checks: whether a tap plays a
 * preview, whether media_info is added, and whether a broadcast copy of a playlist result is kept.
 * Item taps from the pager reach mOnItemClickListener and then generateDataIntent. Depending on
 * the fragment and adapter, that method fills mDataResult and marks the row until OK is pressed,
 * finishes at once, or opens the details activity with a query built by generateIntentInfo.
 * Checked row positions survive recreation by passing through the saved-state bundle and the
 * default shared preferences.
 */
package com.cyrero.music5.activities;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.PickerItemAdapter;
import com.cyrero.music5.adapters.PlaylistPickerAdapter;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.LocalAlbumsFragment;
import com.cyrero.music5.fragments.concrete.LocalArtistsFragment;
import com.cyrero.music5.fragments.concrete.LocalGenresFragment;
import com.cyrero.music5.fragments.concrete.LocalMediaFragment;
import com.cyrero.music5.fragments.concrete.LocalPlaylistFragment;
import com.cyrero.music5.fragments.concrete.PagerFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.cyrero.music5.util.CursorToMediaInfoUtils;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicPickerActivity extends ActionBarActivity  implements MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Extra key that tells the details activity this picker was started by the track or
     * track-or-playlist action.
     */
    public static final String MUSIC5_TRACK_PICKER = "music5_track_picker";
    /**
     * Defaults to the "all local" provider, which turns off previews and adds the full media_info
     * to a track result; it is also passed to the pager and the details activity.
     */
    int mProviderId = R.id.provider_picker_all_local;
    /**
     * Stream used for the volume keys, the audio focus request and preview playback, so a ringtone
     * pick is previewed at ring volume.
     */
    int mStreamType = AudioManager.STREAM_MUSIC;
    private Uri mSelectedUri;

    /**
     * Taken from the from_func extra; when true, both Cancel and OK send a broadcast besides
     * setting the result.
     */
    private boolean isFromFunc = false;
    /**
     * Both positions stay -1 until a row is checked in a picker adapter; onSaveInstanceState then
     * stores them instead of the preference copy.
     */
    private int myPlaylistPickerPosition = -1;
    private int myPickerItemPosition = -1;

    /**
     * mDataResult is rebuilt by each item tap and returned by OK; mBroadcastIntent is a copy of a
     * playlist result, set only for the playlist provider, or a cancel notice.
     */
    private Intent mDataResult,mBroadcastIntent;
    public final static String ACTION_MULTI_PICKER = "com.cyrero.music5.MULTI_SONGS_PICKER";
    /**
     * True only when the landscape extra forced the orientation, so that the details activity is
     * locked the same way.
     */
    private boolean mScreenStateLock = false;
    /**
     * Set for the track and track-or-playlist actions; exposed through allowRingtoneNotBePicked
     * and forwarded to the details activity.
     */
    private boolean m_music5_track_picker = false;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private static final String TAG = MusicPickerActivity.class.getSimpleName();

    private DatabaseSyncRegister mDBRegister;
    /**
     * These two lists are kept in step for the multi picker: each toggle adds or removes a
     * position and the row _id together, as strings, and removal by value relies on String
     * equality.
     */
    private List<String> mSelectedPositions = new ArrayList<>();
    private List<String> mSelectedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records whether the layout with OK and Cancel buttons was set, so the plain layout is
        // used only when there is no action.
        boolean isPickerSet = false;

        Intent i = getIntent();
        if (i != null) {
            if (i.hasExtra("from_func")) {
                isFromFunc = i.getBooleanExtra("from_func", false);
            }

            if (i.hasExtra("landscape") && i.getBooleanExtra("landscape", true)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                mScreenStateLock = true;
            }

            // Any non-null action gets the button layout, even one matched by no branch below;
            // such an action keeps the all-local provider and the music stream.
            String action = i.getAction();
            if (action != null) {
                if (action.equals("com.cyrero.music5.TRACK_PICKER")) {
                    NLog.d(TAG, "MusicPickerActivity onCreate action == com.cyrero.music5.TRACK_PICKER ~~~");
                    m_music5_track_picker = true;
                    // Used by ringtone mixer
                    mProviderId = R.id.provider_picker_ringtone_mixer;
                    mStreamType = AudioManager.STREAM_RING;
                } else if (action.equals("com.cyrero.music5.TRACK_OR_PLAYLIST_PICKER")) {
                    NLog.d(TAG, "MusicPickerActivity onCreate action == com.cyrero.music5.TRACK_OR_PLAYLIST_PICKER ~~~");
                    m_music5_track_picker = true;
                    mProviderId = R.id.provider_picker_alarm;
                    mStreamType = AudioManager.STREAM_ALARM;
                } else if (action.equals("com.cyrero.music5.PLAYLIST_PICKER")) {
                    mProviderId = R.id.provider_picker_playlist;
                    mStreamType = AudioManager.STREAM_MUSIC;
                }else if (action.equals("com.cyrero.music5.MULTI_SONGS_PICKER")) {
                    mStreamType = AudioManager.STREAM_MUSIC;
                }

                // Must come before manageOkCancelButtons, because the buttons are looked up in
                // this layout.
                setContentView(R.layout.activity_picker_layout);
                manageOkCancelButtons();
                isPickerSet = true;
            }
        }

        // While this activity is in front, the volume keys adjust the chosen stream rather than
        // whatever stream the system would pick.
        setVolumeControlStream(mStreamType);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Without an action there are no OK or Cancel buttons, so a tap on a picker adapter row
        // can only mark it.
        if (!isPickerSet) {
            setContentView(R.layout.simple_frame_layout);
        }

        // Set up the action bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDefaultDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated against a throwaway parent so its layout params resolve without
        // attaching it to anything.
        @SuppressLint("InflateParams") View card = inflater.inflate(R.layout.second_view_header,
                new LinearLayout(this), false);
        actionBar.setCustomView(card);

        TextView tx = (TextView) card.findViewById(R.id.second_header_view);
        tx.setText(getResources().getString(R.string.local_music));

        //Take care of the fragment on the screen
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The pager is replaced on every onCreate; its pages come from the provider id and the
        // action passed in the arguments.
        PagerFragment pagerFragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putInt("Provider", mProviderId);
        // The pager picks its pages from the action that started this activity.
        args.putString("action", getIntent().getAction());
        // Restores the page index saved by onSaveInstanceState, defaulting to the first page.
        if (savedInstanceState != null){
            int currentPage = savedInstanceState.getInt("currentPage", 0);
            args.putInt("currentPage",currentPage);
        }
        pagerFragment.setArguments(args);
        // Every item tap from the pager's pages is routed through this listener.
        pagerFragment.setItemClickListener(mOnItemClickListener);
        ft.replace(R.id.main_container, pagerFragment);
        ft.commit();
    }

    /**
     * Builds the track query for the details screen from the tapped row's view type, and for a
     * plain media_content row from the fragment's class, using the row's adapter id as the
     * selection argument. It returns false and leaves the intent untouched when no case matches.
     */
    private boolean generateIntentInfo(RecyclerViewFragment myFragment, int itemViewType, String itemIdstr, Intent intent) {

        boolean isError = false;
        LibraryNavigationUtil.ItemMediaType mediaType = LibraryNavigationUtil.ItemMediaType.ALL_MEDIA;
        LocalQueryMediaInfo queryInfo=null;

        switch (itemViewType) {
            case R.id.media_favorite_playlist:
                queryInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "favorite > 0", null, "title_key");
                mediaType = LibraryNavigationUtil.ItemMediaType.FAVORITE;
                break;
            case R.id.media_hidden_playlist:
                queryInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "hidden > 0", null, "title_key");
                mediaType = LibraryNavigationUtil.ItemMediaType.HIDDEN;
                break;
            // Rows added within the last numdays days: for example, with numdays set to 7 and the
            // current time T in seconds, the argument is T - 604800, compared against date_add in
            // seconds.
            case R.id.media_last_add_playlist:
                queryInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "date_add > ?",
                        new String[]{String.valueOf((System.currentTimeMillis() / 1000) - (24 * 60 * 60 *
                                getResources().getInteger(R.integer.numdays)))}, "date_add");
                mediaType = LibraryNavigationUtil.ItemMediaType.LASTADD;
                break;
            case R.id.media_record_playlist:
                queryInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "source_type = ?",
                        new String[]{ String.valueOf(1) }, "title_key");
                mediaType = LibraryNavigationUtil.ItemMediaType.RECORDS;
                break;
            // A media_content row from any other fragment class leaves queryInfo null, so the
            // method returns false.
            case R.id.media_content:
                //Only way is to check instance to be able to know which one is
                if (myFragment instanceof LocalAlbumsFragment) {
                    queryInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                            MediaContentProvider.defaultMediaColumns, "album_id = ?",
                            new String[]{itemIdstr}, "album_track");
                    mediaType = LibraryNavigationUtil.ItemMediaType.ALBUM;
                } else if (myFragment instanceof LocalArtistsFragment) {
                    queryInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                            MediaContentProvider.defaultMediaColumns, "artist_id = ?",
                            new String[]{itemIdstr}, "title_key");
                    mediaType = LibraryNavigationUtil.ItemMediaType.ARTIST;
                } else if (myFragment instanceof LocalGenresFragment) {
                    queryInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                            MediaContentProvider.defaultMediaColumns, "genre_id = ?",
                            new String[]{itemIdstr}, "title_key");
                    mediaType = LibraryNavigationUtil.ItemMediaType.GENRE;
                } else if (myFragment instanceof LocalPlaylistFragment) {
                    queryInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI,
                            MediaContentProvider.defaultPlaylistSongsColumns, "playlist_id = ?",
                            new String[]{itemIdstr}, "play_order");
                    mediaType = LibraryNavigationUtil.ItemMediaType.PLAYLIST;
                }
                break;
            default:
                break;
        }

        if (queryInfo == null) isError = true;
        else {
            intent.putExtra("query_info", queryInfo);
            intent.putExtra("media_type", mediaType.toString());
        }
        return !isError;
    }

    /**
     * Wires the buttons that exist only in the picker layout; they are read with findViewById, so
     * onCreate calls this only after that layout is set.
     */
    protected void manageOkCancelButtons() {
        View okBtn = findViewById(R.id.ok_btn);
        View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A caller that came through from_func is told about the cancel by a broadcast
                // carrying func_cancel.
                if (isFromFunc) {
                    mBroadcastIntent = new Intent("com.tct.mix.action.PLAYLIST");
                    mBroadcastIntent.putExtra("func_cancel",true);
                    sendBroadcast(mBroadcastIntent);
                }
                setResult(RESULT_CANCELED,null);
                finish();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (String id: mSelectedIds){
                    MusicUtils.d(TAG, " " + id + ", ");
                }

                // In the multi picker an empty selection clears mDataResult, so OK then leaves the
                // activity open.
                if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_MULTI_PICKER) && mSelectedIds.isEmpty()) {
                    mDataResult = null;
                } else if(getIntent().getAction() != null && getIntent().getAction().equals(ACTION_MULTI_PICKER) && mSelectedIds.size() > 0) {
                    // Joins the selected ids with a colon after each, for example "12" and "40"
                    // give "12:40:". The intent from the last tap is reused when present, so its
                    // data uri and other extras travel along with the id list.
                    StringBuilder builder = new StringBuilder("");
                    for (String id: mSelectedIds){
                        builder.append(id + ":");
                    }
                    if (mDataResult == null) {
                        mDataResult = new Intent();
                    }
                    mDataResult.putExtra("id", builder.toString());
                }

                // mBroadcastIntent here is either the playlist copy made in generateDataIntent or,
                // after no playlist pick, null.
                if (isFromFunc && mBroadcastIntent != null) {
                    mBroadcastIntent.setAction("com.tct.mix.action.PLAYLIST");
                    sendBroadcast(mBroadcastIntent);
                }
                // If nothing has been tapped yet, mDataResult is null and OK neither sets a result
                // nor finishes.
                if (mDataResult != null) {
                    setResult(RESULT_OK, mDataResult);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the stored positions. On recreation onSaveInstanceState has already run, and
        // onRestoreInstanceState writes the saved values back into the preferences.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putInt("myPlaylistPickerPosition", -1).commit();
        pref.edit().putInt("myPickerItemPosition", -1).commit();
        super.onDestroy();
    }


    /**
     * Id of the track being previewed, or -1; every path that releases the player resets it.
     */
    private long mPlayingId = -1;

    /**
     * Starts or toggles a short preview of a MediaStore track on mStreamType, except for the
     * all-local provider, where it does nothing at all.
     */
    private void setSelected(long newId) {
        //We do not play anything in the "any local" case
        if (mProviderId != R.id.provider_picker_all_local) {
            mSelectedUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newId);
            // Tapping the track that is already playing stops it, so a second tap works as a
            // toggle.
            if (newId == mPlayingId && mMediaPlayer != null) {
                if (mMediaPlayer != null) {
                    stopMediaPlayer();
                }
            } else {
                //Launch media player
                stopMediaPlayer();
                // Focus is requested for the stream the preview plays on, as a transient gain.
                int result = mAudioManager.requestAudioFocus(this,
                        mStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // If focus is refused, nothing plays and mPlayingId keeps the value -1 set by
                // stopMediaPlayer.
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer = new MediaPlayer();
                    try {
                        // prepare blocks until the source is ready; mPlayingId is set only after
                        // playback has really started.
                        mMediaPlayer.setDataSource(this, mSelectedUri);
                        mMediaPlayer.setOnCompletionListener(this);
                        mMediaPlayer.setAudioStreamType(mStreamType);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        mPlayingId = newId;
                    } catch (IOException | IllegalStateException ex) {
                        // Releases and drops the player and the focus.
                        NLog.w(TAG, "Unable to play track", ex);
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
        // Only the current player is released; a callback from a player already stopped elsewhere
        // is ignored.
        if (mMediaPlayer == mp) {
            mp.stop();
            mp.release();
            mMediaPlayer = null;
            mPlayingId = -1;
        }
    }

    /**
     * Releases the player but keeps audio focus; onPause gives the focus up separately.
     */
    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayingId = -1;
        }
    }

    /**
     * Only taps on the row itself or on its radio button are handled; any other view returns
     * false.
     */
    RecyclerViewFragment.ItemClickFromFragmentListener mOnItemClickListener = new RecyclerViewFragment.ItemClickFromFragmentListener() {
        @Override
        public boolean onRecyclerItemClick(RecyclerViewFragment myFragment, RecyclerView.ViewHolder holder, int position, View view) {
            return view.getId() == R.id.item_recycler_parent_view || view.getId() == R.id.item_pick_radio_btn
                    ? generateDataIntent(myFragment, holder, position) : false;
        }
    };

    /**
     * Turns a tap into a result. A pickable playlist or a single track fills mDataResult, and any
     * other list opens the details activity; it returns false only when that activity cannot be
     * given a query.
     */
    private boolean generateDataIntent(RecyclerViewFragment myFragment, RecyclerView.ViewHolder holder, int position) {
        // Playlists are returned only when the fragment allows them to be picked; otherwise the
        // tap falls through to the details branch.
        if (myFragment instanceof LocalPlaylistFragment && ((LocalPlaylistFragment) myFragment).allowPlaylistsToBePicked()) {

            String itemIdstr = String.valueOf(myFragment.getRecyclerViewAdapter().getItemId(position));
            // For a standard playlist the adapter id becomes a path segment, for example id 5
            // gives the playlists content uri followed by "/5".
            String playlistName = itemIdstr;
            String playlistUri;

            mDataResult = new Intent();

            switch (holder.getItemViewType()) {
                case R.id.media_favorite_playlist:
                    playlistUri = MusicMediaDatabaseHelper.Playlists.FAVORITE_URI.toString();
                    break;
                case R.id.media_last_add_playlist:
                    playlistUri = MusicMediaDatabaseHelper.Playlists.LAST_ADD_URI.toString();
                    break;
                case R.id.media_hidden_playlist:
                    playlistUri = MusicMediaDatabaseHelper.Playlists.HIDDEN_URI.toString();
                    break;
                case R.id.media_record_playlist:
                    playlistUri = MusicMediaDatabaseHelper.Playlists.RECORDS_URI.toString();
                    break;
                default:
                    // Standard playlist: uri with the id of that playlist
                    playlistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon()
                            .appendPath(playlistName).build().toString();
                    break;
            }
            mDataResult.putExtra("playlist_uri", playlistUri);
            mDataResult.putExtra("playlist_title",
                    ((MediaViewHolder) holder).mediaTitleTextView.getText().toString());

            // The playlist provider keeps a copy so that OK can broadcast the same playlist uri
            // and title.
            if (mProviderId == R.id.provider_picker_playlist) {
                mBroadcastIntent = (Intent) mDataResult.clone();
            }

            // With the picker adapter the row is marked and the result waits for OK; any other
            // adapter returns the playlist at once.
            if (myFragment.getRecyclerViewAdapter() instanceof PlaylistPickerAdapter) {
                PlaylistPickerAdapter adapter = (PlaylistPickerAdapter) myFragment.getRecyclerViewAdapter();
                adapter.setPositionChecked(holder, position);
                myPlaylistPickerPosition = position;
            } else {
                setResult(RESULT_OK, mDataResult);
                finish();
            }
            return true;
        } else if (myFragment instanceof LocalMediaFragment) {
            mDataResult = new Intent();
            Cursor current = ((RecyclerViewCursorAdapter) myFragment.getRecyclerViewAdapter()).
                    getCursorAtAdapterPosition(position);
            MediaInfo mediaInfo = CursorToMediaInfoUtils.retrieveMediaInfoFromCursor(
                    LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, current);

            // unique_id holds the library id, while the data uri is built from the MediaStore
            // audio id.
            if (mediaInfo != null && current != null) {
                mDataResult.putExtra("unique_id", mediaInfo.Id);
                if (mProviderId == R.id.provider_picker_all_local) {
                    mDataResult.putExtra("media_info", mediaInfo);
                }

                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaInfo.audioId);

                mDataResult.setData(uri);

                // A negative android_audio_id adds no android_id extra and plays no preview.
                int idInd = current.getColumnIndex("android_audio_id");
                long id = current.getLong(idInd);

                if (id >= 0) {
                    mDataResult.putExtra("android_id", id);
                    setSelected(id);
                }

                mDataResult.putExtra("media_title", mediaInfo.title);
            }

            if (myFragment.getRecyclerViewAdapter() instanceof PickerItemAdapter) {
                PickerItemAdapter adapter = (PickerItemAdapter) myFragment.getRecyclerViewAdapter();
                // Toggles the tapped position: tapping position 3 twice adds and then removes it
                // along with its row id.
                if ( getIntent().getAction() != null && getIntent().getAction().equals(ACTION_MULTI_PICKER)) {
                    long id = current
                            .getLong(current.getColumnIndex("_id"));
                    if (mSelectedPositions.contains("" + position)) {
                        mSelectedPositions.remove("" + position);
                        mSelectedIds.remove("" + id);
                    } else {
                        mSelectedPositions.add("" + position);
                        mSelectedIds.add("" + id);
                    }
                    adapter.setPositionChecked(holder, position, mSelectedPositions);
                }else{
                    adapter.setMultiSelected(false);
                    adapter.setPositionChecked(holder, position);
                }
                // Recorded in both modes so that onSaveInstanceState can keep the last checked
                // position.
                myPickerItemPosition = position;
            } else {
                setResult(RESULT_OK, mDataResult);
                finish();
            }
            return true;
        } else {
            // Albums, artists, genres, and playlists that cannot be picked open a details list,
            // with the lock and picker flags passed along.
            Intent intent = new Intent(MusicPickerActivity.this, MusicPickerDetailsActivity.class);
            if (mScreenStateLock) {
                intent.putExtra("landscape", true);
            }

            if (m_music5_track_picker) {
                intent.putExtra(MUSIC5_TRACK_PICKER, true);
            }

            boolean isOkToPass = generateIntentInfo(myFragment, holder.getItemViewType(),
                    String.valueOf(myFragment.getRecyclerViewAdapter().getItemId(position)), intent);
            // No query could be built, so the tap counts as unhandled.
            if (!isOkToPass) return false;
            else {
                if (holder instanceof MediaViewHolder) {
                    String title = ((MediaViewHolder) holder).mediaTitleTextView.getText().toString();
                    intent.putExtra("title", title);
                }

                intent.putExtra("Provider", mProviderId);
                // The details activity's result comes back through onActivityResult.
                startActivityForResult(intent, 0);
                return true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview stops and focus is given up whenever the activity leaves the foreground.
        stopMediaPlayer();
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new register is made on each start and stopped in onStop, so database sync is only
        // listened to while the activity is visible.
        mDBRegister = new DatabaseSyncRegister(this);
        mDBRegister.startListeningDBSync();
    }

    @Override
    protected void onStop() {
        if (mDBRegister != null) {
            mDBRegister.stopListeningDBSync();
        }
        super.onStop();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every kind of focus loss stops the preview outright rather than pausing or ducking; a
        // gain does nothing, because nothing is resumed.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                NLog.i("AudioFocusManager", "AUDIOFOCUS_GAIN");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                NLog.i("AudioFocusManager", "AUDIOFOCUS_LOSS");
                stopMediaPlayer();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                NLog.i("AudioFocusManager", "AUDIOFOCUS_LOSS_TRANSIENT");
                stopMediaPlayer();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                NLog.i("AudioFocusManager", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                stopMediaPlayer();
                break;
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Copies the saved positions into the preferences, where onSaveInstanceState finds them
        // while the fields are still -1 after recreation.
        if (savedInstanceState != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            pref.edit().putInt("myPlaylistPickerPosition", savedInstanceState.getInt("myPlaylistPickerPosition", -1)).commit();
            pref.edit().putInt("myPickerItemPosition", savedInstanceState.getInt("myPickerItemPosition", -1)).commit();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (currentFragment instanceof PagerFragment){
            // The page index stored here is read back in onCreate.
            savedInstanceState.putInt("currentPage",((PagerFragment)currentFragment).getCrrentPageInformation());
        }

        int checkedIndex;
        // The field is -1 after recreation until a new tap, so the preference value is used; a
        // checked row then survives a second rotation.
        if (myPlaylistPickerPosition == -1) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            checkedIndex = pref.getInt("myPlaylistPickerPosition", -1);
        } else {
            checkedIndex = myPlaylistPickerPosition;
        }

        savedInstanceState.putInt("myPlaylistPickerPosition", checkedIndex);

        if (myPickerItemPosition == -1) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            checkedIndex = pref.getInt("myPickerItemPosition", -1);
        } else {
            checkedIndex = myPickerItemPosition;
        }
        savedInstanceState.putInt("myPickerItemPosition", checkedIndex);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back returns a cancel without sending the from_func broadcast that the Cancel button
        // sends.
        setResult(RESULT_CANCELED,null);
        super.onBackPressed();
    }

    /**
     * True only for the track and track-or-playlist actions.
     */
    public boolean allowRingtoneNotBePicked() {
        return m_music5_track_picker;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward the result to all fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
