/*
 * Checks that ACTION_SCREEN_ON starts ScreenLockActivity only once the screen_locker_lyric
 * preference is on, then drives that activity using an LRC file written for the playing track.
 * screenOn sends the broadcast and reports the next started activity, so the preference has to be
 * set before the call that expects the lock screen. Lyric rows reached during playback are
 * collected through the lyric view's listener. This shows which line is current after a seek, and
 * that a track with no lyric file reports none.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.R;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.widget.lyric.ILrcView;
import com.cyrero.music5.widget.lyric.LrcRow;
import com.cyrero.music5.widget.lyric.LrcView_v2;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.mie.downloader.MusicDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock-screen player: started when the screen comes on while a track plays and the
 * "screen_locker_lyric" setting is on; it shows the track with its lyrics and its buttons work.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {
    @Rule
    public final NowPlaying nowPlaying = new NowPlaying();

    /**
     * Sends the broadcast from the application, settles queued work, and returns the next activity
     * the application started, or null when none was started.
     */
    private Intent screenOn() {
        nowPlaying.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        NowPlaying.settle(0);
        return shadowOf(nowPlaying.app).getNextStartedActivity();
    }

    @Test
    public void appearsOnScreenOnWithTheLyricsAndItsControlsWork() throws Exception {
        // Before the setting is on, the screen-on event starts nothing.
        assertNull(screenOn());

        File dir = MusicDownloader.getLyricDir();
        dir.mkdirs();
        // The file name comes from the app's own name builder for this title and singer, so the
        // activity can find it as the current track's lyrics.
        FileOutputStream lrc = new FileOutputStream(new File(dir, MixUtil.generateLiricFileName("Blue Hour", "Ben Stone")));
        // Three timed rows at 0, 1.5 and 4 seconds; at position 4200 ms the current row is the
        // last one, "second line".
        lrc.write("[00:00.00]Blue Hour\n[00:01.50]first line\n[00:04.00]second line\n".getBytes("UTF-8"));
        lrc.close();
        // commit() writes synchronously, so the value is stored before the next broadcast.
        PreferenceManager.getDefaultSharedPreferences(nowPlaying.app).edit().putBoolean("screen_locker_lyric", true).commit();
        Intent started = screenOn();
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent that was actually started, as the system would
        // build it.
        ScreenLockActivity activity = Robolectric.buildActivity(ScreenLockActivity.class, started).setup().get();
        NowPlaying.settle(100);
        final List<String> sung = new ArrayList<>();
        ((LrcView_v2) activity.findViewById(R.id.screen_mylrc)).setListener(new ILrcView.LrcViewListener() {
            public void onLrcSeeked(int newPosition, LrcRow row) {
                sung.add(row.content);
            }
        });
        MediaQueue.currentMedia.setCurrentPosition(4200);
        NowPlaying.settle(2000);

        assertEquals("Blue Hour", ((TextView) activity.findViewById(R.id.screen_sing)).getText().toString());
        assertEquals("Ben Stone", ((TextView) activity.findViewById(R.id.screen_singer_name)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.screen_time_lunar)).getText().toString().isEmpty());
        assertEquals("second line", sung.get(sung.size() - 1));

        NowPlaying.click(activity.findViewById(R.id.screen_play_next));
        assertEquals("Morning Light", ((TextView) activity.findViewById(R.id.screen_sing)).getText().toString());
        sung.clear();   // Morning Light has no .lrc: none of Blue Hour's rows is sung
        // 1600 ms is past Blue Hour's row at 1.5 s, so any row reported now would come from the
        // previous track's lyrics.
        MediaQueue.currentMedia.setCurrentPosition(1600);
        NowPlaying.settle(2000);
        assertTrue(sung.isEmpty());
        // With Morning Light playing, the play/pause button stops all playback.
        NowPlaying.click(activity.findViewById(R.id.screen_play_pause));
        assertFalse(MixSession.isAnythingPlaying());
    }
}
