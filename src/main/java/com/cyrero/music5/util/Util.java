package com.cyrero.music5.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.network.LiveMusicBaseTask;

/**
 * Small helpers of the online parts.
 */
public class Util {

    private static int sTransitionId = (int) (System.currentTimeMillis() / 1000);

    public static int dip2px(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /** 0: no connection, 1: Wi-Fi (or another unmetered network), 2: mobile data. */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) Music5Application.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    /** A new id for the rows one play action writes together (each call gives the next one). */
    public static synchronized int getTransionId() {
        return ++sTransitionId;
    }

    /**
     * The library's unique id of an online song (stored with its source type): the catalogue's
     * song id, or, for a song without one, its name, artist and album together.
     */
    public static String getUniqueMediaId(String songName, String artistName, String albumName, String songId) {
        if (songId != null && songId.length() > 0) {
            return songId;
        }
        return songName + "|" + artistName + "|" + albumName;
    }

    /** The full URL of a catalogue file: a path given by the server is taken from its base URL. */
    public static String getMediaUrl(String listenFile) {
        if (listenFile == null || listenFile.startsWith("http://") || listenFile.startsWith("https://")) {
            return listenFile;
        }
        String path = listenFile.startsWith("/") ? listenFile.substring(1) : listenFile;
        return LiveMusicBaseTask.getServerUrl(Music5Application.getInstance()) + path;
    }
}
