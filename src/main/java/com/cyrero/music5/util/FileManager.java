/*
 * Finds and reads the .lrc lyric file for a song, using a file name built from its title and
 * artist in the downloader's lyric folder.
 */
package com.cyrero.music5.util;

import com.ralsadex.mie.downloader.MusicDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The lyric (.lrc) files: named from a song's title and artist (MixUtil.generateLiricFileName),
 * kept in the downloader's lyric folder.
 */
public class FileManager {

    private static File lrcFile(String title, String artist) {
        return new File(MusicDownloader.getLyricDir(), MixUtil.generateLiricFileName(title, artist));
    }

    public static boolean isLrcFileExistedv2(String title, String artist) {
        File file = lrcFile(title, artist);
        // An empty file counts as absent here, while readLrcFileBySongTitleAndArtist reads it and
        // returns "".
        return file.isFile() && file.length() > 0;
    }

    public static boolean isLrcFileExisted2(String title, String artist) {
        return isLrcFileExistedv2(title, artist);
    }

    /** The text of the song's .lrc file, or null when there is none. */
    public static String readLrcFileBySongTitleAndArtist(String title, String artist) {
        File file = lrcFile(title, artist);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined again with '\n', so \r\n endings become \n and the last line
                // also ends with \n.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            // A read error gives null, the same result as a missing file.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
