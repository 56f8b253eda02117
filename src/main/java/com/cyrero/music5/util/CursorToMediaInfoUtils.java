package com.cyrero.music5.util;

import android.database.Cursor;

import com.evlevan.common.media.MediaInfo;

public final class CursorToMediaInfoUtils {

    /**
     * Utils function that generate a MediaInfo instance from an Cursor instance
     * @param itemMediaType the type of the MediaInfo to be generate
     * @param c the Cursor instance from which we read the MediaInfo properties
     * @return a MediaInfo instance
     */
    public static MediaInfo retrieveMediaInfoFromCursor(LibraryNavigationUtil.ItemMediaType itemMediaType, Cursor c){
        MediaInfo mediaInfo = new MediaInfo();
        int columnAudioId;
        switch (itemMediaType) {
            case SINGLE_MEDIA:
            case ALL_MEDIA:
            case FAVORITE:
            case RECORDS:
            case LASTADD:
            case HIDDEN:
            case GENRE:
            case ALBUM:
                mediaInfo.Id = c.getLong(c.getColumnIndex("_id"));
                mediaInfo.artworkPath = c.getString(c.getColumnIndex("artwork"));
                break;
            case ARTIST:
                mediaInfo.Id = c.getLong(c.getColumnIndex("_id"));
                mediaInfo.artworkPath = c.getString(c.getColumnIndex("artwork"));
                break;
            case PLAYLIST:
                mediaInfo.Id = c.getLong(c.getColumnIndex("media_id"));
                mediaInfo.artworkPath = c.getString(c.getColumnIndex("artwork"));
                break;
            default:
                return null;
        }
        columnAudioId = c.getColumnIndex("audio_id");
        if (columnAudioId >= 0)
            mediaInfo.mvUniqueId = c.getString(columnAudioId);

        if (columnAudioId >= 0)
            mediaInfo.audioId = c.getLong(columnAudioId);
        mediaInfo.title = c.getString(c.getColumnIndex("title"));
        mediaInfo.albumId = c.getLong(c.getColumnIndex("album_id"));
        mediaInfo.album = c.getString(c.getColumnIndex("album"));
        mediaInfo.artistId = c.getLong(c.getColumnIndex("artist_id"));
        mediaInfo.artist = c.getString(c.getColumnIndex("artist"));
        mediaInfo.genre = c.getString(c.getColumnIndex("genre"));
        mediaInfo.durationMs = c.getDouble(c.getColumnIndex("duration"));
        mediaInfo.filePath = c.getString(c.getColumnIndex("path"));
        mediaInfo.Favorite = c.getInt(c.getColumnIndex("favorite")) != 0;
        mediaInfo.Bpm = c.getLong(c.getColumnIndex("bpm"));
        return mediaInfo;
    }

    /**
     * Utils function that generate a MediaInfo instance from an Cursor instance, which is a sub-path of searching
     * @param itemMediaType the type of the MediaInfo to be generate
     * @param c the Cursor instance from which we read the MediaInfo properties
     * @return a MediaInfo instance
     */
    public static MediaInfo retrieveMediaInfoFromAlbumArtistGenreCursor(LibraryNavigationUtil.ItemMediaType itemMediaType, Cursor c){
        MediaInfo mediaInfo = new MediaInfo();
        switch (itemMediaType){
            case ALBUM:
                mediaInfo.albumId = c.getLong(c.getColumnIndex("_id"));
                mediaInfo.album = c.getString(c.getColumnIndex("album"));
                mediaInfo.artistId = c.getLong(c.getColumnIndex("artist_id"));
                mediaInfo.artist = c.getString(c.getColumnIndex("artist"));
                break;
            case GENRE:
                mediaInfo.genreId = c.getLong(c.getColumnIndex("_id"));
                mediaInfo.genre = c.getString(c.getColumnIndex("genre"));
                break;
            case ARTIST:
                mediaInfo.artistId = c.getLong(c.getColumnIndex("_id"));
                mediaInfo.artist = c.getString(c.getColumnIndex("artist"));
                break;
            default:
                break;
        }
        return mediaInfo;
    }
}
