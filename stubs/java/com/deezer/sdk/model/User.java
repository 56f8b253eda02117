/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.User (not
 * served), with only the member the app calls: a user of the service (a playlist's creator). No
 * request of the stand-in is ever answered (see AsyncDeezerTask), so it never makes one.
 */
package com.deezer.sdk.model;

public class User {

    private long mId;

    public long getId() {
        return mId;
    }
}
