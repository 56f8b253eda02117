package com.cyrero.music5.widget.striptab;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast with a text resource, a duration and a gravity (such as Gravity.BOTTOM).
 */
public class CustomToast {

    private static Toast sToast;

    /** Replaces the toast still on screen, so that repeated messages do not queue up. */
    public static void showToast(Context context, int textResId, int duration, int gravity) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), textResId, duration);
        sToast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : sToast.getYOffset());
        sToast.show();
    }
}
