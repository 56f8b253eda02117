/*
 * Example of the host launcher's part of the launcher-plugin loader (the host is another app, not
 * this one; nothing here starts this activity): it shows the plugin's screen, made with
 * LScreenFactory.generatorScreen(activity), as its content and forwards its own lifecycle to it.
 */
package com.cyrero.music5.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.mie.launcher.lscreen.LScreen;
import com.ralsadex.mie.launcher.lscreen.LScreenFactory;

public class LScreenHostActivity extends Activity {

    private LScreen mScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = LScreenFactory.generatorScreen(this);
        setContentView(mScreen.getScreenView());
        mScreen.onCreate(savedInstanceState, getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mScreen.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScreen.onResume();
    }

    @Override
    protected void onPause() {
        mScreen.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mScreen.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mScreen.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mScreen.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mScreen.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mScreen.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        mScreen.onBackPressed();
    }
}
