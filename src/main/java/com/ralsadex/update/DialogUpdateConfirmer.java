package com.ralsadex.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.dialog.CustomDialog;

/**
 * The dialogs of the update check, made by the app. UpdateManager shows them through the show
 * methods.
 */
public abstract class DialogUpdateConfirmer {

    /**
     * The dialog that offers newVersionInfo; the listener hears BUTTON_POSITIVE when the user takes
     * the update.
     */
    public abstract CustomDialog getCustomDialog(NewVersionInfo newVersionInfo, Context context,
                                                 DialogInterface.OnClickListener onClickListener);

    /** Shown while a check the user asked for waits for the server. */
    protected Dialog getCustomLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.dialog_loading_tip);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(R.string.check_new);
        return dialog;
    }

    /** Tells the user why a check the user asked for failed. */
    protected abstract Dialog getCustomTipDialog(Context context, String message);

    /** Tells the user that the app is the newest version. */
    protected abstract Dialog getCustomLatestDialog(Context context);

    public Dialog showLoadingDialog(Context context) {
        return show(getCustomLoadingDialog(context));
    }

    public Dialog showTipDialog(Context context, String message) {
        Dialog dialog = show(getCustomTipDialog(context, message));
        ((TextView) dialog.findViewById(R.id.dialog_content_message)).setText(message);
        return dialog;
    }

    public Dialog showLatestDialog(Context context) {
        return show(getCustomLatestDialog(context));
    }

    private static Dialog show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }
}
