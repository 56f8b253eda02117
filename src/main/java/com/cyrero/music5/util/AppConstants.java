/*
 * Mutable static flags shared across the app, each starting out false.
 */
package com.cyrero.music5.util;

public class AppConstants {
    public static boolean finished = false;
    public static boolean isPanelExpand = false;
    /**
     * 应用是否进入到后台
     */
    public static boolean isAppGoToBackground = false;


}
