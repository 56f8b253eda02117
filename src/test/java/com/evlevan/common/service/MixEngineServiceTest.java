/*
 * Turns on the listen_and_download preference, serves song s2 with a length of 40 s, plays it and
 * waits until it is playing. Play time is then advanced by 25 s, and no stored download task may
 * exist yet. After 6 s more it waits for the stored task of s2 to reach status 3 and checks its
 * song name. Each test starts its own player before it runs and destroys it afterwards.
 */
package com.evlevan.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.preference.PreferenceManager;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.network.LiveMusicPlayTask;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.DBUtils;
import com.evlevan.common.media.CurrentMedia;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.mie.downloader.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * "Listen and download": with the setting on, an online song of the catalogue's stand-in played
 * for more than 30 s is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MixEngineServiceTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService player;

    @Before
    public void startPlayer() {
        player = OnlineServers.startPlayer();
    }

    /** The player ends with the test, as when the app quits (the next test class starts its own). */
    @After
    public void stopPlayer() {
        player.onDestroy();
    }

    @Test
    public void anOnlineSongPlayedPastThirtySecondsIsDownloaded() throws Exception {
        // commit() writes the preference synchronously, so the setting is already stored when
        // playback starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("listening_and_download", true).commit();
        servers.playable("s2", 40);
        SongDetailBean song = new SongDetailBean();
        song.song_id = "s2";
        song.song_name = "Love in Neon";
        song.artist_name = "Nova Lane";
        song.length = 40;
        new LiveMusicPlayTask(app).playNow(Collections.singletonList(song), 0, true);
        OnlineServers.await("the song playing", () -> CurrentMedia.isPlaying());

        final EntityManager<DownloadTask> store = DBUtils.getDownloadTaskManager(app, null);
        // 25 s stays below the 30 s mark, so nothing may be stored yet; adding 6 s gives 31 s,
        // which crosses it.
        NowPlaying.settle(25000);
        assertNull(store.findById("s2"));
        NowPlaying.settle(6000);
        // The task is read twice because it may not exist yet; status 3 is also the value the
        // downloader tests wait for on a finished download.
        OnlineServers.await("the download", () -> store.findById("s2") != null && store.findById("s2").mStatus == 3);
        assertEquals("Love in Neon", store.findById("s2").song_name);
    }
}
