/*
 * Full-screen activity that loads the URL passed in its "url" intent extra into a WebView and
 * keeps followed links inside that view. The back key steps through page history, and the action
 * bar's up button closes the activity.
 */
package com.cyrero.music5.util;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InternalWebView extends ActionBarActivity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new WebView(this);
        // Returning true after loadUrl keeps every clicked link in this WebView instead of handing
        // it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Get the url from the intent
        Intent intent = getIntent();
        // open runs before setContentView but after mWebView is created, which it needs; a missing
        // or empty extra leaves the view blank.
        open(intent.getStringExtra("url"));

        // Set the web view as the activity layout
        setContentView(mWebView);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the theme must
        // provide one.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // show action bar title
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        ColorDrawable colorDrawable = new ColorDrawable(0xDE354047);
        actionBar.setBackgroundDrawable(colorDrawable);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home :
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history.
        boolean result;
        // Back steps through page history first and only leaves the activity once there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void open(final String url) {
        if (url != null && !url.isEmpty()) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.loadUrl(url);
        }
    }
}
