package com.evlevan.common.utils;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.text.TextUtils;

/**
 * Checks of audio files protected by DRM.
 */
public class DRMUtils {

    /**
     * @return true when a DRM plug-in of the device handles the file
     */
    public static boolean isDRMFile(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return false;
        DrmManagerClient client = DRMHelper.getClient(context);
        return client.canHandle(path, null);
    }

    /**
     * @return false only for a DRM file whose rights are not valid (expired, missing...)
     */
    public static boolean isRightValidFile(Context context, String path) {
        if (!isDRMFile(context, path))
            return true;
        DrmManagerClient client = DRMHelper.getClient(context);
        return client.checkRightsStatus(path) == DrmStore.RightsStatus.RIGHTS_VALID;
    }
}
