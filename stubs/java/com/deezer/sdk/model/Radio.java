/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.Radio (not
 * served), with only the members the app calls: a radio. No request of the stand-in is ever
 * answered (see AsyncDeezerTask), so it never makes one.
 */
package com.deezer.sdk.model;

public class Radio extends AImageOwner {

    private long mId;
    private String mTitle;
    private String mDescription;
    private String mBigPictureUrl;

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getImageUrl(ImageSize size) {
        return mBigPictureUrl;
    }
}
