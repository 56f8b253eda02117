package com.ralsadex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.ralsadex.update.R;

/**
 * Base of the app's own update dialogs. Its listener hears BUTTON_POSITIVE when the user takes
 * the update (excuteUpdateEvent) and BUTTON_NEGATIVE when the user declines it (cancelUpdateEvent);
 * the dialog closes either way.
 */
public abstract class CustomDialog extends Dialog implements View.OnClickListener {

    protected Window mWindow;

    private final DialogInterface.OnClickListener mListener;

    public CustomDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context, R.style.AlertDialogTheme);
        mListener = listener;
        mWindow = getWindow();
    }

    protected void excuteUpdateEvent() {
        dismiss();
        if (mListener != null) {
            mListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    protected void cancelUpdateEvent() {
        dismiss();
        if (mListener != null) {
            mListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
