/*
 * Small file helpers: copying one file to another and pre-sizing a file for a download to fill.
 * Both make the target's folder first and stop when it cannot be made.
 */
package com.ralsadex.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileUtils {

    /** Copies source over target, making target's folder; false when it fails. */
    public static boolean copyFile(File source, File target) {
        File parent = target.getParentFile();
        // The folder is only made when missing, and a failed mkdirs ends the copy with false
        // before any stream is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports end of stream; an existing target is
            // overwritten, not appended to.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or not, and errors while closing
            // are swallowed by close.
            close(in);
            close(out);
        }
    }

    /** Makes a file of the given length (its folder too), for a download to fill in place. */
    public static void createEmptyFile(String path, long length) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            // setLength grows or truncates the file to exactly length bytes, e.g. 0 empties an
            // existing file.
            raf.setLength(length);
        } finally {
            raf.close();
        }
    }

    /**
     * Any Closeable may be passed; null is skipped and an IOException on close is ignored.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
