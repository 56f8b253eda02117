package com.evlevan.common.utils;

import android.content.Context;
import android.drm.DrmManagerClient;

/**
 * Holds the DRM framework client of the playback service, from its creation to its end.
 */
public class DRMHelper {

    private static DrmManagerClient sDrmClient;

    public static synchronized void createInstance(Context context) {
        if (sDrmClient == null) {
            sDrmClient = new DrmManagerClient(context.getApplicationContext());
        }
    }

    public static synchronized void deleteInstance() {
        if (sDrmClient != null) {
            sDrmClient.release();
            sDrmClient = null;
        }
    }

    /**
     * @return the service's client, or a new one for the context while the service is not running
     */
    static synchronized DrmManagerClient getClient(Context context) {
        return sDrmClient != null ? sDrmClient : new DrmManagerClient(context.getApplicationContext());
    }
}
