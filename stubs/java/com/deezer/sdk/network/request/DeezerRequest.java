/*
 * Stands in for the streaming service's Android SDK class
 * com.deezer.sdk.network.request.DeezerRequest (not served): one request to the service, carrying
 * what the app passed to DeezerRequestFactory.
 */
package com.deezer.sdk.network.request;

import java.util.Arrays;

public class DeezerRequest {

    private final Object[] mArgs;

    DeezerRequest(Object... args) {
        mArgs = args;
    }

    @Override
    public String toString() {
        return Arrays.toString(mArgs);
    }
}
