/*
 * Turns Util's numeric network code into an enum and reads the screen size from the application's
 * display metrics.
 */
package com.cyrero.music5.util;

import android.util.DisplayMetrics;

import com.cyrero.music5.app.Music5Application;

/**
 * Network type and screen size, for the online screens and the DJ dialogs.
 */
public class SystemUtility {

    public enum NetWorkType {
        none, wifi, mobile
    }

    public static NetWorkType getNetworkType() {
        // Util gives 1 for Wi-Fi and 2 for mobile; 0 and any other value map to none.
        switch (Util.getNetworkType()) {
            case 1:
                return NetWorkType.wifi;
            case 2:
                return NetWorkType.mobile;
            default:
                return NetWorkType.none;
        }
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        // Needs no Context argument, since it goes through the application instance.
        return Music5Application.getInstance().getResources().getDisplayMetrics();
    }
}
