/*
 * Stands in for the streaming service's Android SDK class
 * com.deezer.sdk.network.request.AsyncDeezerTask (not served): runs one request off the main
 * thread and hands the outcome to the listener on the main thread. The service's sign-in is not
 * rebuilt, so the connection never has a session and every request ends in NoSessionException,
 * given to the listener's onException. execute takes no request id, so requestId is null. A
 * cancelled task reports nothing.
 */
package com.deezer.sdk.network.request;

import android.os.AsyncTask;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.event.JsonRequestListener;
import com.deezer.sdk.network.request.event.NoSessionException;

public class AsyncDeezerTask extends AsyncTask<DeezerRequest, Void, Exception> {

    private final JsonRequestListener mListener;

    public AsyncDeezerTask(DeezerConnect connect, JsonRequestListener listener) {
        mListener = listener;
    }

    @Override
    protected Exception doInBackground(DeezerRequest... requests) {
        DeezerRequest request = requests.length > 0 ? requests[0] : null;
        // No request is sent without a session, and no connection ever has one here
        // (DeezerConnect.isSessionValid).
        return new NoSessionException(String.valueOf(request));
    }

    @Override
    protected void onPostExecute(Exception exception) {
        if (mListener != null) {
            mListener.onException(exception, null);
        }
    }
}
