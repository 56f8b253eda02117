/*
 * Binds one list row from a library cursor, a RemoteMediaDesc, or a streaming-service Album or
 * Artist. Each public bind method works out a title, a subtitle and an artwork path. It then calls
 * bindTexts, which also resets the reused row's look, and bindArtwork, which loads the path or
 * shows a fallback image for that kind of row. Missing cursor columns read as null or as a default
 * count, and a count of -1 means none is shown.
 */
package com.cyrero.music5.util;

import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrero.music5.R;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.objects.RemoteMediaDesc;

/**
 * Fills a media row from a library cursor row (song, album, artist, genre, folder, playlist) or
 * from an online entry. Columns a cursor doesn't have are shown as empty.
 */
public class ViewHolderBindingUtil {

    /**
     * Treated like an empty name by nameOrUnknown.
     */
    private static final String UNKNOWN = "<unknown>";

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex returns -1 for a column the cursor's query didn't select, so the value
        // reads as null instead of throwing.
        return index >= 0 ? c.getString(index) : null;
    }

    private static int getInt(Cursor c, String column, int defaultValue) {
        int index = c.getColumnIndex(column);
        // A missing column and a SQL NULL both give defaultValue, which callers pass as -1 to mean
        // no count.
        return index >= 0 && !c.isNull(index) ? c.getInt(index) : defaultValue;
    }

    private static String nameOrUnknown(Context context, String name) {
        return TextUtils.isEmpty(name) || UNKNOWN.equals(name) ? context.getString(R.string.unknown) : name;
    }

    private static String songCount(Context context, int numSongs) {
        // numSongs both picks the plural form and fills its placeholder.
        return context.getResources().getQuantityString(R.plurals.number_of_songs, numSongs, numSongs);
    }

    /**
     * Title and subtitle, and the row back to its plain look (no highlight, no mark) since rows
     * are reused.
     */
    private static void bindTexts(MediaViewHolder mvh, String title, String subtitle) {
        mvh.mediaTitleTextView.setText(title);
        // Resets the colour as well, since a recycled row may still carry a colour set for its
        // earlier item.
        mvh.mediaTitleTextView.setTextColor(mvh.defaultTextColor);
        // Some row layouts lack the subtitle, indicator or selection views, hence the null checks.
        if (mvh.mediaSubtitleTextView != null) {
            mvh.mediaSubtitleTextView.setText(subtitle);
        }
        if (mvh.indicatorPlaytItemView != null) {
            mvh.indicatorPlaytItemView.setVisibility(View.GONE);
        }
        if (mvh.selectedLayout != null) {
            mvh.selectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The artwork at path through the fetcher, or the fallback image when there is none.
     */
    private static void bindArtwork(MediaViewHolder mvh, String path, ImageFetcher imageFetcher, int fallbackRes) {
        ImageView imageView = mvh.mediaArtworkImageView;
        if (imageView == null) {
            return;
        }
        // Glide.clear cancels any Glide request still attached to this reused view, so that
        // request can't later replace the fallback image.
        if (TextUtils.isEmpty(path) || imageFetcher == null) {
            Glide.clear(imageView);
            imageView.setImageResource(fallbackRes);
        } else {
            imageFetcher.loadImage(path, imageView);
        }
    }

    public static void bindSong(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher) {
        String title = MixUtil.getSongNameWithNoSuffix(getString(c, "title"));
        bindTexts(mvh, title, nameOrUnknown(context, getString(c, "artist")));
        String artwork = getString(c, "artwork");
        // A song without its own artwork falls back to its artist's portrait, then to the default
        // cover.
        if (TextUtils.isEmpty(artwork)) {
            artwork = getString(c, "artist_portrait");
        }
        bindArtwork(mvh, artwork, imageFetcher, R.drawable.default_cover_list);
    }

    public static void bindSong(Context context, MediaViewHolder mvh, RemoteMediaDesc desc, ImageFetcher imageFetcher) {
        String title = desc.getProperty("title");
        // Online songs without a title property use the entry's name.
        bindTexts(mvh, TextUtils.isEmpty(title) ? desc.getName() : title,
                nameOrUnknown(context, desc.getProperty("artist")));
        bindArtwork(mvh, desc.getProperty("artworkUrl"), imageFetcher, R.drawable.default_cover_list);
    }

    public static void bindAlbum(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher) {
        // -1 when the cursor has no usable number_of_tracks column, so the subtitle is the artist
        // alone.
        bindAlbum(context, mvh, c, imageFetcher, getInt(c, "number_of_tracks", -1));
    }

    /**
     * numSongs is the album's number of songs to show, none when negative.
     */
    public static void bindAlbum(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher, int numSongs) {
        String artist = nameOrUnknown(context, getString(c, "artist"));
        bindTexts(mvh, nameOrUnknown(context, getString(c, "album")),
                numSongs >= 0 ? artist + " - " + songCount(context, numSongs) : artist);
        bindArtwork(mvh, getString(c, "artwork"), imageFetcher, R.drawable.default_cover_list);
    }

    public static void bindArtist(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher) {
        bindArtist(context, mvh, c, imageFetcher, getInt(c, "number_of_tracks", -1));
    }

    public static void bindArtist(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher, int numSongs) {
        bindTexts(mvh, nameOrUnknown(context, getString(c, "artist")),
                numSongs >= 0 ? songCount(context, numSongs) : null);
        // Artists use the artist placeholder instead of the default cover.
        bindArtwork(mvh, getString(c, "artist_portrait"), imageFetcher, R.drawable.default_artist);
    }

    /** An album of the streaming service: its title, then its artist. */
    public static void bindAlbum(Context context, MediaViewHolder mvh, Album album, ImageFetcher imageFetcher) {
        bindTexts(mvh, nameOrUnknown(context, album.getTitle()),
                album.getArtist() != null ? nameOrUnknown(context, album.getArtist().getName()) : null);
        bindArtwork(mvh, album.getCoverUrl(), imageFetcher, R.drawable.default_cover_list);
    }

    /** An artist of the streaming service: its name. */
    public static void bindArtist(Context context, MediaViewHolder mvh, Artist artist, ImageFetcher imageFetcher) {
        bindTexts(mvh, nameOrUnknown(context, artist.getName()), null);
        bindArtwork(mvh, artist.getPictureUrl(), imageFetcher, R.drawable.default_artist);
    }

    public static void bindGenre(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher) {
        bindGenre(context, mvh, c, imageFetcher, getInt(c, "number_of_tracks", -1));
    }

    public static void bindGenre(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher, int numSongs) {
        bindTexts(mvh, nameOrUnknown(context, getString(c, "genre")),
                numSongs >= 0 ? songCount(context, numSongs) : null);
        // Genres pass no artwork path, so the fallback is always shown.
        bindArtwork(mvh, null, imageFetcher, R.drawable.default_cover_list);
    }

    /**
     * A folder: its name, then its path and number of songs.
     */
    public static void bindMyFolder(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher) {
        String path = getString(c, "folder_path");
        int numSongs = getInt(c, "folder_number", -1);
        String subtitle = numSongs >= 0 ? songCount(context, numSongs) : null;
        if (!TextUtils.isEmpty(path)) {
            // Path first, then the count: a path with a count of 5 gives the path, " - " and the
            // text for 5; without the count column only the path is shown, and without a path only
            // the count.
            subtitle = subtitle != null ? path + " - " + subtitle : path;
        }
        bindTexts(mvh, nameOrUnknown(context, getString(c, "folder_name")), subtitle);
        // Folders also always show the default cover.
        bindArtwork(mvh, null, imageFetcher, R.drawable.default_cover_list);
    }

    /**
     * A playlist; numSongs is its number of songs to show, none when negative (its description is
     * shown instead).
     */
    public static void bindPlaylist(Context context, MediaViewHolder mvh, Cursor c, ImageFetcher imageFetcher, int numSongs) {
        // Here the name isn't replaced by the unknown text; a count of -1 shows the playlist's
        // description instead.
        bindTexts(mvh, getString(c, "name"), numSongs >= 0 ? songCount(context, numSongs) : getString(c, "description"));
        bindArtwork(mvh, getString(c, "artwork"), imageFetcher, R.drawable.picto_myplaylist);
    }

    public static void bindPlaylist(Context context, MediaViewHolder mvh, RemoteMediaDesc desc, ImageFetcher imageFetcher) {
        String subtitle = desc.getProperty("content_description");
        // content_description is preferred as the subtitle; the artist property is used only when
        // it is null, not when it is empty.
        bindTexts(mvh, desc.getName(), subtitle != null ? subtitle : desc.getProperty("artist"));
        bindArtwork(mvh, desc.getProperty("artworkUrl"), imageFetcher, R.drawable.picto_myplaylist);
    }
}
