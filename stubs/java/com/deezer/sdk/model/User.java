/*
 * Stands in for the streaming service's Android SDK model class com.deezer.sdk.model.User (not
 * served), with only the member the app calls: a user of the service (a playlist's creator), read
 * from the service's JSON object.
 */
package com.deezer.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private final long mId;

    public User(JSONObject json) throws JSONException {
        mId = json.getLong("id");
    }

    public long getId() {
        return mId;
    }
}
