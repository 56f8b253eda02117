package com.evlevan.common.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.cyrero.music5.R;

/**
 * The streaming network policy: the "try_WLAN_only" setting against the current connection; and
 * where the service's web side is (its sign-in pages and web API, which the app calls directly).
 */
public class DeezerUtil {

    /** Setting: base URL of the service's web side; the string streaming_server_url while unset. */
    public static final String PREF_SERVER_URL = "streaming_server_url";

    /** The base URL of the service's sign-in pages and web API, ending in "/". */
    public static String getServerUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_SERVER_URL, context.getString(R.string.streaming_server_url));
        return url.endsWith("/") ? url : url + "/";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    private static boolean isMobileData(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static boolean isWifiOnly(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("try_WLAN_only", false);
    }

    /** True on mobile data while the settings allow only Wi-Fi: online media must not play. */
    public static boolean isMobileDataButWiFiOnly(Context context) {
        return isMobileData(context) && isWifiOnly(context);
    }

    /** True when connected through Wi-Fi or mobile data. */
    public static boolean isWifiOrMobileData(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 0: not on mobile data (nothing to warn about); 1: on mobile data that the settings allow
     * (warn about charges); 2: on mobile data while only Wi-Fi is allowed (the network can't be used).
     */
    public static int showChargeWarningOrMobileDataDialog(Context context) {
        if (!isMobileData(context)) {
            return 0;
        }
        return isWifiOnly(context) ? 2 : 1;
    }
}
