/*
 * Drives the app's downloader against an in-process HTTP server on the loopback address, which
 * serves JSON song details and a 96 KiB byte pattern as each song file. Each test starts downloads
 * by song id, polls the download store for a status while idling the main looper, and then checks
 * file bytes, temp files, library rows, events and the notification. The server's base URL is
 * saved as the online_server_url preference before the downloader is obtained. The cases are a
 * full download, pause and resume through a Range request, deleting a paused task, two songs that
 * share name and artist, and a refused file.
 */
package com.ralsadex.mie.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.DBUtils;
import com.cyrero.music5.util.MixUtil;
import com.evlevan.common.media.MediaInfo;
import com.cyrero.music5.widget.striptab.DownloadNotification;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.mie.base.util.DownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Song downloads through the app's entry (DownloadManager.getInstance(ctx).getDownloader()),
 * against a local HTTP server standing for the catalogue: song details at /song/detail and the
 * song files at /file/<id>.mp3 (Range requests answered; /file/refused.mp3 answers 403).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloaderTest {

    /**
     * 96 × 1024 = 98304 bytes, each set to (i·31 + 7) cast to a byte, which gives a fixed,
     * non-constant pattern to compare byte for byte; for example, index 9 gives 286, stored as 30.
     */
    private static final byte[] SONG = new byte[96 * 1024];

    static {
        for (int i = 0; i < SONG.length; i++) {
            SONG[i] = (byte) (i * 31 + 7);
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Written by the test thread and read by the server's pool threads, hence volatile; while it
     * is true, the file handler sleeps 40 ms after each 4096-byte chunk, so a download is still
     * running when the test pauses it.
     */
    private volatile boolean slow;
    /**
     * Records the Range header of each file request, or "null" when there is none; the list is
     * synchronized because pool threads append to it while the test reads it.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private Context context;
    private IDownloader downloader;
    private EntityManager<DownloadTask> store;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back on the next line to build
        // the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/song/detail", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The id is the query with song_id= removed; for example, song_id=s1 gives s1.
                String id = ex.getRequestURI().getQuery().replace("song_id=", "");
                // s9 points at refused.mp3, which the file handler answers with 403; ids starting
                // with twin are all named Twin, so they share a name and an artist.
                String file = id.equals("s9") ? "refused" : id;
                send(ex, 200, ("{\"song_id\":\"" + id + "\",\"song_name\":\"" + (id.startsWith("twin") ? "Twin" : "Song " + id) + "\",\"artist_name\":\"Nova Lane\","
                        + "\"album_name\":\"Neon Rivers\",\"length\":6,\"listen_file\":\"" + base + "file/" + file + ".mp3\"}").getBytes("UTF-8"));
            }
        });
        server.createContext("/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (ex.getRequestURI().getPath().endsWith("refused.mp3")) {
                    send(ex, 403, new byte[0]);
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                // The header is taken to be of the form bytes=<from>-, and its digits give the
                // offset; bytes=4096- gives 4096.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // The declared length is what remains after the offset, 98304 − 4096 = 94208 in
                // that example, sent as 206 for a range request and as 200 otherwise.
                ex.sendResponseHeaders(range == null ? 200 : 206, SONG.length - from);
                OutputStream out = ex.getResponseBody();
                try {
                    for (int i = from; i < SONG.length; i += 4096) {
                        out.write(SONG, i, Math.min(4096, SONG.length - i));
                        out.flush();
                        if (slow) {
                            Thread.sleep(40);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // the client went away (pause)
                } finally {
                    ex.close();
                }
            }
        });
        // A cached thread pool lets the detail and file handlers, and two file downloads at once,
        // run concurrently.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("online_server_url", base).commit();
        downloader = DownloadManager.getInstance(context).getDownloader();
        store = DBUtils.getDownloadTaskManager(context, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        // A length of -1 tells HttpServer that no body follows, which is used for the empty 403
        // reply.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only between polls, so a condition that never holds fails with
        // "timed out" after about 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the tasks queued on the main looper, so that work posted there can
            // finish and the next call of the condition sees it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle after success runs anything posted while the condition was being met.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a poll that is true once the stored task for key exists with the given status; a
     * task not yet stored counts as false.
     */
    private Callable<Boolean> stored(final String key, final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadTask t = store.findById(key);
                return t != null && t.mStatus == status;
            }
        };
    }

    @Test
    public void songDownloadsIntoItsFileAndShowsAsDownloaded() throws Exception {
        final List<DownloadTask> events = new ArrayList<DownloadTask>();
        TopicSubscriber<DownloadTask> subscriber = new TopicSubscriber<DownloadTask>() {
            @Override
            public void onEvent(String topic, DownloadTask data) {
                events.add(data);
            }
        };
        // Subscribed before the download starts so the single event cannot be missed, and
        // unsubscribed in finally so the subscriber does not stay for later tests.
        NotificationCenter.defaultCenter().subscriber("DOWNLOAD_SUBSCRISBER", subscriber);
        try {
            downloader.startMusicDownload("s1");
            waitFor(stored("s1", 3));
            // The library row is written, and the event published, after the status is stored.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !events.isEmpty();
                }
            });
        } finally {
            NotificationCenter.defaultCenter().unsubscribe("DOWNLOAD_SUBSCRISBER", subscriber);
        }

        // Found the way the downloaded list finds them.
        Selector selector = Selector.create().where("mStatus", "=", Integer.valueOf(3));
        selector.orderBy("mDownloadFinishtime", true);
        List<DownloadTask> done = store.findAll(selector);
        assertEquals(1, done.size());
        DownloadTask task = done.get(0);
        assertEquals("Song s1", task.song_name);
        assertEquals("Nova Lane", task.artist_name);
        File file = new File(task.getFinalFilePath());
        // The file name is built as "<song name> - <artist>.mp3".
        assertEquals("Song s1 - Nova Lane.mp3", file.getName());
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
        assertFalse(new File(task.getTempFilePath()).exists());
        assertTrue(downloader.getAllTask().isEmpty());
        // In the library, as a local track, found the way the downloaded list's remove finds it.
        List<MediaInfo> inLibrary = MixUtil.findMediaInfosWithTitleAndArtist(context, "Song s1", "Nova Lane");
        assertEquals(1, inLibrary.size());
        assertEquals(file.getPath(), inLibrary.get(0).filePath);
        // Exactly one such row is found only if the other tests take their library rows out again,
        // as the twin test does.
        Cursor local = context.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null,
                "source_type < 2 AND downloaded = 1", null, null);
        assertEquals(1, local.getCount());
        local.close();
        assertEquals(1, events.size());
        assertEquals("DOWNLOADED", events.get(0).action);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(DownloadNotification.NOTIFICATION_ID);
        assertEquals("Downloaded (1)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pausedDownloadResumesFromItsPartialFileAndDeleteForgetsIt() throws Exception {
        slow = true;
        downloader.startMusicDownload("s2");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<DownloadTask> all = downloader.getAllTask();
                // Status 2 together with bytes already written means the transfer is under way, so
                // the pause below lands in the middle of the file.
                return !all.isEmpty() && all.get(0).mStatus == 2 && all.get(0).mFileDownloadedSize > 0;
            }
        });
        DownloadTask task = downloader.getAllTask().get(0);
        downloader.pauseDownload(task);
        assertEquals(5, store.findById("s2").mStatus);
        long partial = new File(task.getTempFilePath()).length();
        // The temp file holds only part of the 98304 bytes, because the slowed server is still
        // sending.
        assertTrue(partial > 0 && partial < SONG.length);

        slow = false;
        // The task object from before the pause is restarted; the length of its temp file becomes
        // the offset of the new Range request.
        downloader.startDownloadInNetwork(task);
        waitFor(stored("s2", 3));
        // In the library before the test goes on (a row written later would land in the next test's).
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MixUtil.findMediaInfosWithTitleAndArtist(context, "Song s2", "Nova Lane").size() == 1;
            }
        });
        // The last file request asked for bytes=<partial>-, so the download continued from the
        // partial file instead of starting over.
        assertEquals("bytes=" + partial + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(SONG, Files.readAllBytes(new File(task.getFinalFilePath()).toPath()));

        // A paused task deleted: gone from the downloader, the store and the disk.
        slow = true;
        downloader.startMusicDownload("s3");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<DownloadTask> all = downloader.getAllTask();
                return !all.isEmpty() && all.get(0).mFileDownloadedSize > 0;
            }
        });
        DownloadTask other = downloader.getAllTask().get(0);
        downloader.pauseDownload(other);
        downloader.deleteDownload(other);
        assertTrue(downloader.getAllTask().isEmpty());
        assertNull(store.findById("s3"));
        assertFalse(new File(other.getTempFilePath()).exists());
    }

    @Test
    public void twoSongsOfTheSameNameAndArtistGetAFileEach() throws Exception {
        downloader.startMusicDownload("twin1");
        // Both downloads run at the same time on the server's pool, and both resolve to the song
        // Twin by Nova Lane.
        downloader.startMusicDownload("twin2");
        waitFor(stored("twin1", 3));
        waitFor(stored("twin2", 3));
        String first = store.findById("twin1").getFinalFilePath();
        String second = store.findById("twin2").getFinalFilePath();
        assertFalse(first.equals(second));
        assertArrayEquals(SONG, Files.readAllBytes(new File(first).toPath()));
        assertArrayEquals(SONG, Files.readAllBytes(new File(second).toPath()));
        // Both are in the library; taken out again for the other tests, which count its rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MixUtil.findMediaInfosWithTitleAndArtist(context, "Twin", "Nova Lane").size() == 2;
            }
        });
        context.getContentResolver().delete(MusicMediaDatabaseHelper.Media.CONTENT_URI, "title = ?", new String[]{"Twin"});
    }

    @Test
    public void refusedFileStopsTheDownloadWithoutAFile() throws Exception {
        downloader.startMusicDownload("s9");
        // After the 403, the task is stored with status 0 and stays in the downloader's list, with
        // no final file.
        waitFor(stored("s9", 0));
        DownloadTask task = store.findById("s9");
        assertFalse(new File(task.getFinalFilePath()).exists());
        assertEquals(1, downloader.getAllTask().size());

        // Resumed from its stored URL and refused again: 4, for a new URL from the catalogue.
        downloader.startDownloadInNetwork(downloader.getAllTask().get(0));
        waitFor(stored("s9", 4));
    }
}
