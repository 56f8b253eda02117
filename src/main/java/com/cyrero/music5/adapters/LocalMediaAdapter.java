package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.fragments.concrete.LocalMediaFragment;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;

/**
 * The songs list. Outside multiple selection a header row comes first, with "shuffle all" and the
 * local / online / all filters (the current one highlighted). The song being played is
 * highlighted; in multiple selection the selected songs are marked and rows show no menu.
 */
public class LocalMediaAdapter extends AbstractMediaAdapter {

    private static final String PLAY_MUSIC_TOPIC = "play_music_now";

    private boolean mIsMultiMode;
    private int mCurrentVisibleMode = LocalMediaFragment.LOCAL_SONGS_VISIBLE_MODE;

    private final TopicSubscriber<Object> mPlayMusicSubscriber = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topic, Object data) {
            // Another song is played: move the highlight.
            notifyDataSetChanged();
        }
    };

    public LocalMediaAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher,
                             boolean isMultiMode, int firstSongId) {
        super(context, cursor, imageFetcher, new int[]{R.id.media_header, R.id.media_content});
        mIsMultiMode = isMultiMode;
        if (isMultiMode && firstSongId >= 0) {
            addSelectedSongId(firstSongId);
        }
        NotificationCenter.defaultCenter().subscriber(PLAY_MUSIC_TOPIC, mPlayMusicSubscriber);
    }

    /**
     * Stops following the song being played; call once the list is gone.
     */
    public void unRegisterListener() {
        NotificationCenter.defaultCenter().unsubscribe(PLAY_MUSIC_TOPIC, mPlayMusicSubscriber);
    }

    /**
     * The filter shown as current in the header, one of the LocalMediaFragment visible modes.
     */
    public void setCurrentVisibleMode(int currentVisibleMode) {
        mCurrentVisibleMode = currentVisibleMode;
        notifyDataSetChanged();
    }

    /**
     * Enters or leaves multiple selection. Entering starts with firstSongId selected (none when
     * negative); leaving drops the selection.
     */
    public void setMultiMode(boolean isMultiMode, int firstSongId) {
        mIsMultiMode = isMultiMode;
        getmSelectedSongIds().clear();
        if (isMultiMode && firstSongId >= 0) {
            addSelectedSongId(firstSongId);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCountFor(int itemViewType) {
        if (itemViewType == R.id.media_header) {
            return mIsMultiMode ? 0 : 1;
        }
        return super.getItemCountFor(itemViewType);
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                                                  RecyclerView.LayoutManager currentLayoutManager) {
        if (viewType == R.id.media_header) {
            return new SortHeaderViewHolder(mInflater.inflate(R.layout.row_local_media_header, parent, false), this);
        }
        return super.onCreateViewHolder(parent, viewType, currentLayoutManager);
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int itemViewType) {
        if (viewHolder instanceof SortHeaderViewHolder) {
            SortHeaderViewHolder header = (SortHeaderViewHolder) viewHolder;
            markSortButton(header.sortLocal, mCurrentVisibleMode == LocalMediaFragment.LOCAL_SONGS_VISIBLE_MODE);
            markSortButton(header.sortOnline, mCurrentVisibleMode == LocalMediaFragment.ONLINE_SONGS_VISIBLE_MODE);
            markSortButton(header.sortAll, mCurrentVisibleMode == LocalMediaFragment.ALL_SONGS_VISIBLE_MODE);
        }
    }

    private void markSortButton(TextView button, boolean current) {
        button.setSelected(current);
        button.setTextColor(mContext.getResources().getColor(
                current ? R.color.base_title_select_color : R.color.base_title_unselect_color));
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        MediaViewHolder mvh = (MediaViewHolder) viewHolder;
        ViewHolderBindingUtil.bindSong(mContext, mvh, mCursor, mImageFetcher);

        long mediaId = mCursor.getLong(mCursor.getColumnIndex("_id"));
        MediaInfo currentMedia = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
        if (currentMedia != null && currentMedia.Id == mediaId) {
            if (mvh.indicatorPlaytItemView != null) {
                mvh.indicatorPlaytItemView.setVisibility(View.VISIBLE);
            }
            mvh.mediaTitleTextView.setTextColor(mContext.getResources().getColor(R.color.base_title_select_color));
        }
        if (mvh.selectedLayout != null) {
            mvh.selectedLayout.setVisibility(mIsMultiMode && getmSelectedSongIds().contains((int) mediaId)
                    ? View.VISIBLE : View.GONE);
        }
        if (mvh.contextMenuImageButton != null) {
            mvh.contextMenuImageButton.setVisibility(mIsMultiMode || !mShouldDisplayMenu ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The header row: its buttons are reported as clicks, the row itself takes none.
     */
    private static class SortHeaderViewHolder extends ClickableViewHolder {
        final TextView sortLocal;
        final TextView sortOnline;
        final TextView sortAll;

        SortHeaderViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
            super(itemView, onViewHolderClickListener);
            itemView.setClickable(false);
            itemView.findViewById(R.id.shuffle_all_btn).setOnClickListener(this);
            sortLocal = (TextView) itemView.findViewById(R.id.sort_local);
            sortOnline = (TextView) itemView.findViewById(R.id.sort_online);
            sortAll = (TextView) itemView.findViewById(R.id.sort_all);
            sortLocal.setOnClickListener(this);
            sortOnline.setOnClickListener(this);
            sortAll.setOnClickListener(this);
        }
    }
}
