package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The queue's tracks, in play order, the one being played highlighted. Tracks dismissed by the
 * user are no longer shown, while their removal from the queue waits (it can still be undone); a
 * track being dragged shows where it would go.
 */
public class QueueAdapter extends AbstractMediaAdapter {

    /**
     * A dismissed queue entry: itemId is its row id in the queue.
     */
    public static class DismissedInfo {
        public final long itemId;

        public DismissedInfo(long itemId) {
            this.itemId = itemId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DismissedInfo && ((DismissedInfo) o).itemId == itemId;
        }

        @Override
        public int hashCode() {
            return (int) (itemId ^ (itemId >>> 32));
        }
    }

    private final Set<DismissedInfo> mDismissedInfos = new HashSet<>();
    /**
     * Cursor positions of the rows shown, in order.
     */
    private List<Integer> mShownPositions = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public QueueAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher) {
        super(context, cursor, imageFetcher);
        setShouldDisplayMenu(false);
        setHasStableIds(true);
        computeShownPositions();
    }

    private void computeShownPositions() {
        List<Integer> shown = new ArrayList<>();
        if (mDataValid && mCursor != null && !mCursor.isClosed()) {
            int idColumn = mCursor.getColumnIndex("_id");
            for (int i = 0; mCursor.moveToPosition(i); i++) {
                if (!mDismissedInfos.contains(new DismissedInfo(mCursor.getLong(idColumn)))) {
                    shown.add(i);
                }
            }
        }
        mShownPositions = shown;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        computeShownPositions();
    }

    @Override
    public int getItemCountFor(int itemViewType) {
        return itemViewType == R.id.media_content && mDataValid ? mShownPositions.size() : 0;
    }

    @Override
    public int getPositionForContent(int position) {
        return position >= 0 && position < mShownPositions.size() ? mShownPositions.get(position) : position;
    }

    /**
     * Hides the entry shown at the adapter position; its removal is for the caller to carry out.
     *
     * @return the entries dismissed so far
     */
    public Set<DismissedInfo> dismiss(int position) {
        Cursor cursor = getCursorAtAdapterPosition(position);
        if (cursor != null && position < mShownPositions.size()) {
            mDismissedInfos.add(new DismissedInfo(cursor.getLong(cursor.getColumnIndex("_id"))));
            computeShownPositions();
            notifyItemRemoved(position);
        }
        return new HashSet<>(mDismissedInfos);
    }

    /**
     * Shows the entry at the adapter position from at position to instead (while a row is
     * dragged); the queue itself is for the caller to change.
     */
    public void moveItem(int from, int to) {
        mShownPositions.add(to, mShownPositions.remove(from));
        notifyItemMoved(from, to);
    }

    /**
     * The queue position (play order) of the entry the list showed at this adapter position before
     * any row was dragged.
     */
    public int getQueuePosition(int position) {
        List<Integer> shown = new ArrayList<>(mShownPositions);
        Collections.sort(shown);
        mCursor.moveToPosition(shown.get(position));
        // Play orders start at 1, queue positions at 0.
        return mCursor.getInt(mCursor.getColumnIndex("play_order")) - 1;
    }

    /**
     * Shows the dismissed entries again, or forgets them once removed. Can be called from any
     * thread.
     */
    public void clearDismissedInfos() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDismissedInfos.clear();
                computeShownPositions();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        MediaViewHolder mvh = (MediaViewHolder) viewHolder;
        ViewHolderBindingUtil.bindSong(mContext, mvh, mCursor, mImageFetcher);
        MediaInfo currentMedia = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
        long mediaId = mCursor.getLong(mCursor.getColumnIndex("media_id"));
        if (currentMedia != null && currentMedia.Id == mediaId) {
            if (mvh.indicatorPlaytItemView != null) {
                mvh.indicatorPlaytItemView.setVisibility(View.VISIBLE);
            }
            mvh.mediaTitleTextView.setTextColor(mContext.getResources().getColor(R.color.base_title_select_color));
        }
    }
}
