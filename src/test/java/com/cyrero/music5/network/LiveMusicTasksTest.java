/*
 * Starts a CatalogueServer before each test and stores its base URL in the preference
 * LiveMusicBaseTask reads, so tasks built with the application context reach it. Each task runs
 * through executeMultiTask, and Answer records whichever callback arrives while await idles the
 * main looper. One test reads the hot words; the other checks that a server error and an
 * unreachable server both end in onLoadFail. The server is stopped after each test.
 */
package com.cyrero.music5.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyrero.music5.bean.LiveMusicSearchHotBean;
import com.cyrero.music5.stubs.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A catalogue request made as the screens make it, and its failures, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMusicTasksTest {

    private CatalogueServer server;
    private Context context;

    /** What the task handed to its ILoadData. */
    private static class Answer implements ILoadData {
        /**
         * -1 means no callback yet, which await treats as still waiting.
         */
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
            // Polls at most 1000 times with 5 ms sleeps, about five seconds, idling the main
            // looper each time so callbacks posted to it run.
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
        // commit writes synchronously, so the URL is stored before any task reads it.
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
        // The data type echoes which task answered: 13 for the hot words here, 12 for the
        // collection detail below.
        assertEquals(13, answer.dataType);
        assertEquals(12, hot.search_words.size());
        assertEquals("Nova Lane", hot.search_words.get(0).word);
    }

    @Test
    public void aServerErrorEndsInLoadFailWithItsMessage() throws Exception {
        Answer unknown = new Answer();
        // "c9" names a collection the server does not have, and the server's message arrives
        // unchanged as the fail message.
        new LiveMusicCollectDetailTask(context, unknown, "c9").executeMultiTask();
        unknown.await();
        assertEquals(12, unknown.dataType);
        assertNull(unknown.datas);
        assertEquals("no collection c9", unknown.error);

        // With the server stopped the request cannot connect; only the data type and the absent
        // data are checked, not the message.
        server.stop();
        Answer down = new Answer();
        new LiveMusicSearchHotTask(context, down).executeMultiTask();
        down.await();
        assertEquals(13, down.dataType);
        assertNull(down.datas);
    }
}
