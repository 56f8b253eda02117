package com.ralsadex.update.base;

import java.io.Serializable;

/**
 * A version the update server offers; travels in the DOWNLOAD_FAIL broadcast, so it is Serializable.
 */
public class NewVersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int versionCode;
    public String versionName;
    public String description;
    /** Where the package is downloaded from. */
    public String downloadUrl;
    /** Where the downloaded package is kept. */
    public String apkPath;
    /** The app may not be used without this version: declining it closes the app. */
    public boolean forceUpdate;
}
