package com.evlevan.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Pair;

import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File copies from the application package and the choice of how the DJ engine caches a track.
 */
public class MemoryUtils {

    private static final String TAG = MemoryUtils.class.getSimpleName();

    /** The engine decodes the whole track into memory. */
    private static final int CACHE_IN_MEMORY = 0;
    /** The engine decodes the track into a memory-mapped file of its audio cache folder. */
    private static final int CACHE_MAPPED_FILE = 1;

    /** Decoded audio: 44.1 kHz, 2 channels, 4-byte samples. */
    private static final long DECODED_BYTES_PER_SECOND = 44100L * 2 * 4;

    /**
     * Copies the stream into the file and closes both.
     */
    public static void copyFile(InputStream in, FileOutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Copies the package's asset into the file; the asset is closed also when the file can't be
     * opened.
     */
    public static void copyAsset(AssetManager assets, String assetPath, File to) throws IOException {
        InputStream in = assets.open(assetPath);
        FileOutputStream out;
        try {
            out = new FileOutputStream(to);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        copyFile(in, out);
    }

    /**
     * Copies every file of the package's asset folder into the destination folder.
     */
    public static void updateFilesFromApk(Context context, String assetDir, File destDir) {
        AssetManager assets = context.getAssets();
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            NLog.e(TAG, "cannot make " + destDir);
            return;
        }
        try {
            String[] names = assets.list(assetDir);
            if (names == null)
                return;
            for (String name : names) {
                copyAsset(assets, assetDir + "/" + name, new File(destDir, name));
            }
        } catch (IOException e) {
            NLog.e(TAG, "cannot copy " + assetDir + ": " + e);
        }
    }

    /**
     * @return the caching flag for the engine (in memory when the decoded track takes at most a
     * quarter of the free memory, else in a mapped file) and the position to start from (0), or
     * null when the file does not exist
     */
    public static Pair<Integer, Long> getCachingMode(Context context, String audioPath, double durationMs) {
        if (audioPath == null || !new File(audioPath).isFile())
            return null;
        long decodedBytes = (long) (durationMs / 1000d * DECODED_BYTES_PER_SECOND);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null)
            am.getMemoryInfo(memoryInfo);
        int mode = decodedBytes <= memoryInfo.availMem / 4 ? CACHE_IN_MEMORY : CACHE_MAPPED_FILE;
        return new Pair<>(mode, 0L);
    }
}
