/*
 * Shows a list of songs from a media cursor inside a tab, and lets the user play, shuffle,
 * multi-select or act on single songs. The fragment is its own loader callback. onActivityCreated,
 * a change to the hidden-tracks preference, a sort button, or a granted permission each restart
 * loader 0. onCreateLoader narrows the caller's query from the "data_info" argument according to
 * the current visible mode, and onLoadFinished builds an adapter on the first load and swaps the
 * cursor on later loads. mCurrentSortMode is shared state: it ties together the query, the
 * adapter's visible mode and the add type used for playback. Storage permission is requested a
 * short delay after onStart, and its state decides which empty text is shown.
 */
package com.cyrero.music5.fragments.concrete;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.BatchOperateActivity;
import com.cyrero.music5.activities.CheckPermissionsActivity;
import com.cyrero.music5.activities.MusicPickerActivity;
import com.cyrero.music5.activities.MusicPlayerActivity;
import com.cyrero.music5.adapters.LocalItemAdapter;
import com.cyrero.music5.adapters.LocalMediaAdapter;
import com.cyrero.music5.adapters.PickerItemAdapter;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.PermissionsUtil;
import com.cyrero.music5.util.WantToPlay;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地媒体列表,依据不同的与媒体相关的Cursor显示不同的列表 
 */
public final class LocalMediaFragment extends TabRecyclerViewFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static String TAG = LocalMediaFragment.class.getSimpleName();

    //列表的可见模式
    public static final int ALL_SONGS_VISIBLE_MODE = 0;
    public static final int LOCAL_SONGS_VISIBLE_MODE = 1;
    public static final int ONLINE_SONGS_VISIBLE_MODE = 2;

    /**
     * Starts at LOCAL, so the first load lists only rows with source_type up to 1. Only the sort
     * buttons in onRecyclerItemClick change it.
     */
    private int mCurrentSortMode = LOCAL_SONGS_VISIBLE_MODE;

    /**
     * True when onCreate received saved state. onLoadFinished then skips scrolling to the top, so
     * the restored list position is kept.
     */
    private boolean mIsFromOldInstance = false;

    /**
     * Read again from the "muti_selcet" argument on every onCreateLoader, and also set by
     * setMultiMode. It is passed to LocalMediaAdapter when that adapter is built.
     */
    private boolean mIsMultiMode = false;//是否开启多选模式
    /**
     * Result of the last READ_EXTERNAL_STORAGE check. onCreateView and every onLoadFinished
     * refresh it, and it chooses between the permission text and the no-data text.
     */
    private boolean checkPermission = true;
    /**
     * Song id from the "first_songid" argument, handed to LocalMediaAdapter. Bundle.getInt gives 0
     * when that argument is absent, so after the first load this is no longer -1.
     */
    private int mFirstSongId = -1;

    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the fragment. It is used only to delay the permission request in onStart.
     */
    private Handler mHandler = new Handler();

    /**
     * Reset in onCreate, so only the first normal-mode tap after the fragment is created sends
     * clearQueue true. Every later tap sends false.
     */
    private boolean firstClick = true; //第一次点击歌曲播放，传入true

    /**
     * 是否显示排序选项，如铃声添加多首歌曲时，不显示
     */
    public static boolean DISPLAY_SORT_OPTIONS = true;
    /**
     * Delay in milliseconds between onStart and the runtime permission request.
     */
    private static int SPLASH_TIME_OUT = 1500;

    /**
     * Empty-state text. onCreateView sets it by permission state, and each sort button sets it to
     * match the chosen mode.
     */
    private TextView emptyView;
    
    /**
     * Assigned only when a NORMAL adapter is built, so onDestroy can unregister its listener. It
     * stays null for SIMPLE and PICKER lists.
     */
    private LocalMediaAdapter mLocalMediaAdapter;
    /**
     * 权限检测请求码
     */
    public static final int PERMISSION_REQUEST_CODE = 5;
    /**
     * Starts true, so the batch button opens nothing until a load returns at least one row.
     */
    private boolean isEmpty = true;
    /**
     * Obtained in onCreate only when an activity is attached. wantToPlaySomething is called on it
     * before each tap-to-play.
     */
    private WantToPlay mWantToPlay = null;
    //给Activitu使用
    OnMediaFragmentSelectedListener mOnMediaFragmentSelectedListener;

    /**
     * 更新多选数目的接口
     */
    public interface OnMediaFragmentSelectedListener {
        /**
         * Receives the adapter's whole list of selected song ids after every toggle, not just the
         * one id that changed.
         */
        public void onAudioSelectdNum(ArrayList<Integer> selectids);
    }


    /**
     * Registered in onCreate and removed in onDestroy, so it can fire while no view exists. Only
     * the show_hidden_tracks key reloads, and the isAdded check avoids using the LoaderManager of
     * a detached fragment.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPrefsChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (TextUtils.equals(key, "show_hidden_tracks")) {
                //显示隐藏曲目的设置变化时，重新加载列表
                if (isAdded()) {
                    getLoaderManager().restartLoader(0, null, LocalMediaFragment.this);
                }
            }
        }
    };


    /**
     * Sets up the state that depends on the host: the selection listener, whether this is a
     * re-creation, the play helper and the preference observer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstClick = true;

        if (getActivity() != null) {
            // Only a MusicPlayerActivity host supplies the multi-select listener; under any other
            // host it stays null.
            if (getActivity() instanceof MusicPlayerActivity) {
                MusicPlayerActivity musicPlayerActivity = (MusicPlayerActivity) getActivity();
                setmOnMediaFragmentSelectedListener(musicPlayerActivity.OnMediaFragmentSelectedListener);
            }

            // A non-null bundle means the fragment is being re-created, which onLoadFinished uses
            // to keep the scroll position.
            mIsFromOldInstance = savedInstanceState != null;

            mWantToPlay = WantToPlay.getInstance(getActivity());

            //观察配置文件的修改
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sharedPrefs.registerOnSharedPreferenceChangeListener(mOnSharedPrefsChange);

        }
    }


    /**
     * Undoes what onCreate registered, and releases the NORMAL adapter's listener before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        // Must use the same default preferences and the same listener instance as onCreate, or the
        // unregister would not match.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(mOnSharedPrefsChange);

        mOnMediaFragmentSelectedListener = null;

        // Non-null only if a NORMAL load has finished at least once.
        if (mLocalMediaAdapter != null) {
            mLocalMediaAdapter.unRegisterListener();
        }

        super.onDestroy();
    }

    /**
     * Inflates the list layout, wires the play-all and batch controls, and chooses the empty text.
     * The permission result is cached for the loader callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        checkPermission = PermissionsUtil
                .checkSelfPermission(getActivity().getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);

        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        View batchOperatorLayout;

        // Ringtone picking passes "pickringtone" as both key and value. That hides the play-all
        // header; any other arguments show it.
        if (args != null && "pickringtone".equals(args.getString("pickringtone"))) {
            batchOperatorLayout = rootView.findViewById(R.id.play_all_title);
            batchOperatorLayout.setVisibility(View.GONE);

        }else{
            batchOperatorLayout = rootView.findViewById(R.id.play_all_title);
            batchOperatorLayout.setVisibility(View.VISIBLE);
        }
        // The second header variant is always hidden here.
        final RelativeLayout batchOperatorLayout_v2 = (RelativeLayout) rootView.findViewById(R.id.play_all_title_v2);
        batchOperatorLayout_v2.setVisibility(View.GONE);
        //播放全部
        ImageView playAll = (ImageView) rootView.findViewById(R.id.play_all_image);
        // Shuffles the whole set for the current mode: ALL adds every song, LOCAL only local
        // songs, and ONLINE the online favourites. An unknown mode leaves addType at the
        // parameter's default.
        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();

                switch (mCurrentSortMode) {
                    case ALL_SONGS_VISIBLE_MODE:
                        parameters.addType = PlaylistManager.AddTypes.ALL;
                        break;
                    case LOCAL_SONGS_VISIBLE_MODE:
                        parameters.addType = PlaylistManager.AddTypes.ALL_LOCAL;
                        break;
                    case ONLINE_SONGS_VISIBLE_MODE:
                        parameters.addType = PlaylistManager.AddTypes.DEEZER_FAVORITE;
                        break;
                    default:
                        break;
                }


                // No single song was tapped, so id stays 0 and playback starts at queue position 0
                // in SHUFFLE mode.
                parameters.id = 0;

                LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.SHUFFLE);
            }
        });

        TextView playAllText = (TextView) rootView.findViewById(R.id.play_all);
        // The text label repeats the image's handler, so tapping either one starts the same
        // shuffle.
        playAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();

                switch (mCurrentSortMode) {
                    case ALL_SONGS_VISIBLE_MODE:
                        parameters.addType = PlaylistManager.AddTypes.ALL;
                        break;
                    case LOCAL_SONGS_VISIBLE_MODE:
                        parameters.addType = PlaylistManager.AddTypes.ALL_LOCAL;
                        break;
                    case ONLINE_SONGS_VISIBLE_MODE:
                        parameters.addType = PlaylistManager.AddTypes.DEEZER_FAVORITE;
                        break;
                    default:
                        break;
                }


                parameters.id = 0;

                LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.SHUFFLE);
            }
        });

        TextView batch = (TextView) rootView.findViewById(R.id.batch_operate);
        batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty is updated by onLoadFinished. While the last load had no rows, or no
                // load has finished yet, the batch screen is not opened.
                if (!isEmpty) {
                    Intent intent = new Intent(getActivity(), BatchOperateActivity.class);
                    intent.setAction("com.cyrero.music5.local.operate");
                    startActivity(intent);
                }
            }
        });

        // The layout's standard empty view. The base class is expected to show or hide it through
        // the manageEmpty* calls.
        emptyView = (TextView) rootView.findViewById(android.R.id.empty);

        // Without storage permission the empty view explains the missing permission in the base
        // colour, instead of saying there is no music.
        if (!checkPermission) {
            emptyView.setText(R.string.permission_tips3);
            emptyView.setTextColor(ContextCompat.getColor(getContext(), R.color.base));
        }else{
            emptyView.setText(R.string.no_music_in_your_device);

        }

        return rootView;
    }


    /**
     * restartLoader discards any existing loader 0 and builds a new one from onCreateLoader, so
     * each new activity starts with a query for the current mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Builds the query from the "data_info" argument. The caller's selection and arguments are
     * extended with a source_type condition for the current mode, and the order is chosen.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The "data_info" argument must be present; its selection, arguments, URI, columns and
        // sort order drive the whole query.
        LocalQueryMediaInfo localInfos = (LocalQueryMediaInfo) getArguments().get("data_info");

        NLog.d(TAG, "LocalMediaFragment onCreateLoader mCurrentSortMode = " + mCurrentSortMode + ", localInfos = " + localInfos);

        // Multi-select and the highlighted id are re-read on every load. onDestroyView writes
        // false back into the argument so a recreated view starts in single-select mode.
        mIsMultiMode = getArguments().getBoolean("muti_selcet");//默认false
        mFirstSongId = getArguments().getInt("first_songid");//跳转的intent传入的要高亮的songId


        // A static field, so this value is seen by every instance and by other classes that read
        // it.
        DISPLAY_SORT_OPTIONS = !mIsMultiMode;

        String selection = localInfos.getSelectionAndFilterStr();
        String[] selectionArgs = localInfos.getSelectionAndFilterArgs();

        String orderBy;

        //这个页面一个中有几种不同的状态的支持
        switch (mCurrentSortMode) {
            case ALL_SONGS_VISIBLE_MODE:
                NLog.d(TAG, "LocalMediaFragment onCreateLoader ALL_SONGS_VISIBLE_MODE");
                if (TextUtils.isEmpty(selection)) {
                    // With no caller filter, ALL lists local rows (source_type up to 1) plus
                    // online rows marked favorite.
                    selection = "source_type <= ? OR (source_type> ? AND favorite = 1)";
                    selectionArgs = new String[]{
                            String.valueOf(1),
                            String.valueOf(1)
                    };
                } else {
                    // Wrapped in parentheses so the OR cannot bind to the caller's filter. For
                    // example, "artist = ?" with ["A"] becomes "artist = ? AND (source_type <= ?
                    // OR (source_type> ? AND favorite = 1))" with ["A","1","1"].
                    selection += " AND (source_type <= ? OR (source_type> ? AND favorite = 1))";

                    // Arrays have a fixed size, so a copy two longer is made. The caller's
                    // arguments keep their positions, and the two new placeholders at the end of
                    // the string get the last two slots.
                    String[] localSelectionArgs = selectionArgs;
                    selectionArgs = new String[localSelectionArgs.length + 2];
                    for (int i = 0; i < localSelectionArgs.length; i++) {
                        selectionArgs[i] = localSelectionArgs[i];
                    }

                    selectionArgs[selectionArgs.length - 1] = String.valueOf(1);
                    selectionArgs[selectionArgs.length - 2] = String.valueOf(1);
                }
                break;
            case LOCAL_SONGS_VISIBLE_MODE:
                NLog.d(TAG, "LocalMediaFragment onCreateLoader LOCAL_SONGS_VISIBLE_MODE selection = " + selection);
                if (TextUtils.isEmpty(selection)) {
                    // With no caller filter, LOCAL keeps only rows with source_type up to 1.
                    selection = "source_type <= ? ";
                    selectionArgs = new String[]{
                            String.valueOf(1)
                    };
                } else {
                    // For example, "artist = ?" with ["A"] becomes "artist = ? AND source_type <=
                    // ?" with ["A","1"]. The new argument goes last because its placeholder is
                    // last.
                    selection += " AND source_type <= ?";

                    String[] localSelectionArgs = selectionArgs;
                    selectionArgs = new String[localSelectionArgs.length + 1];
                    for (int i = 0; i < localSelectionArgs.length; i++) {
                        selectionArgs[i] = localSelectionArgs[i];
                    }

                    selectionArgs[selectionArgs.length - 1] = String.valueOf(1);
                }
                break;
            case ONLINE_SONGS_VISIBLE_MODE:
                NLog.d(TAG, "LocalMediaFragment onCreateLoader ONLINE_SONGS_VISIBLE_MODE");
                if (TextUtils.isEmpty(selection)) {
                    // ONLINE keeps only favorite rows whose source_type is above 1.
                    selection = "source_type > ? AND favorite = 1";
                    selectionArgs = new String[]{
                            String.valueOf(1)};
                } else {
                    // Same pattern as LOCAL: one placeholder is added at the end, so one argument
                    // "1" is appended after the caller's arguments.
                    selection += " AND source_type > ? AND favorite = 1";
                    String[] localSelectionArgs = selectionArgs;
                    selectionArgs = new String[localSelectionArgs.length + 1];
                    for (int i = 0; i < localSelectionArgs.length; i++) {
                        selectionArgs[i] = localSelectionArgs[i];
                    }
                    selectionArgs[selectionArgs.length - 1] = String.valueOf(1);
                }
                // Only ONLINE orders by _id and returns its own loader. ALL, LOCAL and any unknown
                // mode fall through to the loader below, which uses the info's sort order.
                orderBy = "_id";

                return new CursorLoader(
                        getActivity(),
                        localInfos.getContentMediaUri(),
                        localInfos.getColumnNames(),
                        selection, selectionArgs, orderBy
                );

        }

        // An unknown mode reaches here with the caller's selection and arguments unchanged.
        return new CursorLoader(
                getActivity(),
                localInfos.getContentMediaUri(),
                localInfos.getColumnNames(),
                selection,
                selectionArgs,
                localInfos.getSortOrder()
        );

    }

    /**
     * Builds the adapter that matches mAdapterType on the first load, or swaps the cursor on later
     * loads. It then picks the empty view from the permission state and the row count.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        NLog.i(TAG, "LocalMediaFragment--play--onLoadFinished ");
        // Check for data
        if (getActivity() != null) {


            // The adapter is created only once. Later results from a restarted loader go to
            // changeCursor on the existing adapter, so its type and multi-select flag are not
            // rebuilt.
            if (mAdapter == null) {
                switch (mAdapterType) {
                    case NORMAL:
                        NLog.i(TAG, "LocalMediaFragment onLoadFinished  mAdapterType = NORMAL ");
                        LocalMediaAdapter localMediaAdapter = new LocalMediaAdapter(getActivity(), data,
                                mImageFetcher, mIsMultiMode, mFirstSongId);
                        // Tells the adapter which mode it shows, the same value that shaped the
                        // query.
                        localMediaAdapter.setCurrentVisibleMode(mCurrentSortMode);
                        setRecyclerAdapterAndGiveSpanSizeIfNeeded(localMediaAdapter);

                        // Jumps to the top only for a fresh fragment, when sort options are shown
                        // (not multi-select) and MusicUtils does not report the lite build.
                        if (!mIsFromOldInstance && DISPLAY_SORT_OPTIONS && !MusicUtils.isLiteForDeezer(getActivity())) {
                            getRecyclerView().getLayoutManager().scrollToPosition(0);
                        }
                        mLocalMediaAdapter = localMediaAdapter;
                        break;
                    case SIMPLE:
                        NLog.i(TAG, "LocalMediaFragment onLoadFinished  mAdapterType = SIMPLE ");
                        setRecyclerAdapter(new LocalItemAdapter(getActivity(), data,
                                mImageFetcher, LibraryNavigationUtil.ItemMediaType.ALL_MEDIA));
                        break;
                    case PICKER:
                        NLog.i(TAG, "LocalMediaFragment onLoadFinished  mAdapterType = PICKER ");
                        // The picker checks permission again at build time. Without permission it
                        // gets a null cursor, so no songs are listed.
                        checkPermission = PermissionsUtil
                                .checkSelfPermission(getActivity().getApplicationContext(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!checkPermission) {

                            setRecyclerAdapter(new PickerItemAdapter(getActivity(), null,
                                    mImageFetcher, LibraryNavigationUtil.ItemMediaType.ALL_MEDIA, true));

                        } else {
                            setRecyclerAdapter(new PickerItemAdapter(getActivity(), data,
                                    mImageFetcher, LibraryNavigationUtil.ItemMediaType.ALL_MEDIA, true));
                            if (getActivity() instanceof MusicPickerActivity) {
                                MusicPickerActivity musicPickerActivity = ((MusicPickerActivity) getActivity());
                                // When the picker activity reports allowRingtoneNotBePicked, the
                                // adapter just set is told setAllowRingtoneToBePicked(true).
                                if (musicPickerActivity.allowRingtoneNotBePicked()) {
                                    Log.d(TAG, "LocalMediaFragment onLoadFinished case PICKER: allowRingtoneNotBePicked ~~~ ");
                                    ((PickerItemAdapter) mAdapter).setAllowRingtoneToBePicked(true);
                                }
                            }

                        }
                        break;
                }
            } else {
                ((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);

            }
            // Rechecked after every load, so a permission granted or revoked since the view was
            // created changes the empty view.
            checkPermission = PermissionsUtil
                    .checkSelfPermission(getActivity().getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!checkPermission) {
                manageEmptyPermissionView(true);
            } else {
                // A null cursor and a cursor with zero rows are both treated as empty, which also
                // blocks the batch button.
                if (data != null && data.getCount() > 0) {

                    manageEmptyView(false);
                    isEmpty = false;
                } else {
                    manageEmptyNoDataView(true);
                    isEmpty = true;
                }
            }
        }

    }

    /**
     * The loader is about to release its cursor, so the adapter is detached from it first.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
        }
    }

    /**
     * One callback handles row taps and the header controls: shuffle-all, three sort buttons, and
     * song rows, which multi-select or play.
     */
    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        NLog.i(TAG, "LocalMediaFragment--play--onREcyclerItemClick--position=" + position);
        // The adapter converts the list position into a content position, which becomes the queue
        // start index for playback.
        int positionContent = mAdapter.getPositionForContent(position);
        PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();

        // The add type follows the current mode, as it does for play-all, so playback covers the
        // same set the list shows.
        switch (mCurrentSortMode) {
            case ALL_SONGS_VISIBLE_MODE:
                parameters.addType = PlaylistManager.AddTypes.ALL;
                break;
            case LOCAL_SONGS_VISIBLE_MODE:
                parameters.addType = PlaylistManager.AddTypes.ALL_LOCAL;
                break;
            case ONLINE_SONGS_VISIBLE_MODE:
                parameters.addType = PlaylistManager.AddTypes.DEEZER_FAVORITE;
                break;
            default:
                break;
        }


        parameters.id = 0;

        // v is the clicked view, so its id tells header controls apart from row content.
        switch (v.getId()) {
            case R.id.shuffle_all_btn:
                NLog.i(TAG, "--play--onRecyler--all ");
                LibraryNavigationUtil.addAndPlayNow(parameters, 0,
                        getActivity(), MediaQueue.QueueMode.SHUFFLE);
                break;
            // Each sort button sets the empty text, stores the mode, updates the adapter's visible
            // mode, then restarts the loader so onCreateLoader rebuilds the query.
            case R.id.sort_local:
                if (emptyView != null) {
                    emptyView.setText(R.string.no_music_in_your_device);
                }
                mCurrentSortMode = LOCAL_SONGS_VISIBLE_MODE;
                if (mAdapter instanceof LocalMediaAdapter) {
                    ((LocalMediaAdapter) mAdapter).setCurrentVisibleMode(mCurrentSortMode);
                }
                getLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.sort_online:
                if (emptyView != null) {
                    emptyView.setText(R.string.no_online_music_in_your_library);
                }
                mCurrentSortMode = ONLINE_SONGS_VISIBLE_MODE;
                if (mAdapter instanceof LocalMediaAdapter) {
                    ((LocalMediaAdapter) mAdapter).setCurrentVisibleMode(mCurrentSortMode);
                }
                getLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.sort_all:
                if (emptyView != null) {
                    emptyView.setText(R.string.no_music_in_your_device);
                }
                mCurrentSortMode = ALL_SONGS_VISIBLE_MODE;
                if (mAdapter instanceof LocalMediaAdapter) {
                    ((LocalMediaAdapter) mAdapter).setCurrentVisibleMode(mCurrentSortMode);
                }
                getLoaderManager().restartLoader(0, null, this);
                break;
            default:

                NLog.i(TAG, "--play--onRecyler--default ");
                // Only content rows toggle selection in multi-select mode. Header rows, or any tap
                // outside multi-select, go on to playback.
                if (mIsMultiMode && viewHolder.getItemViewType() == R.id.media_content) {     
                    Cursor cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
                    // The song's _ID from the cursor row at this adapter position is the key used
                    // for selection.
                    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;
                    // The selected layout's visibility is the toggle state. Hidden means the song
                    // is not selected yet, so it is added and shown; otherwise it is removed and
                    // hidden.
                    if (mediaViewHolder.selectedLayout.getVisibility() == View.GONE) {
                        ((RecyclerViewCursorAdapter) mAdapter).addSelectedSongId(id);
                        mediaViewHolder.selectedLayout.setVisibility(View.VISIBLE);
                       

                    } else {
                        ((RecyclerViewCursorAdapter) mAdapter).removeSelectedSongId(id);
                        mediaViewHolder.selectedLayout.setVisibility(View.GONE);

                    }
                    // Sends the full selection list after each change. The listener is set in
                    // onCreate only when the host is MusicPlayerActivity.
                    mOnMediaFragmentSelectedListener.onAudioSelectdNum(((RecyclerViewCursorAdapter) mAdapter).getmSelectedSongIds());
                } else {

                    // In shuffelize-queue mode the tapped song's id is sent with its position. In
                    // any other mode a NORMAL queue starts at positionContent and id stays 0.
                    if (MediaQueue.getInstance().getMode() == MediaQueue.QueueMode.SHUFFELIZE_QUEUE) {
                        mWantToPlay.wantToPlaySomething();
                        NLog.i(TAG, "--play--onRecyler--default--shuffelize-queue ");
                        Cursor cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);

                        parameters.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        LibraryNavigationUtil.addAndPlayNow(parameters, positionContent, getActivity(), MediaQueue.QueueMode.SHUFFELIZE_QUEUE);
                    } else {
                        NLog.i(TAG, "--play--onRecyler--default--normal ");
                        mWantToPlay.wantToPlaySomething();
                        // Only the first normal-mode tap of this fragment passes clearQueue true.
                        parameters.clearQueue = this.firstClick;
                        // 第一次点击才操作true
                        this.firstClick = false;
                        LibraryNavigationUtil.addAndPlayNow(parameters, positionContent, getActivity(), MediaQueue.QueueMode.NORMAL);
                    }
                }
                break;
        }
    }

    /**
     * Instead of filling a popup menu, shows a custom dialog whose buttons map to entries of
     * all_songs_menu. Each entry is handed to LibraryNavigationUtil.manageMenuItem with the row
     * cursor.
     */
    @Override
    protected void onPopulatePopupMenu(final MenuInflater menuInflater, final Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
        NLog.d(TAG, "LocalMediaFragment onPopulatePopupMenu position = " + position);
        // The cursor from RecentlyPlayedFragment.copyCurrentRow is captured by the button listener
        // and used after the dialog is shown.
        final Cursor c = RecentlyPlayedFragment.copyCurrentRow(((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position));
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        View mLocalMediaDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_localmedia, null);
        mBuilder.setView(mLocalMediaDialogView);
        final AlertDialog mLocalMediaDialog = mBuilder.create();
        mLocalMediaDialog.show();


        {
            // The row's MediaInfo decides which favourite button shows, and is passed to
            // saveFavourite.
            final MediaInfo info = LibraryNavigationUtil.getMediaInfoFromCursor(c);

            // Inflating the menu lets findItem return real MenuItem objects to hand to
            // manageMenuItem.
            menuInflater.inflate(R.menu.all_songs_menu, menu);

            View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                            // item starts as favorite_playlist. The favorite button relies on
                            // this, because its case passes item without looking it up.
                            MenuItem item = menu.findItem(R.id.favorite_playlist);//默认用于添加到喜欢的音乐
                                    // Each switch checks one id. The ids differ, so at most one
                                    // branch runs per click.
                                    switch (v.getId()){
                                        case R.id.action_play_next:
                                            item = menu.findItem(R.id.action_play_next);//下一首播放
                                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (v.getId()){
                                        case R.id.action_add_to_playlist:
                                            item = menu.findItem(R.id.action_add_to_playlist); //添加到播放列表
                                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);

                                            break;
                                        default:
                                            break;
                                    }

                                    switch (v.getId()){

                                        case R.id.action_go_to_artist:
                                            item = menu.findItem(R.id.action_go_to_artist);//转到艺术家
                                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);

                                            break;
                                        default:
                                            break;
                                    }


                                    switch (v.getId()){

                                        case R.id.action_go_to_album:
                                            item = menu.findItem(R.id.action_go_to_album);//转到专辑
                                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);

                                            break;
                                        default:
                                            break;
                                    }


                                    switch (v.getId()){

                                        case R.id.action_as_ringtone:
                                            item = menu.findItem(R.id.action_as_ringtone); //设为铃声
                                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);

                                            break;
                                        default:
                                            break;
                                    }

                                    switch (v.getId()){

                                        case R.id.action_remove:
                                            item = menu.findItem(R.id.action_remove); //删除
                                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);

                                            break;
                                        default:
                                            break;
                                    }

                                    switch (v.getId()){

                                        case R.id.action_add_to_queue:
                                            item = menu.findItem(R.id.action_add_to_queue); //添加到队列
                                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);

                                            break;
                                        default:
                                            break;
                                    }

                                    switch (v.getId()){

                                        // Uses the default item from above, the favorite_playlist
                                        // menu entry.
                                        case R.id.favorite_playlist:
                                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
                                            break;
                                        default:
                                            break;
                                    }

                            switch (v.getId()){

                                // Un-favouriting calls saveFavourite with the row's MediaInfo
                                // instead of going through manageMenuItem.
                                case R.id.cancle_favorite_playlist:
                                    LibraryNavigationUtil.saveFavourite(getContext(),info);
                                    break;
                                default:
                                    break;
                            }

                    // The dialog closes after any button, including ones no switch handled.
                    mLocalMediaDialog.dismiss();
                }
            };

            TextView favorite_playlist = (TextView) mLocalMediaDialogView.findViewById(R.id.favorite_playlist);
            TextView action_play_next = (TextView) mLocalMediaDialogView.findViewById(R.id.action_play_next);
            TextView action_add_to_playlist = (TextView) mLocalMediaDialogView.findViewById(R.id.action_add_to_playlist);
            TextView action_go_to_artist = (TextView) mLocalMediaDialogView.findViewById(R.id.action_go_to_artist);
            TextView action_go_to_album = (TextView) mLocalMediaDialogView.findViewById(R.id.action_go_to_album);
            TextView action_as_ringtone = (TextView) mLocalMediaDialogView.findViewById(R.id.action_as_ringtone);
            TextView action_remove = (TextView) mLocalMediaDialogView.findViewById(R.id.action_remove);
            TextView action_add_to_queue = (TextView) mLocalMediaDialogView.findViewById(R.id.action_add_to_queue);


            TextView cancle_favorite_playlist = (TextView) mLocalMediaDialogView.findViewById(R.id.cancle_favorite_playlist);

            // Only one of the two favourite buttons is visible, chosen by info.Favorite.
            if(info.Favorite == true){
                favorite_playlist.setVisibility(View.GONE);
                cancle_favorite_playlist.setVisibility(View.VISIBLE);
            }else {
                favorite_playlist.setVisibility(View.VISIBLE);
                cancle_favorite_playlist.setVisibility(View.GONE);
            }

            // Every dialog button shares the one listener, which tells them apart by view id.
            favorite_playlist.setOnClickListener(mOnClickListener);
            action_play_next.setOnClickListener(mOnClickListener);
            action_add_to_playlist.setOnClickListener(mOnClickListener);
            action_go_to_artist.setOnClickListener(mOnClickListener);
            action_go_to_album.setOnClickListener(mOnClickListener);
            action_as_ringtone.setOnClickListener(mOnClickListener);
            action_remove.setOnClickListener(mOnClickListener);
            action_add_to_queue.setOnClickListener(mOnClickListener);

            cancle_favorite_playlist.setOnClickListener(mOnClickListener);

        }




    }

    /**
     * Hands a selection from a real popup menu to the same handler as the dialog, using the cursor
     * row at this position.
     */
    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        Cursor curosr = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
        NLog.d(TAG, "onPopupMenuItemSelected position = "+position);
        return LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), curosr);
    }

    private void setmOnMediaFragmentSelectedListener(OnMediaFragmentSelectedListener mOnMediaFragmentSelectedListener) {
        this.mOnMediaFragmentSelectedListener = mOnMediaFragmentSelectedListener;
    }

    /**
     * 切换到多选模式，需要更新adapter
     */
    public void setMultiMode(boolean isMultiMode, int first_songid) {
        // Only a LocalMediaAdapter supports multi-select. With any other adapter, or none yet,
        // mIsMultiMode and DISPLAY_SORT_OPTIONS keep their values.
        if (mAdapter != null) {
            if (mAdapter instanceof LocalMediaAdapter) {
                LocalMediaAdapter localMediaAdapter = (LocalMediaAdapter) mAdapter;
                localMediaAdapter.setMultiMode(isMultiMode, first_songid);
                mIsMultiMode = isMultiMode;
                DISPLAY_SORT_OPTIONS = !isMultiMode;
            }
        }
    }


    /**
     * Leaves multi-select and clears the argument, because onCreateLoader reads "muti_selcet" back
     * on the next load.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setMultiMode(false, -1);
        getArguments().putBoolean("muti_selcet", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.d(TAG, "LocalMediaFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.d(TAG, "LocalMediaFragment onPause");
    }

    @Override
    public void onStart() {
        super.onStart();

        // A request is scheduled only when PermissionsUtil says checks apply and some permission
        // is still needed.
        if (PermissionsUtil.shouldCheckPermissions() && PermissionsUtil.shouldRequestPermissions(getActivity())) {
            final String[] permissions = PermissionsUtil.getRequestPermissions(getActivity());
            // The request is posted SPLASH_TIME_OUT milliseconds later rather than made at once.
            NLog.d("yshpr", "" + PermissionsUtil.shouldExplainPermissions(getActivity(), permissions));
            // 延迟申请运行时权限
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment can be detached during the delay; the isAdded check keeps
                    // requestPermissions from running then.
                    if (isAdded())
                        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /**
     * Handles only PERMISSION_REQUEST_CODE. A denial opens the explanation screen; a full grant
     * syncs the database and reloads the list.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.v("yshpr", "onRequestPermissionsResult  requestCode:" + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            List<String> requestPermission = new ArrayList<>();
            // grantResults and permissions are parallel arrays, so index i pairs each result with
            // its permission name.
            for (int i = 0; i < grantResults.length; i++)
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    requestPermission.add(permissions[i]);//否定权限的集合
                }
            int requestPermissionSize = requestPermission.size();
            // A single denial is enough to open CheckPermissionsActivity, and then the list is not
            // reloaded.
            if (requestPermissionSize > 0) {
                PermissionsUtil.gotoExplainActivity(getActivity(), CheckPermissionsActivity.class);
            } else {
                //同步db
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The sync runs on a new background thread, and getContext is read on that
                        // thread.
                        DatabaseSyncRegister mDBRegister = new DatabaseSyncRegister(getContext());
                        mDBRegister.syncDatabaseDefault();
                    }
                }.start();

                // Runs at once on the calling thread, without waiting for the sync thread to
                // finish.
                getLoaderManager().restartLoader(0, null, this);
            }
        }
    }


}
