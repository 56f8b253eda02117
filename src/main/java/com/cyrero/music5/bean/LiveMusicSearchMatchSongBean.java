package com.cyrero.music5.bean;

import java.util.List;

/**
 * The catalogue songs that match a local track's title, album and artist.
 */
public class LiveMusicSearchMatchSongBean {
    public List<SongDetailBean> songs;
}
