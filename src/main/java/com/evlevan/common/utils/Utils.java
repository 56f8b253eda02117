package com.evlevan.common.utils;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.cyrero.music5.R;

import java.util.Locale;

/**
 * Small helpers shared by the player screens and the playback service.
 */
public class Utils {

    /** Preference: true until the first launch is over (the library is then synced at start). */
    public static final String SETTING_FIRST_LAUNCH = "setting_first_launch";

    /** Preference holding whether the automatic mix is running. */
    private static final String SETTING_AUTOMIX_COVER = "setting_automix_cover";

    private static final String MODE_LITE = "MODE_LITE";

    /**
     * Set when playback was asked with "add and play now": the add then starts the requested
     * track itself, and the auto engine must not load the first queue entry.
     */
    public static boolean isFromAddAndPlayNow = false;

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @param timeMs      a duration or position in milliseconds
     * @param padMinutes  true for two-digit minutes ("03:07"), false for "3:07"
     * @return the time as [h:]mm:ss
     */
    public static String convertTimeToPresentableString(long timeMs, boolean padMinutes) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, padMinutes ? "%02d:%02d" : "%d:%02d", minutes, seconds);
    }

    /**
     * @return true when the app is built in the lite mode (string self_music_mode).
     */
    public static boolean isModeLite(Context context) {
        return MODE_LITE.equalsIgnoreCase(context.getString(R.string.self_music_mode));
    }

    /**
     * @return false once right after an "add and play now" (and clears that mark), true otherwise.
     */
    public static boolean needLoadTrack() {
        if (isFromAddAndPlayNow) {
            isFromAddAndPlayNow = false;
            return false;
        }
        return true;
    }

    /**
     * Keeps whether the automatic mix runs.
     */
    public static void setCoverPref(Context context, boolean automixStarted) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(SETTING_AUTOMIX_COVER, automixStarted).apply();
    }

    /**
     * Enables or disables a control and shows it dimmed while disabled.
     */
    public static void setImageViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.3f);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
