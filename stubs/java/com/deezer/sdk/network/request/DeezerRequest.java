/*
 * Stands in for the streaming service's Android SDK class
 * com.deezer.sdk.network.request.DeezerRequest (not served): one request to the service's API,
 * its HTTP method, path and parameters, as built by DeezerRequestFactory.
 */
package com.deezer.sdk.network.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeezerRequest {

    private final String mMethod;
    private final String mPath;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    DeezerRequest(String method, String path) {
        mMethod = method;
        mPath = path;
    }

    DeezerRequest with(String name, String value) {
        mParams.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return mMethod + " " + mPath + (mParams.isEmpty() ? "" : " " + mParams.keySet());
    }
}
