package com.cyrero.music5.bean;

import java.util.List;

/**
 * One page of an online song search; more tells whether a later page exists.
 */
public class LiveMusicSearchSongBean {
    public List<SongDetailBean> songs;
    public boolean more;
}
