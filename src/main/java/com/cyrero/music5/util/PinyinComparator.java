/*
 * Orders artists by sort_title. Equal titles tie, "@" sorts before every other title, "#" sorts
 * after every other title, and the rest use String.compareTo.
 */
package com.cyrero.music5.util;

import com.cyrero.music5.bean.ArtistBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ArtistBean> {

    @Override
    public int compare(ArtistBean o1, ArtistBean o2) {

        if (o1.sort_title.equals(o2.sort_title)) {
            return 0;
        } else if (o1.sort_title.equals("@") || o2.sort_title.equals("#")) {
            return -1;
        } else if (o1.sort_title.equals("#") || o2.sort_title.equals("@")) {
            return 1;
        } else {
            return o1.sort_title.compareTo(o2.sort_title);
        }
    }
}
