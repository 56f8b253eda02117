/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Editorial
 * (not served), with only the members the app calls: an editorial section of the service. No
 * request of the stand-in is ever answered (see AsyncDeezerTask), so it never makes one.
 */
package com.deezer.sdk.model;

public class Editorial {

    private long mId;
    private String mName;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
