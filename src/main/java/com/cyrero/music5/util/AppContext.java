package com.cyrero.music5.util;

import com.evlevan.common.media.MediaInfo;

import java.util.HashMap;

/**
 *Hold the variables that should be persist about application.
 */
public class AppContext {
    public static HashMap<String, MediaInfo> queueMap = new HashMap<>();
}
