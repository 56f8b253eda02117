package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.util.PermissionsUtil;

/**
 * Tells why the app needs the permissions the user refused (PermissionsUtil) and offers two ways
 * on: the app's page of the system settings, where they can be granted, or asking again. As soon
 * as they are granted it closes with RESULT_OK; Back closes it as it is.
 */
public class CheckPermissionsActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_permissions);
        findViewById(R.id.permissions_settings_btn).setOnClickListener(this);
        findViewById(R.id.permissions_retry_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the way back from the settings page and from the system's permission dialog.
        if (!PermissionsUtil.shouldRequestPermissions(this)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permissions_settings_btn:
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
                break;
            case R.id.permissions_retry_btn:
                ActivityCompat.requestPermissions(this, PermissionsUtil.getRequestPermissions(this), REQUEST_PERMISSIONS);
                break;
            default:
                break;
        }
    }
}
