/*
 * Shows a list of Deezer playlists inside a dialog and adds one track to whichever playlist the
 * user taps. Rows 0 and 1 are fixed entries for creating a new playlist and for the favourite
 * playlist. When the user owns playlists, a divider row follows and their playlists start at row
 * 3. Each tap starts an asynchronous Deezer request through getDeezerMediaLoader, which also shows
 * a progress dialog. One of three Handlers then receives the result (what 0 for success, -1 for
 * failure), shows a toast and closes the dialogs; creating a playlist chains a second request that
 * adds the track using the new playlist's id.
 */
package com.cyrero.music5.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.SimpleViewHolder;
import com.cyrero.music5.loaders.DeezerMediaLoader;
import com.cyrero.music5.objects.DeezerPlayList;
import com.cyrero.music5.util.DialogMenuUtils;
import com.cyrero.music5.widget.TaskProgressDialog;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.AsyncDeezerTask;
import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;

public class DeezerPlaylistChooserAdapter extends RecyclerViewAdapter<ClickableViewHolder> {
    private final String TAG = "DeezerPlaylistChooserAdapter";
    private LayoutInflater mInflater;


    /**
     * Playlists shown from row 3 onward, so row n maps to index n - 3; it is read only when
     * isUserHasCreatedPlaylist is true.
     */
    ArrayList<DeezerPlayList> mPlayLists;

    /**
     * Set once in the constructor and never updated, so the row layout (two or three header rows)
     * stays fixed for the adapter's life.
     */
    private boolean isUserHasCreatedPlaylist;

    /**
     * The chooser dialog that hosts this list; it is closed after a successful add, a duplicate
     * track, or when the create-playlist dialog takes over.
     */
    private final Dialog mDialog;
    /**
     * Replaced by every getDeezerMediaLoader call, so it always refers to the progress dialog of
     * the latest request.
     */
    private TaskProgressDialog mProgressDialog;
    private long mTrackId;
    /**
     * Holds only the most recent request, because each new request overwrites it; only that
     * request can be cancelled from the progress dialog.
     */
    private AsyncDeezerTask mTask;
    private String mTrackTitle;
    private String mPlayListTitle;
    private TaskProgressDialog.OnBackPressListener mOnBackPressListener = new TaskProgressDialog.OnBackPressListener() {
        @Override
        public void onBackPress() {
            // Calls cancel(false), so a request that is already running is not interrupted.
            if (mTask != null) mTask.cancel(false);
        }
    };
    OnCreateDeezerPlaylistListener mOnCreateDeezerPlaylistListener = new OnCreateDeezerPlaylistListener() {
        @Override
        public void onCreateDeezerPlaylist(String title) {
            //strip surrounding whitespace and all line breaks from the title
            mPlayListTitle = title.trim().replaceAll("\n", "");
            // Starts step one of the create flow; mCreatePlaylistHandler receives the new playlist
            // id and then adds the track.
            mTask = getDeezerMediaLoader(mCreatePlaylistHandler).requestCurrentUserCreatePlaylist(mPlayListTitle);

        }
    };
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the adapter, so
     * results are delivered on that thread.
     */
    private Handler mCreatePlaylistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // On success the new playlist id arrives as a Long; any other payload falls
                    // through to the failure path without an error toast.
                    if (msg.obj instanceof Long) {
                        NLog.d(TAG, "Deezer playList create success");
                        long playlistId = (long) msg.obj;
                        ArrayList<Long> tracksIds = new ArrayList<>();
                        tracksIds.add(mTrackId);

                        // getDeezerMediaLoader opens a new progress dialog here, and the return
                        // skips the dismissal below that would otherwise close it at once.
                        mTask = getDeezerMediaLoader(mAddTracksToPlaylistHandler).requestPlaylistAddTracks(playlistId, tracksIds);
                        return;
                    }
                    break;
                case -1:
                    NLog.d(TAG, "Deezer playList create failed");
                    Toast.makeText(mContext, "create Deezer playList failed", Toast.LENGTH_SHORT).show();
                    break;
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };
    private Handler mAddTracksToFavPlaylistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Unlike the other handlers, this one goes through dismissDialog, which skips
                    // the dismiss once the activity is destroyed.
                    dismissDialog(mDialog);
                    Toast.makeText(mContext, mContext.getString(R.string.song_had_been_added_to_playlist,mPlayListTitle), Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    // Only an exact match of this server message counts as a duplicate; any other
                    // error shows the generic failure toast and leaves the chooser open.
                    if (msg.obj instanceof String && ((String) msg.obj).equals("Track already exists")) {
                        NLog.d(TAG, mTrackTitle + "already exists in" + mPlayListTitle);
                        Toast.makeText(mContext, mTrackTitle + " already exists in " + mPlayListTitle, Toast.LENGTH_SHORT).show();
                        dismissDialog(mDialog);
                        break;
                    }
                    NLog.d(TAG, "add to favorite Deezer playList failed");
                    Toast.makeText(mContext, "add to " + mPlayListTitle + " failed", Toast.LENGTH_SHORT).show();
                    break;
            }
            dismissDialog(mProgressDialog);
        }
    };
    private Handler mAddTracksToPlaylistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, mContext.getString(R.string.song_had_been_added_to_playlist,mPlayListTitle), Toast.LENGTH_LONG).show();
                    mDialog.dismiss();
                    break;
                case -1:
                    // The duplicate check relies on an exact match of this error text; any other
                    // wording is reported as a plain failure.
                    if (msg.obj instanceof String && ((String) msg.obj).equals("Wrong parameter: songs (This song already exists in this playlist)")) {
                        NLog.d(TAG, mTrackTitle + "already exists in" + mPlayListTitle);
                        Toast.makeText(mContext, mTrackTitle + " already exists in " + mPlayListTitle, Toast.LENGTH_SHORT).show();
                        mDialog.dismiss();
                        break;
                    }
                    NLog.d(TAG, "add to Deezer playList failed");
                    Toast.makeText(mContext, "add to " + mPlayListTitle + " failed", Toast.LENGTH_SHORT).show();
                    break;
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Receives the title typed into the create-playlist dialog opened from row 0.
     */
    public interface OnCreateDeezerPlaylistListener {
        void onCreateDeezerPlaylist(String title);
    }

    public DeezerPlaylistChooserAdapter(Context context,
                                        ArrayList<DeezerPlayList> playLists,
                                        Dialog dialog,
                                        final Long trackId,
                                        String trackTitle) {
        // Passes the two view-type ids that getItemViewType and getItemCountFor return.
        super(context, new int[]{R.id.media_content, R.id.media_header});
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayLists = playLists;
        // A null or empty list leaves the flag false, so only the two fixed header rows are shown.
        if (playLists != null && playLists.size() > 0) {
            isUserHasCreatedPlaylist = true;
        }
        mDialog = dialog;
        // Auto-unboxing the Long throws NullPointerException if trackId is null.
        mTrackId = trackId;
        mTrackTitle = trackTitle;
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        onBindViewTypeToViewHolder(holder, position, itemViewType);
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentRecyclerLayoutManager) {
        RecyclerView.ViewHolder vh;
        ViewGroup rowContainer;
        switch (viewType) {
            // Both view types inflate the same layout; they differ only in how
            // onBindViewTypeToViewHolder fills it.
            case R.id.media_header:

                rowContainer = (ViewGroup) mInflater.inflate(R.layout.simple_list_item, parent, false);
                SimpleViewHolder simpleVH = new SimpleViewHolder(rowContainer, this);
                vh = simpleVH;
                break;
            case R.id.media_content:

                rowContainer = (ViewGroup) mInflater.inflate(R.layout.simple_list_item, parent, false);
                SimpleViewHolder simpleViewHolder = new SimpleViewHolder(rowContainer, this);
                vh = simpleViewHolder;
                break;
            default:
                throw new IllegalArgumentException("View type is not recognized, cannot create a view Holder ");
        }
        return (ClickableViewHolder) vh;
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder holder, int position, int itemViewType) {
        SimpleViewHolder svh = (SimpleViewHolder) holder;

        switch (itemViewType) {
            case R.id.media_header:

                // Position 0 is the new-playlist entry and position 1 the favourites entry; any
                // other header position is the divider row, which shows only the divider.
                if (position == 0) {
                    svh.mediaTitleTextView.setText(R.string.new_playlist);
                    svh.mediaTitleTextView.setVisibility(View.VISIBLE);
                    svh.mediaAllDivider.setVisibility(View.GONE);
                } else if (position == 1) {
                    svh.mediaTitleTextView.setText(R.string.favorite_playlist);
                    svh.mediaTitleTextView.setVisibility(View.VISIBLE);
                    svh.mediaAllDivider.setVisibility(View.GONE);
                } else {
                    svh.mediaTitleTextView.setVisibility(View.GONE);
                    svh.mediaAllDivider.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.media_content:

                // Content rows start at position 3, so position 3 shows mPlayLists.get(0).
                svh.mediaTitleTextView.setText(mPlayLists.get(position - 3).getTitle());
                svh.mediaTitleTextView.setVisibility(View.VISIBLE);

                break;

        }
    }

    @Override
    public int getItemCountFor(int itemViewType) {
        int result = 0;
        switch (itemViewType) {
            case R.id.media_header:
                // Without user playlists there is no divider row, so only two header rows appear;
                // with them, new playlist, favourites and the divider make three.
                if (!isUserHasCreatedPlaylist) {
                    result = 2;
                } else {
                    result = 3;
                }
                break;
            case R.id.media_content:
                if (isUserHasCreatedPlaylist) {
                    result = mPlayLists.size();
                } else {
                    result = 0;
                }
                break;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;
        if (isUserHasCreatedPlaylist) {
            // Example with two playlists: positions 0 to 2 are headers and positions 3 and 4 are
            // content rows, matching 3 headers plus size() 2.
            if (position <= 2) {
                result = R.id.media_header;
            } else {
                result = R.id.media_content;
            }
        } else {
            if (position <= 1) {
                result = R.id.media_header;
            } else {
                result = R.id.media_content;
            }
        }
        return result;
    }

    @Override
    public void onViewHolderClick(RecyclerView.ViewHolder vh, int itemClickPosition, View v) {
        // Opens the title dialog first and closes the chooser; the create request is sent later
        // from mOnCreateDeezerPlaylistListener.
        if (itemClickPosition == 0) { // new playlist
            DialogMenuUtils.displayCreateDeezerPlaylistDialog(mContext, R.string.new_playlist, mOnCreateDeezerPlaylistListener);
            mDialog.dismiss();
        } else if (itemClickPosition == 1) { // favorite playlist
            mPlayListTitle = mContext.getString(R.string.favorite_playlist);
            // The favourite list is addressed through the current-user add-track call rather than
            // a playlist id.
            mTask = getDeezerMediaLoader(mAddTracksToFavPlaylistHandler).requestCurrentUserAddTrack(mTrackId);
        } else if (isUserHasCreatedPlaylist && itemClickPosition == 2) {
            // divider row, nothing to do

        } else {
            // Content row: position minus 3 selects the playlist, and the track is sent as a
            // one-element id list.
            ArrayList<Long> trackIds = new ArrayList<>();
            trackIds.add(mTrackId);
            mPlayListTitle = mPlayLists.get(itemClickPosition - 3).getTitle();
            mTask = getDeezerMediaLoader(mAddTracksToPlaylistHandler).requestPlaylistAddTracks(mPlayLists.get(itemClickPosition - 3).getId(), trackIds);
        }
    }

    @Override
    public long getItemIdForViewType(int position, int itemViewType) {
        // Returns 0 for every row, whatever its position or type.
        return 0;
    }

    private DeezerMediaLoader getDeezerMediaLoader(Handler handler) {
        // A new connection and loader are built on every call; the passed handler decides which of
        // the three result paths runs.
        DeezerConnect deezerConnect = new DeezerConnect(mContext, "YOUR_DEEZER_APP_ID");
        DeezerMediaLoader deezerMediaLoader = new DeezerMediaLoader(mContext,
                11007,
                deezerConnect, handler);
        // Showing the progress dialog here is a side effect of every request, and the matching
        // result handler must dismiss it.
        mProgressDialog = new TaskProgressDialog(mContext, mOnBackPressListener);
        mProgressDialog.setMessage(mContext.getResources().getText(R.string.loading_));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        return deezerMediaLoader;
    }

    private void dismissDialog(Dialog dialog) {
        // mContext must be an Activity, or this cast throws ClassCastException; the isDestroyed
        // check avoids dismissing a dialog whose window has gone.
        Activity activity = (Activity) mContext;
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();

        }
    }
}
