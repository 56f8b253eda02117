/*
 * Loads classes either from a plugin dex file or, when no dex path is given, from the host's own
 * class loader, and caches each resolved class by name. The constructor creates the optimized-dex
 * and native-library directories before building the dex loader. It also records the dex file's
 * size and modification time, so isUpToDate can later tell whether the file on disk was replaced
 * or removed. obtainClassLoader builds an instance from the paths held in a PluginInfo.
 */
package com.ralsadex.mie.launcher.lscreen.stub.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.mie.launcher.lscreen.stub.utils.FileUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginClassLoader {
    private static final String TAG = "PluginClassLoader";
    private final File mFile;
    private final long mInitFileSize;

    private final long mInitFileTime;

    private final ConcurrentHashMap<String, Class<?>> mClassMap =
            new ConcurrentHashMap<>();
    private final ClassLoader mClassLoader;

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public PluginClassLoader(Context context, String dexPath,
                             String dexOutputDir, String libDir) {
        // An empty dexPath selects the host loader, so no directories are created. Otherwise
        // ensureDir runs on both directories before DexClassLoader is constructed.
        mClassLoader = TextUtils.isEmpty(dexPath) ?
                context.getClassLoader() :
                new PluginDexClassLoader(dexPath, ensureDir(dexOutputDir),
                        ensureDir(libDir), context.getClassLoader());
        mFile = TextUtils.isEmpty(dexPath) ? null : new File(dexPath);
        // Snapshot of the file at load time; with no file both values stay 0, and isUpToDate then
        // always returns true.
        mInitFileSize = mFile == null ? 0 : mFile.length();
        mInitFileTime = mFile != null ? mFile.lastModified() : 0;
    }

    /**
     * A null or empty name returns null instead of throwing. A ClassNotFoundException from the
     * underlying loader propagates, and nothing is cached. If two threads race on the same name,
     * putIfAbsent makes both return the first stored Class.
     */
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        Class<?> clazz = null;
        if (!TextUtils.isEmpty(className)) {
            clazz = mClassMap.get(className);
            if (clazz == null) {
                clazz = mClassLoader.loadClass(className);
                Class<?> old = mClassMap.putIfAbsent(className, clazz);
                if (old != null) {
                    clazz = old;
                }
            }
        }

        return clazz;
    }

    public boolean isUpToDate() {
        boolean sameVersion = true;
        if (mFile != null) {
            boolean exists = mFile.exists();
            long fileLength = mFile.length();
            long lastModified = mFile.lastModified();

            // Any change counts as stale. For example, a snapshot of 1024 bytes against a current
            // length of 2048 returns false, as does a deleted file.
            if (!exists || fileLength != mInitFileSize
                    || lastModified != mInitFileTime) {
                sameVersion = false;
            }
        }
        return sameVersion;
    }

    private static boolean isDirValid(File dir) {
        return dir != null && dir.isDirectory() && dir.exists();
    }

    /**
     * Returns the path unchanged even when directory creation fails, and null passes straight
     * through.
     */
    private static String ensureDir(String dirPath) {
        if (dirPath != null) {
            ensureDir(new File(dirPath));
        }
        return dirPath;
    }

    private static boolean ensureDir(File dir) {
        boolean success = false;
        if (dir != null) {
            // A plain file sitting at the path is deleted and replaced by a directory, and success
            // then reflects mkdirs.
            if (!isDirValid(dir)) {
                FileUtil.delete(dir);
                success = dir.mkdirs();
            } else {
                success = true;
            }
        }
        return success;
    }

    public static PluginClassLoader obtainClassLoader(Context context,
            PluginInfo pluginInfo) {
        String dexPath = pluginInfo.installPath;      
        return new PluginClassLoader(context.getApplicationContext(), dexPath,
                pluginInfo.dexOptimizeDir, pluginInfo.nativeLibraryDir);
    }

    /**
     * Looks classes up in the plugin first and falls back to the parent loader.
     */
    private static class PluginDexClassLoader extends DexClassLoader {

        public PluginDexClassLoader(String dexPath, String optimizedDirectory,
                String libraryPath, ClassLoader parent) {
            super(dexPath, optimizedDirectory, libraryPath, parent);
        }

        /**
         * Child-first lookup: the plugin's own dex is searched before the parent, so plugin
         * classes shadow same-named parent classes. If the parent also fails, its
         * ClassNotFoundException reaches the caller.
         */
        @Override
        protected Class<?> loadClass(String name, boolean resolve)
                        throws ClassNotFoundException {
            Class<?> clazz = findLoadedClass(name);

            if (clazz == null) {
                try {
                    clazz = findClass(name);
                } catch (ClassNotFoundException e) {
                    //Ignore the not found exception
                }

                if (clazz == null) {
                    clazz = getParent().loadClass(name);
                }
            }

            return clazz;
        }
    }
}
