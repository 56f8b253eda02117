package com.ralsadex.update.base;

/**
 * What the app tells {@link UpdateManager} and hears from it.
 */
public interface ConfigureListener {

    /** After each check: whether the server offers a newer version, and that version (or null). */
    void setNewVersion(boolean isSuccess, NewVersionInfo newVersionInfo);

    /** The automatic check runs at most once in this many milliseconds. */
    long getCheckTimeSpan();

    /**
     * True: the server describes the version in its own language; false: in the device's
     * language.
     */
    boolean isUseWebLanguage();

    /** The user refused an update the server marks as forced: the app has to close. */
    void exitApp();
}
