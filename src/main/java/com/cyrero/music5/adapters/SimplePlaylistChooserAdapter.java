/*
 * Offers the add-to-playlist choices from one cursor of user playlists opened in the constructor:
 * position 0 is a fixed "new playlist" row and each later position n reads cursor row n-1. getItem
 * and getView read names through that shared cursor, so close must come only after the list is no
 * longer shown.
 */
package com.cyrero.music5.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;

/**
 * The choices of the "add to playlist" dialog: first "new playlist", then the user's playlists
 * by name.
 */
public class SimplePlaylistChooserAdapter extends BaseAdapter {

    public interface OnPlaylistChoiceListener {
        void onPlaylistChosen(Uri playlistUri, String playlistName);
    }

    private final Context mContext;
    private final Cursor mCursor;

    public SimplePlaylistChooserAdapter(Context context) {
        mContext = context;
        // Automatic playlists (type 1, such as the recently played one) can't be added to.
        mCursor = context.getContentResolver().query(MusicMediaDatabaseHelper.Playlists.CONTENT_URI,
                new String[]{"_id", "name"}, "type = ?", new String[]{"0"}, "name");
    }

    /**
     * Whether the choice at this position is "new playlist".
     */
    public boolean isNewPlaylist(int position) {
        return position == 0;
    }

    public Uri getPlaylistUri(int position) {
        // Shifts past the "new playlist" row: position 3 reads cursor row 2.
        mCursor.moveToPosition(position - 1);
        // Column 0 is _id from the constructor's projection, appended to the playlists URI.
        return ContentUris.withAppendedId(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, mCursor.getLong(0));
    }

    public String getPlaylistName(int position) {
        mCursor.moveToPosition(position - 1);
        return mCursor.getString(1);
    }

    public void close() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public int getCount() {
        // The leading 1 is the "new playlist" row, so four playlists give five rows and a null
        // cursor still gives one.
        return 1 + (mCursor != null ? mCursor.getCount() : 0);
    }

    @Override
    public Object getItem(int position) {
        return isNewPlaylist(position) ? mContext.getString(R.string.new_playlist) : getPlaylistName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same text layout, so any recycled view is a TextView.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        textView.setText((String) getItem(position));
        return textView;
    }
}
