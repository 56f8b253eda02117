package com.cyrero.music5.bean;

import java.io.Serializable;

/**
 * One song of the online catalogue, as the server sends it in search results, collections and
 * song details. length is in seconds. listen_file (the stream URL) and lyric (the URL of the .lrc
 * file) come with the song's details only; for a downloaded song listen_file holds the local file
 * path.
 */
public class SongDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String song_id;
    public String song_name;
    public int track;
    public int length;
    public String album_id;
    public String album_name;
    public String album_logo;
    public String artist_id;
    public String artist_name;
    public String artist_logo;
    public String listen_file;
    public String lyric;
}
