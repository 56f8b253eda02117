/*
 * The error of the streaming service's Android SDK stand-in (com.deezer.sdk, not served) for a
 * request made without a signed-in session: AsyncDeezerTask hands it to the listener's
 * onException for every request, since the stand-in's sign-in never succeeds.
 */
package com.deezer.sdk.network.request.event;

public class NoSessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSessionException(String request) {
        super("No session: sign in to the service first (" + request + ")");
    }
}
