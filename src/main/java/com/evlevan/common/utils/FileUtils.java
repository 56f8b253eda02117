package com.evlevan.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the application on the external storage.
 */
public class FileUtils {

    /**
     * @return the application's folder on the external storage, or null when that storage is not
     * available
     */
    public static File getApplicationDataDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * @return the path of the named sub-folder of the application's folder, made if needed; null
     * when the storage is not available or the folder cannot be made
     */
    public static String getDirExternal(Context context, String dirName) {
        File dataDir = getApplicationDataDir(context);
        if (dataDir == null)
            return null;
        File dir = new File(dataDir, dirName);
        if (!dir.isDirectory() && !dir.mkdirs())
            return null;
        return dir.getAbsolutePath();
    }
}
