package com.cyrero.music5.fragments.concrete;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.QueueAdapter;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.providers.MediaContentProvider;
import com.cyrero.music5.util.AsyncRemoveTracksFromQueueStaticTask;
import com.cyrero.music5.util.QueueSnackBarViewUtil;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;

/**
 * The play queue, in play order. A tap plays the track. Outside the simple form a track swiped
 * away leaves the queue after a few seconds, unless "undo" is touched in the bar shown meanwhile.
 */
public class QueueFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Time left to undo the removal of swiped tracks, in milliseconds.
     */
    private static final long REMOVE_DELAY_MS = 3000;

    private QueueSnackBarViewUtil mSnackBar;

    private final TopicSubscriber<Object> mPlayMusicSubscriber = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topic, Object data) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view_v2, container, false);
        ((TextView) rootView.findViewById(android.R.id.empty)).setText(R.string.queue_empty);
        return rootView;
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView rv) {
        super.onRecyclerViewCreated(rv);
        if (mAdapterType == AdapterType.NORMAL) {
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    dismissTrack(viewHolder.getAdapterPosition());
                }
            }).attachToRecyclerView(rv);
        }
    }

    private void dismissTrack(int position) {
        if (!(mAdapter instanceof QueueAdapter) || position == RecyclerView.NO_POSITION || getActivity() == null) {
            return;
        }
        final QueueAdapter queueAdapter = (QueueAdapter) mAdapter;
        if (mSnackBar == null) {
            mSnackBar = new QueueSnackBarViewUtil(getActivity());
        }
        mSnackBar.show(getString(R.string.queue_track_removed), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncRemoveTracksFromQueueStaticTask.cancelRemoveTask();
                queueAdapter.clearDismissedInfos();
            }
        });
        AsyncRemoveTracksFromQueueStaticTask.postRemoveTask(REMOVE_DELAY_MS, queueAdapter.dismiss(position),
                queueAdapter, mSnackBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        NotificationCenter.defaultCenter().subscriber("play_music_now", mPlayMusicSubscriber);
    }

    @Override
    public void onStop() {
        NotificationCenter.defaultCenter().unsubscribe("play_music_now", mPlayMusicSubscriber);
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MusicMediaDatabaseHelper.Queue.CONTENT_URI,
                MediaContentProvider.defaultQueueColumns, null, null, "play_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (getActivity() == null) {
            return;
        }
        if (mAdapter == null) {
            setRecyclerAdapter(new QueueAdapter(getActivity(), data, mImageFetcher));
        } else {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);
        }
        manageEmptyView(data == null || data.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
        }
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        Cursor cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
        if (cursor != null && !cursor.isAfterLast()) {
            // Play orders start at 1, queue positions at 0.
            int queuePosition = cursor.getInt(cursor.getColumnIndex("play_order")) - 1;
            MediaQueue.getInstance(getActivity()).changeQueuePositonAndStart(queuePosition);
        }
    }

    /**
     * Back first closes the "undo" bar (the removal then goes on).
     *
     * @return true when the press was used
     */
    public boolean backPressed() {
        if (mSnackBar != null && mSnackBar.isShowing()) {
            mSnackBar.dismiss();
            return true;
        }
        return false;
    }
}
