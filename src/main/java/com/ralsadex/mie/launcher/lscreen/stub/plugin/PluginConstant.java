/*
 * Names the plugin entry class and the host-private directories for installed plugins and
 * optimized dex output, resolving them through the Context.
 */
package com.ralsadex.mie.launcher.lscreen.stub.plugin;

import android.content.Context;

import java.io.File;

public class PluginConstant {
	public static final String PLUGIN_CLASS_NAME = "com.ralsadex.mie.launcher.lscreen.InnerLScreenFactory";
	public static final String correctSignature = "679561ad308725edd49efe214583de82";
    /**
     * host's internal plugin directory
     */
    private static final String PLUGIN_INSTALL_DIR = "plugin";
    static final String PLUGIN_DEX_OPT_DIR = "dex_opt";
    static final String PLUGIN_LIB_DIR = "lib";

    static public File getInstallDir(final Context context) {
        // Context.getDir creates the directory if it does not exist yet, so callers get a usable
        // path.
        return context.getDir(PLUGIN_INSTALL_DIR, Context.MODE_PRIVATE);
    }

    static public File getExtraDir(final Context context) {
        // getExternalFilesDir can return null when shared storage is unavailable, so callers must
        // check.
        return context.getExternalFilesDir(null);
    }

    public static String getPluginDexOptimizeDir(Context context) {
        File pluginDexOptDir = context.getDir(PLUGIN_DEX_OPT_DIR,
                Context.MODE_PRIVATE);
        return pluginDexOptDir.getAbsolutePath();
    }
}
