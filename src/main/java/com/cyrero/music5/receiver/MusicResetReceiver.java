/*
 * On the device-reset launch action, restores four preferences in the default shared preferences
 * to the defaults held in resources and writes them synchronously; any other action leaves
 * preferences untouched.
 */
package com.cyrero.music5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrero.music5.R;
import com.ralsadex.framework.log.NLog;

public class MusicResetReceiver extends BroadcastReceiver {
    private static final String TAG = "MixResetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.LAUNCH_DEVICE_RESET")) {
            NLog.i(TAG, "onReceive() LAUNCH_DEVICE_RESET");
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = sharedPrefs.edit();
            // Each value is read from a bool or integer resource instead of being hard-coded here.
            edit.putBoolean("stream_via_wifi_only",
                    context.getResources().getBoolean(R.bool.preference_stream_via_wifi_only_default));
            edit.putBoolean("show_hidden_tracks",
                    context.getResources().getBoolean(R.bool.preference_show_hidden_tracks_default));
            edit.putBoolean("preference_dj_mode",
                    context.getResources().getBoolean(R.bool.preference_dj_mode_default));
            edit.putInt("preference_record_time",
                    context.getResources().getInteger(R.integer.preference_record_time_default));
            // commit blocks until written, so the reset is stored before onReceive returns.
            edit.commit();
        }
    }
}
