package com.cyrero.music5.bean;

import java.util.List;

/**
 * The hot search words, most searched first.
 */
public class LiveMusicSearchHotBean {
    public List<SearchWordBean> search_words;
}
