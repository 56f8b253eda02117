package com.ralsadex.mie.launcher.lscreen.stub.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads a package file that is not installed: its package info, its resources, its signing
 * certificates.
 */
public class ApkUtil {

    private static final String TAG = "ApkUtil";

    private ApkUtil() {
    }

    /** Whether the host app is built debuggable. */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The package info of the package file at apkPath (flags as for PackageManager), its
     * application info pointing at that file; null when the file is no package.
     */
    public static PackageInfo getPackageInfo(Context context, String apkPath, int flags) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageArchiveInfo(apkPath, flags);
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + apkPath, e);
        }
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    /** The resources of the package file at apkPath, in the host's display and configuration; null when they cannot be opened. */
    public static Resources getResources(Context context, String apkPath) {
        try {
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            Object cookie = addAssetPath.invoke(assets, apkPath);
            if (cookie instanceof Integer && (Integer) cookie == 0) {
                return null;
            }
            Resources host = context.getResources();
            return new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
        } catch (Exception e) {
            Log.e(TAG, "cannot open the resources of " + apkPath, e);
            return null;
        }
    }

    public static class Certificates {

        private Certificates() {
        }

        /**
         * The certificates a signed package file is signed with (as read from its
         * AndroidManifest.xml entry), or null when it is unsigned, a signature does not verify,
         * or the file cannot be read. With allEntries, every other entry (but META-INF/) is read
         * and verified too and must be signed with the same certificates.
         */
        public static Signature[] collectCertificates(String apkPath, boolean allEntries) {
            JarFile jar = null;
            try {
                jar = new JarFile(apkPath, true);
                JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
                if (manifest == null) {
                    return null;
                }
                Certificate[] certs = loadCertificates(jar, manifest);
                if (certs == null || certs.length == 0) {
                    return null;
                }
                if (allEntries) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.isDirectory() || entry.getName().startsWith("META-INF/")
                                || entry.getName().equals(manifest.getName())) {
                            continue;
                        }
                        Certificate[] entryCerts = loadCertificates(jar, entry);
                        if (entryCerts == null || !Arrays.equals(certs, entryCerts)) {
                            Log.e(TAG, apkPath + ": " + entry.getName() + " is not signed like the rest");
                            return null;
                        }
                    }
                }
                Signature[] signatures = new Signature[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    signatures[i] = new Signature(certs[i].getEncoded());
                }
                return signatures;
            } catch (Exception e) {
                // IOException, SecurityException (a digest or signature that does not verify), bad certificates.
                Log.e(TAG, "cannot collect the certificates of " + apkPath, e);
                return null;
            } finally {
                if (jar != null) {
                    try {
                        jar.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }

        /** Reads the entry through (the jar verifies it on reading) and gives its certificates. */
        private static Certificate[] loadCertificates(JarFile jar, JarEntry entry) throws IOException {
            InputStream in = jar.getInputStream(entry);
            try {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // read to the end: the certificates are known only then
                }
            } finally {
                in.close();
            }
            return entry.getCertificates();
        }
    }
}
