package com.cyrero.music5.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.evlevan.common.media.MediaInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Display names of tracks and the library lookups the player screens share.
 */
public class MixUtil {

    private static final String UNKNOWN = "<unknown>";

    /** The title without a file extension (".mp3", ".m4a", ...). */
    public static String getSongNameWithNoSuffix(String title) {
        if (title == null) {
            return null;
        }
        int dot = title.lastIndexOf('.');
        if (dot > 0 && title.length() - dot <= 5 && title.substring(dot + 1).matches("[A-Za-z0-9]+")) {
            return title.substring(0, dot);
        }
        return title;
    }

    /**
     * The title to show for a track: the library's title of that audio id when the given one is
     * empty, without its file extension.
     */
    public static String getSongName(Context context, String audioId, String title) {
        if (TextUtils.isEmpty(title)) {
            title = libraryValue(context, audioId, "title");
        }
        return getSongNameWithNoSuffix(title == null ? "" : title);
    }

    /** The artist to show: the localized "unknown" for an empty or unknown artist. */
    public static String getArtistName(Context context, String audioId, String artist) {
        if (TextUtils.isEmpty(artist)) {
            artist = libraryValue(context, audioId, "artist");
        }
        if (TextUtils.isEmpty(artist) || UNKNOWN.equals(artist)) {
            return context.getString(R.string.unknown);
        }
        return artist;
    }

    private static String libraryValue(Context context, String audioId, String column) {
        Cursor c = context.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                new String[]{column}, "audio_id = ?", new String[]{audioId}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static void updatePlayBarSongNameTextView(TextView textView, String title) {
        textView.setText(getSongNameWithNoSuffix(title));
    }

    /** The library's tracks with this title and artist. */
    public static ArrayList<MediaInfo> findMediaInfosWithTitleAndArtist(Context context, String title, String artist) {
        ArrayList<MediaInfo> result = new ArrayList<MediaInfo>();
        Cursor c = context.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null,
                "title = ? AND artist = ?", new String[]{title, artist}, null);
        if (c == null) {
            return result;
        }
        try {
            while (c.moveToNext()) {
                MediaInfo info = new MediaInfo();
                info.Id = c.getLong(c.getColumnIndex("_id"));
                info.audioId = c.getLong(c.getColumnIndex("audio_id"));
                info.title = c.getString(c.getColumnIndex("title"));
                info.artist = c.getString(c.getColumnIndex("artist"));
                info.album = c.getString(c.getColumnIndex("album"));
                info.filePath = c.getString(c.getColumnIndex("path"));
                result.add(info);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The name of a song's lyric file: "title - artist.lrc", without characters files can't hold. */
    public static String generateLiricFileName(String songName, String artistName) {
        String name = songName + " - " + artistName;
        return name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc";
    }

    /** Makes the search field's cursor take the text colour (its default drawable is invisible on the bar). */
    public static void changeEditTextCurosrColor(SearchView searchView) {
        TextView text = (TextView) searchView.findViewById(R.id.search_src_text);
        if (text == null) {
            return;
        }
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(text, 0);
        } catch (Exception ignored) {
            // not available on this platform version
        }
    }
}
