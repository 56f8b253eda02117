/*
 * Stands in for the streaming service's Android SDK interface
 * com.deezer.sdk.network.connect.event.DialogListener (not served): the outcome of the SDK's
 * sign-in dialog. The stand-in has no sign-in dialog, so nothing ever calls it.
 */
package com.deezer.sdk.network.connect.event;

import android.os.Bundle;

public interface DialogListener {

    void onComplete(Bundle values);

    void onException(Exception exception);

    void onCancel();
}
