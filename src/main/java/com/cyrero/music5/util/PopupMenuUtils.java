/*
 * Inflates the options menus for song, album, artist and genre lists, then hides items the current
 * mode or row does not support. Each method inflates first and adjusts visibility afterwards, so
 * the ids it looks up must exist in the inflated menu resource. Lite mode, read from MusicUtils,
 * is the main switch: it hides edit, and for local songs also hide and unhide.
 */
package com.cyrero.music5.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cyrero.music5.R;

public class PopupMenuUtils {
    /**
     * Manage local songs options menu.
     */
    public static void manageLocalSongsMenu(Context ctx, MenuInflater inflater, Menu menu, Cursor c, int listType) {

        // The cursor is read only outside lite mode with the preference on, and it must then sit
        // on a valid row that has a hidden column.
        inflater.inflate(R.menu.all_songs_menu, menu);

        if (MusicUtils.isModeLite(ctx)) {
            MenuItem hide = menu.findItem(R.id.action_change_hide);
            hide.setVisible(false);
            MenuItem unhide = menu.findItem(R.id.action_change_unhide);
            unhide.setVisible(false);
            MenuItem edit = menu.findItem(R.id.action_change_edit);
            edit.setVisible(false);
        } else {
            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(ctx);
            boolean showHiddenTrack = preferences.getBoolean("show_hidden_tracks", false);
            // With the preference off, hide and unhide keep the visibility set in the menu
            // resource.
            if (showHiddenTrack) {
                int hidden = c.getInt(c.getColumnIndex("hidden"));
                MenuItem unhide = menu.findItem(R.id.action_change_unhide);
                // For example, hidden = 1 shows Unhide, while 0 or any other value hides it.
                if (1 == hidden) {
                    unhide.setVisible(true);
                } else {
                    unhide.setVisible(false);
                }
            }
        }
    }


    /**
     * Manage online songs options menu.
     */
    public static void manageOnlineSongsMenu(Context ctx, MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.all_songs_menu, menu);
        // Online songs get the same menu resource as local songs, minus the ringtone action.
        MenuItem asRingtone  = menu.findItem(R.id.action_as_ringtone);
        asRingtone.setVisible(false);
    }


    public static void manageDeezerSongsMenu(Context ctx, MenuInflater inflater, Menu menu) {
        // The login state picks between two different menu resources, and nothing is hidden
        // afterwards.
        if(MusicUtils.isLogin(ctx)){
            inflater.inflate(R.menu.remote_media_menu_with_deezer, menu);
        }else{
            inflater.inflate(R.menu.remote_media_menu, menu);
        }
    }

    public static void manageAlbumMenu(Context ctx, MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.album_menu, menu);
        if (MusicUtils.isModeLite(ctx)) {
            MenuItem edit = menu.findItem(R.id.action_change_edit);
            edit.setVisible(false);
        }
    }

    public static void manageArtistMenu(Context ctx, MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.artist_menu, menu);
        if (MusicUtils.isModeLite(ctx)) {
            MenuItem edit = menu.findItem(R.id.action_change_edit);
            edit.setVisible(false);
        }
    }

    public static void manageGenreMenu(Context ctx, MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.genre_menu, menu);
        if (MusicUtils.isModeLite(ctx)) {
            MenuItem edit = menu.findItem(R.id.action_change_edit);
            edit.setVisible(false);
        }
    }
}
