/*
 * Stands in for the streaming service's Android SDK class
 * com.deezer.sdk.network.connect.SessionStore (not served), with only the members the app calls.
 * It keeps a connection's session between runs; since the stand-in's sign-in never opens a
 * session, there is never one to keep, and none is found.
 */
package com.deezer.sdk.network.connect;

import android.content.Context;

public class SessionStore {

    /**
     * Stores the connection's session; false (nothing stored) unless the session is valid, which
     * it never is here.
     */
    public boolean save(DeezerConnect connect, Context context) {
        return connect != null && connect.isSessionValid();
    }

    /**
     * Puts a stored session back into the connection; false: none was ever stored.
     */
    public boolean restore(DeezerConnect connect, Context context) {
        return false;
    }

    /**
     * Forgets the stored session (there is none).
     */
    public void clear(Context context) {
    }
}
