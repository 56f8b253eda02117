/*
 * Runs one GET per call, with a Range header when asked, and works out from the status and headers
 * where the body starts and how long the resource is. It then pushes the body to the
 * ContentHandler in 8 KB pieces. cancel may run on another thread: it sets a flag and disconnects,
 * and the fetch maps that stop to CANCELLED. The finally block always closes the stream, resets
 * the cancel state and reports the cause to complete.
 */
package com.ralsadex.framework.network.http;

import com.ralsadex.framework.log.NLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a resource over HTTP (GET) and streams its body to the {@link ContentHandler}.
 * fetchInternetResource returns 0 when the whole body was handled, otherwise a negative cause.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    private static final int OK = 0;
    private static final int ERROR_NETWORK = -2;
    private static final int ERROR_HTTP_STATUS = -3;
    private static final int CANCELLED = -5;
    private static final int ERROR_REFUSED = -6;

    private static final int TIMEOUT = 15000;

    private ContentHandler mHandler;
    /**
     * volatile because cancel runs on a different thread from the fetch.
     */
    private volatile boolean mCancelled;
    private volatile HttpURLConnection mConnection;

    public void setContentHandler(ContentHandler handler) {
        mHandler = handler;
    }

    /** Stops the fetch that runs now, or else the next one. */
    public void cancel() {
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Fetches url from byte start on (to byte end, or to its end when end < 0). A server that
     * ignores the range sends the whole body, which the handler then gets from 0.
     */
    public int fetchInternetResource(String url, long start, long end) {
        ContentHandler handler = mHandler;
        long curpos = Math.max(start, 0);
        int cause = OK;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // For example, start 100 with end -1 sends "bytes=100-", while start 0 with end -1
            // sends no Range header.
            if (curpos > 0 || end >= 0) {
                connection.setRequestProperty("Range", "bytes=" + curpos + "-" + (end >= 0 ? String.valueOf(end) : ""));
            }
            int status = connection.getResponseCode();
            long length = parseLong(connection.getHeaderField("Content-Length"));
            long total;
            if (status == HttpURLConnection.HTTP_PARTIAL) {
                String range = connection.getHeaderField("Content-Range");
                // The total is the number after the slash in Content-Range, so "bytes
                // 100-199/1000" gives 1000, while "*" or a missing header gives -1.
                total = range != null && range.indexOf('/') >= 0
                        ? parseLong(range.substring(range.indexOf('/') + 1)) : -1L;
            } else if (status == HttpURLConnection.HTTP_OK) {
                // A 200 means the range was ignored, so the body starts at byte 0.
                curpos = 0;
                total = length;
            } else {
                NLog.w(TAG, "HTTP " + status + " for " + url);
                // Assigning cause before returning lets the finally block report the same value to
                // complete.
                return cause = ERROR_HTTP_STATUS;
            }
            if (handler != null && !handler.prepare(curpos, total)) {
                return cause = mCancelled ? CANCELLED : ERROR_REFUSED;
            }
            in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // curpos counts bytes read even when the handler then refuses them.
                curpos += n;
                if (mCancelled || (handler != null && !handler.handle(buffer, 0, n))) {
                    return cause = mCancelled ? CANCELLED : ERROR_REFUSED;
                }
            }
            // A known total must be reached. For a 206 with an end, such as start 0, end 499 and
            // total 1000, curpos must reach 500; otherwise curpos must reach total. An unknown
            // total of -1 skips this check.
            if (mCancelled) {
                cause = CANCELLED;
            } else if (total > 0 && curpos < (status == HttpURLConnection.HTTP_PARTIAL && end >= 0
                    ? Math.min(end + 1, total) : total)) {
                // The connection ended before the body did.
                cause = ERROR_NETWORK;
            }
            return cause;
        } catch (IOException e) {
            NLog.w(TAG, "fetch failed: " + url, e);
            // cancel's disconnect makes reads throw, so an IOException after cancel counts as
            // CANCELLED rather than as a network error.
            return cause = mCancelled ? CANCELLED : ERROR_NETWORK;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            mConnection = null;
            // Clearing the flag here ends a cancel with this fetch. A cancel made while no fetch
            // runs stays set and stops the next fetch.
            mCancelled = false;
            if (handler != null) {
                handler.complete(cause, (int) curpos);
            }
        }
    }

    private static long parseLong(String value) {
        try {
            // Missing or non-numeric header values become -1, which stands for an unknown length.
            return value == null ? -1L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
