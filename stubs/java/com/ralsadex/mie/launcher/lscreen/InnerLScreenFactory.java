/*
 * Stands in for the launcher plugin's factory (the plugin package LScreen.apk, made by its own
 * project): PluginManager loads this class by name through the plugin's class loader and asks it
 * for the plugin's screen. Packaged with stubs/lscreen-plugin/make-package.sh (see there).
 */
package com.ralsadex.mie.launcher.lscreen;

import android.content.Context;

public class InnerLScreenFactory implements ILScreenFactor {

    @Override
    public LScreen getLScreen(Context context) {
        return new InnerLScreen(context);
    }
}
