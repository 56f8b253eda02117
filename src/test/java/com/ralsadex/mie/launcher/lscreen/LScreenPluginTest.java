package com.ralsadex.mie.launcher.lscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrero.music5.stubs.LScreenHostActivity;
import com.cyrero.music5.stubs.LScreenUpdateServer;
import com.ralsadex.framework.app.AppConfigure;
import com.ralsadex.framework.network.http.IProviderCallback;
import com.ralsadex.mie.launcher.lscreen.stub.PluginManager;
import com.ralsadex.mie.launcher.lscreen.stub.plugin.PluginConstant;
import com.ralsadex.mie.launcher.lscreen.stub.protocol.UpdateProtocol;
import com.ralsadex.mie.launcher.lscreen.stub.protocol.pojo.Update;
import com.ralsadex.mie.launcher.lscreen.stub.utils.PluginParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The launcher-plugin loader with the stand-in plugin installed (stubs/lscreen-plugin/LScreen.apk,
 * version 1, signed with a key the loader does not accept) and the stand-in update server
 * (offering version 2) as its update URL setting (configurl.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class LScreenPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LScreenUpdateServer server;
    private File installed;

    @Before
    public void setUp() throws Exception {
        ((Map<?, ?>) field(PluginManager.class, "mManagers")).clear();
        server = new LScreenUpdateServer(new File("stubs/lscreen-server/release.properties"), 0);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        Files.write(new File(storage, "configurl.txt").toPath(), server.url().getBytes(StandardCharsets.UTF_8));
        installed = new File(PluginConstant.getInstallDir(app), "LScreen.apk");
        install(new File("stubs/lscreen-plugin/LScreen.apk"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Installs the package as a start before would have copied it from the host's assets. */
    private void install(File apk) throws Exception {
        Files.copy(apk.toPath(), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        parserReads(apk, installed);
    }

    /**
     * Robolectric's package manager cannot read a package's signature (the platform does that in
     * native code), so it is told what the platform's parser reads from the package at that path;
     * the loader still collects and checks the package's certificates itself (ApkUtil.Certificates).
     */
    private void parserReads(File apk, File at) {
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setPackageArchiveInfo(at.getPath(), pm.getPackageArchiveInfo(apk.getPath(), 0));
    }

    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void hostExampleShowsThePluginScreenAndForwardsItsLifecycle() throws Exception {
        ActivityController<LScreenHostActivity> host = Robolectric.buildActivity(LScreenHostActivity.class).setup();
        final ViewGroup root = (ViewGroup) ((ViewGroup) host.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof ProgressBar);

        // The plugin loads on a background thread; its factory class comes through the plugin class
        // loader's parent (the package holds no dex: see the README).
        waitFor("the plugin's view", () -> root.getChildCount() == 2);
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        // The text comes from the plugin package's own resources, through the plugin's context.
        assertEquals("Stand-in screen", ((TextView) root.getChildAt(1)).getText().toString());

        ShadowLog.clear();
        host.pause().stop().destroy();
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InnerLScreen")) {
            calls.add(item.msg);
        }
        assertEquals(Arrays.asList("onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void updateCheckOffersOnlyANewerPlugin() throws Exception {
        AppConfigure.init(app, false);
        assertEquals(2, check().data.versionCode);

        ((Map<?, ?>) field(PluginManager.class, "mManagers")).clear();
        install(new File("stubs/lscreen-server/LScreen-2.apk"));
        Update none = check();
        assertEquals(0, none.status);
        assertNull(none.data);
    }

    /** The update query of the installed plugin, sent to the URL the setting gives. */
    private Update check() throws Exception {
        PluginManager manager = PluginManager.getInstance(app, new ZoneConfig(ZoneConfig.Zone.OVERSEA));
        final BlockingQueue<Object> answer = new ArrayBlockingQueue<Object>(1);
        new UpdateProtocol(manager, new IProviderCallback<Update>() {
            @Override
            public void onSuccess(Update result) {
                answer.add(result);
            }

            @Override
            public void onFailed(int errorcode, String errormsg, Object e) {
                answer.add(errormsg);
            }

            @Override
            public void onCancel() {
            }
        }, manager.getZoneConfig().getUpdateUrl()).send();
        return (Update) answer.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void pluginUpdateWithTheWrongSignatureIsRefused() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppConfigure.init(app, false);
        File served = new File("stubs/lscreen-server/LScreen-2.apk");
        File download = new File(AppConfigure.getStoragePath("cache"), "lscreen2.0");
        parserReads(served, download);
        byte[] before = Files.readAllBytes(installed.toPath());

        // On Wi-Fi, the manager checks for an update as it loads, and fetches the newer package.
        PluginManager manager = PluginManager.getInstance(app, new ZoneConfig(ZoneConfig.Zone.OVERSEA));
        waitFor("the refusal", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginManagerMIE")) {
                if (item.msg.equals("downloaded plugin signature not match")) {
                    return true;
                }
            }
            return false;
        });
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(download.toPath()));
        // A signed, readable package: refused for its certificate, not installed.
        assertEquals(1, PluginParser.parse(app, download.getPath(), PluginParser.GET_SIGNATURES).signatures.length);
        assertArrayEquals(before, Files.readAllBytes(installed.toPath()));
        assertFalse(manager.needRestart());
    }
}
