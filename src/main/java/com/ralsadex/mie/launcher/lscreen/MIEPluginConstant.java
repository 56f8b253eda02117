package com.ralsadex.mie.launcher.lscreen;

public class MIEPluginConstant {

    /** Version of the loader side (LScreen, ILScreenFactor) that a plugin is built against; sent with each update check. */
    public static final int MIEPluginParentVersion = 1;
}
