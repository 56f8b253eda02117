/*
 * Stands in for the streaming service's Android SDK class com.deezer.sdk.network.connect.DeezerConnect
 * (the SDK is not served), with only the members the app calls. The service's sign-in is not
 * rebuilt: no session is ever opened, so every request made through this connection ends in
 * NoSessionException (see AsyncDeezerTask).
 */
package com.deezer.sdk.network.connect;

import android.content.Context;

public class DeezerConnect {

    public DeezerConnect(Context context, String appId) {
    }

    /**
     * Takes the token the app stored after its own sign-in page. There is no service to check it
     * against, so it opens no session.
     */
    public void setAccessToken(Context context, String accessToken) {
    }

    public void logout(Context context) {
    }

    /**
     * Always false: the service's sign-in is not rebuilt, so no session is ever valid.
     */
    public boolean isSessionValid() {
        return false;
    }
}
