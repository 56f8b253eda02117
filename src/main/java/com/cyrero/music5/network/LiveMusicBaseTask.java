package com.cyrero.music5.network;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cyrero.music5.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralsadex.framework.log.NLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One request to the online catalogue server: an HTTP call on a background thread whose JSON
 * answer is turned into beans and handed to the ILoadData on the main thread. A server error
 * (any status but 200, its message in {"error": "..."}), a failed connection or an answer that is
 * not the expected JSON ends in onLoadFail. A cancelled task reports nothing.
 */
public abstract class LiveMusicBaseTask extends AsyncTask<Void, Void, List> {
    private static final String TAG = "LiveMusicBaseTask";

    /**
     * Default-preferences key of the server's base URL; the string resource online_server_url is
     * used while it is not set.
     */
    public static final String PREF_SERVER_URL = "online_server_url";
    /**
     * Items per page of the paged searches.
     */
    public static final int PAGE_SIZE = 10;
    private static final int TIMEOUT_MS = 15000;

    static final Gson GSON = new Gson();

    protected final Context mContext;
    private final ILoadData mListener;
    private final int mDataType;
    private String mErrorMessage;

    protected LiveMusicBaseTask(Context context, ILoadData listener, int dataType) {
        mContext = context;
        mListener = listener;
        mDataType = dataType;
    }

    /**
     * The server's base URL, always ending in '/'.
     */
    public static String getServerUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_SERVER_URL, context.getString(R.string.online_server_url));
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Starts the request on the shared thread pool, so several requests run side by side.
     */
    public void executeMultiTask() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Path and query of the request, relative to the server's base URL.
     */
    protected abstract String getPath();

    /**
     * JSON body of a POST request; null makes the request a GET.
     */
    protected String getBody() {
        return null;
    }

    /**
     * Turns the server's JSON answer into the list handed to onLoadSuccess.
     */
    protected abstract List parse(String json);

    @Override
    protected List doInBackground(Void... params) {
        try {
            String body = getBody();
            List datas = parse(request(getServerUrl(mContext) + getPath(),
                    body == null ? null : body.getBytes("UTF-8"), "application/json; charset=utf-8"));
            if (datas == null || datas.contains(null)) {
                mErrorMessage = "empty answer";
                return null;
            }
            return datas;
        } catch (IOException | JsonParseException | IllegalStateException e) {
            NLog.w(TAG, "request " + getPath() + " failed", e);
            mErrorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List datas) {
        if (datas != null) {
            onLoadSuccess(mDataType, datas);
        } else {
            onLoadFail(mDataType, mErrorMessage);
        }
    }

    protected void onLoadSuccess(int dataType, List datas) {
        if (mListener != null) {
            mListener.onLoadSuccess(dataType, datas);
        }
    }

    protected void onLoadFail(int dataType, String message) {
        if (mListener != null) {
            mListener.onLoadFail(dataType, message);
        }
    }

    /**
     * A list holding the one bean the answer is made of.
     */
    static <T> List parseOne(String json, Class<T> type) {
        List<T> datas = new ArrayList<>(1);
        datas.add(GSON.fromJson(json, type));
        return datas;
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The query of a paged search: key, page (counted from 1) and page size.
     */
    static String pageQuery(String key, String page) {
        return "?key=" + encode(key) + "&page=" + encode(page) + "&size=" + PAGE_SIZE;
    }

    /**
     * One HTTP request: a POST of body, of the given content type, or a GET when body is null.
     * Gives the answer's text; an answer other than 200 throws an IOException whose message is the
     * answer's "error" text (see errorMessage). Also used by the song recognition screen.
     */
    public static String request(String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(errorMessage(code, read(connection.getErrorStream())));
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The "error" text of the server's answer, or "HTTP <code>" when it has none.
     */
    private static String errorMessage(int code, String answer) {
        try {
            JsonElement element = JsonParser.parseString(answer);
            if (element.isJsonObject() && element.getAsJsonObject().has("error")) {
                return element.getAsJsonObject().get("error").getAsString();
            }
        } catch (RuntimeException e) {
            // not JSON: fall back to the status code
        }
        return "HTTP " + code;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
