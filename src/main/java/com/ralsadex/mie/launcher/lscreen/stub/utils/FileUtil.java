package com.ralsadex.mie.launcher.lscreen.stub.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /** Copies the asset assetName of the host app to destPath (its folder made if needed). */
    public static void copyAssets(Context context, String assetName, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        File dest = new File(destPath);
        try {
            in = context.getAssets().open(assetName);
            File dir = dest.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot copy asset " + assetName + " to " + destPath, e);
            if (out != null) {
                close(out);
                out = null;
                dest.delete();
            }
        } finally {
            close(in);
            close(out);
        }
    }

    /** Deletes file, or a folder with everything in it. */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    /**
     * The first line (trimmed) of the settings file fileName at the top of the external storage,
     * where a tester puts it; null when there is no such file or it is empty.
     */
    public static String readConfigParams(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line = reader.readLine();
            return TextUtils.isEmpty(line) ? null : line.trim();
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
            return null;
        } finally {
            close(reader);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
