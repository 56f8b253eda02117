package com.cyrero.music5.bean;

import java.util.List;

/**
 * One page of an online singer search; more tells whether a later page exists.
 */
public class LiveMusicSinger {
    public List<ArtistBean> artists;
    public boolean more;
}
