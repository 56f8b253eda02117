/*
 * Stands in for the streaming service's Android SDK class
 * com.deezer.sdk.network.request.event.JsonRequestListener (not served): told of the outcome of
 * one AsyncDeezerTask, on the main thread. onResult would get the parsed answer and
 * onUnparsedResult an answer that is no known object; the stand-in never receives an answer
 * (every request ends in onException, see AsyncDeezerTask) and has no parser, so an answer given
 * to onComplete goes to onUnparsedResult as it is.
 */
package com.deezer.sdk.network.request.event;

public abstract class JsonRequestListener {

    public void onComplete(String response, Object requestId) {
        onUnparsedResult(response, requestId);
    }

    public abstract void onResult(Object result, Object requestId);

    public abstract void onUnparsedResult(String response, Object requestId);

    public abstract void onException(Exception exception, Object requestId);
}
