package com.cyrero.music5.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyrero.music5.bean.AlbumBean;
import com.cyrero.music5.bean.ArtistAlbumsDataBean;
import com.cyrero.music5.bean.CollectionBean;
import com.cyrero.music5.bean.LiveMusicSearchHotBean;
import com.cyrero.music5.bean.LiveMusicSearchMatchSongBean;
import com.cyrero.music5.bean.LiveMusicSearchSongBean;
import com.cyrero.music5.bean.LiveMusicSinger;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.stubs.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The online catalogue requests, each made as the screens make it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMusicTasksTest {

    private CatalogueServer server;
    private Context context;

    /** What the task handed to its ILoadData. */
    private static class Answer implements ILoadData {
        int dataType = -1;
        List datas;
        String error;

        @Override
        public void onLoadSuccess(int dataType, List datas) {
            this.dataType = dataType;
            this.datas = datas;
        }

        @Override
        public void onLoadFail(int dataType, String message) {
            this.dataType = dataType;
            this.error = message;
        }

        /** Runs the main looper until the answer has come. */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 1000 && dataType == -1; i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no answer", dataType != -1);
            return this;
        }

        <T> T bean() {
            assertNull(error);
            return (T) datas.get(0);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = CatalogueServer.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(LiveMusicBaseTask.PREF_SERVER_URL, server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void hotWordsComeInTheirOrder() throws Exception {
        Answer answer = new Answer();
        new LiveMusicSearchHotTask(context, answer).executeMultiTask();
        LiveMusicSearchHotBean hot = answer.await().bean();
        assertEquals(13, answer.dataType);
        assertEquals(12, hot.search_words.size());
        assertEquals("Nova Lane", hot.search_words.get(0).word);
    }

    @Test
    public void songSearchIsPagedByTen() throws Exception {
        Answer first = new Answer();
        new LiveMusicSearchSongByKeywordTask(context, first, "NOVA lane", "1").executeMultiTask();
        LiveMusicSearchSongBean page1 = first.await().bean();
        Answer second = new Answer();
        new LiveMusicSearchSongByKeywordTask(context, second, "NOVA lane", "2").executeMultiTask();
        LiveMusicSearchSongBean page2 = second.await().bean();

        assertEquals(10, page1.songs.size());
        assertTrue(page1.more);
        assertEquals(2, page2.songs.size());
        assertFalse(page2.more);
        for (SongDetailBean song : page2.songs) {
            assertEquals("Nova Lane", song.artist_name);
        }
    }

    @Test
    public void albumsAndSingersAreFoundByName() throws Exception {
        Answer albums = new Answer();
        new LiveMusicSearchAlbumByKeywordTask(context, albums, "harbor", "1").executeMultiTask();
        ArtistAlbumsDataBean found = albums.await().bean();
        assertEquals(2, found.albums.size());
        AlbumBean lowTide = found.albums.get(0);
        assertEquals("Low Tide", lowTide.album_name);
        assertEquals(3, lowTide.song_count);
        assertEquals(String.valueOf(1536883200L), lowTide.gmt_publish);

        Answer singers = new Answer();
        new LiveMusicSearchSingerByKeywordTask(context, singers, "nova", "1").executeMultiTask();
        LiveMusicSinger singer = singers.await().bean();
        assertEquals(1, singer.artists.size());
        assertEquals("Nova Lane", singer.artists.get(0).artist_name);
        assertEquals(12, singer.artists.get(0).songs_count);
        assertEquals(2, singer.artists.get(0).albums_count);
        assertFalse(singer.more);
    }

    @Test
    public void collectionDetailsHoldItsSongsInOrder() throws Exception {
        Answer answer = new Answer();
        new LiveMusicCollectDetailTask(context, answer, "c2").executeMultiTask();
        CollectionBean collection = answer.await().bean();
        assertEquals(12, answer.dataType);
        assertEquals("Love Songs", collection.collect_name);
        assertEquals(5, collection.songs.size());
        assertEquals("Love in Neon", collection.songs.get(0).song_name);
        assertEquals("Static Heart", collection.songs.get(4).song_name);
    }

    @Test
    public void songDetailGivesAPlayableStreamUrl() throws Exception {
        Answer answer = new Answer();
        new LiveMusicSongDetailTask(context, answer, "s2").executeMultiTask();
        SongDetailBean song = answer.await().bean();
        assertEquals("Love in Neon", song.song_name);
        assertTrue(song.lyric.endsWith("/lyric/s2.lrc"));

        HttpURLConnection stream = (HttpURLConnection) new URL(song.listen_file).openConnection();
        assertEquals(200, stream.getResponseCode());
        assertEquals("audio/wav", stream.getContentType());
        assertEquals(44 + song.length * 8000 * 2, stream.getContentLength());
        stream.disconnect();
    }

    @Test
    public void aLocalTrackMatchesByTitleElseByAlbum() throws Exception {
        Answer byTitle = new Answer();
        new LiveMusicMatchSongByKeywordTask(context, byTitle,
                "[{\"song_name\":\"kite string\",\"album_name\":\"Unknown\",\"artist_name\":\"The Paper Kites Club\"}]")
                .executeMultiTask();
        LiveMusicSearchMatchSongBean title = byTitle.await().bean();
        assertEquals(1, title.songs.size());
        assertEquals("al3", title.songs.get(0).album_id);

        Answer byAlbum = new Answer();
        new LiveMusicMatchSongByKeywordTask(context, byAlbum,
                "[{\"song_name\":\"Demo 4\",\"album_name\":\"Low Tide\",\"artist_name\":\"Echo Harbor\"}]")
                .executeMultiTask();
        LiveMusicSearchMatchSongBean album = byAlbum.await().bean();
        assertEquals(3, album.songs.size());
        assertEquals("Low Tide", album.songs.get(0).album_name);
    }

    @Test
    public void aServerErrorEndsInLoadFailWithItsMessage() throws Exception {
        Answer unknown = new Answer();
        new LiveMusicCollectDetailTask(context, unknown, "c9").executeMultiTask();
        unknown.await();
        assertEquals(12, unknown.dataType);
        assertNull(unknown.datas);
        assertEquals("no collection c9", unknown.error);

        server.stop();
        Answer down = new Answer();
        new LiveMusicSearchHotTask(context, down).executeMultiTask();
        down.await();
        assertEquals(13, down.dataType);
        assertNull(down.datas);
    }
}
