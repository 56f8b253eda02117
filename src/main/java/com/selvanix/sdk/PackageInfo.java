/*
 * Holds fixed version and channel constants; the channel feeds analytics setup.
 */
package com.selvanix.sdk;

public class PackageInfo {

    public static final String VERSION_NAME = "LiteV0.1.1";
    public static final int VERSION_CODE = 101;
    public static final String CHANNEL_ID = "10001940";
}
