/*
 * Full-screen dialog showing the DJ mode layout with a close button that dismisses it. onCreate
 * sets the content and wires the button, then calls init, which sizes the window to the display.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyrero.music5.R;
import com.evlevan.common.djmix.DjMixSamplesManager;

public class DjOpreatDialog extends Dialog {


    private ImageView btn_close;
    private DjMixSamplesManager.BankLoadingTaskListener mBankLoadingTaskListener = null;
    private Context mContext;



    public DjOpreatDialog(Context context) {
        super(context);
        mContext = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dj_mode);
        btn_close = (ImageView) findViewById(R.id.close_btn_dj_mode);
        findViewById(R.id.fragment_dj);
        findViewById(R.id.fragment_drum);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }

        });
        // Runs after setContentView, so the size set by init is applied to the window that now
        // holds the layout.
        init();
    }


    // Stretches the dialog over the whole display
    public void init() {
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point size = new Point();
        // The display size in pixels becomes the window's width and height.
        d.getSize(size);
        p.width = size.x * 1;
        p.height = size.y * 1;
        getWindow().setAttributes(p);
    }
}
