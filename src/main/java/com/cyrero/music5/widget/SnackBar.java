package com.cyrero.music5.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrero.music5.R;

/**
 * A bar at the bottom of the screen with a message and one action (such as "undo"). Taking the
 * action closes the bar. The bar stays until it is dismissed.
 */
public class SnackBar extends PopupWindow {

    private final Activity mActivity;
    private final TextView mMessageView;
    private View.OnClickListener mActionListener;

    public SnackBar(Activity activity, String message, String actionText, View.OnClickListener actionListener) {
        super(LayoutInflater.from(activity).inflate(R.layout.snack_bar, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        mMessageView = (TextView) getContentView().findViewById(R.id.snack_bar_message);
        TextView actionView = (TextView) getContentView().findViewById(R.id.snack_bar_action);
        actionView.setText(actionText);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onClick(v);
                }
                dismiss();
            }
        });
        update(message, actionListener);
    }

    /**
     * A new message and action for the same bar.
     */
    public void update(String message, View.OnClickListener actionListener) {
        mMessageView.setText(message);
        mActionListener = actionListener;
    }

    public void show() {
        if (!isShowing() && !mActivity.isFinishing()) {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        }
    }
}
