/*
 * Starts the player, has the servers serve song s2 as playable, and asks LiveMusicPlayTask to play
 * it now. It then polls until a lyrics file for Love in Neon by Nova Lane exists and checks that
 * the file holds the expected first line. The player is destroyed in the finally block, so it
 * stops even when the wait or the assertion fails.
 */
package com.evlevan.common.djmix.androidplayer;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.network.LiveMusicPlayTask;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The lyrics of an online song of the catalogue's stand-in are downloaded when the player loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class APMixMediaLoaderTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void anOnlineSongsLyricsAreDownloadedWhenItLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicService player = OnlineServers.startPlayer();
        servers.playable("s2", 11);
        SongDetailBean song = new SongDetailBean();
        song.song_id = "s2";
        song.song_name = "Love in Neon";
        new LiveMusicPlayTask(app).playNow(Collections.singletonList(song), 0, true);
        try {
            // The song bean sets no artist, yet the lyrics file is looked up under Nova Lane, so
            // the artist name reaches the lyrics path from outside this bean.
            OnlineServers.await("the lyrics", () -> FileManager.isLrcFileExistedv2("Love in Neon", "Nova Lane"));
            assertTrue(FileManager.readLrcFileBySongTitleAndArtist("Love in Neon", "Nova Lane").contains("first line of love in neon"));
        } finally {
            // The player ends with the test, as when the app quits.
            player.onDestroy();
        }
    }
}
