package com.cyrero.music5.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a request to the streaming service runs; Back goes to
 * the listener (if any), which decides what to cancel.
 */
public class TaskProgressDialog extends ProgressDialog {

    public interface OnBackPressListener {
        void onBackPress();
    }

    private final OnBackPressListener mOnBackPressListener;

    public TaskProgressDialog(Context context, OnBackPressListener listener) {
        super(context);
        mOnBackPressListener = listener;
        setIndeterminate(true);
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressListener != null) {
            mOnBackPressListener.onBackPress();
        }
        super.onBackPressed();
    }
}
