/*
 * Shows a dialog that describes a new version. The version name fills a formatted header, and the
 * description is split into one text row per item. The first button calls cancelUpdateEvent and
 * the second calls excuteUpdateEvent, both inherited from CustomDialog. onCreate reads
 * versionInfo, so it must be supplied at construction.
 */
package com.cyrero.music5.widget.updatedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.dialog.CustomDialog;

public class CustomUpdateDialog extends CustomDialog {
    public static final String TAG = "CustomUpdateDialog";
    private LinearLayout linearLayout;

    private NewVersionInfo versionInfo;

    public CustomUpdateDialog(NewVersionInfo versionInfo, Context context, DialogInterface.OnClickListener listener) {
        super(context, listener);
        this.versionInfo = versionInfo;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_update_dialog_view);
        TextView update_detail_prefix = (TextView) findViewById(R.id.update_detail_prefix);
        linearLayout = (LinearLayout) findViewById(R.id.dialog_container_desc_view);
        mWindow.findViewById(R.id.dialog_button1).setOnClickListener(this);
        mWindow.findViewById(R.id.dialog_button2).setOnClickListener(this);
        String prefix_string = getContext().getResources().getString(R.string.update_detail_prefix);
        // The prefix resource is a format pattern, and versionName fills its placeholder.
        update_detail_prefix.setText(String.format(prefix_string, versionInfo.versionName));
        dynamic_LoadingView(versionInfo.description);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button1) {
            cancelUpdateEvent();
        } else if (v.getId() == R.id.dialog_button2) {
            excuteUpdateEvent();
        }
    }

    /**
     * Each item gets a freshly inflated row, added to linearLayout in order; linearLayout is
     * assigned in onCreate.
     */
    public void dynamic_LoadingView(String source) {
        String spStr = "；";
        // Splits only on the full-width semicolon, so an ASCII ';' stays inside an item. For
        // example, "a；b" gives two rows and text with no separator gives one row. Trailing empty
        // items are dropped by split, so "a；" also gives one row.
        String[] strings = source.split(spStr);
        for (int i = 0; i < strings.length; i++) {
            View view = this.getLayoutInflater().inflate(R.layout.version_desc_layout, null);
            TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            tv_desc.setText(strings[i]);
            linearLayout.addView(view);
        }
    }
}
