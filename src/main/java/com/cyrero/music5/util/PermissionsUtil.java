/*
 * Works out which of the two storage permissions still need asking for, and helps show why they
 * are needed. shouldRequestPermissions combines the version check with the list of missing
 * permissions, and getRequestPermissions gives the array to request. shouldExplainPermissions asks
 * the system whether any of them needs a reason, and gotoExplainActivity opens the given screen.
 */
package com.cyrero.music5.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the app needs to read and keep the music library.
 */
public class PermissionsUtil {

    /**
     * Both storage permissions are checked and requested as one list.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Runtime permissions exist from Android 6.0. */
    public static boolean shouldCheckPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The needed permissions not granted yet. */
    public static String[] getRequestPermissions(Context context) {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (!checkSelfPermission(context, permission)) {
                missing.add(permission);
            }
        }
        // Empty when everything is granted; otherwise keeps the order of PERMISSIONS.
        return missing.toArray(new String[missing.size()]);
    }

    public static boolean shouldRequestPermissions(Context context) {
        // Below Android 6.0 the && stops before any permission is queried.
        return shouldCheckPermissions() && getRequestPermissions(context).length > 0;
    }

    /** True when the system advises telling the user why one of these permissions is needed. */
    public static boolean shouldExplainPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Returns at the first permission that needs a reason; an empty array gives false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void gotoExplainActivity(Activity activity, Class<? extends Activity> explainActivity) {
        activity.startActivity(new Intent(activity, explainActivity));
    }
}
