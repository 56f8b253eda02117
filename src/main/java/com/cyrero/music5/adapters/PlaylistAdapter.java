/*
 * Drives a playlist grid in which an optional header row and a favorite-playlist row come before
 * the playlists read from the cursor. getItemViewType places the header at position 0 when
 * mShouldDisplayMenu is set, then the favorite row, and passes later positions to the superclass.
 * getItemCountFor and getPositionForContent shift cursor rows by a fixed number of leading rows,
 * mEspecailPlaylistNum, which is 3, or 1 when MusicUtils.isModeLite1 is true. Song counts per
 * playlist come in through setNumTracksPerPlaylist and are read by shifted position, then shown as
 * the subtitle and stored as the row's view tag. The favorite row's artwork and title are filled
 * from an asynchronous query of favorite media.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.adapters.holders.NewItemViewHolder;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.util.AsyncQueryMosaicArtworkHandler;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends AbstractMediaAdapter {

    private boolean mShowHiddenTracks;

    /**
     * Song counts indexed by overall row order, leading rows included; the list may be shorter
     * than the row count, and rows past its end get no count from it.
     */
    private List<Integer> mNumTracksPerPlaylist = new ArrayList<>();

    /**
     * Number of rows placed before the cursor-backed playlists; the count and position mappings
     * add or subtract it.
     */
    private int mEspecailPlaylistNum = 3;

    /**
     * Holds the constructor's context; this is the context handed to the favorite row's artwork
     * handler.
     */
    private Context mContexts;

    public PlaylistAdapter(Context context, Cursor c, ImageFetcher imageFetcher) {
        super(context, c, imageFetcher,new int[]{R.id.media_header,R.id.media_content});
        // With stable ids, every row needs its own id; the header and favorite rows use the fixed
        // ids -1 and -2 in getItemIdForViewType.
        setHasStableIds(true);
        mContexts = context;
        if(MusicUtils.isModeLite1(mContext)){
            mEspecailPlaylistNum = 1;
        }
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        // -1 marks an unknown count. Example: with offset 3 and position 0, index 3 is read; if
        // the list holds only 3 entries, the row keeps -1.
        int numSongs = -1;
        if (mEspecailPlaylistNum + position < mNumTracksPerPlaylist.size()) {
            numSongs = mNumTracksPerPlaylist.get(mEspecailPlaylistNum + position);
        }
        ViewHolderBindingUtil.bindPlaylist(mContext, (MediaViewHolder) viewHolder, mCursor, mImageFetcher, numSongs);
        ((MediaViewHolder) viewHolder).itemView.setTag(numSongs);
    }

    @Override
    public int getItemCountFor(int itemViewType) {
        int count = 0;
        switch (itemViewType) {
            case R.id.media_content:
                // Example: 10 playlists and an offset of 3 make the content section report 13
                // rows.
                count = super.getItemCountFor(itemViewType)+mEspecailPlaylistNum;
                break;
            case R.id.media_header:
                // The header counts as one row only while the menu is shown.
                count = mShouldDisplayMenu ? 1 : 0;
                break;
        }
        return count;
    }

    public void setNumTracksPerPlaylist(List<Integer> numTracksPerPlaylist) {
        mNumTracksPerPlaylist = numTracksPerPlaylist;
        // Triggers a full rebind, since any row's subtitle and tag can change.
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForContent(int position) {
        // Removes the leading rows to get a cursor position. Without the header and with offset 3,
        // positions 0..2 stay unchanged and position 5 becomes 2. With the header shown, positions
        // up to 3 stay unchanged and position 5 becomes 5-3-1 = 1.
        if (!mShouldDisplayMenu) {
            if (position > mEspecailPlaylistNum - 1)
                position -= mEspecailPlaylistNum;
        } else {
            if (position > mEspecailPlaylistNum)
                position = position - mEspecailPlaylistNum - 1;
        }
        return position;
    }

    @Override
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookUp() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With the header shown, position 0 spans the full width and every later row takes
                // one column. Without it, every row spans the full width.
                if (position > 0 && mShouldDisplayMenu) {
                    return 1;
                }
                return TabRecyclerViewFragment.SPAN_SIZE;
            }
        };
    }

    @Override
    public long getItemIdForViewType(int position, int itemViewType) {
        long itemId;
        switch (itemViewType) {
            // Negative ids keep the two special rows apart from the ids the superclass gives
            // cursor rows.
            case R.id.media_favorite_playlist:
                itemId = -2;
                break;
            case R.id.media_header:
                itemId = -1;
                break;
            default:
                itemId = super.getItemIdForViewType(position, itemViewType);
        }
        return itemId;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // The favorite row comes right after the header, or first when the header is hidden.
        if (!mShouldDisplayMenu) {
            switch (position) {
                case 0:
                    viewType = R.id.media_favorite_playlist;
                    break;
                default:
                    viewType = super.getItemViewType(position);
            }
        } else {
            switch (position) {
                case 0:
                    viewType = R.id.media_header;
                    break;
                case 1:
                    viewType = R.id.media_favorite_playlist;
                    break;
                default:
                    viewType = super.getItemViewType(position);
            }
        }

        return viewType;
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int itemViewType) {
        if(viewHolder instanceof MediaViewHolder) {
            MediaViewHolder mvh = (MediaViewHolder) viewHolder;
            new AsyncQueryMosaicArtworkHandler(mContext,
                    mContext.getContentResolver(),
                    mvh.mediaArtworkImageView,
                    mImageFetcher,
                    R.drawable.picto_myplaylist);
            final int mArtworkHeightPixels = mContext.getResources().getDimensionPixelSize(R.dimen.header_image_size);
            switch (itemViewType) {
                case R.id.media_favorite_playlist:
                    new ImageFetcher(mContext,mArtworkHeightPixels,R.drawable.default_artwork_favorite);
                    // Favorite artwork comes from a query for distinct media with favorite > 0,
                    // ordered by title_key, reading the artwork and artist_portrait columns; the
                    // handler is attached to the holder.
                    AsyncQueryMosaicArtworkHandler playlistHandler = new AsyncQueryMosaicArtworkHandler(mContexts,
                            mContext.getContentResolver(),
                            mvh.mediaArtworkImageView,
                            mImageFetcher,
                            R.drawable.picto_favorite,1);
                    mvh.setQueryArtwork(playlistHandler);
                    // The favorite row hides its context-menu button.
                    mvh.contextMenuImageButton.setVisibility(View.GONE);
                    Uri uri = MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();
                    mvh.mediaTitleTextView.setText(R.string.my_favorite);
                    playlistHandler.startQuery(0, position, uri, new String[]{"artwork", "artist_portrait"},
                            "favorite > 0", null, "title_key");
                    break;
            }
            // Drops the header so position indexes mNumTracksPerPlaylist. Example with the header
            // shown: adapter position 1, the favorite row, reads index 0.
            if (mShouldDisplayMenu) {
                position--;
            }

            // Rows past the end of the list keep whatever subtitle and tag the holder already had.
            if (position < mNumTracksPerPlaylist.size()) {
                int numSongs = mNumTracksPerPlaylist.get(position);
                String genreDesc = mContext.getResources().getQuantityString(R.plurals.number_of_songs_2, numSongs, numSongs);
                mvh.mediaSubtitleTextView.setText(genreDesc);
                mvh.itemView.setTag(numSongs);
            }
        }
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentLayoutManager) {
        ClickableViewHolder holder;
        // Only the header gets its own layout; every other type, favorite row included, uses the
        // superclass holder.
        if (viewType == R.id.media_header) {
            ViewGroup rowContainer = (ViewGroup) mInflater.inflate(R.layout.new_item_header, parent, false);
            holder = new NewItemViewHolder(rowContainer, this);
        } else {
            holder = super.onCreateViewHolder(parent, viewType, currentLayoutManager);
        }
        return holder;
    }

    /**
     * The favorite playlist row is at position 1 when the header is shown, or at 0 without it.
     * Every other position is treated as a playlist.
     */
    public LibraryNavigationUtil.ItemMediaType getItemMediaType(int position) {
        // This also maps the header position to PLAYLIST, since only the favorite view type is
        // matched.
        LibraryNavigationUtil.ItemMediaType navigationType;
        switch (getItemViewType(position)) {
            case R.id.media_favorite_playlist:
                navigationType = LibraryNavigationUtil.ItemMediaType.FAVORITE;
                break;
            default:
                navigationType = LibraryNavigationUtil.ItemMediaType.PLAYLIST;
                break;
        }
        return navigationType;
    }
}
