/*
 * Shows the songs of one library item (a playlist, the favorites, records, last added, hidden
 * songs, an album, an artist, a genre or a folder) and turns taps and menu picks into playback,
 * queue, playlist and favorite actions. The inherited item type and item info decide which menu,
 * empty hint, playback parameters and playlist URI each handler uses. changeData swaps in each
 * loaded cursor, fills the header counts and keeps numSongs current, and the click and menu
 * handlers read that count before playing. Songs picked in ActivityAddSong come back through
 * onActivityResult and are written by SaveSongTask in the background under a progress dialog,
 * after which a database sync thread starts.
 */
package com.cyrero.music5.fragments.generic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.ActivityAddSong;
import com.cyrero.music5.activities.BatchOperateActivity;
import com.cyrero.music5.activities.MusicInformationActivity;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.RecentlyPlayedFragment;
import com.cyrero.music5.util.AppConfig;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.DialogMenuUtils;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.PopupMenuUtils;
import com.cyrero.music5.widget.EditDialog;
import com.cyrero.music5.widget.MobileNetworkDialog;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

public class MusicDetailFragment extends AbsMusicDetailFragment<Cursor> {

    /**
     * The task started by onActivityResult. It is stored before execute() so that onPreExecute can
     * hand it to the progress dialog and doInBackground can poll its cancellation through this
     * field.
     */
    private SaveSongTask saveSongTask;            //保存歌曲任务
    /**
     * Recreated by each showProgressDialog call and dismissed by SaveSongTask.onPostExecute while
     * the fragment is still added.
     */
    private ProgressDialog progressDialog;        // Playlist 进度对话框
    /**
     * Filled by onViewCreated from the "id" long in the arguments; Bundle.getLong yields 0 when
     * the key is absent.
     */
    private Long mPlaylistId;
    /**
     * Taken from mAdapter by the popup menu handler before it is passed to the edit dialog and the
     * menu helpers.
     */
    private MediaDetailsAdapterWrapper mediaDetailsAdapterWrapper;


    /**
     * Song count that gates playback: a row click, or a play-next or add-to-queue pick, with zero
     * songs only shows a toast. Seeded from the "numSongs" argument, then replaced by the loaded
     * cursor's count in changeData for the types that branch covers.
     */
    private int numSongs = 0;
    private final String TAG = MusicDetailFragment.class.getSimpleName();

    /**
     * Container of the empty-list hint. It is shown when the list has no songs and hidden once a
     * non-empty playlist or favorites list loads.
     */
    LinearLayout mEmptyTipLayout = null;

    private TextView mEmptyTipText = null;
    private TextView mEmptyTipText2 = null;
    /**
     * Loading text paired with the empty hint: hidden whenever the hint is shown and shown
     * whenever the hint is hidden.
     */
    private TextView mEmptyLoading2 = null;

    public MusicDetailFragment() {
    }

    /**
     * Stores the bundle as the fragment arguments, where onViewCreated later reads "numSongs" and
     * "id".
     */
    public static MusicDetailFragment newInstance(Bundle bundle) {
        final MusicDetailFragment fragment = new MusicDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the shared recycler layout, hides its play-all block, sets the empty hint text for
     * favorites and playlists and wires the add-songs button. Other item types keep the layout's
     * default hint text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RelativeLayout playAllBlock = (RelativeLayout) rootView.findViewById(R.id.play_all_title);
        playAllBlock.setVisibility(View.GONE);
        mEmptyTipLayout = (LinearLayout) rootView.findViewById(R.id.empty_tip_layout);
        mEmptyTipText = (TextView) rootView.findViewById(R.id.empty_tip_text);
        mEmptyTipText2 = (TextView) rootView.findViewById(R.id.empty_tip_text_2);
        mEmptyLoading2 = (TextView) rootView.findViewById(R.id.empty_loading2);

        switch (mItemType) {
            case FAVORITE:
                mEmptyTipText.setText(getString(R.string.empty_tip1_2));
                // INVISIBLE rather than GONE keeps the second hint line's space in the layout.
                mEmptyTipText2.setVisibility(View.INVISIBLE);
                break;
            case PLAYLIST:
                mEmptyTipText.setText(getString(R.string.empty_tip1));
                mEmptyTipText.setVisibility(View.VISIBLE);
                break;
        }

        ImageButton addSongsButton = (ImageButton) rootView.findViewById(R.id.add_songs);
        addSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is not checked on return; onActivityResult treats any OK result
                // as a list of picked songs.
                Intent intent = new Intent(getActivity(), ActivityAddSong.class);
                startActivityForResult(intent, 0);
            }
        });
        return rootView;
    }

    /**
     * Expects the picked song ids as one colon-joined "id" extra. For example "12:34:56" splits
     * into three ids, and each one is written by SaveSongTask. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MusicUtils.d(TAG, "MusicDetailFragment: onActivityResult: mItemType = " + mItemType);
        if (resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            String[] ids = id.split(":");
            if (ids == null || ids.length == 0)
                return;
            // Assigned before execute() so the task's own callbacks, which read this field, see
            // the running task.
            saveSongTask = new SaveSongTask(ids);
            saveSongTask.execute();
        }
    }

    /**
     * Shows a modal spinner with the given message and ties its dismissal to the task: dismissing
     * it while the task has not reached FINISHED calls cancel(true), which doInBackground notices
     * at the start of its next loop pass.
     */
    private void showProgressDialog(String message, final AsyncTask task) {
        progressDialog = new ProgressDialog(getActivity(),android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // Touches outside the dialog are ignored, so only back press or a dismiss from code close
        // it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        Log.d("dismiss", "back pressed status" + task.getStatus());
                        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                            Log.d("dismiss", "on dismiss end task");
                            task.cancel(true);
                        }
                    }
                });
        progressDialog.show();

    }

    /**
     * Writes the picked song ids to the current favorites or playlist off the main thread, then
     * closes the dialog, shows a success toast and starts a database sync. Item types other than
     * FAVORITE and PLAYLIST save nothing but still report success.
     */
    private class SaveSongTask extends AsyncTask<Void, Object, Boolean> {
        private String[] ids;

        /**
         * Taken on the main thread at construction so the sync thread started in onPostExecute
         * does not depend on the fragment still being attached.
         */
        private final Context appContext;

        public SaveSongTask(String[] id) {
            this.ids = id;
            this.appContext = getActivity().getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            // Passes the field rather than this; both are the same task because onActivityResult
            // assigns the field before calling execute().
            showProgressDialog(getResources().getString(R.string.dialog_saving_text), saveSongTask);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The fragment may have been detached while the task ran; the isAdded() checks keep
            // the dialog and getResources() from being used then.
            if (isAdded()) {
                progressDialog.dismiss();
            }
            if (aBoolean && isAdded()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }
            // The sync always runs on its own thread after the dialog closes, even when nothing
            // new was saved. It uses the application context captured when the task was created.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    DatabaseSyncRegister mDBRegister = DatabaseSyncRegister.getInstance(appContext);
                    mDBRegister.syncDatabaseDefault();
                }
            }.start();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Each id is checked against cancellation before it is written, so a cancel stops
            // after the current song and songs already written stay saved. A cancelled AsyncTask
            // gets onCancelled instead of onPostExecute, so the toast and the sync thread are
            // skipped.
            switch (mItemType) {
                case FAVORITE:
                    for (int i = 0; i < ids.length; i++) {
                        if (saveSongTask.isCancelled()) {
                            return null;
                        }

                        // Builds a minimal MediaInfo for the picked song: only the parsed id, a
                        // favorite flag of true and source type 0 are set before it goes to
                        // saveToFavouriteOnlyIfExist.
                        final MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.Id = Long.parseLong(ids[i]);
                        mediaInfo.Favorite = true;
                        mediaInfo.sourceType = 0;
                        MediaPlaylist.saveToFavouriteOnlyIfExist(getActivity(), mediaInfo);
                    }

                    break;
                case PLAYLIST:
                    for (int i = 0; i < ids.length; i++) {
                        if (saveSongTask.isCancelled()) {
                            return null;
                        }
                        // The target playlist id comes from the item info on every pass, giving a
                        // URI such as CONTENT_URI/7 for playlist 7; each picked song is added to
                        // it as a single MEDIA entry.
                        long playlistId = ((MediaInfo) mItemInfo).Id;
                        MusicUtils.d(TAG, "playlist id = " + playlistId);
                        final Uri playlistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon()
                                .appendPath(String.valueOf(playlistId))
                                .build();

                        PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
                        parameter.addType = PlaylistManager.AddTypes.MEDIA;
                        parameter.id = Long.parseLong(ids[i]);
                        MediaPlaylist playlist = new MediaPlaylist(getActivity(), playlistUri);
                        playlist.add(parameter);
                    }
                    break;
                default:
                    break;
            }
            // Also reached for item types the switch skips, so onPostExecute shows the success
            // toast for them too.
            return true;
        }
    }

    /**
     * Seeds numSongs and mPlaylistId from the arguments before any cursor arrives, so an item
     * known to be empty shows its hint at once instead of the loading text.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        numSongs = 0;
        if (null != bundle) {
            numSongs = bundle.getInt("numSongs", 0);
            mPlaylistId = bundle.getLong("id");
        }
        if (0 == numSongs) {
            mEmptyLoading2.setVisibility(View.GONE);
            setEmptyTipLayoutDisplay(View.VISIBLE);
        }
    }

    /**
     * Null-checked because the layout reference is only set once onCreateView has run.
     */
    public void setEmptyTipLayoutDisplay(int visible) {
        if (mEmptyTipLayout != null) {
            mEmptyTipLayout.setVisibility(visible);
        }
    }

    /**
     * Position 0 is the header, whose menu resource is chosen by item type. Any other position
     * opens a custom dialog for that one song instead of filling the popup, and also inflates the
     * song menu into the passed Menu so each dialog row can look up the matching MenuItem by id.
     */
    @Override
    protected void onPopulatePopupMenu(android.view.MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {//弹出菜单项

        NLog.d(TAG, "onPopulatePopupMenu position = " + position);

        final int mAdapterPosition;
        if (position == 0) {//header

            // FOLDER, ALL_MEDIA and SINGLE_MEDIA have no case here, so nothing is inflated for
            // their header.
            switch (mItemType) {
                case FAVORITE:
                case RECORDS:
                case LASTADD:
                case HIDDEN:

                    NLog.d(TAG, "onpopulatepopupmenu hidden");
                    menuInflater.inflate(R.menu.automatic_playlist_menu, menu);
                    break;

                case PLAYLIST:
                    NLog.d(TAG, "onPopulatePopupMenu PLAYLIST ");
                    menuInflater.inflate(R.menu.playlist_menu_music_detail, menu);
                    break;
                case ALBUM:
                    NLog.d(TAG, "onPopulatePopupMenu ALBUM ");
                    // The album header menu comes from the helper, with go-to-artist hidden when
                    // that item is present.
                    PopupMenuUtils.manageAlbumMenu(getActivity(), menuInflater, menu);
                    MenuItem itemG = menu.findItem(R.id.action_go_to_artist);
                    if(itemG != null){
                        itemG.setVisible(false);
                    }
                    break;
                case ARTIST:
                    NLog.d(TAG, "onPopulatePopupMenu ARTIST ");
                    PopupMenuUtils.manageArtistMenu(getActivity(), menuInflater, menu);
                    break;

                case GENRE:
                    NLog.d(TAG, "onPopulatePopupMenu GENRE ");
                    PopupMenuUtils.manageGenreMenu(getActivity(), menuInflater, menu);
                    break;
            }

        } else {
            NLog.d(TAG, "onPopulatePopupMenu position != 0 ");
            // Maps the outer position, which counts the header row, to the wrapped cursor
            // adapter's position before reading the row.
            mAdapterPosition = mAdapter.getPositionForContent(position);
            RecyclerViewCursorAdapter<?> adapter = (RecyclerViewCursorAdapter<?>) getWrappedRecyclerViewAdapter();
            Cursor c = adapter.getCursorAtAdapterPosition(mAdapterPosition);

            // The dialog's actions read this copied row rather than c, whose position the adapter
            // may move before the user taps a row.
            final Cursor mLocalMediaCursor = RecentlyPlayedFragment.copyCurrentRow(c);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            final AlertDialog mLocalMediaDialog;

            View mLocalMediaDialogView;

            // Playlist and favorites use the dialog_playlist layout and every other type uses
            // dialog_localmedia; both must contain each row id looked up below.
            if (mItemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST
                    || mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE) {

                mLocalMediaDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_playlist, null);
            } else {
                mLocalMediaDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_localmedia, null);
            }
            mBuilder.setView(mLocalMediaDialogView);
            mLocalMediaDialog = mBuilder.create();

            // Snapshot of the song taken once; its Favorite flag picks which of the two favorite
            // rows the dialog shows.
            final MediaInfo info = LibraryNavigationUtil.getMediaInfoFromCursor(mLocalMediaCursor);
            final Menu dialogMenu = menu;
            // The dialog rows share their ids with items in all_songs_menu, which is how a tapped
            // TextView becomes a MenuItem for manageMenuItem.
            menuInflater.inflate(R.menu.all_songs_menu, dialogMenu);
            // Handles every dialog row; whichever branch runs, the dialog is dismissed afterwards.
            View.OnClickListener dialogListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up before the switch for the add-to-favorites branch; the other
                    // branches look up their own item.
                    MenuItem item = dialogMenu.findItem(R.id.favorite_playlist);
                    int id = v.getId();
                    switch (id) {
                        case R.id.favorite_playlist:
                            // Marks the local snapshot as a favorite for playlist and favorites
                            // lists; the write itself goes through manageMenuItem with the copied
                            // cursor.
                            if (mItemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST || mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE) {
                                info.Favorite = true;
                            }
                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), mLocalMediaCursor);
                            break;
                        case R.id.cancle_favorite_playlist:
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.cancel_favorite, Toast.LENGTH_SHORT).show();
                            }
                            PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
                            parameter.addType = PlaylistManager.AddTypes.MEDIA;
                            parameter.id = info.Id;

                            // Removing from favorites writes a copy of the song's id, title,
                            // artist and source type with Favorite set to false. Inside a playlist
                            // it goes through saveToFavouriteOnlyIfExist2 with getContext(),
                            // elsewhere through saveToFavouriteOnlyIfExist.
                            MediaInfo mediaInfo = new MediaInfo();
                            mediaInfo.Id = info.Id;
                            mediaInfo.title = info.title;
                            mediaInfo.artist = info.artist;
                            mediaInfo.Favorite = false;
                            mediaInfo.sourceType = info.sourceType;
                            if (mItemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST) {
                                MediaPlaylist.saveToFavouriteOnlyIfExist2(getContext(), mediaInfo);
                            } else {
                                MediaPlaylist.saveToFavouriteOnlyIfExist(getActivity(), mediaInfo);
                            }
                            break;
                        case R.id.action_play_next:
                            item = dialogMenu.findItem(R.id.action_play_next);
                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), mLocalMediaCursor);
                            break;
                        case R.id.action_add_to_playlist:
                            item = dialogMenu.findItem(R.id.action_add_to_playlist);
                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), mLocalMediaCursor);
                            break;
                        case R.id.action_remove:
                            // The copied cursor is read only while open; if it is closed, the tap
                            // just dismisses the dialog.
                            if (!mLocalMediaCursor.isClosed()) {
                                final long id1 = mLocalMediaCursor.getLong(mLocalMediaCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                // Playlist and favorites confirm before removing the song from
                                // that list. Favorites use FAVORITE_URI and a playlist uses
                                // CONTENT_URI with the item id appended. Other types hand the
                                // remove item to manageMenuItem.
                                if (mItemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST || mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE) {
                                    Uri playlistUri;
                                    if (mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE) {
                                        playlistUri = MusicMediaDatabaseHelper.Playlists.FAVORITE_URI;
                                    } else {
                                        playlistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon()
                                                .appendPath(String.valueOf(((MediaInfo) mItemInfo).Id))
                                                .build();
                                    }
                                    final Uri finalPlaylistUri = playlistUri;
                                    DialogInterface.OnClickListener onClickListener;
                                    final String itemName = mLocalMediaCursor.getString(mLocalMediaCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                    onClickListener = new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button removes the song; any other
                                            // button just closes the confirm dialog.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    LibraryNavigationUtil.removeFromPlayList(getActivity(),
                                                            finalPlaylistUri, id1, itemName);
                                                    break;

                                                default:
                                                    break;
                                            }
                                            dialog.dismiss();
                                        }
                                    };

                                    // Favorites swap in their own confirmation wording; both
                                    // strings take the song title as the format argument.
                                    String tips = getString(R.string.confirmation_remove_from_playlist, itemName);
                                    if (mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE) {
                                        tips = getString(R.string.confirmation_remove_from_favourite, itemName);
                                    }

                                    DialogMenuUtils.displayConfirmDialogForPlaylist(getActivity(), tips, onClickListener);

                                } else {
                                    item = dialogMenu.findItem(R.id.action_remove);
                                    LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), mLocalMediaCursor);
                                }

                            }
                            break;
                        case R.id.action_go_to_album:
                            item = dialogMenu.findItem(R.id.action_go_to_album);
                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), mLocalMediaCursor);
                            break;
                        case R.id.action_go_to_artist:
                            item = dialogMenu.findItem(R.id.action_go_to_artist);
                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), mLocalMediaCursor);
                            break;
                        case R.id.action_as_ringtone:
                            item = dialogMenu.findItem(R.id.action_as_ringtone);
                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), mLocalMediaCursor);
                            break;
                        case R.id.action_add_to_queue:
                            item = dialogMenu.findItem(R.id.action_add_to_queue);
                            LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), mLocalMediaCursor);
                            break;
                    }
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

            // Exactly one of the two favorite rows is visible: the cancel row when the song is
            // already a favorite, the add row otherwise.
            if(info.Favorite){
                favorite_playlist.setVisibility(View.GONE);
                cancle_favorite_playlist.setVisibility(View.VISIBLE);
            }else {
                favorite_playlist.setVisibility(View.VISIBLE);
                cancle_favorite_playlist.setVisibility(View.GONE);
            }

            favorite_playlist.setOnClickListener(dialogListener);
            action_play_next.setOnClickListener(dialogListener);
            action_add_to_playlist.setOnClickListener(dialogListener);
            action_go_to_artist.setOnClickListener(dialogListener);
            action_go_to_album.setOnClickListener(dialogListener);
            action_as_ringtone.setOnClickListener(dialogListener);
            action_remove.setOnClickListener(dialogListener);
            action_add_to_queue.setOnClickListener(dialogListener);
            cancle_favorite_playlist.setOnClickListener(dialogListener);

            if (mItemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST
                    || mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE
                    || mItemType == LibraryNavigationUtil.ItemMediaType.HIDDEN) {
                if (c.getInt(c.getColumnIndex("source_type")) >= 3) {
                    // 深播上的歌曲

                    NLog.d(TAG, "onPopulatePopupMenu inflate deezer_playlist_songs_menu ");
                } else {
                    // 本地的歌曲

                    NLog.d(TAG, "onPopulatePopupMenu inflate playlist_songs_menu ");
                }

            } else {
                // For types other than playlist, favorites and hidden, a row whose source_type is
                // 3 or above also gets the helper's extra song menu inflated into the popup Menu.
                // For example source_type 2 takes the other branch, while 3 or 4 take this one.
                if (c.getInt(c.getColumnIndex("source_type")) >= 3) {
                    // 深播上的歌曲
                    NLog.d(TAG, "onPopulatePopupMenu manageDeezerSongsMenu");
                    PopupMenuUtils.manageDeezerSongsMenu(getActivity(), menuInflater, menu);
                } else {
                    // 本地的歌曲

                    if (mItemType == LibraryNavigationUtil.ItemMediaType.LASTADD
                            || mItemType == LibraryNavigationUtil.ItemMediaType.RECORDS) {
                    }

                    switch (mItemType) {
                        default:
                            break;
                    }
                }
            }
            // Shown last, after every listener is attached and the favorite row visibility is set.
            mLocalMediaDialog.show();

        }


    }

    /**
     * Returns whether the pick was handled. Edit and add-from-library picks are handled for any
     * position; other picks go through the header branch at position 0 or through the row branch
     * for songs, where the row's cursor is read at the mapped adapter position.
     */
    @Override
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {//弹出菜单项选择
        final int mAdapterPosition;
        mAdapterPosition = mAdapter.getPositionForContent(position);
        final boolean handled;
        if (item.getItemId() == R.id.action_edit) {
            NLog.d(TAG, " onPopupMenuItemSelected action_edit");
            final MediaInfo mediaInfo = (MediaInfo) mItemInfo;
            mediaDetailsAdapterWrapper = (MediaDetailsAdapterWrapper) mAdapter;
            // The edit dialog starts from the header's current title and subtitle and also
            // receives the adapter wrapper and the item info.
            final MediaDetailsAdapterWrapper.HeaderDescription hd = mediaDetailsAdapterWrapper.mHeaderDescription;
            NLog.d(TAG, "onPopupMenuItemSelected HeaderDescription = " + hd);
            handled = DialogMenuUtils.displayEditPlaylistDialog(getActivity(), hd.titleHeader, hd.subtitleHeader, mediaInfo.Id, mItemType,
                    R.string.edit, mediaDetailsAdapterWrapper, null, (MediaInfo) mItemInfo);
        } else if (item.getItemId() == R.id.action_add_from_library) {
            NLog.d(TAG, " onPopupMenuItemSelected action_add_from_library");
            // Returns the item info to the host with result code 101 and closes it. Outside
            // MusicInformationActivity nothing happens, yet the pick still counts as handled.
            if (getActivity() instanceof MusicInformationActivity) {
                final MusicInformationActivity activity = (MusicInformationActivity) getActivity();
                final Intent intent = new Intent();
                activity.setResult(101, intent.putExtra("playListMediainfo", mItemInfo));
                activity.finish();

            }
            return true;
        } else if (position == 0) {

            NLog.d(TAG, " onPopupMenuItemSelected position == 0");
            // Only a genre header handles action_change_edit, with an EditDialog; every other
            // header pick goes to the menu helper.
            if (mItemType == LibraryNavigationUtil.ItemMediaType.GENRE && item.getItemId() == R.id.action_change_edit) {
                final MediaInfo mediaInfo = (MediaInfo) mItemInfo;
                mediaDetailsAdapterWrapper = (MediaDetailsAdapterWrapper) mAdapter;
                final EditDialog editDialog = new EditDialog(getActivity(), LibraryNavigationUtil.ItemMediaType.GENRE, mediaInfo,
                        mediaDetailsAdapterWrapper);
                editDialog.show();
                handled = true;
            } else {
                mediaDetailsAdapterWrapper = (MediaDetailsAdapterWrapper) mAdapter;
                if (mediaDetailsAdapterWrapper != null){
                    Log.d(TAG,"MusicDetailFragment onPopupMenuItemSelected function mdaw != null ~~~~");
                }
                // Play-next and add-to-queue on an empty item show a toast and report the pick as
                // unhandled instead of queueing nothing.
                if ((item.getItemId() == R.id.action_play_next || item.getItemId() == R.id.action_add_to_queue)) {
                    if (numSongs < 1) {
                        Toast.makeText(getActivity(), getString(R.string.song_list_empty_please_add), Toast.LENGTH_LONG).show();
                        handled = false;
                    } else {
                        handled = LibraryNavigationUtil.manageMenuItem(mItemType, item, getActivity(), (MediaInfo) mItemInfo, mediaDetailsAdapterWrapper);
                    }
                } else {
                    handled = LibraryNavigationUtil.manageMenuItem(mItemType, item, getActivity(), (MediaInfo) mItemInfo, mediaDetailsAdapterWrapper);
                }

            }
        } else {

            // Removing a song picks the list URI by type. Any type other than favorites, playlist
            // or hidden returns false before a dialog appears, and hidden songs use the playlist
            // confirmation wording.
            if (item.getItemId() == R.id.action_remove_from_playlists) {
                NLog.d(TAG, " onPopupMenuItemSelected action_remove_from_playlists");
                RecyclerViewCursorAdapter<?> adapter = (RecyclerViewCursorAdapter<?>) getWrappedRecyclerViewAdapter();
                Cursor c = adapter.getCursorAtAdapterPosition(mAdapterPosition);
                // The id and title are read now, before the dialog, so the confirm callback never
                // touches the cursor later.
                final long id1 = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                Uri playlistUri;

                switch (mItemType) {
                    case FAVORITE:
                        playlistUri = MusicMediaDatabaseHelper.Playlists.FAVORITE_URI;
                        break;
                    case PLAYLIST:
                        playlistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon()
                                .appendPath(String.valueOf(((MediaInfo) mItemInfo).Id))
                                .build();
                        break;
                    case HIDDEN:
                        playlistUri = MusicMediaDatabaseHelper.Playlists.HIDDEN_URI;
                        break;
                    default:
                        return false;
                }
                final Uri finalPlaylistUri = playlistUri;
                DialogInterface.OnClickListener onClickListener;
                final String itemName = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                onClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                LibraryNavigationUtil.removeFromPlayList(getActivity(),
                                        finalPlaylistUri, id1, itemName);
                                break;

                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                };

                String tips = getString(R.string.confirmation_remove_from_playlist, itemName);
                if (mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE) {
                    tips = getString(R.string.confirmation_remove_from_favourite, itemName);
                }

                DialogMenuUtils.displayConfirmDialogForPlaylist(getActivity(), tips, onClickListener);
                handled = true;

            } else {

                NLog.d(TAG, " onPopupMenuItemSelected manageMenuItem");
                RecyclerViewCursorAdapter<?> adapter = (RecyclerViewCursorAdapter<?>) getWrappedRecyclerViewAdapter();
                Cursor c = adapter.getCursorAtAdapterPosition(mAdapterPosition);
                // Any other row pick acts on that one song through the cursor at the mapped
                // position.
                handled = LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
            }
        }

        return handled;
    }

    @Override
    public void setItemTypeAndInfo(LibraryNavigationUtil.ItemMediaType itemType, Parcelable info) {
        super.setItemTypeAndInfo(itemType, info);
    }

    /**
     * Builds playback parameters from the item type, then routes the click by view id. A subtitle
     * tap opens a batch screen, the add row opens the song picker, play-all may return to the
     * host, and all other clicks fall through to play. Playback starts only when numSongs is
     * non-zero and, for a non-local song, only if the mobile network dialog does not take over.
     * Types outside the switch return before any of this.
     */
    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        super.onRecyclerItemClick(viewHolder, position, v);

        int positionToStartPlaying = 0; // start playing first item by default
        PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
        final MediaInfo mediaInfo = (MediaInfo) mItemInfo;
        parameters.id = mediaInfo.Id;
        parameters.folder_name = ((MediaInfo) mItemInfo).folderName;
        switch (mItemType) {
            case FAVORITE:
                parameters.addType = PlaylistManager.AddTypes.FAVORITE;
                break;
            case PLAYLIST:
                parameters.addType = PlaylistManager.AddTypes.PLAYLIST;
                break;
            case RECORDS:
                parameters.addType = PlaylistManager.AddTypes.RECORDS;
                break;
            case LASTADD:
                parameters.addType = PlaylistManager.AddTypes.LASTADD;
                break;
            case HIDDEN:
                parameters.addType = PlaylistManager.AddTypes.HIDDEN;
                break;
            case ALBUM:
                parameters.addType = PlaylistManager.AddTypes.ALBUM;
                break;
            case ARTIST:
                parameters.addType = PlaylistManager.AddTypes.ARTIST;
                break;
            case GENRE:
                parameters.addType = PlaylistManager.AddTypes.GENRE;
                break;
            case FOLDER:
                parameters.addType = PlaylistManager.AddTypes.FOLDER;
                break;
            case ALL_MEDIA:
                parameters.addType = PlaylistManager.AddTypes.ALL;
                break;
            case SINGLE_MEDIA:
                parameters.addType = PlaylistManager.AddTypes.MEDIA;
                break;
            default:
                return;
        }

        if (v.getId() == R.id.play_all_btn || v.getId() == R.id.title_text_view) {
            // if clicked on play all, start playing first item no matter what
            // position was clicked
            parameters.clearQueue = true;
        }

        // A subtitle tap opens BatchOperateActivity with an action string per type. Album, artist
        // and playlist pass an id and title, a folder passes its name, and favorites and last
        // added pass nothing. Other types open nothing, and a subtitle tap never plays.
        if (v.getId() == R.id.subtitle_text_view) {

            if (mItemType == LibraryNavigationUtil.ItemMediaType.ALBUM) {
                Intent intent = new Intent(getActivity(), BatchOperateActivity.class);
                intent.setAction("com.cyrero.music5.album.operate");
                intent.putExtra("id", "" + mediaInfo.albumId);
                intent.putExtra("title", mediaInfo.album);
                startActivity(intent);

            } else if (mItemType == LibraryNavigationUtil.ItemMediaType.ARTIST) {

                Intent intent = new Intent(getActivity(), BatchOperateActivity.class);
                intent.setAction("com.cyrero.music5.artist.operate");
                intent.putExtra("id", "" + mediaInfo.artistId);
                intent.putExtra("title", mediaInfo.artist);
                startActivity(intent);

            } else if (mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE) {
                Intent intent = new Intent(getActivity(), BatchOperateActivity.class);
                intent.setAction("com.cyrero.music5.favorite.operate");
                startActivity(intent);

            } else if (mItemType == LibraryNavigationUtil.ItemMediaType.LASTADD) {
                Intent intent = new Intent(getActivity(), BatchOperateActivity.class);
                intent.setAction("com.cyrero.music5.lastadded.operate");
                startActivity(intent);

            } else if (mItemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST) {
                Intent intent = new Intent(getActivity(), BatchOperateActivity.class);
                intent.setAction("com.cyrero.music5.playlist.operate");
                intent.putExtra("id", "" + mediaInfo.Id);
                intent.putExtra("title", mediaInfo.title);
                startActivity(intent);
            } else if (mItemType == LibraryNavigationUtil.ItemMediaType.FOLDER) {
                Intent intent = new Intent(getActivity(), BatchOperateActivity.class);
                intent.setAction("com.cyrero.music5.folder.operate");
                intent.putExtra("foldername", mediaInfo.folderName);
                startActivity(intent);
            }

            return;
        } else if (v.getId() == R.id.add_songs_to_playlist) {
            Intent intent = new Intent(getActivity(), ActivityAddSong.class);
            startActivityForResult(intent, 0);
            return;
        } else if (v.getId() == R.id.play_all_btn) {

            // Play-all on a playlist whose header shows the add icon (an empty playlist in
            // multi-select mode, set in changeData) returns the item to the host with result 101
            // instead of playing. Play-all in any other case falls through with
            // positionToStartPlaying 0 and clearQueue set.
            if (LibraryNavigationUtil.ItemMediaType.PLAYLIST == mItemType && mAdapter != null && ((MediaDetailsAdapterWrapper) mAdapter).mHeaderDescription.showAddIcon) {

                if (getActivity() instanceof MusicInformationActivity) {
                    final MusicInformationActivity activity_ = (MusicInformationActivity) getActivity();
                    final Intent intent = new Intent();
                    // In this branch mItemType is PLAYLIST, so AppConfig.isFavorite is set to
                    // false.
                    AppConfig.isFavorite = LibraryNavigationUtil.ItemMediaType.PLAYLIST != mItemType ? true : false;


                    intent.putExtra("playListMediainfo", mItemInfo);
                    activity_.setResult(101, intent);
                    activity_.finish();

                }

                return;
            }
        } else {
            // A row tap maps the outer position to the wrapped adapter and then to the content
            // index, so playback starts at the tapped song within the whole item. During a search
            // the item is replaced by the one tapped song, played by its id.
            final int mAdapterPosition;
            mAdapterPosition = mAdapter.getPositionForContent(position);
            if (TextUtils.isEmpty(mQueryKey)) {
                positionToStartPlaying = getWrappedRecyclerViewAdapter().getPositionForContent(mAdapterPosition);
            } else {
                // if performing a search clicking on a record should play directly
                // that item
                RecyclerViewCursorAdapter<?> adapter = (RecyclerViewCursorAdapter<?>) getWrappedRecyclerViewAdapter();
                Cursor cursor = adapter.getCursorAtAdapterPosition(mAdapterPosition);
                parameters.addType = PlaylistManager.AddTypes.MEDIA;
                parameters.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            }
        }

        NLog.d(TAG, String.valueOf(numSongs));
        // Checked after the parameters are built; with zero songs the click only shows a toast.
        if (numSongs == 0) {
            Toast.makeText(getActivity(), getString(R.string.song_list_empty_please_add), Toast.LENGTH_LONG).show();
        } else {
            // The network check reads the clicked row again. If that song is not local,
            // MobileNetworkDialog may appear, and when showWrapper returns true the click stops
            // here without playing.
            if (isAdded() && !getActivity().isFinishing()) {
                boolean needshowDialog = false;
                final int mAdapterPosition;
                mAdapterPosition = mAdapter.getPositionForContent(position);
                RecyclerViewCursorAdapter<?> adapter = (RecyclerViewCursorAdapter<?>) getWrappedRecyclerViewAdapter();
                Cursor c = adapter.getCursorAtAdapterPosition(mAdapterPosition);
                if (null != c && !c.isClosed()) {
                    MediaInfo cursorMediaInfo = LibraryNavigationUtil.getMediaInfoFromCursor(c);
                    if (!cursorMediaInfo.isLocal()) {
                        needshowDialog = true;
                    } else {
                        needshowDialog = false;
                    }
                }
                if (needshowDialog) {
                    MobileNetworkDialog mobileNewDialog = MobileNetworkDialog.getInstance(getActivity());
                    if (mobileNewDialog != null) {
                        boolean showWrapper = mobileNewDialog.showWrapper();
                        if (showWrapper) {
                            return;
                        }
                    }
                }
            }
            // Also reached when the fragment is detached or its activity is finishing, in which
            // case the network check is skipped; the queue mode is always NORMAL.
            LibraryNavigationUtil.addAndPlayNow(parameters, positionToStartPlaying, getActivity(), MediaQueue.QueueMode.NORMAL);
        }

    }

    /**
     * Plays the whole item from its first song, using the same type mapping as a click but without
     * the song-count and network checks. FOLDER has no case in this switch, so a folder returns
     * without playing, and no folder name is set.
     */
    public void playMusic() {
        PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
        parameters.id = ((MediaInfo) mItemInfo).Id;
        switch (mItemType) {
            case FAVORITE:
                parameters.addType = PlaylistManager.AddTypes.FAVORITE;
                break;
            case PLAYLIST:
                parameters.addType = PlaylistManager.AddTypes.PLAYLIST;
                break;
            case RECORDS:
                parameters.addType = PlaylistManager.AddTypes.RECORDS;
                break;
            case LASTADD:
                parameters.addType = PlaylistManager.AddTypes.LASTADD;
                break;
            case HIDDEN:
                parameters.addType = PlaylistManager.AddTypes.HIDDEN;
                break;
            case ALBUM:
                parameters.addType = PlaylistManager.AddTypes.ALBUM;
                break;
            case ARTIST:
                parameters.addType = PlaylistManager.AddTypes.ARTIST;
                break;
            case GENRE:
                parameters.addType = PlaylistManager.AddTypes.GENRE;
                break;
            case ALL_MEDIA:
                parameters.addType = PlaylistManager.AddTypes.ALL;
                break;
            case SINGLE_MEDIA:
                parameters.addType = PlaylistManager.AddTypes.MEDIA;
                break;
            default:
                return;
        }
        LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.NORMAL);
    }

    /**
     * Passes the new cursor to the superclass, fills in a missing album or artist id from the
     * first row, updates the header's song-count text and the empty hint, then hands the cursor to
     * the wrapped adapter.
     */
    @Override
    public void changeData(int type, Cursor data, String key) {
        NLog.d(TAG, "MusicDetailFragment changeData key = " + key + ",mItemType = " + mItemType);

        super.changeData(type, data, key);


        final MediaInfo currentItemInfo = (MediaInfo) mItemInfo;

        // An id below zero means the item still needs one, and the first row's ALBUM_ID or
        // ARTIST_ID supplies it. For any other type with such an id the method returns here.
        if (currentItemInfo.Id < 0 && data != null && data.moveToFirst()) {
            int columnIndex;
            switch (mItemType) {

                case ALBUM:
                    columnIndex = data.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    break;
                case ARTIST:
                    columnIndex = data.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    break;
                default:
                    return;
            }

            ((MediaInfo) mItemInfo).Id = data.getLong(columnIndex);
        }

        MediaDetailsAdapterWrapper wrapperAdapter = ((MediaDetailsAdapterWrapper) mAdapter);

        if (data != null) {

            // For these eight types the count goes to subSubtitleHeader and also updates numSongs.
            // For the rest, such as GENRE, it only goes to the header's numSongs text and the
            // field keeps its earlier value. Example: a cursor of 5 rows yields the
            // "number_of_songs" plural for 5.
            if ((mItemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST) || mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE
                    || (mItemType == LibraryNavigationUtil.ItemMediaType.RECORDS) || (mItemType == LibraryNavigationUtil.ItemMediaType.LASTADD)
                    || (mItemType == LibraryNavigationUtil.ItemMediaType.HIDDEN) || (mItemType == LibraryNavigationUtil.ItemMediaType.ALBUM)
                    || (mItemType == LibraryNavigationUtil.ItemMediaType.ARTIST) || (mItemType == LibraryNavigationUtil.ItemMediaType.FOLDER)) {

                wrapperAdapter.mHeaderDescription.subSubtitleHeader = getActivity().getResources().getQuantityString(R.plurals.number_of_songs,
                        data.getCount(), data.getCount());
                numSongs = data.getCount();
                // An empty playlist or favorites list shows the hint, and the header add icon
                // appears only when the host activity asks for multi-select mode.
                if ((mItemType == LibraryNavigationUtil.ItemMediaType.PLAYLIST || mItemType == LibraryNavigationUtil.ItemMediaType.FAVORITE)
                        && (data.getCount() == 0)) {

                    if (getActivity() != null && getActivity() instanceof MusicInformationActivity) {
                        MusicInformationActivity activity = (MusicInformationActivity) getActivity();
                        if (activity.needEnterMultiMode()) {
                            wrapperAdapter.mHeaderDescription.showAddIcon = true;
                        }
                    }
                    setEmptyTipLayoutDisplay(View.VISIBLE);
                    mEmptyLoading2.setVisibility(View.GONE);

                } else {
                    setEmptyTipLayoutDisplay(View.GONE);
                    mEmptyLoading2.setVisibility(View.VISIBLE);

                }
            } else {

                wrapperAdapter.mHeaderDescription.numSongs = getActivity().getResources().getQuantityString(R.plurals.number_of_songs, data.getCount(), data.getCount());

            }

            // Header changes are announced before the cursor swap below.
            wrapperAdapter.notifyDataSetChanged();

        }

        ((RecyclerViewCursorAdapter<?>) getWrappedRecyclerViewAdapter()).changeCursor(data);

    }

    /**
     * On every load, not only when the id is missing, copies details from the first row into the
     * item info. ALBUM sets Id, albumId, album and artist; ARTIST sets Id, artistId and artist.
     * Other types change nothing here.
     */
    @Override
    public void changeData(int type, Cursor data) {
        super.changeData(type, data);
        if (data != null && data.moveToFirst()) {
            int columnIndex;
            switch (mItemType) {

                case ALBUM:
                    columnIndex = data.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    ((MediaInfo) mItemInfo).Id = ((MediaInfo) mItemInfo).albumId = data.getLong(columnIndex);
                    columnIndex = data.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    ((MediaInfo) mItemInfo).album = data.getString(columnIndex);
                    columnIndex = data.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    ((MediaInfo) mItemInfo).artist = data.getString(columnIndex);
                    columnIndex = data.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    ((MediaInfo) mItemInfo).albumId = data.getLong(columnIndex);
                    break;
                case ARTIST:
                    columnIndex = data.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    ((MediaInfo) mItemInfo).Id = ((MediaInfo) mItemInfo).artistId = data.getLong(columnIndex);
                    columnIndex = data.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    ((MediaInfo) mItemInfo).artist = data.getString(columnIndex);
                    break;
            }
        }
    }

}
