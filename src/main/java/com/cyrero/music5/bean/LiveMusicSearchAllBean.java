package com.cyrero.music5.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The first results of a search over the whole catalogue; the singers found.
 */
public class LiveMusicSearchAllBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<ArtistBean> artists;
}
