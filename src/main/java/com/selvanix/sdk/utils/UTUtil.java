/*
 * Configures the shared UTAnalytics instance and sends custom analytics events through it. init
 * sets the context, application, channel, request authentication and app version on the singleton,
 * with crash capture off and debug on. Each track method builds a named custom event, attaches
 * string properties and sends it with the default tracker. The track methods use that same
 * instance, so they depend on the setup init applies.
 */
package com.selvanix.sdk.utils;

import android.app.Application;
import android.util.Log;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.selvanix.sdk.PackageInfo;
import com.selvanix.sdk.entities.TrackSong;

public class UTUtil {

    /**
     * Key and secret pair passed together into the request authentication set up in init.
     */
    public static final String MTOP_APPKEY = "YOUR_MTOP_APPKEY";
    public static final String MTOP_APPSECRET = "YOUR_MTOP_APPSECRET";

    public static void init(Application application) {
        // 关闭crash一场捕获
        UTAnalytics.getInstance().turnOffCrashHandler();
        UTAnalytics.getInstance().turnOnDebug();
        UTAnalytics.getInstance().setContext(application);
        UTAnalytics.getInstance().setAppApplicationInstance(application);
        UTAnalytics.getInstance().setChannel(PackageInfo.CHANNEL_ID);
        // 注册请求认证(aid授权)
        UTAnalytics.getInstance().setRequestAuthentication(new UTBaseRequestAuthentication(MTOP_APPKEY, MTOP_APPSECRET));
        UTAnalytics.getInstance().setAppVersion("0.1.1");  //设置app version
    }

    /**
     * Sends one downloadmusic event carrying the id and type exactly as given.
     */
    public static void trackDownload(String downloadId, String downloadType) {
        UTHitBuilders.UTCustomHitBuilder downloadMusic = new UTHitBuilders.UTCustomHitBuilder("downloadmusic");
        downloadMusic.setProperty("Download_ID", downloadId);
        downloadMusic.setProperty("DownloadMuiscType", downloadType);
        UTAnalytics.getInstance().getDefaultTracker().send(downloadMusic.build());
    }

   public static void trackPlay(TrackSong song, String playMusicType, long duration) {
       // A null song logs an error and returns, so no play event is sent.
       if(song == null) {
           Log.e("xiamisdk", "trackPlay: song is null");
           return;
       }
       UTHitBuilders.UTCustomHitBuilder playMuisc = new UTHitBuilders.UTCustomHitBuilder("playmusic");
       playMuisc.setDurationOnEvent(duration);
       playMuisc.setProperty("Play_ID", song.getSongId());
       playMuisc.setProperty("play_songname", song.getSongName());
       playMuisc.setProperty("play_artist", song.getArtistName());
       // PlayType is derived from isLocal: a local song reports Local, any other reports Online.
       if(song.isLocal()) {
           playMuisc.setProperty("PlayType", "Local");
       } else {
           playMuisc.setProperty("PlayType", "Online");
       }
       playMuisc.setProperty("PlayMusicType", playMusicType);
       UTAnalytics.getInstance().getDefaultTracker().send(playMuisc.build());
   }

    /**
     * Sends one trackuser event whose only property is the given user id.
     */
    public static void trackUser(String useId) {
        UTHitBuilders.UTCustomHitBuilder trackUser = new UTHitBuilders.UTCustomHitBuilder("trackuser");
        trackUser.setProperty("UserID", useId);
        UTAnalytics.getInstance().getDefaultTracker().send(trackUser.build());
    }
}
