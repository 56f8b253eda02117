/*
 * Static factory that returns an LScreenWrapper for an activity, optionally with a ZoneConfig;
 * without one, the wrapper falls back to the oversea zone.
 */
package com.ralsadex.mie.launcher.lscreen;

import android.app.Activity;

import com.ralsadex.mie.launcher.lscreen.stub.LScreenWrapper;

public class LScreenFactory {
    private LScreenFactory() {
    }

    public static LScreen generatorScreen(Activity context) {
        return new LScreenWrapper(context);
    }

    public static LScreen generatorScreen(Activity context, ZoneConfig zoneConfig) {
        return new LScreenWrapper(context, zoneConfig);
    }
}
