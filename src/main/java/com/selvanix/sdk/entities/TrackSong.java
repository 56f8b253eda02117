package com.selvanix.sdk.entities;

/**
 * A played song as the analytics events describe it: its id, title, singer and whether it is a
 * local file or an online song.
 */
public class TrackSong {
    private final String songId;
    private final String songName;
    private final String artistName;
    private final boolean local;

    public TrackSong(String songId, String songName, String artistName, boolean local) {
        this.songId = songId;
        this.songName = songName;
        this.artistName = artistName;
        this.local = local;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public boolean isLocal() {
        return local;
    }
}
