/*
 * Shows a list of remote media descriptions in a RecyclerView: one content row per item, then an
 * optional footer row that drives paging. Callers fill the list with setRemoteMediaDescList, which
 * sorts it, and append further pages with addRemoteMediaDescList. Binding the footer calls
 * OnPaginationListener.onPaginationRequested so the owner can fetch the next page.
 * mPaginationActive decides whether the footer counts as an item, and it is switched off for good
 * when a page comes back empty or no listener is set. Content rows pick a grid or list layout from
 * the current layout manager and load artwork through the ImageFetcher unless a bundled cover was
 * chosen.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.adapters.holders.SimpleViewHolder;
import com.cyrero.music5.widget.ColoredRelativeLayout;
import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.widgets.SquareRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemoteMediaAdapter extends RecyclerViewAdapter<ClickableViewHolder> {

    final String TAG = "RemoteMediaAdapter";
    protected LayoutInflater mInflater;
    protected ImageFetcher mImageFetcher;
    /**
     * Backing list: positions 0 to size-1 map to its entries, and position size is the footer
     * while pagination is active.
     */
    private List<RemoteMediaDesc> mRemoteMediaDescList = new ArrayList<RemoteMediaDesc>();

    /**
     * Starts true so the footer row exists before any page arrives; later code only ever sets it
     * to false, never back to true.
     */
    private boolean mPaginationActive = true;

    protected OnPaginationListener mOnPaginationListener;
    /**
     * Set only by the fromArtist constructor; when true, square grid cells get a dark background
     * and padding in onCreateViewHolder.
     */
    private boolean mIsArtistPage;

    public RemoteMediaAdapter(Context context, ImageFetcher imageFetcher) {
        // Registers the two view types this adapter serves, content rows and the footer, with the
        // base adapter.
        super(context, new int[]{R.id.media_content, R.id.media_footer});
        // A null context leaves mInflater null, and onCreateViewHolder needs it to inflate every
        // row.
        if (context != null)
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mImageFetcher = imageFetcher;
    }

    public RemoteMediaAdapter(Context context, ImageFetcher imageFetcher,boolean fromArtist) {
        super(context, new int[]{R.id.media_content, R.id.media_footer});
        if (context != null)
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mImageFetcher = imageFetcher;
        mIsArtistPage = fromArtist;
    }

    /**
     * Lets a caller supply its own view type ids; mIsArtistPage stays false here.
     */
    public RemoteMediaAdapter(Context context, ImageFetcher imageFetcher, int[] viewType) {
        super(context, viewType);
        if (context != null)
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mImageFetcher = imageFetcher;
    }

    /**
     * Passing null turns pagination off and refreshes so the footer disappears; passing a listener
     * does not turn pagination back on.
     */
    public void setOnPaginationListener(OnPaginationListener onPaginationListener) {
        this.mOnPaginationListener = onPaginationListener;
        if (mOnPaginationListener == null) {
            mPaginationActive = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int viewType) {
        if (mOnPaginationListener != null) {
            mOnPaginationListener.onPaginationRequested();
        } else {
            // Without a listener the footer can never load more, so it is removed.
            mPaginationActive = false;
            // Posted: the list may not be told of a change while it binds this row.
            viewHolder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public long getItemIdForViewType(int position, int viewType) {
        // Content rows use their position as the stable id; -1 is returned only for position
        // size+1, one past the footer slot.
        return position == mRemoteMediaDescList.size() + 1 ? -1 : position;
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentRecyclerLayoutManager) {
        ClickableViewHolder holder = null;
        int layoutId;
        ViewGroup vg;
        // Returns null for any view type other than the two registered ones.
        switch (viewType) {
            case R.id.media_content:
                // Grid layouts get the case_media_item cell and any other layout manager gets the
                // row_media_item row.
                if (currentRecyclerLayoutManager instanceof GridLayoutManager) {
                    layoutId = R.layout.case_media_item;
                } else {
                    layoutId = R.layout.row_media_item;
                }

                // attachToRoot false lets the RecyclerView attach the view itself while parent
                // still supplies the layout params.
                vg = (ViewGroup) mInflater.inflate(layoutId, parent, false);

                if (vg instanceof ColoredRelativeLayout) {
                    ((ColoredRelativeLayout) vg).setColorBackground(mContext.getResources().getColor(R.color.content_background_dark));
                }else if(mIsArtistPage && vg instanceof SquareRelativeLayout) {

                    vg.setBackgroundColor(mContext.getResources().getColor(R.color.content_background_dark));

                    // Padding is in pixels, 3 on each side.
                    vg.setPadding(3,3,3,3);
                }


                holder = new MediaViewHolder(vg, this);

                break;
            case R.id.media_footer:
                vg = (ViewGroup) mInflater.inflate(R.layout.refresh_remote_list_footer, parent, false);

                vg.setBackgroundColor(mContext.getResources().getColor(R.color.content_background_dark));

                holder = new SimpleViewHolder(vg, this);

                break;
        }

        return holder;
    }

    @Override
    public int getItemCountFor(int viewType) {
        int itemCount = 0;
        switch (viewType) {
            case R.id.media_content:
                itemCount = mRemoteMediaDescList.size();
                break;
            case R.id.media_footer:

                if (mPaginationActive) {
                    itemCount = 1;
                }

                break;
        }

        return itemCount;
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder clickableViewHolder, int position) {
        // Dispatches on the position-derived type: content rows are filled from the list, and
        // binding the footer triggers a page request.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case R.id.media_content:
                onBindRemoteDescToViewHolder(clickableViewHolder, position);
                break;
            case R.id.media_footer:
                onBindViewTypeToViewHolder(clickableViewHolder, position, viewType);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 items, positions 0 to 9 are content and position 10 is the footer.
        return position == mRemoteMediaDescList.size() ? R.id.media_footer : R.id.media_content;
    }


    /**
     * Replaces the whole list, and null just clears it; the new contents are sorted by numeric
     * track ID before the refresh.
     */
    public void setRemoteMediaDescList(List<RemoteMediaDesc> remoteMediaDescs) {
        mRemoteMediaDescList.clear();
        if (remoteMediaDescs != null)
            mRemoteMediaDescList.addAll(remoteMediaDescs);

        // Items with a null or empty track ID sort before those with one and keep their relative
        // order, because Collections.sort is stable; the rest sort ascending by ID. For IDs "7",
        // "", "3" the order becomes "", "3", "7". A non-numeric ID makes Integer.valueOf throw
        // NumberFormatException out of this method.
        Collections.sort(mRemoteMediaDescList, new Comparator<RemoteMediaDesc>() {
            @Override
            public int compare(RemoteMediaDesc lhs, RemoteMediaDesc rhs) {
                int result;
                if (lhs.getTrackUniqueID() != null && !lhs.getTrackUniqueID().equals("")) {
                    if (rhs.getTrackUniqueID() != null && !rhs.getTrackUniqueID().equals("")) {

                        int lValue = Integer.valueOf(lhs.getTrackUniqueID());
                        int rValue = Integer.valueOf(rhs.getTrackUniqueID());

                        result = lValue - rValue;

                    } else {
                        result = 1;
                    }
                } else {
                    result = rhs.getTrackUniqueID() != null && !rhs.getTrackUniqueID().equals("") ? -1 : 0;
                }

                return result;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Appends a page without sorting it. A null or empty page is taken as the end of the data:
     * pagination stops, and the footer goes away on the refresh.
     */
    public void addRemoteMediaDescList(List<RemoteMediaDesc> remoteMediaDescs) {
        if (remoteMediaDescs != null && remoteMediaDescs.size() > 0) {
            mRemoteMediaDescList.addAll(remoteMediaDescs);
        } else {
            mPaginationActive = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForContent(int position) {
        return super.getPositionForContent(position);
    }


    private void onBindRemoteDescToViewHolder(ClickableViewHolder clickableViewHolder, int position) {
        // The cast holds because only media_content positions reach here, and onCreateViewHolder
        // builds MediaViewHolder instances for that type.
        MediaViewHolder mvh = (MediaViewHolder) clickableViewHolder;
        RemoteMediaDesc remoteMediaDesc = mRemoteMediaDescList.get(position);

        // May be null or empty; below, that decides whether a bundled cover replaces a fetched
        // one.
        String artworkUrl = remoteMediaDesc.getProperty("artworkUrl");

        boolean isRadioCategoryCoverEmpty = false;
        // Containers, meaning items that may hold sub items or sub folders, show their name and a
        // description, fall back to the artist as subtitle, and hide the context menu.
        if (remoteMediaDesc.mightContainSubItems() || remoteMediaDesc.mightContainSubFolders()) {
            mvh.mediaTitleTextView.setText(remoteMediaDesc.getName());
            if (remoteMediaDesc.getProperty("content_description") != null) {
                mvh.mediaSubtitleTextView.setText(remoteMediaDesc.getProperty("content_description"));
            } else {
                mvh.mediaSubtitleTextView.setText(remoteMediaDesc.getProperty("artist"));
            }

            mvh.contextMenuImageButton.setVisibility(View.INVISIBLE);

            // Radio categories without artwork get a bundled cover picked by name
            if (remoteMediaDesc.getDeezerType() == 11002
                    && TextUtils.isEmpty(artworkUrl)) {

                // Names are matched case-sensitively in this order and the first hit wins. For
                // example "Pop Rock" gets the pop cover because Pop is tested before Rock, and
                // names with no match get the general cover.
                isRadioCategoryCoverEmpty = true;
                if (remoteMediaDesc.getName().contains("Alternative")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_alternative);
                } else if (remoteMediaDesc.getName().contains("Blues")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_blues);
                } else if (remoteMediaDesc.getName().contains("Children")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_children);
                } else if (remoteMediaDesc.getName().contains("China")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_all);
                } else if (remoteMediaDesc.getName().contains("Classical")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_classical);
                } else if (remoteMediaDesc.getName().contains("Dance")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_dance);
                } else if (remoteMediaDesc.getName().contains("Electro")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_electro);
                } else if (remoteMediaDesc.getName().contains("Films/Games")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_films_games);
                } else if (remoteMediaDesc.getName().contains("Hip Hop")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_hip_hop);
                } else if (remoteMediaDesc.getName().contains("Jazz")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_jazz);
                } else if (remoteMediaDesc.getName().contains("Pop")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_pop);
                } else if (remoteMediaDesc.getName().contains("R&B/Soul/Funk")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_rb_soul_funk);
                } else if (remoteMediaDesc.getName().contains("Reggae")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_all);
                } else if (remoteMediaDesc.getName().contains("Rock")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_all);
                } else if (remoteMediaDesc.getName().contains("World")) {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_all);
                } else {
                    mvh.mediaArtworkImageView.setImageResource(R.drawable.deezer_radio_all);
                }

            }
        } else {
            // set Track title
            mvh.mediaTitleTextView.setText(remoteMediaDesc.getProperty("title"));

            // set Track subtitle (the artist for this case)
            mvh.mediaSubtitleTextView.setText(remoteMediaDesc.getProperty("artist"));

            // Tracks with the same type code as radio categories also hide the context menu; all
            // other tracks show it.
            if (remoteMediaDesc.getDeezerType() == 11002) {
                mvh.contextMenuImageButton.setVisibility(View.INVISIBLE);
            } else {
                mvh.contextMenuImageButton.setVisibility(View.VISIBLE);
            }
        }


        // Skipped when a bundled cover was set, so the fetcher does not replace it; otherwise the
        // artwork URL is handed over even when empty.
        if (mImageFetcher != null && !isRadioCategoryCoverEmpty) {
            mImageFetcher.loadImage(artworkUrl, mvh.mediaArtworkImageView);
        }
    }

    public int getRemoteMediaListSize() {
        return mRemoteMediaDescList.size();
    }

    public RemoteMediaDesc getRemoteMediaDesc(int position) {
        // Throws IndexOutOfBoundsException for positions outside the list, including the footer
        // position.
        return mRemoteMediaDescList.get(position);
    }

    public RemoteMediaDesc[] getAllRemoteMedias() {
        // Returns a new array, so later changes to the list do not alter it.
        return mRemoteMediaDescList.toArray(new RemoteMediaDesc[mRemoteMediaDescList.size()]);
    }

    @Override
    public void onViewHolderClick(RecyclerView.ViewHolder vh, int position, View v) {
        super.onViewHolderClick(vh, position, v);
    }


    /**
     * Implemented by the owner to fetch the next page when the footer is bound.
     */
    public interface OnPaginationListener {
        void onPaginationRequested();
    }

    @Override
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookUp() {
        // Position 0 spans two columns and every other position spans one, whatever the grid's
        // span count.
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        };
    }
}
