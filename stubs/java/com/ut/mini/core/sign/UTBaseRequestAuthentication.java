/*
 * Stands in for the analytics SDK's request signing com.ut.mini.core.sign.UTBaseRequestAuthentication
 * (not served). Nothing is sent, so nothing is signed: it only keeps the app key for the log.
 */
package com.ut.mini.core.sign;

public class UTBaseRequestAuthentication {

    private final String mAppKey;

    public UTBaseRequestAuthentication(String appKey, String appSecret) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
