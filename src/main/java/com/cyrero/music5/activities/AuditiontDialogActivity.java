package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cyrero.music5.widget.AuditionAlertDialog;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

/**
 * Holds the audition dialog for callers without a window (the connectivity receiver, the
 * mobile-data dialog) while an online track plays: the user is told about, or asked for, mobile
 * data as AuditionAlertDialog decides; the screen closes once that is settled.
 */
public class AuditiontDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaQueue queue = MediaQueue.getInstance();
        MediaInfo current = queue == null ? null : queue.getCurrent();
        AuditionAlertDialog dialog = AuditionAlertDialog.getInstance(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.showWrapper(current == null || current.isLocal(),
                new AuditionAlertDialog.OnSelectedListener() {
                    @Override
                    public void onPlay() {
                        finish();
                    }
                });
    }
}
