/*
 * Hosts a WebView in one of three modes read from boolean extras: the Deezer OAuth login, the
 * offers page, or the subscription page. In login mode, a page finishing on the redirect URL with
 * an authorization code makes doLogin exchange that code for an access token on a background
 * thread. That thread then stores the token, fetches and stores the user info, and reports back
 * through mHandler. The handler runs on the main thread: it shows the progress overlay on start,
 * and on success or failure it sets the result code and finishes, clearing stored login state on
 * failure. isLogining keeps a second exchange from starting while one is running.
 */
package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyrero.music5.R;
import com.cyrero.music5.util.MusicUtils;
import com.evlevan.common.objects.DeezerUserBean;
import com.evlevan.common.remote.DeezerUtil;
import com.ralsadex.framework.log.NLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Activity hosting a WebView for the Deezer login, payment and subscription pages.
 * On a successful login the access token and the user info are stored.
 */
public class WebActivity extends Activity {
    public static final String TAG = "WebActivity";
    public static final int REQUEST_LOGIN = 1;
    
    /**
     * Result codes set by the handler when a login ends.
     */
    public static final int RESULT_LOGIN_FAILED = 2;
    public static final int RESULT_LOGIN_SUCCESS = 3;

    /**
     * Boolean extra keys; each one that is true makes onCreate load its page.
     */
    public static final String ACTION_DEEZER_LOGIN = "ACTION_DEEZER_LOGIN";
    public static final String ACTION_DEEZER_PAYMENT = "ACTION_DEEZER_PAYMENT";
    public static final String ACTION_DEEZER_CANCEL_RENEW = "ACTION_DEEZER_CANCEL_RENEW";

    /**
     * Message codes sent from the login thread to mHandler.
     */
    private static final int MSG_LOGIN_START = 1;
    private static final int MSG_LOGIN_SUCCESS = 2;
    private static final int MSG_LOGIN_FAILED = 3;

    private boolean isDeezerLoginAction = false;
    /**
     * True from the start of doLogin until the handler processes a success or failure message;
     * while it is true, further doLogin calls do nothing.
     */
    private boolean isLogining = false;
    
    private ProgressBar mProgress;
    private View mProgresscontainer;
    private WebView mWebView;
    private Context ctx;
    
    private boolean isDeezerPaymentAction = false;
    private boolean isDeezerCancelRenewAction = false;

    
    /**
     * The handler is created while the activity is constructed on the main thread, so messages
     * from the login thread are processed there and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the activity is finishing are dropped, so no view update,
            // result or navigation happens then.
            if (!isFinishing()) {

                switch (msg.what) {
                    case MSG_LOGIN_START:
                        mProgresscontainer.setVisibility(View.VISIBLE);
                        break;
                    case MSG_LOGIN_SUCCESS:
                        isLogining = false;
                        mProgresscontainer.setVisibility(View.GONE);
                        
                        setResult(RESULT_LOGIN_SUCCESS);
                        // On success the player activity is brought to the front with CLEAR_TOP,
                        // which removes activities above it, and gets an "AccountFlag" extra of
                        // "true" before this one finishes.
                        Intent intent = new Intent(ctx, MusicPlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("AccountFlag", "true");
                        ctx.startActivity(intent);
                        finish();
                        break;
                    case MSG_LOGIN_FAILED:
                        isLogining = false;
                        mProgresscontainer.setVisibility(View.GONE);
                        
                        // Resetting the login flag and token here also undoes a token that was
                        // stored before a later user info request failed.
                        MusicUtils.setLogin(ctx, false);
                        MusicUtils.setAccessToken(ctx, "");
                        setResult(RESULT_LOGIN_FAILED);
                        finish();
                        break;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);

        ctx = this;
        
        final Intent mIntent = getIntent();
        // Without a starting Intent there is nothing to show, so the activity closes at once.
        if (mIntent == null) {
            finish();
            return;
        }
        Bundle mBundle = mIntent.getExtras();
        // A missing extras bundle leaves all three flags false, so no page is loaded.
        if (mBundle != null) {
            isDeezerLoginAction = mBundle.getBoolean(ACTION_DEEZER_LOGIN);
            isDeezerPaymentAction = mBundle.getBoolean(ACTION_DEEZER_PAYMENT);
            isDeezerCancelRenewAction = mBundle.getBoolean(ACTION_DEEZER_CANCEL_RENEW);
        }

        mProgress = (ProgressBar) findViewById(R.id.progress_web_activity);
        mProgresscontainer = findViewById(R.id.progress_container);

        mWebView = new WebView(ctx);
        mWebView.getSettings().setJavaScriptEnabled(true);
        ViewGroup mWebViewContainer = (ViewGroup) findViewById(R.id.webview_container);
        mWebViewContainer.addView(mWebView);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                NLog.d(TAG, "WebActivity start:" + url + ", time:" + System.currentTimeMillis());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every navigated URL in this same view and returning true keeps
                // navigation inside the activity. The redirect URL therefore also finishes here,
                // where onPageFinished can see it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                NLog.d(TAG, "WebActivity finish:" + url + ", time:" + System.currentTimeMillis());
                // the OAuth redirect carries the authorization code to exchange for a token
                if (isDeezerLoginAction) {
                    // Only the redirect URL with a code query parameter starts the exchange. The
                    // code is everything after that prefix, so any later parameters stay attached
                    // to it.
                    if (url.startsWith("http://redirect.example/?code=")) {
                        String code = url.substring("http://redirect.example/?code=".length());
                        final String sUrlAccessToken = DeezerUtil.getServerUrl(ctx) + "oauth/access_token.php?app_id=YOUR_APP_ID&secret=YOUR_APP_SECRET&code=" + code;
                        // Repeated finish events for the redirect start only one exchange, because
                        // doLogin checks isLogining.
                        doLogin(sUrlAccessToken);
                    }

                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The page load progress, from 0 to 100, drives the progress bar.
                mProgress.setProgress(newProgress);
            }

        });

        // Each flag that is set triggers its own loadUrl, in the order login, payment,
        // subscription.
        if (isDeezerLoginAction) {
            mWebView.loadUrl(DeezerUtil.getServerUrl(ctx) + "oauth/auth.php?app_id=YOUR_APP_ID&redirect_uri=http://redirect.example&perms=basic_access,offline_access,manage_library,email");
        }
        
        if (isDeezerPaymentAction) {
            DeezerUserBean bean = new DeezerUserBean();
            // The offers page takes the id from the stored user info as its app_id parameter, so
            // it depends on user info saved by an earlier login.
            bean.stringToBean(MusicUtils.getDeezerUserInfo(ctx));
            mWebView.loadUrl("https://www.deezer.com/offers?app_id="+bean.id);
        }
        
        if(isDeezerCancelRenewAction) {
            mWebView.loadUrl("https://www.deezer.com/account/subscription");
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView and clearing queued handler messages stops callbacks into this
        // activity. The login thread may still be running; messages it sends later still arrive
        // but are dropped by the isFinishing check.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void doLogin(final String url) {
        if (!isLogining) {
            isLogining = true;
            
            // MSG_LOGIN_START is queued before the thread starts, so the overlay appears on the
            // main thread while the network calls run off it.
            mHandler.sendEmptyMessage(MSG_LOGIN_START);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL mUrlAccessToken = new URL(url);
                            HttpURLConnection hc = (HttpURLConnection) mUrlAccessToken.openConnection();
                            StringBuffer sb = new StringBuffer();
                            BufferedReader br = null;
                            try {
                                hc.connect();
                                InputStream is = hc.getInputStream();
                                br = new BufferedReader(new InputStreamReader(is));
                                String sLine;
                                // Reading stops at the end of the stream or at the first empty
                                // line, and the lines are joined without separators.
                                while (true) {
                                    sLine = br.readLine();
                                    if (TextUtils.isEmpty(sLine)) {
                                        break;
                                    } else {
                                        sb.append(sLine);
                                    }
                                }
                            } finally {
                                if (br != null) {
                                    try {
                                        br.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                // The finally block closes the reader and disconnects even when
                                // reading fails; the IOException still reaches the outer catch and
                                // reports failure.
                                hc.disconnect();
                            }
        
                            String sResult = sb.toString();
                            if (sResult.contains("access_token=")) {
                                // The token is cut out assuming the response begins with the
                                // 13-character prefix, ending at the first '&' or at the end of
                                // the string. For example, access_token=abc&expires=0 gives start
                                // 13, end 16 and token abc.
                                int start = "access_tolen=".length();
                                int end = sResult.indexOf("&");
                                if (end < 0) {
                                    end = sResult.length();
                                }
                                String token = sResult.substring(start, end);
                                NLog.d(TAG, "access token received");
        
                                // The login flag and token are stored before the user info
                                // request, so a failure there goes through MSG_LOGIN_FAILED, which
                                // clears them again.
                                MusicUtils.setLogin(ctx, true);
                                MusicUtils.setAccessToken(ctx, token);

                                // The user info request authenticates with the new token. Its body
                                // becomes the stored user info that the payment mode reads later.
                                URL mUrlUserInfo = new URL(DeezerUtil.getServerUrl(ctx) + "user/me?access_token=" + token);
                                HttpURLConnection mUserInfoConnection = (HttpURLConnection) mUrlUserInfo.openConnection();
                                mUserInfoConnection.connect();
                                InputStream mUserInfoInputStream = mUserInfoConnection.getInputStream();
                                BufferedReader mUserInfoReader = new BufferedReader(new InputStreamReader(mUserInfoInputStream));
                                StringBuffer mUserInfoBuffer = new StringBuffer();
                                String sUserInfoLine;
                                while (true) {
                                    sUserInfoLine = mUserInfoReader.readLine();
                                    if (TextUtils.isEmpty(sUserInfoLine)) {
                                        break;
                                    } else {
                                        mUserInfoBuffer.append(sUserInfoLine);
                                    }
                                }
                                mUserInfoReader.close();
                                mUserInfoConnection.disconnect();
                                NLog.d(TAG, "userinfo:" + mUserInfoBuffer.toString());
                                MusicUtils.setDeezerUserInfo(ctx, mUserInfoBuffer.toString());

                                // Success is reported only after both the token and the user info
                                // are stored.
                                mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                                
                            } else {
                                // A response without access_token= counts as a failed login.
                                mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                            }

                        } catch (MalformedURLException e) {
                            // Malformed URLs and network or read errors end the same way as a
                            // rejected code, with MSG_LOGIN_FAILED.
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        }
        
                    }
                }).start();
            }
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
