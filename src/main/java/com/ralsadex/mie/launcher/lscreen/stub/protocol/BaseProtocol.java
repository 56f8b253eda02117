/*
 * Everything after send() runs on the pool thread, including onResponse and the callback, so a
 * callback that touches views has to move back to the UI thread itself. A subclass supplies the
 * URL and parameters and turns the body into a result. The base class owns the connection, the
 * timeouts and the choice between success and failure.
 */
package com.ralsadex.mie.launcher.lscreen.stub.protocol;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.http.IProviderCallback;
import com.ralsadex.framework.utils.thread.TCLThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to a server: {@link #send()} asks {@link #getURL()} (GET, with {@link #getParams()} as
 * its query) on a pool thread and hands the body and HTTP status to {@link #onResponse}. A result
 * that onResponse gives with {@link #setResult} goes to the callback's onSuccess; no result, or a
 * failed connection, to its onFailed.
 */
public abstract class BaseProtocol<T> {

    private static final String TAG = "BaseProtocol";

    /**
     * Code given to onFailed when connecting or reading throws; it is negative, so it cannot be
     * mistaken for an HTTP status.
     */
    private static final int ERROR_NETWORK = -2;

    /**
     * In milliseconds, used for both connect and read, so one request can wait about 30 seconds
     * before it fails.
     */
    private static final int TIMEOUT = 15000;

    private final IProviderCallback<T> mCallback;

    private T mResult;

    /**
     * Separates a null result given through setResult from no result at all.
     */
    private boolean mHasResult;

    public BaseProtocol(IProviderCallback<T> callback) {
        mCallback = callback;
    }

    /** The query parameters; subclasses add theirs to this map. */
    public Map<String, String> getParams() {
        // A fresh map on each call, so an override can take super's map and add its own entries.
        return new HashMap<String, String>();
    }

    public abstract String getURL();

    /** Parses a response body; a parsed result is given with {@link #setResult}. */
    public abstract void onResponse(String response, int code);

    protected void setResult(T result) {
        mResult = result;
        mHasResult = true;
    }

    public void send() {
        TCLThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        });
    }

    private void request() {
        String url;
        int code;
        HttpURLConnection connection = null;
        try {
            url = withQuery(getURL(), getParams());
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            code = connection.getResponseCode();
            // Statuses of 400 and up carry their body in the error stream, which may be null.
            // onResponse therefore also sees error bodies, or "" when there is none.
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : read(in);
            // Cleared before each parse, so a result from an earlier send on this instance is not
            // reported again.
            mHasResult = false;
            onResponse(body, code);
        } catch (IOException e) {
            NLog.w(TAG, "request failed: " + getURL(), e);
            if (mCallback != null) {
                mCallback.onFailed(ERROR_NETWORK, String.valueOf(e.getMessage()), e);
            }
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (mCallback != null) {
            if (mHasResult) {
                mCallback.onSuccess(mResult);
            } else {
                // Here code is the HTTP status. For example, a 200 whose body onResponse could not
                // parse reaches onFailed(200, ...).
                mCallback.onFailed(code, "no result from " + url, null);
            }
        }
    }

    private static String withQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            if (param.getValue() != null) {
                sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            separator = '&';
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
