package com.cyrero.music5.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.DeezerPlaylistChooserAdapter;
import com.cyrero.music5.adapters.GlobalSearchAdapter;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.adapters.SimplePlaylistChooserAdapter;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.objects.DeezerPlayList;
import com.cyrero.music5.widget.EditDialog;
import com.evlevan.common.media.MediaInfo;

import java.util.ArrayList;

/**
 * The dialogs of the item actions: choosing or creating a playlist, editing a playlist or a
 * track, confirming a removal. The dialog shown last is kept in mDialog, so that a screen going
 * away can close it.
 */
public class DialogMenuUtils {

    public static Dialog mDialog;

    private static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        mDialog = dialog;
        dialog.show();
        return dialog;
    }

    /**
     * The user's playlists, and "new playlist" first; the one chosen (or created) goes to the
     * listener.
     */
    public static boolean displayAddToPlaylistDialog(final Context context,
                                                     final SimplePlaylistChooserAdapter.OnPlaylistChoiceListener listener,
                                                     int titleResId) {
        final SimplePlaylistChooserAdapter adapter = new SimplePlaylistChooserAdapter(context);
        AlertDialog dialog = show(builder(context)
                .setTitle(titleResId)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (adapter.isNewPlaylist(which)) {
                            displayCreateNewPlaylistDialog(context, R.string.new_playlist, listener);
                        } else if (listener != null) {
                            listener.onPlaylistChosen(adapter.getPlaylistUri(which), adapter.getPlaylistName(which));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.close();
            }
        });
        return true;
    }

    private static boolean playlistNameExists(Context context, String name, long exceptId) {
        Cursor cursor = context.getContentResolver().query(MusicMediaDatabaseHelper.Playlists.CONTENT_URI,
                new String[]{"_id"}, "name = ? AND _id != ?", new String[]{name, String.valueOf(exceptId)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Asks the name of a new playlist and creates it. The new playlist goes to the listener, if
     * any. An empty name or one already taken keeps the dialog open.
     */
    public static void displayCreateNewPlaylistDialog(final Context context, int titleResId,
                                                      final SimplePlaylistChooserAdapter.OnPlaylistChoiceListener listener) {
        displayNameDialog(context, titleResId, new OnNameListener() {
            @Override
            public boolean onName(String name) {
                if (playlistNameExists(context, name, -1)) {
                    Toast.makeText(context, R.string.name_already_exists, Toast.LENGTH_SHORT).show();
                    return false;
                }
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("type", 0);
                Uri playlistUri = context.getContentResolver().insert(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, values);
                if (playlistUri != null && listener != null) {
                    listener.onPlaylistChosen(playlistUri, name);
                }
                return true;
            }
        });
    }

    /** A name typed in and confirmed: true when done with it, false to keep the dialog open. */
    private interface OnNameListener {
        boolean onName(String name);
    }

    /**
     * Asks a name, with OK and Cancel. OK with a name (trimmed, not empty) goes to the listener,
     * which closes the dialog by answering true; Cancel closes it.
     */
    private static void displayNameDialog(Context context, int titleResId, final OnNameListener listener) {
        final EditText nameEditText = new EditText(context);
        nameEditText.setSingleLine(true);
        nameEditText.setHint(R.string.edit_hint_name);
        displayCreateNewItemDialog(context, titleResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String name = nameEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(name) || !listener.onName(name)) {
                        return;
                    }
                }
                dialog.dismiss();
            }
        }, nameEditText);
    }

    /**
     * A dialog holding editText, with OK and Cancel. Both buttons go to onClick, which closes the
     * dialog itself when it is done with it (so that it can keep it open).
     */
    public static void displayCreateNewItemDialog(Context context, int titleResId,
                                                  final DialogInterface.OnClickListener onClick, EditText editText) {
        final AlertDialog dialog = show(builder(context)
                .setTitle(titleResId)
                .setView(editText)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * The message with OK and Cancel, both going to onClick.
     */
    public static void displaySimpleConfirmDialog(Context context, String message, DialogInterface.OnClickListener onClick) {
        displayConfirmDialog(context, message, R.string.ok, onClick);
    }

    /**
     * The message with Remove and Cancel, both going to onClick.
     */
    public static void displayConfirmDialogForPlaylist(Context context, String message, DialogInterface.OnClickListener onClick) {
        displayConfirmDialog(context, message, R.string.remove, onClick);
    }

    /**
     * Removal of the songs selected in a playlist: the message with Remove and Cancel.
     */
    public static void displayConfirmDialogForPlaylist2(Context context, String message, DialogInterface.OnClickListener onClick) {
        displayConfirmDialog(context, message, R.string.remove, onClick);
    }

    private static void displayConfirmDialog(Context context, String message, int positiveResId,
                                             DialogInterface.OnClickListener onClick) {
        show(builder(context)
                .setMessage(message)
                .setPositiveButton(positiveResId, onClick)
                .setNegativeButton(R.string.cancel, onClick));
    }

    /**
     * Edits the library row of the cursor: a track, or an album, an artist or a genre.
     */
    public static boolean displayEditDialog(Context context, LibraryNavigationUtil.ItemMediaType section, Cursor itemCursor) {
        MediaInfo mediaInfo;
        switch (section) {
            case ALBUM:
            case ARTIST:
            case GENRE:
                mediaInfo = CursorToMediaInfoUtils.retrieveMediaInfoFromAlbumArtistGenreCursor(section, itemCursor);
                break;
            default:
                mediaInfo = LibraryNavigationUtil.getMediaInfoFromCursor(itemCursor);
                // Rows of a playlist give the track's id as media_id.
                int mediaIdIndex = itemCursor.getColumnIndex("media_id");
                if (mediaIdIndex >= 0) {
                    mediaInfo.Id = itemCursor.getLong(mediaIdIndex);
                }
                int genreIndex = itemCursor.getColumnIndex("genre");
                if (genreIndex >= 0) {
                    mediaInfo.genre = itemCursor.getString(genreIndex);
                }
                break;
        }
        new EditDialog(context, section, mediaInfo, (EditDialog.OnEditDialogClickListener) null).show();
        return true;
    }

    public static boolean displayEditDialog(Context context, LibraryNavigationUtil.ItemMediaType section,
                                            MediaInfo mediaInfo, MediaDetailsAdapterWrapper wrapper) {
        if (mediaInfo == null) {
            return false;
        }
        new EditDialog(context, section, mediaInfo, wrapper).show();
        return true;
    }

    /**
     * Edits the name and description of the playlist itemId. The details header (wrapper), the
     * search list (gsa) and the playlist's MediaInfo shown, when given, follow the new name.
     */
    public static boolean displayEditPlaylistDialog(final Context context, String title, String description,
                                                    final long itemId, LibraryNavigationUtil.ItemMediaType section,
                                                    int titleResId, final MediaDetailsAdapterWrapper wrapper,
                                                    final GlobalSearchAdapter gsa, final MediaInfo mediaInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_playlist, null);
        final EditText nameEditText = (EditText) view.findViewById(R.id.edit_playlist_name);
        final EditText descriptionEditText = (EditText) view.findViewById(R.id.edit_playlist_description);
        nameEditText.setText(title);
        descriptionEditText.setText(description);

        final AlertDialog dialog = show(builder(context)
                .setTitle(titleResId)
                .setView(view)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString().trim();
                String newDescription = descriptionEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (playlistNameExists(context, name, itemId)) {
                    Toast.makeText(context, R.string.name_already_exists, Toast.LENGTH_SHORT).show();
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("description", newDescription);
                context.getContentResolver().update(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, values,
                        "_id = ?", new String[]{String.valueOf(itemId)});
                if (mediaInfo != null) {
                    mediaInfo.title = name;
                    mediaInfo.description = newDescription;
                }
                if (wrapper != null) {
                    wrapper.mHeaderDescription.titleHeader = name;
                    wrapper.mHeaderDescription.subtitleHeader = newDescription;
                    wrapper.notifyEditPlaylistData(wrapper.mHeaderDescription);
                }
                if (gsa != null) {
                    gsa.notifyEditPlaylistData();
                }
                dialog.dismiss();
            }
        });
        return true;
    }

    /**
     * The user's playlists on the streaming service, and "new playlist" first; the adapter adds
     * the track to the one chosen and closes the dialog.
     */
    public static void displayAddToDeezerPlaylistDialog(Context context, ArrayList<DeezerPlayList> playLists,
                                                        long trackId, String trackTitle) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        AlertDialog dialog = builder(context)
                .setTitle(R.string.add_to_playlist)
                .setView(list)
                .setNegativeButton(R.string.cancel, null)
                .create();
        list.setAdapter(new DeezerPlaylistChooserAdapter(context, playLists, dialog, trackId, trackTitle));
        mDialog = dialog;
        dialog.show();
    }

    /** Asks the name of a new playlist on the streaming service and hands it to the listener. */
    public static void displayCreateDeezerPlaylistDialog(Context context, int titleResId,
                                                         final DeezerPlaylistChooserAdapter.OnCreateDeezerPlaylistListener listener) {
        displayNameDialog(context, titleResId, new OnNameListener() {
            @Override
            public boolean onName(String name) {
                listener.onCreateDeezerPlaylist(name);
                return true;
            }
        });
    }
}
