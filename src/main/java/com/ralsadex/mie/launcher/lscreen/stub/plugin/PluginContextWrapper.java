package com.ralsadex.mie.launcher.lscreen.stub.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.ralsadex.mie.launcher.lscreen.stub.utils.ApkUtil;

/**
 * The context a plugin runs in: the host's context, but with the plugin's own resources, assets
 * and class loader, so the plugin finds its classes and resources as if it were installed.
 * Where the plugin's resources cannot be opened, the host's are kept.
 */
public class PluginContextWrapper extends ContextWrapper {

    private final PluginClassLoader mClassLoader;
    private Resources mResources;
    private LayoutInflater mInflater;

    public PluginContextWrapper(Context base, PluginInfo pluginInfo, PluginClassLoader classLoader) {
        super(base);
        mClassLoader = classLoader;
        if (pluginInfo != null && pluginInfo.installPath != null) {
            mResources = ApkUtil.getResources(base, pluginInfo.installPath);
        }
    }

    @Override
    public Resources getResources() {
        return mResources != null ? mResources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return mResources != null ? mResources.getAssets() : super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader != null ? mClassLoader.getClassLoader() : super.getClassLoader();
    }

    /** An inflater bound to this context, so the plugin's layouts inflate against its resources. */
    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return mInflater;
        }
        return super.getSystemService(name);
    }
}
