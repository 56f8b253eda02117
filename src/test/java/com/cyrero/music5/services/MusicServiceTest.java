/*
 * Drives MusicService through a PlaybackRig that is built fresh before each test and stopped after
 * it, so every test starts with a new service and a freshly synced library. Controls come from
 * many sides: the mix engine, the media queue, service intents, a bound IMusicService, the
 * notification, a media button and the widget's RemoteViews. After each action the test lets time
 * pass with rig.settle, then checks the current title and playing state through PlaybackRig. The
 * expected positions rest on the track lengths of 11, 12 and 15 seconds.
 */
package com.cyrero.music5.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.providers.WidgetProvider;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.service.IMusicService;
import com.evlevan.common.service.IMusicServiceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback through MusicService on the three tracks of the media store's stand-in (by title:
 * Blue Hour 11 s, Morning Light 12 s, Night Drive 15 s), and its remote controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackRig.WidgetHost.class)
public class MusicServiceTest {

    private PlaybackRig rig;

    @Before
    public void setUp() {
        rig = new PlaybackRig();
    }

    @After
    public void tearDown() {
        // Destroys the service and drops the process-wide player state, so the next test's rig
        // does not see this queue or mode.
        rig.stop();
    }

    @Test
    public void playsTheQueueWithSeekPauseNextAndPrevious() {
        rig.playAll();
        assertEquals("Blue Hour", PlaybackRig.current());
        rig.settle(2000);
        // After 2000 ms of simulated time the position must be at least 1500, leaving 500 ms of
        // slack for start-up.
        assertTrue(MediaQueue.currentMedia.getCurrentPosition() >= 1500);

        MediaQueue.currentMedia.setCurrentPosition(8000);
        rig.settle(1000);
        double position = MediaQueue.currentMedia.getCurrentPosition();
        // The seek to 8000 is followed by 1000 ms of play, so about 9000 is expected; 9500 is the
        // upper margin, and the 11000 ms track has not yet ended.
        assertTrue("at " + position, position >= 8000 && position <= 9500);

        MixSession.getInstance().autoMixEngine().stop(true);
        rig.settle(1000);
        assertFalse(PlaybackRig.playing());
        // Stopping must keep the position within 500 ms of where it was, not rewind it.
        assertEquals(position, MediaQueue.currentMedia.getCurrentPosition(), 500);
        MixSession.getInstance().autoMixEngine().start();
        rig.settle(100);
        assertTrue(PlaybackRig.playing());

        // Queue order follows the library: Blue Hour, Morning Light, Night Drive, so next and then
        // previous return to the first track.
        MixSession.getInstance().autoMixEngine().nextTrack();
        rig.settle(200);
        assertEquals("Morning Light", PlaybackRig.current());
        MixSession.getInstance().autoMixEngine().prevTrack();
        rig.settle(200);
        assertEquals("Blue Hour", PlaybackRig.current());
        assertTrue(PlaybackRig.playing());
    }

    @Test
    public void theQueueModesDecideWhatFollows() {
        rig.playAll();
        // LOOPED: after the last track, the first.
        MediaQueue.getInstance().changeQueuePositonAndStart(2);
        rig.settle(200);
        assertEquals("Night Drive", PlaybackRig.current());
        rig.playToEnd();
        assertEquals("Blue Hour", PlaybackRig.current());

        // SHUFFELIZE_QUEUE: a random order, never the same track twice in a row.
        MusicService.QueueModes.setNextQueueMode();
        rig.settle(200);
        for (int i = 0; i < 2; i++) {
            String before = PlaybackRig.current();
            MixSession.getInstance().autoMixEngine().nextTrack();
            rig.settle(200);
            // Two presses in a row must each change the title.
            assertNotEquals(before, PlaybackRig.current());
        }

        // REPEAT_ONETRACK: the track again.
        MusicService.QueueModes.setNextQueueMode();
        rig.settle(200);
        assertEquals(MediaQueue.QueueMode.REPEAT_ONETRACK, MediaQueue.getInstance().getMode());
        String last = PlaybackRig.current();
        rig.playToEnd();
        assertEquals(last, PlaybackRig.current());
        // Playing must still be true, so the same title means the track restarted rather than
        // stopped.
        assertTrue(PlaybackRig.playing());
    }

    @Test
    public void backgroundPlayOnAnEmptyQueueQueuesEveryLocalTrackAndPlays() {
        // This intent names the service by action only, with no component; on the empty queue,
        // true fills it with all three local tracks.
        rig.send(new Intent("com.cyrero.music5.services.MusicService").putExtra("mix_play_bg", true));
        assertEquals(3, MediaQueue.getInstance().getCount());
        assertTrue(PlaybackRig.playing());

        // The same extra set to false, sent with an explicit component and action, stops
        // background play.
        rig.send(new Intent(rig.app, MusicService.class).setAction("action_mix_play_bg").putExtra("mix_play_bg", false));
        assertFalse(PlaybackRig.playing());
    }

    @Test
    public void eachServiceActionDoesItsJob() {
        rig.playAll();
        rig.send("action_pause");
        assertFalse(PlaybackRig.playing());
        rig.send("action_play");
        assertTrue(PlaybackRig.playing());
        // After play, play_pause toggles to paused.
        rig.send("action_play_pause");
        assertFalse(PlaybackRig.playing());
        rig.send("action_next");
        assertEquals("Morning Light", PlaybackRig.current());
        rig.send("action_previous");
        assertEquals("Blue Hour", PlaybackRig.current());
        // From the normal mode, one queue_mode action gives shuffle.
        rig.send("action_queue_mode");
        assertEquals(MediaQueue.QueueMode.SHUFFELIZE_QUEUE, MediaQueue.getInstance().getMode());
        rig.send("action_quit");
        // Quit is checked through the shadow's record that the service stopped itself.
        assertTrue(shadowOf(rig.service).isStoppedBySelf());
    }

    @Test
    public void anOutsidePlayRequestWithoutExtrasLeavesThePlayerPlaying() {
        rig.playAll();
        // Both play requests carry no extras and must leave playback running.
        rig.send("com.cyrero.music5.PLAY_TRACK");
        rig.send("com.cyrero.music5.PLAY_PLAYLIST");
        assertTrue(PlaybackRig.playing());
    }

    @Test
    public void aBoundCallerReadsTheTrackControlsItAndHearsChanges() throws RemoteException {
        // In one process asInterface returns the service's own binder object, so the calls below
        // run directly on it.
        IMusicService bound = IMusicService.Stub.asInterface(rig.service.onBind(new Intent(rig.app, MusicService.class)));
        final List<String> heard = new ArrayList<>();
        // Events are kept as strings, "title/artist/album" for track changes and "playing X" for
        // state changes, so they can be compared in order.
        bound.registerCallback(new IMusicServiceCallback.Stub() {
            public void trackHasChanged(String title, String artist, String album) {
                heard.add(title + "/" + artist + "/" + album);
            }

            public void stateHasChanged(boolean isPlaying) {
                heard.add("playing " + isPlaying);
            }
        });
        rig.playAll();
        // Cleared so that only events caused by the calls below are checked.
        heard.clear();

        bound.next();
        rig.settle(200);
        assertEquals("Morning Light", bound.getTitleName());
        assertEquals("Ada Rivers", bound.getArtistName());
        // The duration is Morning Light's 12 s in milliseconds.
        assertEquals(12000, bound.duration());
        assertTrue(heard.contains("Morning Light/Ada Rivers/First Steps"));

        bound.seek(4000);
        rig.settle(1500);
        // The seek to 4000 is followed by 1500 ms, so about 5500 is expected, checked within 4000
        // to 6000.
        assertTrue("at " + bound.position(), bound.position() >= 4000 && bound.position() < 6000);
        bound.pause();
        rig.settle(200);
        assertFalse(bound.isPlaying());
        // The most recent event must be the pause.
        assertEquals("playing false", heard.get(heard.size() - 1));
    }

    @Test
    public void inTheBackgroundTheNotificationShowsTheTrackAndItsButtonsWork() {
        rig.playAll();
        rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        rig.settle(100);
        // The test expects the service to post its foreground notification once the screen goes
        // off.
        Notification notification = shadowOf(rig.service).getLastForegroundNotification();
        // Applying the RemoteViews inflates real views, so their text and button images can be
        // read.
        View big = notification.bigContentView.apply(rig.app, new FrameLayout(rig.app));
        String first = PlaybackRig.current();
        assertEquals(first, text(big, R.id.remote_title));
        assertEquals(MediaQueue.currentMedia.getCurrentMedia().artist, text(big, R.id.remote_artist));
        int[] buttons = {R.id.remote_prev_btn, R.id.remote_play_pause_btn, R.id.remote_next_btn, R.id.remote_close_btn};
        // Compares the four buttons pairwise (six pairs), so no two share the same bitmap.
        for (int i = 0; i < buttons.length; i++) {
            for (int j = i + 1; j < buttons.length; j++) {
                assertFalse(image(big, buttons[i]).sameAs(image(big, buttons[j])));
            }
        }

        rig.click(big, R.id.remote_next_btn);
        assertNotEquals(first, PlaybackRig.current());
        // The notification is fetched again because a track change posts a new one; this time the
        // compact contentView is checked.
        notification = shadowOf(rig.service).getLastForegroundNotification();
        View small = notification.contentView.apply(rig.app, new FrameLayout(rig.app));
        assertEquals(PlaybackRig.current(), text(small, R.id.remote_title));

        rig.click(small, R.id.remote_play_pause_btn);
        assertFalse(PlaybackRig.playing());
    }

    @Test
    public void aMediaButtonPressPausesAndPlays() {
        rig.playAll();
        rig.pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(PlaybackRig.playing());
        rig.pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(PlaybackRig.playing());
    }

    @Test
    public void theWidgetShowsTheTrackAndItsButtonsControlThePlayer() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(rig.app));
        // The WidgetHost shadow passes provider-wide updates on to this widget id.
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.layout_app_widget);
        rig.playAll();
        View view = widgets.getViewFor(widgetId);
        assertEquals("Blue Hour", text(view, R.id.remote_title));
        // 11000 ms for Blue Hour, shown as minutes and seconds.
        assertEquals("00:11", text(view, R.id.end_duration_label));
        // Measures at an exact 500 px width with an unspecified height, then lays out, so the
        // duration label must end left of the full-screen button.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertTrue(view.findViewById(R.id.end_duration_label).getRight() < view.findViewById(R.id.full_screen_image_btn).getLeft());

        rig.click(view, R.id.remote_next_btn);
        // The view is fetched again after each click, because an update replaces it.
        assertEquals("Morning Light", text(widgets.getViewFor(widgetId), R.id.remote_title));
        rig.click(widgets.getViewFor(widgetId), R.id.remote_play_pause_btn);
        assertFalse(PlaybackRig.playing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Bitmap image(View root, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable throws here.
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }
}
