/*
 * Shows a fixed Deezer web page in an embedded WebView, with a login button and a back control.
 * Links followed in the page stay in the WebView, a progress bar replaces the WebView while each
 * page loads, and an SSL error cancels the load. A touch listener tells taps from drags: a tap
 * opens the same page in an outside viewer, while a drag falls through so the page scrolls. The
 * return image and the back key both go to MusicPlayerActivity and finish this screen.
 */
package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyrero.music5.R;
import com.ralsadex.framework.log.NLog;

public class DeezerCricketActivity extends Activity {

    private String TAG = "DeezerCricketActivity";

    private Button mLogBtn;
    private WebView mWebView;
    private ImageView mBackBtn;
    private Context mContext;
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean mHasMoved;
    private ProgressBar mProgressBar;

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.return_image:
                    Intent intent = new Intent();
                    intent.setClass(DeezerCricketActivity.this, MusicPlayerActivity.class);
                    // CLEAR_TOP returns to an existing MusicPlayerActivity by closing the
                    // activities above it, instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DeezerCricketActivity.this.startActivity(intent);
                    finish();
                    break;
                case R.id.log_in_btn:
                    // Orientation is fixed to portrait for this activity before WebActivity is
                    // started.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Intent intentLogin = new Intent(mContext, WebActivity.class);
                    intentLogin.putExtra("ACTION_DEEZER_LOGIN", true);
                    startActivity(intentLogin);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_deezer_cricket);

        mLogBtn = (Button) findViewById(R.id.log_in_btn);
        mWebView = (WebView) findViewById(R.id.webView);
        mBackBtn = (ImageView) findViewById(R.id.return_image);
        mProgressBar = (ProgressBar) findViewById(R.id.web_view_progressBar);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.loadUrl("http://www.deezer.com/operator/soon/cricketus");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

                NLog.i(TAG, "onReceivedSslError : error = " + error);
                // cancel() refuses the certificate, so a page with an SSL error does not load.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                mProgressBar.setVisibility(View.VISIBLE);
                // The WebView stays hidden behind the progress bar until onPageFinished swaps the
                // two back.
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even a stale one, and the network is used
        // only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode lays the page out at its full width and
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        mWebView.setInitialScale(1);

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The up event is checked before the down reset below. If the pointer never moved
                // more than 10 pixels on either axis, the release opens the page URL in an outside
                // viewer and the event is consumed.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    NLog.i(TAG, "mHasMoved = " + mHasMoved);
                    if (false == mHasMoved) {
                        Uri uri = Uri.parse("http://www.deezer.com/operator/soon/cricketus");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                }

                // Each new gesture records its start point and clears the moved flag.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mLastTouchX = event.getX();
                    mLastTouchY = event.getY();
                    mHasMoved = false;
                }

                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    // OR-ing keeps the flag set once the threshold is passed, even if the finger
                    // drifts back. For example, down at (100, 200) then a move to (104, 212) gives
                    // a y change of 12, which exceeds 10, so the release counts as a drag.
                    mHasMoved |= moved(event);
                }
                // Returning false lets the WebView still do its own scrolling and touch handling.
                return false;
            }
        });
        mBackBtn.setOnClickListener(listener);
        mLogBtn.setOnClickListener(listener);
    }

    /**
     * Whether the given MotionEvent has moved from its initial position
     */
    private boolean moved(MotionEvent evt) {
        // Each axis is compared against 10 pixels on its own, so a small move on both axes does
        // not count as moving.
        return mHasMoved || Math.abs(evt.getX() - mLastTouchX) > 10 || Math.abs(evt.getY() - mLastTouchY) > 10;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.setClass(DeezerCricketActivity.this, MusicPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DeezerCricketActivity.this.startActivity(intent);
                // After leaving for the player, the key is still passed on to the default
                // handling.
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
