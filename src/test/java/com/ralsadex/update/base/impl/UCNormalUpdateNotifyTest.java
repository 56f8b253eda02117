package com.ralsadex.update.base.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ralsadex.update.base.NewVersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UCNormalUpdateNotifyTest {

    private String shownText(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(UCNormalUpdateNotify.UPDATE_NOTIFY_ID);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void eachStageReplacesTheNotificationWithItsTextFromTheFixedIds() {
        Context context = RuntimeEnvironment.getApplication();
        UCNormalUpdateNotify notify = new UCNormalUpdateNotify(context);
        NewVersionInfo info = new NewVersionInfo();
        info.versionCode = 2;
        info.apkPath = "/sdcard/music.apk";

        notify.showProgressNotification(info, 42);
        assertEquals("Downloading(42%)", shownText(context));

        notify.showFinishNotification(info);
        assertEquals("Download complete", shownText(context));

        notify.showErrorNotification(info, 1);
        assertEquals("Download failed", shownText(context));
    }
}
