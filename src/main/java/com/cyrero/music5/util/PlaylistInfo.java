package com.cyrero.music5.util;

/**
 * A playlist as the local-music hub lists it: one row of the Playlists table (or the favourites
 * entry, id 1 and type 1). type 1 marks an automatic playlist.
 */
public class PlaylistInfo {
    public int id;
    public String name;
    public String description;
    public int type;
    public String artwork;
    public String path;

    public PlaylistInfo(int id, String name, String description, int type, String artwork, String path) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.artwork = artwork;
        this.path = path;
    }
}
