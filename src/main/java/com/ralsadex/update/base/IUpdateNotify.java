package com.ralsadex.update.base;

/**
 * Shows the state of a new version's download to the user.
 */
public interface IUpdateNotify {
    void showProgressNotification(NewVersionInfo versionInfo, int progress);

    void showFinishNotification(NewVersionInfo versionInfo);

    void showErrorNotification(NewVersionInfo versionInfo, int err);
}
