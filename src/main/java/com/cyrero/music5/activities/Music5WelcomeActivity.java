package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.cyrero.music5.R;
import com.cyrero.music5.util.PermissionsUtil;

/**
 * The launcher: asks for the permissions the app needs (PermissionsUtil), then hands over to the
 * home screen, BaseMusicPlayerActivity. A refusal leads to CheckPermissionsActivity, which tells
 * why they are needed; back from there with them granted the home screen opens, without them the
 * app closes.
 */
public class Music5WelcomeActivity extends Activity {
    public static String TAG = "Music5WelcomeActivity";

    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_EXPLAIN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionsUtil.shouldRequestPermissions(this)) {
            goHome();
            return;
        }
        setContentView(R.layout.activity_welcome);
        // After a recreation the request (or the explanation) is under way already.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, PermissionsUtil.getRequestPermissions(this), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        if (PermissionsUtil.shouldRequestPermissions(this)) {
            startActivityForResult(new Intent(this, CheckPermissionsActivity.class), REQUEST_EXPLAIN);
        } else {
            goHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXPLAIN) {
            if (PermissionsUtil.shouldRequestPermissions(this)) {
                finish();
            } else {
                goHome();
            }
        }
    }

    private void goHome() {
        startActivity(new Intent(this, BaseMusicPlayerActivity.class));
        finish();
    }
}
