/*
 * Feeds a RecyclerView with search results in four sections (artists, albums, playlists, songs),
 * each laid out as a header row, the local rows from that type's cursor, the online rows from
 * onLineDataMap, and, unless the Deezer lite flag is set, a footer row offering an online search.
 * computeItemCounts turns the cursor counts and online list sizes into running totals held in
 * fields. getItemViewType, getPositionForContent, getItemCount and the bind methods all read those
 * totals, so each data-changing method rebuilds them before the list redraws.
 * getPositionForContent maps an adapter position to an index into the concatenated local or online
 * rows, and getCursorAtAdapterPosition or getOnLineObjectAtAdapterPosition subtract the earlier
 * sections to reach the right cursor row or list item. Query matches in titles are coloured, and
 * footers show a spinner for the type set by setOnLineLoadType.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.MusicSearchActivity;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.adapters.holders.SearchHeaderAndEmptyResultViewHolder;
import com.cyrero.music5.adapters.holders.SimpleViewHolder;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.evlevan.common.adapters.AbsGlobalSearchAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Search adapter that returns the right cursor or online object for each position and updates
 * the section counts from the data it is given.
 * Also converts adapter positions to section positions using {@link #getItemViewType}
 * and {@link #getPositionForContent}.
 */
public class GlobalSearchAdapter extends AbsGlobalSearchAdapter<ClickableViewHolder> {

    /**
     * Number of header rows up to and including each section's own header; computeItemCounts sets
     * these to 1, 2, 3 and 4 in section order (artists, albums, playlists, songs).
     */
    private int headerUpToArtistSectionCount = 0;
    private int headerUpToAlbumSectionCount = 0;
    private int headerUpToPlaylistSectionCount = 0;
    private int headerUpToSongSectionCount = 0;
    /**
     * Number of footer rows up to and including each section's footer: 1 through 4 normally, all 0
     * when mIsLiteForDeezer is true, since lite mode has no footer rows.
     */
    private int footerUpToArtistSectionCount = 0;
    private int footerUpToAlbumSectionCount = 0;
    private int footerUpToPlaylistSectionCount = 0;
    private int footerUpToSongSectionCount = 0;

    /**
     * Running item totals in section order: each *SectionCount ends after that section's local
     * rows and each *OnLineSectionCount ends after its online rows. With 2 local and 1 online
     * artist followed by 1 local album, artistSectionCount is 2, artistOnLineSectionCount 3 and
     * albumSectionCount 4. The difference between a pair gives that section's online row count.
     */
    private int artistSectionCount;
    private int artistOnLineSectionCount;
    private int albumSectionCount;
    private int albumOnLineSectionCount;
    private int playlistSectionCount;
    private int playlistOnLineSectionCount;
    private int songSectionCount;
    private int songOnLineSectionCount;

    /**
     * Used only to highlight matches in bound titles; null or empty turns highlighting off.
     */
    private String mCurrentQueryStr = null;
    /**
     * Section whose footer shows a progress spinner instead of its text; null means no footer is
     * loading.
     */
    private LibraryNavigationUtil.ItemMediaType loadingType = null;

    /**
     * When true, no footer rows are counted or returned by getItemViewType.
     */
    private boolean mIsLiteForDeezer = false;
    /**
     * Stays null until the constructor body assigns it, which changeSearchCursors checks; the
     * handler below casts it to MusicSearchActivity, so notifyEditPlaylistData needs the adapter
     * to be built with that activity.
     */
    private Context context;

    protected ImageFetcher mImageFetcher;
    protected LayoutInflater mInflater;

    /**
     * The id array given to the superclass lists the four local result types plus the header and
     * footer view types. isLiteForDeezer is read once here, so a later change to that setting
     * affects only a newly built adapter.
     */
    public GlobalSearchAdapter(Context context, SparseArray<Cursor> searchCursors,
                               ImageFetcher imageFetcher) {
        super(context, searchCursors,
                new int[]{R.id.media_search_songs,
                        R.id.media_search_albums,
                        R.id.media_search_artists,
                        R.id.media_search_playlists,
                        R.id.media_header,
                        R.id.media_footer});
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageFetcher = imageFetcher;
        mIsLiteForDeezer = MusicUtils.isLiteForDeezer(context);
    }

    public void setCurrentQueryStr(String queryStr) {
        mCurrentQueryStr = queryStr;
    }

    /**
     * Restarts the search loader through uiHandler after a 500 ms delay rather than at once. Each
     * call queues its own message, so several calls restart the loader several times.
     */
    public void notifyEditPlaylistData() {
        uiHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Created in a field initializer with no Looper argument, so it runs messages on the looper of
     * the thread that constructs the adapter. Returning false lets the Handler's own handleMessage
     * run too, which does nothing for a plain Handler.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Throws ClassCastException if the adapter was built with any other Context; loader id
            // 0 is restarted with the activity as its callbacks.
            MusicSearchActivity activity = (MusicSearchActivity) context;
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
            return false;
        }
    });

    /**
     * Returns the online item for a position of an online view type, or null when data is invalid,
     * the list is absent or the index lies past the online rows. getPositionForContent yields an
     * index into all online items concatenated in section order, so the branches compare it with
     * cumulative online counts and subtract the earlier ones. With 2 local and 1 online artist, 1
     * local and 2 online albums, adapter position 7 (first online album) gives index 1, which
     * falls in the album range and reads albums.get(0).
     */
    @Override
    public Object getOnLineObjectAtAdapterPosition(int position) {
        Object mObject = null;
        if (mDataValid) {
            int itemPosition = getPositionForContent(position);
            // Online row counts per section, recovered as the gap between each pair of running
            // totals.
            int artistOnLineCount = artistOnLineSectionCount - artistSectionCount;
            int albumOnLineCount = albumOnLineSectionCount - albumSectionCount;
            int playlistOnlineCount = playlistOnLineSectionCount - playlistSectionCount;
            int songsOnLineCount = songOnLineSectionCount - songSectionCount;
            if (itemPosition < artistOnLineCount) {
                List<Artist> artists = (List<Artist>) onLineDataMap.get(R.id.media_search_artists);
                if (artists != null) {
                    mObject = artists.get(itemPosition);
                }
            } else if (itemPosition < artistOnLineCount + albumOnLineCount) {
                List<Album> albums = (List<Album>) onLineDataMap.get(R.id.media_search_albums);
                if (albums != null) {
                    int albumPositionInList = itemPosition - artistOnLineCount;
                    mObject = albums.get(albumPositionInList);
                }
            } else if (itemPosition < artistOnLineCount + albumOnLineCount + playlistOnlineCount) {
                List<RemoteMediaDesc> playlists = (List<RemoteMediaDesc>) onLineDataMap.get(R.id.media_search_playlists);
                if (playlists != null) {
                    int playlistPositionInList = itemPosition - artistOnLineCount - albumOnLineCount;
                    mObject = playlists.get(playlistPositionInList);
                }
            } else if (itemPosition < artistOnLineCount + albumOnLineCount + playlistOnlineCount + songsOnLineCount) {
                List<RemoteMediaDesc> songs = (List<RemoteMediaDesc>) onLineDataMap.get(R.id.media_search_songs);
                if (songs != null) {
                    int songPositionInList = itemPosition - artistOnLineCount - albumOnLineCount - playlistOnlineCount;
                    mObject = songs.get(songPositionInList);
                }
            }
        }
        return mObject;
    }

    /**
     * Casts to MediaViewHolder for every online type; a null dataObject, as
     * getOnLineObjectAtAdapterPosition returns for an out-of-range index, leaves the holder
     * unbound. A layoutId matching none of the four cases binds nothing but still re-runs the
     * highlight on the holder's current title.
     */
    @Override
    public void onBindOnLineDataToViewHolder(ClickableViewHolder viewHolder, final Object dataObject, int layoutId) {
        if (dataObject != null) {
            final MediaViewHolder mvh = (MediaViewHolder) viewHolder;

            switch (layoutId) {
                case R.id.media_on_line_search_albums:
                    Album mAlbum = (Album) dataObject;
                    ViewHolderBindingUtil.bindAlbum(mContext, mvh, mAlbum, mImageFetcher);
                    break;
                case R.id.media_on_line_search_artists:
                    Artist mArtist = (Artist) dataObject;
                    ViewHolderBindingUtil.bindArtist(mContext, mvh, mArtist, mImageFetcher);
                    break;
                case R.id.media_on_line_search_playlists:
                    RemoteMediaDesc mPlaylist = (RemoteMediaDesc) dataObject;
                    ViewHolderBindingUtil.bindPlaylist(mContext, mvh, mPlaylist, mImageFetcher);
                    break;
                case R.id.media_on_line_search_songs:
                    RemoteMediaDesc desc = (RemoteMediaDesc) dataObject;
                    ViewHolderBindingUtil.bindSong(mContext, mvh, desc, mImageFetcher);
                    break;
            }

            setTextSpan(mvh);
        }
    }

    /**
     * Colours the first case-insensitive match of mCurrentQueryStr in the already-bound title, so
     * it has to run after a bind call has set the text. Both strings are lowercased with the
     * default locale before searching, and the span covers query-length characters from the match:
     * for title Hello World and query wor, the match is at 6 and the span covers 6 to 9. With no
     * match the bound text is left as it is.
     */
    private void setTextSpan(MediaViewHolder mvh) {
        if (!TextUtils.isEmpty(mCurrentQueryStr)) {
            String mediaTitle = mvh.mediaTitleTextView.getText().toString();
            Spannable titleSpan = new SpannableString(mediaTitle);
            int highlightIndex = TextUtils.indexOf(mediaTitle.toLowerCase(Locale.getDefault()), mCurrentQueryStr.toLowerCase(Locale.getDefault()));
            if (highlightIndex >= 0) {
                ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary_orange));
                titleSpan.setSpan(mForegroundColorSpan, highlightIndex, highlightIndex + mCurrentQueryStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mvh.mediaTitleTextView.setText(titleSpan);
            }
        }
    }

    /**
     * Returns the shared cursor for the position's local section, moved to the matching row, or
     * null when data is invalid or the index is past all local rows. getPositionForContent gives
     * an index into local rows concatenated in section order, and each branch subtracts the
     * earlier sections' counts: with 2 local and 1 online artist and 1 local album, position 6
     * gives index 2, landing in the album cursor at row 0. The same cursor object is returned each
     * time, so a later call repositions it.
     */
    @Override
    public Cursor getCursorAtAdapterPosition(int position) {
        Cursor searchCursor = null;
        if (mDataValid) {
            int itemPosition = getPositionForContent(position);
            int artistCount = getItemCountFor(R.id.media_search_artists);
            int albumCount = getItemCountFor(R.id.media_search_albums);
            int playlistCount = getItemCountFor(R.id.media_search_playlists);
            int songsCount = getItemCountFor(R.id.media_search_songs);

            if (itemPosition < artistCount) {
                searchCursor = mSearchCursors.get(R.id.media_search_artists);
                searchCursor.moveToPosition(itemPosition);
            } else if (itemPosition < artistCount + albumCount) {
                searchCursor = mSearchCursors.get(R.id.media_search_albums);
                int albumPositionInCursor = itemPosition - artistCount;
                searchCursor.moveToPosition(albumPositionInCursor);
            } else if (itemPosition < artistCount + albumCount + playlistCount) {
                searchCursor = mSearchCursors.get(R.id.media_search_playlists);
                int playlistPositionInCursor = itemPosition - (artistCount + albumCount);
                searchCursor.moveToPosition(playlistPositionInCursor);
            } else if (itemPosition < artistCount + albumCount + playlistCount + songsCount) {
                searchCursor = mSearchCursors.get(R.id.media_search_songs);
                int songPositionInCursor = itemPosition - (artistCount + albumCount + playlistCount);
                searchCursor.moveToPosition(songPositionInCursor);
            }
        }
        return searchCursor;
    }

    /**
     * Binds a local row from a cursor already positioned by getCursorAtAdapterPosition, then
     * highlights the query in the title.
     */
    @Override
    public void onBindCursorsToViewHolder(ClickableViewHolder viewHolder, final Cursor cursor, int layoutId) {
        final MediaViewHolder mvh = (MediaViewHolder) viewHolder;
        switch (layoutId) {
            case R.id.media_search_albums:
                ViewHolderBindingUtil.bindAlbum(mContext, mvh, cursor, mImageFetcher);
                break;
            case R.id.media_search_artists:
                ViewHolderBindingUtil.bindArtist(mContext, mvh, cursor, mImageFetcher);
                break;
            case R.id.media_search_playlists:
                ViewHolderBindingUtil.bindPlaylist(mContext, mvh, cursor, mImageFetcher, -1);
                break;
            case R.id.media_search_songs:
                ViewHolderBindingUtil.bindSong(mContext, mvh, cursor, mImageFetcher);
                break;
        }
        setTextSpan(mvh);
    }

    /**
     * Fills header and footer rows, picking the section by comparing position with each section's
     * end, where the end is the position of the next section's header: artistOnLineSectionCount
     * plus one header and one footer for artists, or no footer in lite mode.
     */
    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, final int position, int layoutId) {
        SimpleViewHolder svh = (SimpleViewHolder) viewHolder;
        // Stays -1 when no section matches, which clears the title at the end.
        int textSectionNameId = -1;
        int countPresent = 0;
        if (layoutId == R.id.media_header) {
            SearchHeaderAndEmptyResultViewHolder headerHolder = (SearchHeaderAndEmptyResultViewHolder) svh;
            // The divider is reset to visible on every bind because holders are recycled; only the
            // artists header, the first row in the list, hides it.
            headerHolder.dividerHeader.setVisibility(View.VISIBLE);
            if (position < artistOnLineSectionCount + headerUpToArtistSectionCount + footerUpToArtistSectionCount) {
                textSectionNameId = R.string.artists;
                countPresent = artistOnLineSectionCount;
                headerHolder.dividerHeader.setVisibility(View.INVISIBLE);
            } else if (position < albumOnLineSectionCount + headerUpToAlbumSectionCount + footerUpToAlbumSectionCount) {
                textSectionNameId = R.string.albums;
                // Subtracting the previous running total leaves this section's local plus online
                // count: album total 6 minus artist total 3 gives 3.
                countPresent = albumOnLineSectionCount - artistOnLineSectionCount;
            } else if (position < playlistOnLineSectionCount + headerUpToPlaylistSectionCount + footerUpToPlaylistSectionCount) {
                textSectionNameId = R.string.playlists;
                countPresent = playlistOnLineSectionCount - albumOnLineSectionCount;
            } else if (position < songOnLineSectionCount + headerUpToSongSectionCount + footerUpToSongSectionCount) {
                textSectionNameId = R.string.songs;
                countPresent = songOnLineSectionCount - playlistOnLineSectionCount;
            }
            // The empty-result message shows only when the section has no local or online rows.
            headerHolder.emptyResultTextView.setVisibility(countPresent > 0 ? View.GONE : View.VISIBLE);
        } else if (layoutId == R.id.media_footer) {
            int artistCount = 0;
            int albumCount = 0;
            int playlistCount = 0;
            int songsCount = 0;
            List<Object> artists = (List<Object>) onLineDataMap.get(R.id.media_search_artists);
            List<Object> albums = (List<Object>) onLineDataMap.get(R.id.media_search_albums);
            List<Object> playlists = (List<Object>) onLineDataMap.get(R.id.media_search_playlists);
            List<Object> songs = (List<Object>) onLineDataMap.get(R.id.media_search_songs);
            if (artists != null) {
                artistCount = artists.size();
            }
            if (albums != null) {
                albumCount = albums.size();
            }
            if (playlists != null) {
                playlistCount = playlists.size();
            }
            if (songs != null) {
                songsCount = songs.size();
            }
            if (position < artistOnLineSectionCount + headerUpToArtistSectionCount + footerUpToArtistSectionCount) {
                textSectionNameId = R.string.see_all_artists_online;
                // While artists are the loading type, the spinner replaces the text; otherwise the
                // text shows and is tagged under search_tag_itemMedia_type with ARTIST.
                if (loadingType == LibraryNavigationUtil.ItemMediaType.ARTIST) {
                    svh.mProgressLoad.setVisibility(View.VISIBLE);
                    svh.mediaTitleTextView.setVisibility(View.GONE);
                } else {
                    svh.mProgressLoad.setVisibility(View.GONE);
                    svh.mediaTitleTextView.setVisibility(View.VISIBLE);
                    svh.mediaTitleTextView.setTag(R.id.search_tag_itemMedia_type, LibraryNavigationUtil.ItemMediaType.ARTIST);
                }
                if (artistCount > 0) {
                    svh.parent.setVisibility(View.GONE);
                } else {
                    svh.parent.setVisibility(View.VISIBLE);
                }
            } else if (position < albumOnLineSectionCount + headerUpToAlbumSectionCount + footerUpToAlbumSectionCount) {
                textSectionNameId = R.string.see_all_albums_online;
                // Same spinner or text switch as the artists footer, tagged ALBUM.
                if (loadingType == LibraryNavigationUtil.ItemMediaType.ALBUM) {
                    svh.mProgressLoad.setVisibility(View.VISIBLE);
                    svh.mediaTitleTextView.setVisibility(View.GONE);
                } else {
                    svh.mProgressLoad.setVisibility(View.GONE);
                    svh.mediaTitleTextView.setVisibility(View.VISIBLE);
                    svh.mediaTitleTextView.setTag(R.id.search_tag_itemMedia_type, LibraryNavigationUtil.ItemMediaType.ALBUM);
                }
                if (albumCount > 0) {
                    svh.parent.setVisibility(View.GONE);
                } else {
                    svh.parent.setVisibility(View.VISIBLE);
                }
            } else if (position < playlistOnLineSectionCount + headerUpToPlaylistSectionCount + footerUpToPlaylistSectionCount) {
                textSectionNameId = R.string.see_all_playlists_online;
                // Same switch again, tagged PLAYLIST.
                if (loadingType == LibraryNavigationUtil.ItemMediaType.PLAYLIST) {
                    svh.mProgressLoad.setVisibility(View.VISIBLE);
                    svh.mediaTitleTextView.setVisibility(View.GONE);
                } else {
                    svh.mProgressLoad.setVisibility(View.GONE);
                    svh.mediaTitleTextView.setVisibility(View.VISIBLE);
                    svh.mediaTitleTextView.setTag(R.id.search_tag_itemMedia_type, LibraryNavigationUtil.ItemMediaType.PLAYLIST);
                }
                if (playlistCount > 0) {
                    svh.parent.setVisibility(View.GONE);
                } else {
                    svh.parent.setVisibility(View.VISIBLE);
                }
            } else if (position < songOnLineSectionCount + headerUpToSongSectionCount + footerUpToSongSectionCount) {
                textSectionNameId = R.string.see_all_songs_online;
                // Same switch for songs, tagged SINGLE_MEDIA.
                if (loadingType == LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA) {
                    svh.mProgressLoad.setVisibility(View.VISIBLE);
                    svh.mediaTitleTextView.setVisibility(View.GONE);
                } else {
                    svh.mProgressLoad.setVisibility(View.GONE);
                    svh.mediaTitleTextView.setVisibility(View.VISIBLE);
                    svh.mediaTitleTextView.setTag(R.id.search_tag_itemMedia_type, LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA);
                }
                if (songsCount > 0) {
                    svh.parent.setVisibility(View.GONE);
                } else {
                    svh.parent.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs for both row kinds, so a position matching no section gets an empty title instead
        // of a recycled holder's old text.
        if (textSectionNameId >= 0) {
            svh.mediaTitleTextView.setText(textSectionNameId);
        } else {
            svh.mediaTitleTextView.setText("");
        }
    }

    /**
     * Classifies a position from the running totals: each section's header follows the previous
     * section's footer, and its footer sits one before the next header. With 2 local and 1 online
     * artist and lite mode off, 0 is the header, 1 and 2 are local artists, 3 is the online
     * artist, 4 the footer and 5 the albums header.
     */
    @Override
    public int getItemViewType(int position) {
        getItemCountFor(R.id.media_search_playlists);

        // Positions of the albums, playlists and songs headers: all items through the previous
        // section plus that many headers and footers.
        int sectionHeaderAlbums = artistOnLineSectionCount + headerUpToArtistSectionCount
                + footerUpToArtistSectionCount;
        int sectionHeaderPlaylists = albumOnLineSectionCount
                + headerUpToAlbumSectionCount + footerUpToAlbumSectionCount;
        int sectionHeaderSongs = playlistOnLineSectionCount
                + headerUpToPlaylistSectionCount + footerUpToPlaylistSectionCount;

        // Each footer is one before the next header; in lite mode the subtraction is 0, so these
        // equal header positions.
        int sectionFooterArtists = sectionHeaderAlbums - (mIsLiteForDeezer ? 0 : 1);
        int sectionFooterAlbums = sectionHeaderPlaylists - (mIsLiteForDeezer ? 0 : 1);
        int sectionFooterPlaylists = sectionHeaderSongs - (mIsLiteForDeezer ? 0 : 1);
        int sectionFooterSongs = songOnLineSectionCount + headerUpToSongSectionCount
                + footerUpToSongSectionCount - (mIsLiteForDeezer ? 0 : 1);

        int artistOnLineCount = artistOnLineSectionCount - artistSectionCount;
        int albumOnLineCount = albumOnLineSectionCount - albumSectionCount;
        int playlistOnLineCount = playlistOnLineSectionCount - playlistSectionCount;
        int songsOnLineCount = songOnLineSectionCount - songSectionCount;

        // Headers are tested first, which matters in lite mode where a footer value equals the
        // next header's position; the footer branch also requires lite mode off.
        if (position == 0 || position == sectionHeaderAlbums || position == sectionHeaderPlaylists || position == sectionHeaderSongs) {
            return R.id.media_header;
        } else if ((position == sectionFooterArtists || position == sectionFooterAlbums || position == sectionFooterPlaylists || position == sectionFooterSongs) && !mIsLiteForDeezer) {
            return R.id.media_footer;
        } else if (position < sectionFooterArtists - artistOnLineCount) {
            return R.id.media_search_artists;
        } else if (artistSectionCount < artistOnLineSectionCount && position < sectionFooterArtists) {
            return R.id.media_on_line_search_artists;
        } else if (position < sectionFooterAlbums - albumOnLineCount) {
            return R.id.media_search_albums;
        } else if (albumSectionCount < albumOnLineSectionCount && position < sectionFooterAlbums) {
            return R.id.media_on_line_search_albums;
        } else if (position < sectionFooterPlaylists - playlistOnLineCount) {
            return R.id.media_search_playlists;
        } else if (playlistSectionCount < playlistOnLineSectionCount && position < sectionFooterPlaylists) {
            return R.id.media_on_line_search_playlists;
        } else if (position < sectionFooterSongs - songsOnLineCount) {
            return R.id.media_search_songs;
        } else if (songSectionCount < songOnLineSectionCount && position < sectionFooterSongs) {
            return R.id.media_on_line_search_songs;
        }

        // Reached for positions past the songs section.
        return -1;
    }

    /**
     * Headers and footers get their own layouts and all eight result types share row_media_item.
     * Header item views are disabled; online artists, albums and playlists hide the item menu
     * button with INVISIBLE, which keeps its space, while online songs keep the button.
     */
    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                                                  RecyclerView.LayoutManager currentRecyclerLayoutManager) {
        ViewGroup rowContainer;
        ClickableViewHolder holder;
        switch (viewType) {
            case R.id.media_footer:
                rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_search_footer,
                        parent, false);
                holder = new SimpleViewHolder(rowContainer, this);
                break;
            case R.id.media_header:
                rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_search_header,
                        parent, false);
                holder = new SearchHeaderAndEmptyResultViewHolder(rowContainer, this);
                holder.itemView.setEnabled(false);
                break;
            case R.id.media_search_artists:
            case R.id.media_search_albums:
            case R.id.media_search_playlists:
            case R.id.media_search_songs:
            case R.id.media_on_line_search_artists:
            case R.id.media_on_line_search_albums:
            case R.id.media_on_line_search_playlists:
            case R.id.media_on_line_search_songs:
                rowContainer = (ViewGroup) mInflater.inflate(R.layout.row_media_item,
                        parent, false);
                if (viewType == R.id.media_on_line_search_artists || viewType == R.id.media_on_line_search_albums || viewType == R.id.media_on_line_search_playlists) {
                    rowContainer.findViewById(R.id.item_menu_image_button).setVisibility(View.INVISIBLE);
                }
                holder = new MediaViewHolder(rowContainer, this);
                break;
            // Any other type, including the -1 getItemViewType returns past the last section,
            // throws.
            default:
                throw new IllegalArgumentException("View type is not recognized, " +
                        "cannot create a view Holder ");
        }
        return holder;
    }

    /**
     * Counts are recomputed after the superclass swaps the cursor, so they read the new one.
     */
    @Override
    public void changeCursor(Cursor newCursor, int cursorType) {

        super.changeCursor(newCursor, cursorType);
        // Rebuild every total from all cursors and online lists, so online rows are counted too.
        computeItemCounts();
    }

    /**
     * Ignored entirely while context is null, which is only the case during the superclass
     * constructor before this constructor assigns it; otherwise the cursors are swapped and every
     * count rebuilt.
     */
    @Override
    public void changeSearchCursors(SparseArray<Cursor> searchCursors) {

        if (context != null) {
            super.changeSearchCursors(searchCursors);
            computeItemCounts();
        }
    }

    /**
     * Replaces all online lists at once; a type missing from onlineMap counts as zero online rows.
     * Keys must be the local type ids (media_search_*), since every reader looks lists up by
     * those. Counts are rebuilt before notifyDataSetChanged so the redraw sees the new layout.
     */
    public void setOnLineData(HashMap<Integer, List> onlineMap) {
        onLineDataMap.clear();
        onLineDataMap.putAll(onlineMap);

        computeItemCounts();

        notifyDataSetChanged();
    }

    /**
     * Recomputes every positional field from the current cursors and online lists. Example with
     * lite off: 2, 1, 0, 3 local and 1, 2, 0, 0 online items give running totals 2 and 3 for
     * artists, 4 and 6 for albums, 6 and 6 for playlists, 9 and 9 for songs, and an item count of
     * 4 headers plus 4 footers plus 9 rows, 17.
     */
    private void computeItemCounts() {
        int artistCount = getItemCountFor(R.id.media_search_artists);
        int albumCount = getItemCountFor(R.id.media_search_albums);
        int playlistCount = getItemCountFor(R.id.media_search_playlists);
        int songsCount = getItemCountFor(R.id.media_search_songs);

        int artistOnLineCount = 0;
        int albumOnLineCount = 0;
        int playlistOnlineCount = 0;
        int songsOnLineCount = 0;

        List<Object> artists = (List<Object>) onLineDataMap.get(R.id.media_search_artists);
        List<Object> albums = (List<Object>) onLineDataMap.get(R.id.media_search_albums);
        List<Object> playlists = (List<Object>) onLineDataMap.get(R.id.media_search_playlists);
        List<Object> songs = (List<Object>) onLineDataMap.get(R.id.media_search_songs);

        if (artists != null) {
            artistOnLineCount = artists.size();
        }
        if (albums != null) {
            albumOnLineCount = albums.size();
        }
        if (playlists != null) {
            playlistOnlineCount = playlists.size();
        }
        if (songs != null) {
            songsOnLineCount = songs.size();
        }

        // Fixed values, because every section gets a header even when empty.
        headerUpToArtistSectionCount = 1;
        headerUpToAlbumSectionCount = headerUpToArtistSectionCount + 1;
        headerUpToPlaylistSectionCount = headerUpToAlbumSectionCount + 1;
        headerUpToSongSectionCount = headerUpToPlaylistSectionCount + 1;

        artistSectionCount = artistCount;
        artistOnLineSectionCount = artistSectionCount
                + artistOnLineCount;
        albumSectionCount = artistOnLineSectionCount + albumCount;
        albumOnLineSectionCount = albumSectionCount
                + albumOnLineCount;

        playlistSectionCount = albumOnLineSectionCount + playlistCount;
        playlistOnLineSectionCount = playlistSectionCount
                + playlistOnlineCount;
        songSectionCount = playlistOnLineSectionCount + songsCount;
        songOnLineSectionCount = songSectionCount + songsOnLineCount;

        // Footer counts grow by one per section, or stay 0 in lite mode.
        footerUpToArtistSectionCount = mIsLiteForDeezer ? 0 : 1;
        footerUpToAlbumSectionCount = footerUpToArtistSectionCount + (mIsLiteForDeezer ? 0 : 1);
        footerUpToPlaylistSectionCount = footerUpToAlbumSectionCount
                + (mIsLiteForDeezer ? 0 : 1);
        footerUpToSongSectionCount = footerUpToPlaylistSectionCount + (mIsLiteForDeezer ? 0 : 1);
    }

    /**
     * Zero until search cursors exist; otherwise all headers, footers and local and online rows.
     */
    @Override
    public int getItemCount() {
        return mSearchCursors == null ? 0 : (headerUpToSongSectionCount + footerUpToSongSectionCount
                + songOnLineSectionCount);
    }

    /**
     * For local types returns an index into all local rows concatenated in section order, for
     * online types an index into all online rows concatenated; headers, footers and -1 give -1.
     * Each case subtracts the headers and footers before the row plus the rows of the other kind
     * that precede it: a local album at position 6 after 2 local and 1 online artist gives 6 - 2
     * headers - 1 footer - 1 online artist = 2.
     */
    @Override
    public int getPositionForContent(int position) {
        int mPositionInSection = -1;
        int artistCount = getItemCountFor(R.id.media_search_artists);
        int albumCount = getItemCountFor(R.id.media_search_albums);
        int playlistCount = getItemCountFor(R.id.media_search_playlists);
        int songsCount = getItemCountFor(R.id.media_search_songs);

        int artistOnLineCount = artistOnLineSectionCount - artistSectionCount;
        int albumOnLineCount = albumOnLineSectionCount - albumSectionCount;
        int playlistOnLineCount = playlistOnLineSectionCount - playlistSectionCount;
        // Relies on getItemViewType, so the running totals must be current.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case R.id.media_on_line_search_albums:
                int albumPositionInList = position - headerUpToAlbumSectionCount
                        - footerUpToArtistSectionCount - artistCount - albumCount;
                mPositionInSection = albumPositionInList;
                break;
            case R.id.media_on_line_search_artists:
                int artistsPositionInList = position - headerUpToArtistSectionCount
                        - artistCount;
                mPositionInSection = artistsPositionInList;
                break;
            case R.id.media_on_line_search_playlists:
                int playlistPositionInList = position - headerUpToPlaylistSectionCount
                        - footerUpToAlbumSectionCount - artistCount - albumCount - playlistCount;
                mPositionInSection = playlistPositionInList;
                break;
            case R.id.media_on_line_search_songs:
                int songPositionInList = position - headerUpToSongSectionCount
                        - footerUpToPlaylistSectionCount - artistCount - albumCount
                        - playlistCount - songsCount;
                mPositionInSection = songPositionInList;
                break;
            case R.id.media_search_artists:
                mPositionInSection = position - headerUpToArtistSectionCount;
                break;
            case R.id.media_search_albums:
                int albumPositionInCursor = position - headerUpToAlbumSectionCount
                        - footerUpToArtistSectionCount - artistOnLineCount;
                mPositionInSection = albumPositionInCursor;
                break;
            case R.id.media_search_playlists:
                int playlistPositionInCursor = position - headerUpToPlaylistSectionCount
                        - footerUpToAlbumSectionCount - artistOnLineCount - albumOnLineCount;
                mPositionInSection = playlistPositionInCursor;
                break;
            case R.id.media_search_songs:
                int songPositionInCursor = position - headerUpToSongSectionCount
                        - footerUpToPlaylistSectionCount - artistOnLineCount - albumOnLineCount
                        - playlistOnLineCount;
                mPositionInSection = songPositionInCursor;
                break;
        }
        return mPositionInSection;
    }

    /**
     * Marks which footer shows a spinner; pass null to clear it. With isNeedNotify false only the
     * field changes, and footers pick it up at their next bind.
     */
    public void setOnLineLoadType(LibraryNavigationUtil.ItemMediaType itemMediaType, boolean isNeedNotify) {
        loadingType = itemMediaType;
        if (isNeedNotify)
            notifyDataSetChanged();
    }
}
