package com.cyrero.music5.bean;

import java.util.List;

/**
 * One page of an online album search; more tells whether a later page exists.
 */
public class ArtistAlbumsDataBean {
    public List<AlbumBean> albums;
    public boolean more;
}
