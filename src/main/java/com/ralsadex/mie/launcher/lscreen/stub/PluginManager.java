/*
 * Loads a plugin APK shipped in the app's assets, keeps an installed copy of it in the plugin
 * install directory, and serves classes from it through a PluginClassLoader. The constructor runs
 * load(), which reads the bundled version number, copies and parses the APK, copies it again when
 * its signing digest differs or a version check asks for it, builds the class loader and then may
 * ask the update server for a newer plugin. Update and download results arrive through the two
 * inner callbacks. A verified download overwrites the installed APK and sets needRestart, but the
 * class loader already built stays in use. getInstance caches one manager per ZoneConfig.
 */
package com.ralsadex.mie.launcher.lscreen.stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.framework.app.AppConfigure;
import com.ralsadex.framework.crypt.MD5;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.http.FileEntityProvider;
import com.ralsadex.framework.network.http.IProviderCallback;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.framework.util.StringUtils;
import com.ralsadex.mie.launcher.lscreen.ILScreenFactor;
import com.ralsadex.mie.launcher.lscreen.ZoneConfig;
import com.ralsadex.mie.launcher.lscreen.stub.plugin.PluginClassLoader;
import com.ralsadex.mie.launcher.lscreen.stub.plugin.PluginConstant;
import com.ralsadex.mie.launcher.lscreen.stub.plugin.PluginContextWrapper;
import com.ralsadex.mie.launcher.lscreen.stub.plugin.PluginInfo;
import com.ralsadex.mie.launcher.lscreen.stub.protocol.UpdateProtocol;
import com.ralsadex.mie.launcher.lscreen.stub.protocol.pojo.Update;
import com.ralsadex.mie.launcher.lscreen.stub.utils.FileUtil;
import com.ralsadex.mie.launcher.lscreen.stub.utils.PluginParser;
import com.ralsadex.mie.launcher.lscreen.stub.utils.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginManager {
    private static final String TAG = "PluginManagerMIE";

    /**
     * Values of forceUpdate that UpdateCallback accepts; the two are handled alike, and any other
     * value skips the download.
     */
    private static final int FORCE = 1;

    private static final int UN_FORCE = 0;

    private PluginClassLoader classLoader;

    private PluginInfo pluginInfo;

    private Context context;

    /**
     * Bundled plugin version set by readVersion. It is static, so every manager shares it, and it
     * keeps 100 or the last value read when the version file can't be parsed.
     */
    private static int versioncodeInner = 100;

    /**
     * Set by DownloadCallback once a newer APK has replaced the installed one, while the running
     * class loader still holds the old code.
     */
    private boolean needRestart = false;

    private ZoneConfig mZoneConfig;

    private PluginManager(Context context, ZoneConfig configure) {

        this.context = context;
        mZoneConfig = configure;
        // A null config falls back to the oversea zone, but getInstance still caches this manager
        // under the null key it was given.
        if (mZoneConfig == null) {
            mZoneConfig = new ZoneConfig(ZoneConfig.Zone.OVERSEA);
        }
        // The whole load runs here on the constructing thread: asset copies, APK parsing, class
        // loader setup and the update request.
        load();
    }

    public void setContext(Context context) {

        this.context = context;
        // plugContext is built only here, so getContext returns null until setContext has been
        // called. It wraps the pluginInfo and classLoader current at the time of the call.
        plugContext = new PluginContextWrapper(context, pluginInfo, classLoader);
    }

    public ZoneConfig getZoneConfig() {
        return mZoneConfig;
    }

    private void load() {

        readVersion(mZoneConfig.getVersionFileName());
        setupPluginApk(context);
        if (needReplace()) {
            installPlugin(context);
            parsePlugin(context);
        }
        // The class loader must exist before checkUpdate, because loadUpdateSetting and
        // loadUpdateUrl load plugin classes through it.
        classLoader = PluginClassLoader.obtainClassLoader(context, pluginInfo);
        checkUpdate();
    }

    private void readVersion(String versionFileName) {
        InputStreamReader is = null;
        BufferedReader bufferedReader = null;
        String version = "";
        try {
            try {
                is = new InputStreamReader(context.getResources().getAssets()
                        .open(versionFileName));
                bufferedReader = new BufferedReader(is);
                // Only the first line is read. If opening fails, version stays "", parseInt throws
                // and the exception is caught below.
                version = bufferedReader.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            versioncodeInner = Integer.parseInt(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean needReplace() {
        boolean replace = false;
        // A null pluginInfo fails the signature check, so an unparsable installed APK is always
        // replaced with the bundled one.
        if (!checkSignature()) {
            NLog.e(TAG, "signature not match");
            replace = true;
        } else if (checkLauncherVersion()) {
            replace = true;
            NLog.e(TAG, "new version");
        }
        return replace;
    }

    /**
     * Returns true when the bundled plugin is newer or the launcher's versionCode went down.
     * Bundled 105 with installed 103 gives replace. Bundled 100, installed 103, launcher 20,
     * stored 20 gives no replace. Stored 25 with current 20 gives replace.
     */
    private boolean checkLauncherVersion() {
        boolean replace = true;
        try {
            if (versioncodeInner <= pluginInfo.version) {
                int currentVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                SharedPreferences pref = context.getSharedPreferences("update",
                        Context.MODE_PRIVATE);
                // Defaults to the current code, so the first run counts as unchanged.
                int originVersionName = pref.getInt("launcherVersion", currentVersion);
                // The launcher version is stored only when the bundled plugin isn't newer, because
                // that branch is the only one that reaches this line.
                pref.edit().putInt("launcherVersion", currentVersion).commit();
                if (currentVersion >= originVersionName) {
                    replace = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            replace = false;
        }
        return replace;
    }

    /**
     * @return the classLoader
     */
    public PluginClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * @return the pluginInfo
     */
    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public void checkUpdate() {
        // checkUpdate is public and can be called again. It sends nothing unless Wi-Fi is up and
        // the plugin's settings allow it.
        if (loadUpdateSetting()) {
            UpdateProtocol protocol = new UpdateProtocol(this, new UpdateCallback(), loadUpdateUrl());
            protocol.send();
        }
    }

    /*
     * Whether Wi-Fi is connected, auto update is enabled and network access is allowed.
     */
    private boolean loadUpdateSetting() {
        boolean flag = Tools.isWifiConnected(context);
        if (flag) {
            try {
                Class<?> clz = classLoader
                        .loadClass("com.ralsadex.mie.launcher.lscreen.utils.SystemSettingSharedPreference");
                Method method = clz.getMethod("getUdateFlagOuter", Context.class);
                // If the reflective call fails, flag keeps the Wi-Fi result.
                flag = (Boolean)method.invoke(clz, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // canAccess stays true when the plugin method can't be called.
        boolean canAccess = true;
        try {
            Class<?> clz = classLoader
                    .loadClass("com.ralsadex.mie.launcher.lscreen.utils.PopDialogUtils");
            Method method = clz.getMethod("canAccess");
            canAccess = (Boolean)method.invoke(clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag && canAccess;
    }

    private String loadUpdateUrl() {
        String url = "";
        try {
            Class<?> clz = classLoader.loadClass("com.ralsadex.mie.launcher.lscreen.Constants");
            // The plugin's constant wins unless it is empty or can't be read, in which case the
            // zone config's URL is used.
            Field field = clz.getField("LSCREEN_UPDATE_URL");
            url = (String)field.get(clz);
            Log.v(TAG, "loadUpdateUrl : " + url);
            if (TextUtils.isEmpty(url)) {
                url = mZoneConfig.getUpdateUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = mZoneConfig.getUpdateUrl();
        }
        return url;
    }

    private PluginContextWrapper plugContext;

    public Context getContext() {
        return this.plugContext;
    }

    private boolean checkSignature() {
        return checkSignature(pluginInfo);
    }

    private static boolean checkSignature(PluginInfo info) {
        // Only the first signature is checked. A null info, or one without signatures, fails.
        if (info != null && info.signatures != null && info.signatures.length > 0) {
            Signature sig = info.signatures[0];
            byte[] data = sig.toByteArray();
            // The MD5 digest of the certificate bytes, as hex, is compared case-insensitively with
            // the one fixed expected digest.
            String md5 = StringUtils.bytesToHexString(MD5.encode(data));
            if ("679561ad308725edd49efe214583de82".equalsIgnoreCase(md5)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void setupPluginApk(Context context) {
        // First copies the asset if no installed file exists, then copies it again if parsing
        // fails and parses once more. pluginInfo is left from that last parse and may still be
        // null.
        File plugin = new File(getPlugPath(context));
        if (!plugin.exists()) {
            installPlugin(context);
        }
        if (!parsePlugin(context)) {
            installPlugin(context);
        }
        parsePlugin(context);
    }

    private boolean parsePlugin(Context context) {
        Log.d(TAG, "parsePluginto " + getPlugPath(context));
        // pluginInfo is overwritten on every call, with null when parsing fails.
        pluginInfo = PluginParser.parse(context, getPlugPath(context), 1);
        Log.d(TAG, "parsePlugin" + pluginInfo);
        if (pluginInfo == null) {
            return false;
        }
        return true;
    }

    private String getPlugPath(Context context) {
        return PluginConstant.getInstallDir(context).getAbsolutePath() + File.separator
                + mZoneConfig.getPluginApkName();
    }

    public void installPlugin(Context context) {
        Log.d(TAG, "Copy from " + mZoneConfig.getPluginApkName() + "to " + getPlugPath(context));
        // The source asset and the installed file share the zone config's APK name.
        FileUtil.copyAssets(context, mZoneConfig.getPluginApkName(), getPlugPath(context));
    }

    /**
     * Loads the factory class from the plugin, or returns null if it cannot be loaded.
     */
    @SuppressWarnings("unchecked")
    public Class<? extends ILScreenFactor> getFactoryClass() {
        Class<? extends ILScreenFactor> clazz = null;
        try {
            // The cast is unchecked, so a class that doesn't implement ILScreenFactor isn't caught
            // here. Only a failure in loadClass returns null.
            clazz = (Class<? extends ILScreenFactor>)classLoader
                    .loadClass("com.ralsadex.mie.launcher.lscreen.InnerLScreenFactory");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public boolean needRestart() {
        return needRestart;
    }

    private final class DownloadCallback implements FileEntityProvider.IDownloadCallBack {

        @Override
        public void downloadFinish(File savePath) {
            // Without a saved file there is nothing to verify or install.
            if (savePath == null) {
                return;
            }
            // The download is verified before the installed copy is touched, so an APK with the
            // wrong signature leaves the current plugin in place.
            PluginInfo downloaded = PluginParser.parse(context, savePath.getAbsolutePath(), 1);
            if (!checkSignature(downloaded)) {
                NLog.e(TAG, "downloaded plugin signature not match");
                return;
            }
            File target = new File(getPlugPath(context));
            if (target.exists()) {
                // The old APK is removed before the copy into the same path.
                target.delete();
            }
            boolean deal = FileUtils.copyFile(savePath, target);
            if (deal) {
                // needRestart is set only when the copy reports success.
                needRestart = true;
            }
        }

        /**
         * Only downloadFinish acts, and the other download events are ignored.
         */
        @Override
        public void onSuccess(File result) {

        }

        @Override
        public void onFailed(int errorcode, String errormsg, Object e) {

        }

        @Override
        public void onDownloadProgress(long total, long current) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void readyToDownload(File file) {

        }

        @Override
        public void downloadCancel(File file) {

        }
    }

    private final class UpdateCallback implements IProviderCallback<Update> {

        @Override
        public void onSuccess(Update result) {
            // Only a status of 0 with data present is processed.
            if (result == null || result.status != 0 || result.data == null) {
                return;
            }
            // Example: installed 103, server 104, forceUpdate 1, with a name and URL given, starts
            // a download. forceUpdate 2 or server 103 does nothing.
            if (result.data.versionCode > pluginInfo.version && (result.data.forceUpdate == FORCE || result.data.forceUpdate == UN_FORCE)
             && !TextUtils.isEmpty(result.data.versionName) && !TextUtils.isEmpty(result.data.downloadUrl)) {
                // The download goes into the "cache" storage path as "lscreen" followed by the
                // versionName.
                File file = new File(AppConfigure.getStoragePath("cache") + File.separator + "lscreen"
                        + result.data.versionName);
                FileEntityProvider downloadTask = new FileEntityProvider(new DownloadCallback(), file,
                        result.data.downloadUrl);
                downloadTask.send();
            }
        }

        /**
         * Failures and cancels are dropped. The only retry is a later call to checkUpdate.
         */
        @Override
        public void onFailed(int errorcode, String errormsg, Object e) {

        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Holds one manager per ZoneConfig key, so lookups depend on how ZoneConfig implements equals
     * and hashCode.
     */
    private static HashMap<ZoneConfig, PluginManager> mManagers = new HashMap<>(2);

    private static boolean checkLScreenExist(Context context, ZoneConfig zoneConfig) {
        AssetManager am = context.getAssets();
        String[] files = null;
        try {
            files = am.list(zoneConfig.getPluginApkName());
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true only when the asset listing returns entries. A missing path raises
        // FileNotFoundException and gives false.
        return files != null && files.length != 0;
    }

    public static synchronized PluginManager getInstance(Context context, ZoneConfig config) {
        // The first call for a config constructs and fully loads a manager. Later calls return the
        // cached one and ignore their context argument, which setContext can replace.
        PluginManager instance = mManagers.get(config);
        if (instance == null) {
            synchronized (PluginManager.class) {
                instance = mManagers.get(config);
                if (instance == null) {
                    instance = new PluginManager(context, config);
                }
                mManagers.put(config, instance);
            }
        }
        return instance;
    }
}
