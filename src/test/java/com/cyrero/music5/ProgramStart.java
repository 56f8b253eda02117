package com.cyrero.music5;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.music5.network.LiveMusicBaseTask;
import com.cyrero.music5.stubs.CatalogueServer;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.stubs.UpdateServer;
import com.ralsadex.update.base.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Starts the program with Robolectric as its host (the README's "Run" command:
 * {@code mvn -B test -Dtest=ProgramStart}). Not a test: the normal test run leaves it out.
 * <p>
 * It plays the host's part only: starts the stand-ins (the media store with its audio files, the
 * catalogue and update servers) and points the app's settings at the servers, grants the
 * install-time permissions, launches the activity the manifest names for MAIN/LAUNCHER in the
 * manifest's application, answers the permission requests as a user who allows them, starts each
 * activity the app asks for and binds the services it asks for; for each screen reached it prints
 * its texts and writes a PNG of it to {@code <build dir>/screens}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart {

    private File screens;
    private int shot;

    @Test
    public void start() throws Exception {
        // The system binds the services an activity asks for (Robolectric: real bound services).
        System.setProperty("robolectric.bindRealServices", "true");
        CatalogueServer catalogue = CatalogueServer.start();
        UpdateServer updates = new UpdateServer(new File("stubs/update-server/release.properties"), 0);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(LiveMusicBaseTask.PREF_SERVER_URL, catalogue.getBaseUrl())
                .putString(UpdateManager.KEY_UPDATE_URL, updates.url())
                .commit();
        // The build folder: where the build put the resource table Robolectric reads.
        Properties config = new Properties();
        try (InputStream in = ProgramStart.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        screens = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
        screens.mkdirs();

        installPermissions(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launcher: " + launch.getComponent().getClassName());
        Activity activity = start(launch);
        while (activity != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !activity.isFinishing()) {
                System.out.println("== the user allows " + Arrays.toString(request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            activity = null;
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && activity == null;
                    next = shadowOf(app).getNextStartedActivity()) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                    System.out.println("== not this app's: " + next);
                    continue;
                }
                activity = start(next.setClassName(app, target.activityInfo.name));
            }
        }
        catalogue.stop();
        updates.stop();
    }

    /**
     * At install the system grants the permissions of the manifest that are not asked at run time,
     * and, as the app targets an SDK before 31, the Bluetooth permission its BLUETOOTH splits into.
     */
    private static void installPermissions(Application app) throws Exception {
        List<String> runtime = Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        List<String> granted = new ArrayList<>();
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!runtime.contains(permission)) {
                granted.add(permission);
            }
        }
        if (granted.contains(Manifest.permission.BLUETOOTH)) {
            granted.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
    }

    /** Starts the activity of the intent as the system would, lets it settle and shows its screen. */
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        if (activity.isFinishing()) {
            // Finished in onCreate: the system skips the rest of its life, nothing is shown.
            System.out.println("== " + type.getSimpleName() + " finished at once");
            return activity;
        }
        controller.start().postCreate(null).resume().visible();
        settle();
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(type.getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
        }
        return activity;
    }

    /** Runs the main looper for a while, so background work (queries, servers) can answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void show(String name, View root) throws Exception {
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        // A window that fills the screen (an activity's) or wraps its content (a dialog's).
        ViewGroup.LayoutParams window = root.getLayoutParams();
        root.measure(spec(dm.widthPixels, window.width), spec(dm.heightPixels, window.height));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        System.out.println("== screen " + name + ":");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png + ")");
    }

    private static int spec(int screen, int windowSize) {
        return View.MeasureSpec.makeMeasureSpec(screen, windowSize == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** The texts of the views on the screen (not of pages scrolled out of it). */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
