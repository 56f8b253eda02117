/*
 * Stands in for the launcher plugin's screen (the plugin package LScreen.apk, made by its own
 * project): one view, a text taken from the plugin package's own resources (string
 * lscreen_title of stubs/lscreen-plugin/res) through the plugin context the loader gives it.
 * It logs (tag InnerLScreen) each call the host forwards to it.
 */
package com.ralsadex.mie.launcher.lscreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InnerLScreen implements LScreen {

    private static final String TAG = "InnerLScreen";

    private static final String PLUGIN_PACKAGE = "com.ralsadex.mie.launcher.lscreen";

    private final TextView mView;

    public InnerLScreen(Context context) {
        mView = new TextView(context);
        mView.setGravity(Gravity.CENTER);
        Resources res = context.getResources();
        int title = res.getIdentifier("lscreen_title", "string", PLUGIN_PACKAGE);
        if (title != 0) {
            mView.setText(res.getString(title));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    @Override
    public void onShowScreen() {
        Log.d(TAG, "onShowScreen");
    }

    @Override
    public void onHideScreen() {
        Log.d(TAG, "onHideScreen");
    }

    @Override
    public void onScroll(float progress) {
        Log.d(TAG, "onScroll " + progress);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        mView.setOnTouchListener(onTouchListener);
    }

    @Override
    public View getScreenView() {
        return mView;
    }
}
