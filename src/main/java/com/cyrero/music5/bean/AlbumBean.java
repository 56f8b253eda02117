package com.cyrero.music5.bean;

import java.io.Serializable;

/**
 * One album of an online album search. gmt_publish is the release time in seconds since the
 * epoch, as text.
 */
public class AlbumBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String album_id;
    public String album_name;
    public String album_logo;
    public String gmt_publish;
    public int song_count;
}
