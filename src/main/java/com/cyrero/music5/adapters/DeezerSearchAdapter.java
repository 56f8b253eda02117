/*
 * Builds one RecyclerView list of Deezer search results in four sections: artists, albums,
 * playlists and songs, each led by a header row. The count fields hold running totals, filled all
 * at once by computeItemCounts or one section at a time by changeCursor. Those totals map each
 * adapter position to a view type, then to an index across all content, and from that to the item
 * in the matching list of mHashMapDeezerData. Binding colours the first case-insensitive match of
 * the current query in each title. notifyEditPlaylistData asks the hosting search activity to
 * restart its loader 0 after half a second.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.MusicSearchActivity;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.adapters.holders.SearchHeaderAndEmptyResultViewHolder;
import com.cyrero.music5.adapters.holders.SimpleViewHolder;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.deezer.sdk.model.Track;
import com.evlevan.common.adapters.AbsDeezerSearchAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeezerSearchAdapter extends AbsDeezerSearchAdapter<ClickableViewHolder> {

    /**
     * Kept so the handler can cast it to MusicSearchActivity; the adapter must be created with
     * that activity as its context, or notifyEditPlaylistData ends in a ClassCastException.
     */
    private Context context;
    protected LayoutInflater mInflater;
    protected ImageFetcher mImageFetcher;

    /**
     * Null or an empty string turns title highlighting off; a new value only shows on rows bound
     * after the call.
     */
    public void setCurrentQueryStr(String mCurrentQueryStr) {
        this.mCurrentQueryStr = mCurrentQueryStr;
    }

    /**
     * Each call queues its own message, so several calls within the delay restart the loader
     * several times; the handler runs on the looper of the thread that built the adapter.
     */
    public void notifyEditPlaylistData() {
        uiHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Number of header rows up to and including each section's header: 1 for artists, 2 for
     * albums, 3 for playlists and 4 in totalHeaderCount; all stay 0 until counts are first
     * computed.
     */
    private int headerUpToFirstSectionCount = 0;
    private int headerUpToSecondSectionCount = 0;
    private int headerUpToThirdSectionCount = 0;
    private int totalHeaderCount = 0;

    /**
     * Running totals of content rows, not per-section sizes: artists, then plus albums, then plus
     * playlists, then plus songs. With 3 artists, 2 albums, no playlists and 4 songs they are 3,
     * 5, 5 and 9.
     */
    private int firstSectionCount;
    private int secondSectionCount;
    private int thirdSectionCount;
    private int totalContentCount;

    /**
     * Footer row totals, laid out like the header totals; every count routine sets them to 0, so
     * these add no rows.
     */
    private int footerUpToFirstSectionCount = 0;
    private int footerUpToSecondSectionCount = 0;
    private int footerUpToThirdSectionCount = 0;
    private int totalFooterCount = 0;

    private String mCurrentQueryStr = null;

    /**
     * Passes the six view type ids to the base class and keeps the inflater and image fetcher that
     * row creation and binding use.
     */
    public DeezerSearchAdapter(Context context, HashMap<Integer, List> hashMap, ImageFetcher imageFetcher) {
        super(context, hashMap, new int[]{R.id.media_search_songs, R.id.media_search_albums, R.id.media_search_artists, R.id.media_search_playlists,
                R.id.media_header, R.id.media_footer});

        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageFetcher = imageFetcher;
    }

    /**
     * Restarts loader 0 with the activity as its callbacks; returning false lets the Handler's own
     * handleMessage run as well.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MusicSearchActivity searchActivity = (MusicSearchActivity) context;
            searchActivity.getSupportLoaderManager().restartLoader(0, null, searchActivity);
            return false;
        }
    });

    @Override
    public Object getCursorAtAdapterPosition(int position) {
        // Turns the position into an index across all content, picks the first section whose
        // running total exceeds it, and subtracts the totals before that section. With totals 3,
        // 5, 5, 9, position 10 gives content index 6, which is past 5 and below 9, so it reads
        // song 6 - 5 = 1. Returns null while mDataValid is false.
        Object cursorObject = null;
        if (mDataValid) {
            int localPositionForContent = getPositionForContent(position);
            if (localPositionForContent < firstSectionCount) {
                List data = mHashMapDeezerData.get(R.id.media_search_artists);
                cursorObject = data.get(localPositionForContent);
            } else if (localPositionForContent < secondSectionCount) {
                List data = mHashMapDeezerData.get(R.id.media_search_albums);
                cursorObject = data.get(localPositionForContent - firstSectionCount);
            } else if (localPositionForContent < thirdSectionCount) {
                List data = mHashMapDeezerData.get(R.id.media_search_playlists);
                cursorObject = data.get(localPositionForContent - secondSectionCount);
            } else if (localPositionForContent < totalContentCount) {
                List data = mHashMapDeezerData.get(R.id.media_search_songs);
                cursorObject = data.get(localPositionForContent - thirdSectionCount);
            }
        }
        return cursorObject;
    }

    @Override
    public void onBindCursorsToViewHolder(ClickableViewHolder viewHolder, Object cursor, int viewType) {
        // Every content view type is created as a MediaViewHolder, so this cast holds for the four
        // types bound here; the type id picks the model class the item is cast to.
        MediaViewHolder holder = (MediaViewHolder) viewHolder;

        switch (viewType) {
            case R.id.media_search_artists:
                ViewHolderBindingUtil.bindArtist(mContext, holder, (Artist) cursor, mImageFetcher);
                break;
            case R.id.media_search_albums:
                ViewHolderBindingUtil.bindAlbum(mContext, holder, (Album) cursor, mImageFetcher);
                break;
            case R.id.media_search_playlists:
                ViewHolderBindingUtil.bindPlaylist(mContext, holder, (RemoteMediaDesc) cursor, mImageFetcher);
                break;
            case R.id.media_search_songs:
                ViewHolderBindingUtil.bindSong(mContext, holder, (RemoteMediaDesc) cursor, mImageFetcher);
                break;
        }

        // Highlighting works on the text the binder just set: both strings are lowercased with the
        // default locale, and the span covers the query's length from the first match. For title
        // Hello World and query wor the match is at 6 and the span covers characters 6 to 9.
        if (!TextUtils.isEmpty(mCurrentQueryStr)) {
            String textTitle = holder.mediaTitleTextView.getText().toString();
            Spannable sb = new SpannableString(textTitle);
            // Span to set text color to some RGB value
            int firstIndex = TextUtils.indexOf(textTitle.toLowerCase(Locale.getDefault()), mCurrentQueryStr.toLowerCase(Locale.getDefault()));

            // When the query does not occur, the title keeps the plain text set by the binder.
            if (firstIndex>=0) {
                final ForegroundColorSpan fcs1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary_orange));
                sb.setSpan(fcs1, firstIndex, mCurrentQueryStr.length() + firstIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mediaTitleTextView.setText(sb);
            }
        }
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int type) {
        SimpleViewHolder simpleViewHolder = (SimpleViewHolder) viewHolder;
        // -1 marks that no section matched; such rows get empty text below.
        int headerOrFooterStringId = -1;
        // A header finds its section by comparing its position with the next section headers'
        // positions, the same boundaries getItemViewType uses. With totals 3, 5, 5, 9 the albums
        // header is at 4, playlists at 7 and songs at 8. Position 7 fails 7 < 4 and 7 < 7 but
        // passes 7 < 8, so it is the playlists header, and its count 5 - 5 = 0 shows the
        // empty-result text.
        if (type == R.id.media_header) {
            SearchHeaderAndEmptyResultViewHolder headerAndVh = (SearchHeaderAndEmptyResultViewHolder) viewHolder;
            int count = 0;
            // Reset on every bind because holders are recycled; only the first section's header
            // hides its divider, keeping the space.
            headerAndVh.dividerHeader.setVisibility(View.VISIBLE);
            if (position < firstSectionCount + headerUpToFirstSectionCount + footerUpToFirstSectionCount) {
                count = firstSectionCount;
                headerOrFooterStringId = R.string.artists;
                headerAndVh.dividerHeader.setVisibility(View.INVISIBLE);
            } else if (position < secondSectionCount + headerUpToSecondSectionCount + footerUpToSecondSectionCount) {
                count = secondSectionCount - firstSectionCount;
                headerOrFooterStringId = R.string.albums;
            } else if (position < thirdSectionCount + headerUpToThirdSectionCount + footerUpToThirdSectionCount) {
                count = thirdSectionCount - secondSectionCount;
                headerOrFooterStringId = R.string.playlists;
            } else if (position < totalContentCount + totalHeaderCount + totalFooterCount) {
                count = totalContentCount - thirdSectionCount;
                headerOrFooterStringId = R.string.songs;
            }
            headerAndVh.emptyResultTextView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        } else if (type == R.id.media_footer) {
            if (position < firstSectionCount + headerUpToFirstSectionCount + footerUpToFirstSectionCount) {
                headerOrFooterStringId = R.string.see_all_artists_online;
                simpleViewHolder.mediaTitleTextView.setTag(R.id.search_tag_itemMedia_type, LibraryNavigationUtil.ItemMediaType.ARTIST);
            } else if (position < secondSectionCount + headerUpToSecondSectionCount + footerUpToSecondSectionCount) {
                headerOrFooterStringId = R.string.see_all_albums_online;
                simpleViewHolder.mediaTitleTextView.setTag(R.id.search_tag_itemMedia_type, LibraryNavigationUtil.ItemMediaType.ALBUM);
            } else if (position < thirdSectionCount + headerUpToThirdSectionCount + footerUpToThirdSectionCount) {
                headerOrFooterStringId = R.string.see_all_playlists_online;
                simpleViewHolder.mediaTitleTextView.setTag(R.id.search_tag_itemMedia_type, LibraryNavigationUtil.ItemMediaType.PLAYLIST);
            } else if (position < totalContentCount + totalHeaderCount + totalFooterCount) {
                headerOrFooterStringId = R.string.see_all_songs_online;
                simpleViewHolder.mediaTitleTextView.setTag(R.id.search_tag_itemMedia_type, LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA);
            }
        }
        if (headerOrFooterStringId >= 0) {
            simpleViewHolder.mediaTitleTextView.setText(headerOrFooterStringId);
        }else{
            simpleViewHolder.mediaTitleTextView.setText("");
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Each threshold is the position of the next section's header: the running content total
        // plus the headers and footers before it. A position below a threshold but not equal to
        // one belongs to the section before it, so the last branch takes every position past the
        // songs header. With no results at all, positions 0 to 3 are all headers.
        int totalHeaderPosition1 = firstSectionCount + headerUpToFirstSectionCount + footerUpToFirstSectionCount;
        int totalHeaderPosition2 = secondSectionCount + headerUpToSecondSectionCount + footerUpToSecondSectionCount;
        int totalHeaderPosition3 = thirdSectionCount + headerUpToThirdSectionCount + footerUpToThirdSectionCount;

        if (position == 0 || position == totalHeaderPosition1 || position == totalHeaderPosition2 || position == totalHeaderPosition3) {
            return R.id.media_header;
        } else if (position == -1 || position == -1 || position == -1 || position == -1) {
            return R.id.media_footer;
        } else {
            if (position < totalHeaderPosition1) {
                return R.id.media_search_artists;
            } else if (position < totalHeaderPosition2) {
                return R.id.media_search_albums;
            } else if (position < totalHeaderPosition3) {
                return R.id.media_search_playlists;
            } else {
                return R.id.media_search_songs;
            }
        }
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentRecyclerLayoutManager) {
        // Non-song rows use the song layout but hide its menu button; INVISIBLE still reserves the
        // button's space, so these rows keep the song rows' layout.
        ClickableViewHolder holder = null;

        switch (viewType) {
            case R.id.media_search_artists:
            case R.id.media_search_playlists:
            case R.id.media_search_albums:
                ViewGroup rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_media_item, parent, false);
                rowContainer.findViewById(R.id.item_menu_image_button).setVisibility(View.INVISIBLE);
                holder = new MediaViewHolder(rowContainer, this);
                break;
            case R.id.media_search_songs:
                rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_media_item, parent, false);
                holder = new MediaViewHolder(rowContainer, this);
                break;
            case R.id.media_header:
                rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_search_header, parent, false);
                SearchHeaderAndEmptyResultViewHolder headerAndVh = new SearchHeaderAndEmptyResultViewHolder(rowContainer, this);
                // Disabling the header row keeps it from performing clicks.
                headerAndVh.itemView.setEnabled(false);
                holder = headerAndVh;
                break;
            case R.id.media_footer:
                rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_search_footer, parent, false);
                SimpleViewHolder svh = new SimpleViewHolder(rowContainer, this);
                holder = svh;
                break;
        }

        // Any view type outside the six ids leaves holder null and fails here instead of handing
        // null to the RecyclerView.
        if (holder == null) {
            throw new IllegalArgumentException("View type is not recognized, cannot create a view Holder ");
        }

        return holder;
    }

    @Override
    public void changeCursor(List newItems, int id) {
        // Updates only the given section: its running total is built on the totals of the sections
        // before it, and later sections are not recomputed. Lists must arrive in the order
        // artists, albums, playlists, songs; replacing albums alone leaves thirdSectionCount and
        // totalContentCount on the old totals.
        super.changeCursor(newItems, id);

        switch (id) {
            case R.id.media_search_artists:
                firstSectionCount = getItemCountFor(id);
                headerUpToFirstSectionCount = 1;
                footerUpToFirstSectionCount = 0;
                break;
            case R.id.media_search_albums:
                secondSectionCount = firstSectionCount + getItemCountFor(id);
                headerUpToSecondSectionCount = headerUpToFirstSectionCount + 1;
                footerUpToSecondSectionCount = footerUpToFirstSectionCount;
                break;
            case R.id.media_search_playlists:
                thirdSectionCount = secondSectionCount + getItemCountFor(id);
                headerUpToThirdSectionCount = headerUpToSecondSectionCount + 1;
                footerUpToThirdSectionCount = footerUpToSecondSectionCount;
                break;
            case R.id.media_search_songs:
                totalContentCount = thirdSectionCount + getItemCountFor(id);
                totalHeaderCount = headerUpToThirdSectionCount + 1;
                totalFooterCount = footerUpToFirstSectionCount;
                break;
        }
    }

    @Override
    public void changeSearchCursors(HashMap<Integer, List> searchLists) {
        // After the base class takes all lists at once, every total is rebuilt from artists to
        // songs, so here no call order is needed.
        super.changeSearchCursors(searchLists);
        computeItemCounts();
    }

    private void computeItemCounts() {
        // Each step adds the next list's size to the previous total; 3 artists, 2 albums, 0
        // playlists and 4 songs give 3, 5, 5, 9 for content and 1, 2, 3, 4 for headers.
        firstSectionCount = getItemCountFor(R.id.media_search_artists);
        headerUpToFirstSectionCount = 1;
        footerUpToFirstSectionCount = 0;

        secondSectionCount = firstSectionCount + getItemCountFor(R.id.media_search_albums);
        headerUpToSecondSectionCount = headerUpToFirstSectionCount + 1;
        footerUpToSecondSectionCount = footerUpToFirstSectionCount;

        thirdSectionCount = secondSectionCount + getItemCountFor(R.id.media_search_playlists);
        headerUpToThirdSectionCount = headerUpToSecondSectionCount + 1;
        footerUpToThirdSectionCount = footerUpToSecondSectionCount;

        totalContentCount = thirdSectionCount + getItemCountFor(R.id.media_search_songs);
        totalHeaderCount = headerUpToThirdSectionCount + 1;
        totalFooterCount = footerUpToThirdSectionCount;
    }

    @Override
    public int getItemCount() {
        // With totals 9, 4 and 0 the list has 13 rows; before any counts are computed it has none.
        return totalContentCount + totalHeaderCount + totalFooterCount;
    }

    @Override
    public int getPositionForContent(int genericPosition) {
        // Stays -1 for header and footer positions, which match no case below.
        int index = -1;

        // Subtracting the header and footer rows before a position gives its index across all
        // content rows, not within its own section. With totals 3, 5, 5, 9, album position 5 gives
        // 5 - 2 = 3, which callers reduce by firstSectionCount to album 0.
        int viewType = getItemViewType(genericPosition);
        switch (viewType) {
            case R.id.media_search_artists:
                index = genericPosition - headerUpToFirstSectionCount;
                break;
            case R.id.media_search_albums:
                index = genericPosition - headerUpToSecondSectionCount - footerUpToFirstSectionCount;
                break;
            case R.id.media_search_playlists:
                index = genericPosition - headerUpToThirdSectionCount - footerUpToSecondSectionCount;
                break;
            case R.id.media_search_songs:
                 index = genericPosition - totalHeaderCount - footerUpToThirdSectionCount;
                break;
        }
        return index;
    }

    @Override
    public long getItemIdForViewType(int genericPosition, int viewType) {
        // The content index is cumulative, so each branch subtracts the totals of earlier sections
        // before reading its own list; a missing list leaves the id at 0.
        int index = getPositionForContent(genericPosition);
        long id = 0;
        if (viewType == R.id.media_search_albums) {
            List<Album> albums = mHashMapDeezerData.get(viewType);

            if (albums != null) {
                id = albums.get(index - firstSectionCount).getId();
            }
        } else if (viewType == R.id.media_search_artists) {
            List<Artist> artists = mHashMapDeezerData.get(viewType);

            if (artists != null) {
                id = artists.get(index).getId();
            }
        } else if (viewType == R.id.media_search_playlists) {
            List<RemoteMediaDesc> playlistsDescs = mHashMapDeezerData.get(viewType);

            if (playlistsDescs != null) {
                // Playlist ids come from parsing the unique id string as a long; a non-numeric
                // value throws NumberFormatException.
                id = Long.parseLong(playlistsDescs.get(index - secondSectionCount).getTrackUniqueID());
            }
        } else if (viewType == R.id.media_search_songs) {
            List<Track> tracks = mHashMapDeezerData.get(viewType);

            if (tracks != null) {
                id = tracks.get(index - thirdSectionCount).getId();
            }
        }
        return id;
    }

}
