package com.evlevan.common.djmix.androidplayer;

import static org.junit.Assert.assertTrue;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.util.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lyrics of an online song of the catalogue's stand-in are downloaded when the player loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class APMixMediaLoaderTest {
    @Rule
    public final NowPlaying nowPlaying = new NowPlaying();

    @Test
    public void anOnlineSongsLyricsAreDownloadedWhenItLoads() throws Exception {
        nowPlaying.playOnline("Love in Neon");
        OnlineServers.await("the lyrics", () -> FileManager.isLrcFileExistedv2("Love in Neon", "Nova Lane"));
        assertTrue(FileManager.readLrcFileBySongTitleAndArtist("Love in Neon", "Nova Lane").contains("first line of love in neon"));
    }
}
