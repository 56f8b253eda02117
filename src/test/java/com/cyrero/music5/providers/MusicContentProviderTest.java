/*
 * Reads the playing-state column of row 1 through MusicContentProvider.VipCallItem while the
 * NowPlaying rule's player runs. It reads 1 at the start and 0 after stopping the auto-mix engine
 * and settling. Deleting the row makes readState return -1.
 */
package com.cyrero.music5.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import com.cyrero.music5.NowPlaying;
import com.evlevan.common.djmix.MixSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play-state provider, as the service writes the state and other apps read it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicContentProviderTest {
    @Rule
    public final NowPlaying nowPlaying = new NowPlaying();

    private static int readState(ContentResolver resolver) {
        Cursor c = resolver.query(MusicContentProvider.VipCallItem.CONTENT_URI,
                new String[]{MusicContentProvider.VipCallItem.PLAYING_STATE}, "_id = ?", new String[]{"1"}, null);
        // -1 stands for no row at all, as distinct from a stored 0 or 1.
        int state = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return state;
    }

    @Test
    public void thePlayStateRowIsWrittenByThePlayerReadAndRemoved() {
        ContentResolver resolver = nowPlaying.app.getContentResolver();
        assertEquals(1, readState(resolver));

        MixSession.getInstance().autoMixEngine().stop(true);
        NowPlaying.settle(200);
        assertEquals(0, readState(resolver));

        // A null selection deletes the single state row, so delete reports 1.
        assertEquals(1, resolver.delete(MusicContentProvider.VipCallItem.CONTENT_URI, null, null));
        assertEquals(-1, readState(resolver));
    }
}
