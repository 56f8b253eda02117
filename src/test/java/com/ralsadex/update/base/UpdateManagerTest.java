/*
 * Robolectric tests for UpdateManager that cover the automatic check started by setActivity, the
 * manual check started by checkVersion, and the download of an offered update, all against a local
 * UpdateServer that reads a temporary copy of release.properties. setUp gives every test a new
 * manager, an update URL that points at that server, a listener that counts finished checks and a
 * confirmer that shows the dialogs. runUntil pumps the main looper so that work the manager posts
 * back to it runs. Each test then checks the dialog, the update notification or the broadcast that
 * results.
 */
package com.ralsadex.update.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.widget.updatedialog.CustomLatestDialog;
import com.cyrero.music5.widget.updatedialog.CustomUpdateDialog;
import com.ralsadex.update.DialogUpdateConfirmer;
import com.ralsadex.update.base.impl.UCNormalUpdateNotify;
import com.ralsadex.update.dialog.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import com.cyrero.music5.stubs.UpdateServer;

/** UpdateManager as the home and settings screens set it up, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * checks counts setNewVersion calls and foundNew keeps the last isSuccess, so tests wait on
     * finished checks instead of on a timer.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File release;
    private UpdateServer server;
    private Activity activity;
    private UpdateManager manager;
    private int checks;
    private boolean foundNew;

    @Before
    public void setUp() throws Exception {
        // The static singleton lives longer than one test, so it is cleared first; otherwise
        // getInstance would hand back a manager built with an earlier test's activity and server.
        Field instance = UpdateManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Each test works on its own copy so serverHasVersion can rewrite it without touching the
        // shared file; REPLACE_EXISTING is needed because createTempFile has already made the
        // empty file.
        release = File.createTempFile("release", ".properties");
        Files.copy(new File("stubs/update-server/release.properties").toPath(), release.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new UpdateServer(release, 0);
        // commit() writes synchronously, so the URL is stored before the manager is created and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(UpdateManager.KEY_UPDATE_URL, server.url()).commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = UpdateManager.getInstance(activity);
        manager.setExitAppListener(new ConfigureListener() {
            @Override
            public void setNewVersion(boolean isSuccess, NewVersionInfo newVersionInfo) {
                checks++;
                foundNew = isSuccess;
            }

            @Override
            public long getCheckTimeSpan() {
                // 86400000 ms is 24 hours, the span between automatic checks; the second
                // setActivity in the first test falls inside it.
                return 86400000L;
            }

            @Override
            public boolean isUseWebLanguage() {
                return false;
            }

            @Override
            public void exitApp() {
            }
        });
        manager.setUpdateConfirmer(new DialogUpdateConfirmer() {
            @Override
            public CustomDialog getCustomDialog(NewVersionInfo info, Context context, DialogInterface.OnClickListener l) {
                // The dialog is shown here, before it is returned, so ShadowDialog.getLatestDialog
                // finds it as soon as the confirmer has been asked.
                CustomUpdateDialog dialog = new CustomUpdateDialog(info, context, l);
                dialog.show();
                return dialog;
            }

            @Override
            protected Dialog getCustomTipDialog(Context context, String message) {
                return new CustomLatestDialog(context, null);
            }

            @Override
            protected Dialog getCustomLatestDialog(Context context) {
                return new CustomLatestDialog(context, null);
            }
        });
    }

    @After
    public void tearDown() {
        // The download is stopped before the server, and the temporary release file is deleted
        // last.
        manager.stopUpgrade();
        server.stop();
        release.delete();
    }

    /**
     * Rewrites every versionCode=N entry in the temporary file; for example, serverHasVersion(1)
     * turns versionCode=2 into versionCode=1, which the tests below expect to count as up to date.
     */
    private void serverHasVersion(int versionCode) throws Exception {
        String text = new String(Files.readAllBytes(release.toPath()), StandardCharsets.UTF_8);
        Files.write(release.toPath(), text.replaceAll("versionCode=\\d+", "versionCode=" + versionCode)
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until done holds (or 10 s pass); each step calls step. */
    private void runUntil(Callable<Boolean> done, Runnable step) throws Exception {
        // The deadline is 10000 ms; when it passes the loop just returns, and the caller's
        // assertions then fail.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // An idle looper means nothing has been posted yet, so the loop sleeps 5 ms to let
            // other threads post their results instead of spinning.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // step runs after every pass, idle or not, so it samples state as often as possible
            // while waiting.
            if (step != null) {
                step.run();
            }
        }
    }

    private void waitForChecks(int n) throws Exception {
        runUntil(() -> checks >= n, null);
    }

    @Test
    public void automaticCheckOfferedANewerVersionOncePerSpan() throws Exception {
        manager.setActivity(activity);
        waitForChecks(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomUpdateDialog && dialog.isShowing());
        assertEquals("Version 1.1", ((TextView) dialog.findViewById(R.id.update_detail_prefix)).getText().toString());
        assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.dialog_container_desc_view)).getChildCount());

        // Calling setActivity again falls inside the 24-hour span, so no second check should
        // start; there is nothing to wait on, so the test sleeps, drains the looper and expects
        // checks to still be 1.
        manager.setActivity(activity);
        Thread.sleep(300); // a check, if one started, has its answer by now
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, checks);
    }

    @Test
    public void automaticCheckShowsNothingWhenUpToDate() throws Exception {
        serverHasVersion(1);
        manager.setActivity(activity);
        waitForChecks(1);
        // On the automatic path, an up-to-date answer reaches the listener with isSuccess false
        // and no dialog is shown.
        assertFalse(foundNew);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void manualCheckShowsLatestDialogWhenUpToDate() throws Exception {
        serverHasVersion(1);
        // checkVersion is the manual path: unlike setActivity, it reports "up to date" with the
        // latest dialog.
        manager.checkVersion(activity);
        waitForChecks(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomLatestDialog && dialog.isShowing());
    }

    @Test
    public void manualCheckWithServerDownShowsNetworkError() throws Exception {
        // The server is stopped before the request, so the check cannot reach it and the dialog's
        // message view must hold R.string.tip_network_error.
        server.stop();
        manager.checkVersion(activity);
        waitForChecks(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tip_network_error),
                ((TextView) dialog.findViewById(R.id.dialog_content_message)).getText().toString());
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is null until the manager has posted a notification under this id.
        return shadowOf(nm).getNotification(UCNormalUpdateNotify.UPDATE_NOTIFY_ID);
    }

    /** Takes the offered update; runs until a DOWNLOAD_* broadcast, noting the progress shown. */
    private Intent takeUpdate(Set<Integer> progress, boolean serverGone) throws Exception {
        manager.setActivity(activity);
        waitForChecks(1);
        // Stopping the server after the offer but before it is taken makes the check succeed and
        // the download fail.
        if (serverGone) {
            server.stop();
        }
        // dialog_button2 is the button these tests use to accept the offered update.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();
        runUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty(), () -> {
            Notification n = notification();
            // Only a notification with EXTRA_PROGRESS_MAX above 0 carries progress; its text must
            // match the percentage, for example 42 gives "Downloading(42%)".
            if (n != null && n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) {
                int p = n.extras.getInt(Notification.EXTRA_PROGRESS);
                // The TreeSet keeps each percentage once, so its size counts the distinct steps
                // that were seen.
                progress.add(p);
                assertEquals("Downloading(" + p + "%)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            }
        });
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The download must send exactly one DOWNLOAD_* broadcast.
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void takenUpdateIsDownloadedWithProgressThenFinish() throws Exception {
        Set<Integer> progress = new TreeSet<Integer>();
        Intent sent = takeUpdate(progress, false);
        assertEquals(UpdateManager.ACTION_DOWNLOAD_COMPLETE, sent.getAction());
        // The unchanged release file offers versionCode 2.
        assertEquals(2, sent.getIntExtra("versionCode", 0));
        // 200 * 1024 = 204800 bytes, the smallest file accepted as a complete download.
        assertTrue(new File(sent.getStringExtra("path")).length() > 200 * 1024);
        // At least three distinct percentages mean the progress was shown in steps, not only at
        // the start and end.
        assertTrue(progress.size() > 2);
        assertEquals("Download complete", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void downloadThatFailsNotifiesAndBroadcastsFailure() throws Exception {
        Intent sent = takeUpdate(new TreeSet<Integer>(), true);
        assertEquals(UpdateManager.ACTION_DOWNLOAD_FAIL, sent.getAction());
        // The failure broadcast carries the offered NewVersionInfo itself, which here still has
        // versionCode 2.
        assertEquals(2, ((NewVersionInfo) sent.getSerializableExtra("verion_info")).versionCode);
        assertEquals("Download failed", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
