/*
 * Shows a dialog with a fixed layout that touching outside does not close. Its one wired button
 * only dismisses it.
 */
package com.cyrero.music5.widget.updatedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.ralsadex.update.dialog.CustomDialog;

public class CustomLatestDialog extends CustomDialog {

    public CustomLatestDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context, listener);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_latest_dialog_view);
        TextView tv = (TextView) findViewById(R.id.dialog_button1);
        // The click goes to onClick below, which dismisses the dialog whichever view was clicked.
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
