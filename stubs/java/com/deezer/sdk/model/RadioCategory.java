/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.RadioCategory
 * (not served), with only the members the app calls: a genre of radios with its radios. No request
 * of the stand-in is ever answered (see AsyncDeezerTask), so it never makes one.
 */
package com.deezer.sdk.model;

import java.util.List;

public class RadioCategory {

    private long mId;
    private String mTitle;
    private List<Radio> mRadios;

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<Radio> getRadios() {
        return mRadios;
    }
}
