/*
 * Builds an edit dialog over one library item and, on Save, writes the edited fields into the
 * media table through the ContentResolver. The item type decides which fields are shown and which
 * rows the update touches: one track by _id, or every track sharing an album, artist or genre id.
 * After the update it notifies the album, artist and genre URIs and copies the new values into the
 * given MediaInfo. It then tells the listener or the details adapter wrapper, whichever the chosen
 * constructor supplied.
 */
package com.cyrero.music5.widget;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.media.MediaInfo;

/**
 * Edits the information of a track (title, album, artist, genre) or the name of an album, an
 * artist or a genre, in the library. A field left empty keeps its value. Once saved, the
 * listener (or the details header) is told the new values.
 */
public class EditDialog {

    /**
     * Called after the update with all four values; for fields hidden by the item type these are
     * the values the dialog opened with.
     */
    public interface OnEditDialogClickListener {
        void OnEditDialogOk(String title, String album, String artist, String genre);
    }

    private final Context mContext;
    private final LibraryNavigationUtil.ItemMediaType mItemType;
    private final MediaInfo mMediaInfo;
    private final OnEditDialogClickListener mListener;
    private final MediaDetailsAdapterWrapper mWrapper;

    private final EditText mTitleEdit;
    private final EditText mAlbumEdit;
    private final EditText mArtistEdit;
    private final EditText mGenreEdit;
    private final AlertDialog mDialog;

    /**
     * Reports saved values to a listener; no adapter wrapper is touched.
     */
    public EditDialog(Context context, LibraryNavigationUtil.ItemMediaType itemType, MediaInfo mediaInfo,
                      OnEditDialogClickListener listener) {
        this(context, itemType, mediaInfo, listener, null);
    }

    /**
     * Updates the details header and adapter instead of a listener.
     */
    public EditDialog(Context context, LibraryNavigationUtil.ItemMediaType itemType, MediaInfo mediaInfo,
                      MediaDetailsAdapterWrapper wrapper) {
        this(context, itemType, mediaInfo, null, wrapper);
    }

    private EditDialog(Context context, LibraryNavigationUtil.ItemMediaType itemType, MediaInfo mediaInfo,
                       OnEditDialogClickListener listener, MediaDetailsAdapterWrapper wrapper) {
        mContext = context;
        mItemType = itemType;
        mMediaInfo = mediaInfo;
        mListener = listener;
        mWrapper = wrapper;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_media, null);
        // Title shows only for a single track; each other field also shows when its own collection
        // type is being renamed.
        mTitleEdit = prepare(view, R.id.edit_title, mediaInfo.title, itemType == LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA);
        mAlbumEdit = prepare(view, R.id.edit_album, mediaInfo.album,
                itemType == LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA || itemType == LibraryNavigationUtil.ItemMediaType.ALBUM);
        mArtistEdit = prepare(view, R.id.edit_artist, mediaInfo.artist,
                itemType == LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA || itemType == LibraryNavigationUtil.ItemMediaType.ARTIST);
        mGenreEdit = prepare(view, R.id.edit_genre, mediaInfo.genre,
                itemType == LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA || itemType == LibraryNavigationUtil.ItemMediaType.GENRE);

        // Cancel has no listener, so it only dismisses and nothing is written.
        mDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(R.string.edit)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * A hidden field still holds its starting text, so save reads a value from it like any other.
     */
    private static EditText prepare(View view, int id, String value, boolean shown) {
        EditText editText = (EditText) view.findViewById(id);
        editText.setText(value);
        editText.setVisibility(shown ? View.VISIBLE : View.GONE);
        return editText;
    }

    /**
     * Trimming comes before the empty test, so an entry of only spaces falls back to the old value
     * just as an empty one does.
     */
    private static String valueOf(EditText editText, String oldValue) {
        String value = editText.getText().toString().trim();
        return TextUtils.isEmpty(value) ? oldValue : value;
    }

    public void show() {
        mDialog.show();
    }

    private void save() {
        String title = valueOf(mTitleEdit, mMediaInfo.title);
        String album = valueOf(mAlbumEdit, mMediaInfo.album);
        String artist = valueOf(mArtistEdit, mMediaInfo.artist);
        String genre = valueOf(mGenreEdit, mMediaInfo.genre);

        ContentValues values = new ContentValues();
        String selection;
        long id;
        // Collection types write only their own column and match every track carrying that
        // collection id; the default, a single track, writes all four fields for one row by _id.
        switch (mItemType) {
            case ALBUM:
                putName(values, "album", album);
                selection = "album_id = ?";
                // When albumId is negative the item's own Id is matched against album_id instead;
                // artist and genre below follow the same rule.
                id = mMediaInfo.albumId >= 0 ? mMediaInfo.albumId : mMediaInfo.Id;
                break;
            case ARTIST:
                putName(values, "artist", artist);
                selection = "artist_id = ?";
                id = mMediaInfo.artistId >= 0 ? mMediaInfo.artistId : mMediaInfo.Id;
                break;
            case GENRE:
                // Genre is put without a sort key, unlike the name columns written through
                // putName.
                values.put("genre", genre);
                selection = "genre_id = ?";
                id = mMediaInfo.genreId >= 0 ? mMediaInfo.genreId : mMediaInfo.Id;
                break;
            default:
                putName(values, "title", title);
                putName(values, "album", album);
                putName(values, "artist", artist);
                values.put("genre", genre);
                selection = "_id = ?";
                id = mMediaInfo.Id;
                break;
        }
        ContentResolver resolver = mContext.getContentResolver();
        // The id is passed as text to fill the single ? placeholder in the selection.
        resolver.update(MusicMediaDatabaseHelper.Media.CONTENT_URI, values, selection, new String[]{String.valueOf(id)});
        // The collection lists are views of the media table: they are told too.
        resolver.notifyChange(MusicMediaDatabaseHelper.Albums.CONTENT_URI, null);
        resolver.notifyChange(MusicMediaDatabaseHelper.Artists.CONTENT_URI, null);
        resolver.notifyChange(MusicMediaDatabaseHelper.Genres.CONTENT_URI, null);

        // The MediaInfo passed in is changed in place, so the caller's object shows the new
        // values, including fields this update did not write to the table.
        mMediaInfo.title = title;
        mMediaInfo.album = album;
        mMediaInfo.artist = artist;
        mMediaInfo.genre = genre;

        if (mListener != null) {
            mListener.OnEditDialogOk(title, album, artist, genre);
        }
        if (mWrapper != null) {
            MediaDetailsAdapterWrapper.HeaderDescription header = mWrapper.mHeaderDescription;
            // Only collection types retitle the header and call their matching notify method;
            // every type then refreshes the adapter.
            switch (mItemType) {
                case ALBUM:
                    header.titleHeader = album;
                    mWrapper.notifyEditAlbumsData(header);
                    break;
                case ARTIST:
                    header.titleHeader = artist;
                    mWrapper.notifyEditArtistsData(header);
                    break;
                case GENRE:
                    header.titleHeader = genre;
                    mWrapper.notifyEditGenreData(header);
                    break;
                default:
                    break;
            }
            mWrapper.notifyDataSetChanged();
        }
    }

    /**
     * A name and its sort key.
     */
    private static void putName(ContentValues values, String column, String name) {
        values.put(column, name);
        // MediaStore.Audio.keyFor builds the sort key stored in the matching _key column, for
        // example album_key; a null name stores null there.
        values.put(column + "_key", name != null ? MediaStore.Audio.keyFor(name) : null);
    }
}
