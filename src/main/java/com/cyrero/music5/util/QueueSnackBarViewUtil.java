package com.cyrero.music5.util;

import android.app.Activity;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.widget.SnackBar;

/**
 * The bar telling that tracks were taken out of the queue, with its "undo" action, for as long as
 * the removal waits to be carried out.
 */
public class QueueSnackBarViewUtil {

    private final Activity mActivity;
    private SnackBar mSnackBar;

    public QueueSnackBarViewUtil(Activity activity) {
        mActivity = activity;
    }

    public void show(String message, View.OnClickListener undoListener) {
        if (mSnackBar == null) {
            mSnackBar = new SnackBar(mActivity, message, mActivity.getString(R.string.undo), undoListener);
        } else {
            mSnackBar.update(message, undoListener);
        }
        mSnackBar.show();
    }

    public boolean isShowing() {
        return mSnackBar != null && mSnackBar.isShowing();
    }

    public void dismiss() {
        if (mSnackBar != null) {
            mSnackBar.dismiss();
        }
    }
}
