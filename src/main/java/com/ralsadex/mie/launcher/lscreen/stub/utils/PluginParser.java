/*
 * Reads an APK file on disk into a PluginInfo. parse checks the path, asks generatePackageInfo for
 * package metadata, then copies the package name, versions, icon, theme, signatures, path and dex
 * output directory. getName resolves a display name from the APK's own resources. A failed check
 * in parse returns null with a log line instead of throwing.
 */
package com.ralsadex.mie.launcher.lscreen.stub.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.mie.launcher.lscreen.stub.plugin.PluginConstant;
import com.ralsadex.mie.launcher.lscreen.stub.plugin.PluginInfo;

public class PluginParser {

    private static final String TAG = "PluginParser";
    private PluginParser() {
    }

    public static PluginInfo parse(Context context, String pluginPath) {
        // Flags 0 means no certificates are collected from the archive.
        return parse(context, pluginPath, 0);
    }

    public static PluginInfo parse(Context context, String pluginPath, int flags) {

        PluginInfo pluginInfo = null;

        if (TextUtils.isEmpty(pluginPath)) {
            Log.e(TAG, "parse plugin failed,pluginPath is empty.");
        } else {
            PackageInfo packageInfo = generatePackageInfo(context, pluginPath, flags);
            android.content.pm.ApplicationInfo applicationInfo =
                    packageInfo == null ? null : packageInfo.applicationInfo;
            if (packageInfo == null || applicationInfo == null) {
                Log.e(TAG, "parse plugin failed,packageInfo or applicationInfo is empty.");
            } else {
                pluginInfo = new PluginInfo();
                pluginInfo.packageName = applicationInfo.packageName;
                pluginInfo.version = packageInfo.versionCode;
                pluginInfo.versionName = packageInfo.versionName;
                pluginInfo.pluginName = getName(context, applicationInfo, pluginPath);
                pluginInfo.pluginIcon = applicationInfo.icon;
                pluginInfo.theme = applicationInfo.theme;
                pluginInfo.signatures = packageInfo.signatures;
                pluginInfo.installPath = pluginPath;
                pluginInfo.dexOptimizeDir = PluginConstant.getPluginDexOptimizeDir(context);
            }
        }
        return pluginInfo;
    }

    private static String getName(Context context, android.content.pm.ApplicationInfo applicationInfo, String pluginPath) {
        try {
            Resources res = ApkUtil.getResources(context, pluginPath);
            // A labelRes of 0, or an id missing from the plugin's resources, throws here. That
            // jumps to the catch and skips the PackageManager fallback, so the name comes back
            // null.
            String name = res.getString(applicationInfo.labelRes);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            PackageManager pm = context.getPackageManager();
            CharSequence label = pm.getApplicationLabel(applicationInfo);
            if (label != null) {
                return label.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * This class's own flag bit, translated in generatePackageInfo. It is not the PackageManager
     * constant of the same name.
     */
    public static final int GET_SIGNATURES = 1;

    public static PackageInfo generatePackageInfo(Context context, String pluginPath, int flags) {
        PackageInfo packageInfo = null;
        if (TextUtils.isEmpty(pluginPath)) {
            return null;
        }
        int myFlags = 0;
        // Only bit 1 of flags is read. Flags 1 or 3 request PackageManager.GET_SIGNATURES, while
        // flags 0 or 2 pass 0.
        if ((flags & GET_SIGNATURES) != 0) {
            myFlags |= PackageManager.GET_SIGNATURES;
        }

        packageInfo = ApkUtil.getPackageInfo(context, pluginPath, myFlags);
        if (packageInfo != null && (flags & GET_SIGNATURES) != 0) {
            // When signatures were requested, those from the package metadata are overwritten with
            // certificates collected directly from the archive at pluginPath.
            packageInfo.signatures = ApkUtil.Certificates.collectCertificates(pluginPath, true);
        }

        return packageInfo;
    }

}
