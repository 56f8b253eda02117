package com.cyrero.music5.bean;

import java.io.Serializable;

/**
 * One singer of an online singer search. sort_title is the index letter of the name ("A" to "Z",
 * or "#").
 */
public class ArtistBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String artist_id;
    public String artist_name;
    public String artist_logo;
    public int songs_count;
    public int albums_count;
    public String sort_title;
}
