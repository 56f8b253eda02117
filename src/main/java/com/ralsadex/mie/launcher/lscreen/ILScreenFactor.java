package com.ralsadex.mie.launcher.lscreen;

import android.content.Context;

/**
 * Made by the plugin (its class {@code com.ralsadex.mie.launcher.lscreen.InnerLScreenFactory}, loaded by name):
 * gives the plugin's screen, built on the plugin's context.
 */
public interface ILScreenFactor {

    LScreen getLScreen(Context context);
}
