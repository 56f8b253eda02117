package com.evlevan.common.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cyrero.music5.R;

/**
 * Tells the user that online music is not played on mobile data while the settings allow only
 * Wi-Fi. Started from places without a window of their own, so it is an activity holding a dialog.
 */
public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_wifi_only_stream_title)
                .setMessage(R.string.dialog_wifi_only_stream_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
