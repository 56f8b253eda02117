/*
 * Shows the play queue from the queue table through a CursorLoader. Each finished load either
 * creates the QueueAdapter or swaps its cursor, and a tap starts playback at that row's queue
 * position. In the NORMAL adapter type, an ItemTouchHelper lets rows be dragged or swiped. A drag
 * reorders the adapter's rows live and moves the real queue only on release, through the shared
 * queue-change executor. A swipe dismisses the row in the adapter and posts a delayed removal
 * task, which the undo bar can cancel. Between onStart and onStop, a "play_music_now" subscriber
 * redraws the rows.
 */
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
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.QueueSnackBarViewUtil;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;

/**
 * The play queue, in play order. A tap plays the track. Outside the simple form a track held and
 * dragged up or down moves in the queue, and a track swiped away leaves the queue after a few
 * seconds, unless "undo" is touched in the bar shown meanwhile.
 */
public class QueueFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Time left to undo the removal of swiped tracks, in milliseconds.
     */
    private static final long REMOVE_DELAY_MS = 3000;

    /**
     * The undo bar is created on the first swipe and reused for later ones; backPressed checks it.
     */
    private QueueSnackBarViewUtil mSnackBar;

    /**
     * This only rebinds the rows from the cursor the adapter already holds; nothing is queried
     * again.
     */
    private final TopicSubscriber<Object> mPlayMusicSubscriber = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topic, Object data) {
            // The event can arrive before the first load has created the adapter.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared recycler layout gets the queue's own text in its empty view.
        View rootView = inflater.inflate(R.layout.fragment_recycler_view_v2, container, false);
        ((TextView) rootView.findViewById(android.R.id.empty)).setText(R.string.queue_empty);
        return rootView;
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView rv) {
        super.onRecyclerViewCreated(rv);
        // Drag and swipe exist only for NORMAL, so SIMPLE and PICKER lists react to taps alone.
        if (mAdapterType == AdapterType.NORMAL) {
            // Rows are dragged up or down and swiped away in either horizontal direction.
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                /** Queue position of the row being dragged, -1 when none is. */
                private int mDragFrom = -1;

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);
                    // The queue position is captured once, when the drag starts. The following
                    // onMove calls only shuffle the adapter's rows, so this is the only record of
                    // where the track came from.
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && mAdapter instanceof QueueAdapter) {
                        mDragFrom = ((QueueAdapter) mAdapter).getQueuePosition(viewHolder.getAdapterPosition());
                    }
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Returning false refuses the move while no QueueAdapter is set.
                    if (!(mAdapter instanceof QueueAdapter)) {
                        return false;
                    }
                    ((QueueAdapter) mAdapter).moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // After the drop, the holder's adapter position is where the row ended. For
                    // example, dragging the track at queue position 2 down to row 5 calls
                    // moveTrack(2, getQueuePosition(5)).
                    int dropPosition = viewHolder.getAdapterPosition();
                    // mDragFrom stays -1 when the gesture was a swipe, so a swiped row is never
                    // moved. NO_POSITION means the row has left the adapter.
                    if (mDragFrom >= 0 && dropPosition != RecyclerView.NO_POSITION) {
                        moveTrack(mDragFrom, ((QueueAdapter) mAdapter).getQueuePosition(dropPosition));
                    }
                    // The reset keeps the next swipe from reusing this drag's start.
                    mDragFrom = -1;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    dismissTrack(viewHolder.getAdapterPosition());
                }
            }).attachToRecyclerView(rv);
        }
    }

    /**
     * Moves the track in the queue (on the queue's worker, as every queue change); the list then
     * reloads in the new order.
     */
    private void moveTrack(final int from, final int to) {
        // A row dropped back where it started leaves the queue untouched.
        if (from == to) {
            return;
        }
        // Submitting to the shared queue-change executor keeps this move in order with other queue
        // changes submitted there.
        LibraryNavigationUtil.queueChangeExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                MediaQueue.getInstance().move(from, to);
            }
        });
    }

    private void dismissTrack(int position) {
        // The removal needs the QueueAdapter, a row still in the adapter, and an attached activity
        // to host the bar.
        if (!(mAdapter instanceof QueueAdapter) || position == RecyclerView.NO_POSITION || getActivity() == null) {
            return;
        }
        final QueueAdapter queueAdapter = (QueueAdapter) mAdapter;
        if (mSnackBar == null) {
            mSnackBar = new QueueSnackBarViewUtil(getActivity());
        }
        // Undo cancels the pending removal task and clears the adapter's record of dismissed rows.
        mSnackBar.show(getString(R.string.queue_track_removed), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncRemoveTracksFromQueueStaticTask.cancelRemoveTask();
                queueAdapter.clearDismissedInfos();
            }
        });
        // The result of dismiss(position) is handed to the removal task, which fires after
        // REMOVE_DELAY_MS (3000 ms) unless undo cancels it first.
        AsyncRemoveTracksFromQueueStaticTask.postRemoveTask(REMOVE_DELAY_MS, queueAdapter.dismiss(position),
                queueAdapter, mSnackBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader runs a fresh query each time the activity is created, instead of reusing
        // an earlier loader's result.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts only while the fragment is started, since onStop removes it.
        NotificationCenter.defaultCenter().subscriber("play_music_now", mPlayMusicSubscriber);
    }

    @Override
    public void onStop() {
        NotificationCenter.defaultCenter().unsubscribe("play_music_now", mPlayMusicSubscriber);
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorting by play_order ascending makes adapter order equal play order.
        return new CursorLoader(getActivity(), MusicMediaDatabaseHelper.Queue.CONTENT_URI,
                MediaContentProvider.defaultQueueColumns, null, null, "play_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A load delivered after the fragment has left its activity is ignored.
        if (getActivity() == null) {
            return;
        }
        if (mAdapter == null) {
            // Later loads keep the adapter, together with the touch helper working on it, and only
            // swap its cursor.
            setRecyclerAdapter(new QueueAdapter(getActivity(), data, mImageFetcher));
        } else {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);
        }
        // A null cursor counts as an empty queue.
        manageEmptyView(data == null || data.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the cursor keeps the adapter from holding the loader's released cursor.
        if (mAdapter != null) {
            ((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
        }
    }

    @Override
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
        // A missing row, or a cursor past its end, makes the tap do nothing.
        Cursor cursor = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
        if (cursor != null && !cursor.isAfterLast()) {
            // Play orders start at 1, queue positions at 0.
            int queuePosition = cursor.getInt(cursor.getColumnIndex("play_order")) - 1;
            // For example, play_order 1 becomes queue position 0.
            MediaQueue.getInstance(getActivity()).changeQueuePositonAndStart(queuePosition);
        }
    }

    /**
     * Back first closes the "undo" bar (the removal then goes on).
     *
     * @return true when the press was used
     */
    public boolean backPressed() {
        // Only a showing bar uses the press; false lets the host handle Back itself.
        if (mSnackBar != null && mSnackBar.isShowing()) {
            mSnackBar.dismiss();
            return true;
        }
        return false;
    }
}
