package com.cyrero.music5.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A curated collection of online songs, with its id, name, cover, description and number of
 * songs; its songs come only with its details.
 */
public class CollectionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String list_id;
    public String collect_name;
    public String collect_logo;
    public String description;
    public int song_count;
    public List<SongDetailBean> songs;
}
