/*
 * Dialog-like screen that asks whether the mobile network may be used. Cancel and Back close it
 * with the "ban" toast and change no setting. OK writes try_WLAN_only = false to preferences. If a
 * non-local media item is playing, it then hands off to AuditiontDialogActivity. Otherwise it
 * tells NetWrokChangeManager the network can work and shows the "allowed" toast.
 */
package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.util.NetWrokChangeManager;
import com.cyrero.music5.widget.striptab.CustomToast;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

public class MobileNetworkDialogActivity extends Activity implements View.OnClickListener {

    public static final String TAG = MobileNetworkDialogActivity.class.getSimpleName();

    private NetWrokChangeManager mNetWrokChangeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mobile_network);
        TextView ok = (TextView) findViewById(R.id.ok_btn);
        TextView cancel = (TextView) findViewById(R.id.cancel_btn);

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        mNetWrokChangeManager = NetWrokChangeManager.getInstance(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                NLog.i(TAG, "CANCEL_CLICK");
                MobileNetworkDialogActivity.this.finish();
                CustomToast.showToast(this, R.string.dialog_mobile_network_ban_toast, Toast.LENGTH_SHORT,
                        Gravity.CENTER);
                break;
            case R.id.ok_btn:
                // packageName + "_preferences" is the file that PreferenceManager's default shared
                // preferences use, so this flag is the one a settings screen reads. commit()
                // writes synchronously before the following steps.
                SharedPreferences sharedPreferences = getSharedPreferences(
                        getPackageName() + "_preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("try_WLAN_only", false);
                editor.commit();
                NLog.i(TAG, "OK_CLICK");
                NLog.e(TAG, "isPlaying:" + CurrentMedia.isPlaying());
                // A playing non-local item sends control to AuditiontDialogActivity, and the inner
                // break skips netWorkCanWork and the allowed toast. When nothing is playing, or
                // the item is local, the manager is notified here.
                if (CurrentMedia.isPlaying()) {
                    if (!MediaQueue.currentMedia.getCurrentMedia().isLocal()) {
                        Intent intent = new Intent(this, AuditiontDialogActivity.class);
                        startActivity(intent);
                        MobileNetworkDialogActivity.this.finish();
                        break;
                    }
                }
                MobileNetworkDialogActivity.this.finish();
                mNetWrokChangeManager.netWorkCanWork();
                CustomToast.showToast(this, R.string.dialog_mobile_network_allowed_toast, Toast.LENGTH_SHORT,
                        Gravity.CENTER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated like Cancel: same ban toast, and the preference is left unchanged.
        super.onBackPressed();
        MobileNetworkDialogActivity.this.finish();
        CustomToast.showToast(this, R.string.dialog_mobile_network_ban_toast, Toast.LENGTH_SHORT,
                Gravity.CENTER);
    }

}
