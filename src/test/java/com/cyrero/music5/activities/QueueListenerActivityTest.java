/*
 * Drives the QueueListenerActivity that the NowPlaying rule opens with Blue Hour playing. It
 * checks the play bar's text, the sliding panel and each player control against MediaQueue,
 * MixSession and the media table. setUp keeps the activity and its play container, and the click,
 * tapTheBar and at helpers all act through those two fields. A tap on the bar goes through the
 * activity's dispatchTouchEvent and then steps the panel's scroll by hand, so the slide has
 * finished before any check runs.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The now-playing screen reached from the play bar: a tap on the bar opens the player, which shows
 * the queue above it and each control once; the big player's controls (play/pause, previous, next,
 * seek, play mode, favourite) on the three local tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueListenerActivityTest {
    @Rule
    public final NowPlaying nowPlaying = new NowPlaying();

    private QueueListenerActivity activity;
    private View player;

    @Before
    public void setUp() {
        // Each test starts from the activity returned by the rule's open().
        activity = nowPlaying.open();
        // Controls are looked up inside this container, so ids that repeat elsewhere in the layout
        // resolve to the big player's copies.
        player = activity.findViewById(R.id.fragment_container_play);
    }

    private void click(int id) {
        NowPlaying.click(player.findViewById(id));
    }

    @Test
    public void thePlayBarOpensTheCurrentTrackInThePlayer() {
        assertFalse(activity.mSlidingUpLayout.isPanelHidden());
        assertEquals("Blue Hour", ((TextView) player.findViewById(R.id.iv_play_song_name)).getText().toString());
        assertEquals("Ben Stone", ((TextView) player.findViewById(R.id.iv_play_singer_name)).getText().toString());
        // 00:11 is the track's full length in minutes:seconds, eleven seconds; the seek test below
        // relies on this length.
        assertEquals("00:11", ((TextView) player.findViewById(R.id.tv_total_time)).getText().toString());
    }

    /** A finger down and up on the bar at the panel's top, then the frames of its slide. */
    private void tapTheBar() {
        // The tap lands at the centre of queue_drag_layout in window coordinates, the frame that
        // touch events dispatched at activity level use.
        Rect bar = at(R.id.queue_drag_layout);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.centerX(), bar.centerY(), 0));
        // The up event comes 50 ms after the down at the same point, with no movement between
        // them, so it reads as a tap rather than a drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.centerX(), bar.centerY(), 0));
        // Ten rounds of computeScroll, each followed by settle(100), let the panel's slide reach
        // its end state; without them the expanded check could see the panel mid-slide.
        for (int i = 0; i < 10; i++) {
            activity.mSlidingUpLayout.computeScroll();
            NowPlaying.settle(100);
        }
    }

    /**
     * Builds the view's bounds in window coordinates from its on-screen location plus its width
     * and height, so views in different parents can be compared.
     */
    private Rect at(int id) {
        View view = activity.findViewById(id);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    @Test
    public void aTapOnTheBarOpensThePlayerAndASecondClosesIt() {
        tapTheBar();
        assertTrue(activity.mSlidingUpLayout.isPanelExpanded());
        tapTheBar();
        assertFalse(activity.mSlidingUpLayout.isPanelExpanded());
    }

    @Test
    public void theOpenedPlayerDrawsNothingOverAnotherAndEachControlOnce() {
        tapTheBar();
        // Once the player is open, the queue must not overlap the play controls, and the player's
        // action bar must not cover the tab titles.
        assertFalse(Rect.intersects(at(R.id.queue_fragment_container), at(R.id.fragment_container_play)));
        assertFalse(Rect.intersects(at(R.id.portrait_player_action_bar), at(R.id.tab_title_pager)));
        // The second seek bar stays hidden, so the opened player shows only one.
        assertFalse(activity.findViewById(R.id.tv_seek_progress_v2).isShown());
    }

    @Test
    public void pauseAndPlay() {
        // The rule leaves a track playing, so the first click pauses it.
        assertTrue(MixSession.isAnythingPlaying());
        click(R.id.iv_play_pause);
        assertFalse(MixSession.isAnythingPlaying());
        // The button's selected state follows playback: it is not selected while paused and is
        // selected while playing.
        assertFalse(player.findViewById(R.id.iv_play_pause).isSelected());
        click(R.id.iv_play_pause);
        assertTrue(MixSession.isAnythingPlaying());
        assertTrue(player.findViewById(R.id.iv_play_pause).isSelected());
    }

    @Test
    public void nextPlaysTheFollowingTrack() {
        click(R.id.iv_play_next);
        assertEquals("Morning Light", NowPlaying.current());
        assertEquals("Morning Light", ((TextView) player.findViewById(R.id.iv_play_song_name)).getText().toString());
        assertTrue(MixSession.isAnythingPlaying());
    }

    @Test
    public void previousGoesBackATrack() {
        // Next comes first, so that previous has a track to go back from.
        click(R.id.iv_play_next);
        click(R.id.iv_play_previous);
        assertEquals("Blue Hour", NowPlaying.current());
    }

    @Test
    public void theSeekBarMovesThePlayPosition() {
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.tv_seek_progress);
        // The listener is driven by hand in the order a user's drag produces: start tracking, a
        // progress change flagged as from the user, then stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onProgressChanged(seekBar, 50, true);
        drag.onStopTrackingTouch(seekBar);
        NowPlaying.settle(1000);
        double position = MediaQueue.currentMedia.getCurrentPosition();
        // 5500 ms is half of the 11-second track; the upper bound allows for playback that
        // continues during settle(1000).
        assertTrue("at " + position, position >= 5500 && position < 7500);
        // The expected text is the formatter applied to the same measured position, so the check
        // holds at whatever position was reached.
        assertEquals(Utils.convertTimeToPresentableString((long) position, true),
                ((TextView) player.findViewById(R.id.tv_play_time)).getText().toString());
    }

    @Test
    public void thePlayModeButtonCyclesTheQueueModes() {
        // The play_mode_btn is taken from layout_bottom so that its drawable level can be read
        // after each click.
        ImageView mode = (ImageView) player.findViewById(R.id.layout_bottom).findViewById(R.id.play_mode_btn);
        click(R.id.play_mode_btn);
        // Three clicks step through SHUFFELIZE_QUEUE and REPEAT_ONETRACK and end at LOOPED; the
        // drawable's level is 1 in shuffle and 0 again in LOOPED.
        assertEquals(MediaQueue.QueueMode.SHUFFELIZE_QUEUE, MediaQueue.getInstance().getMode());
        assertEquals(1, mode.getDrawable().getLevel());
        click(R.id.play_mode_btn);
        assertEquals(MediaQueue.QueueMode.REPEAT_ONETRACK, MediaQueue.getInstance().getMode());
        click(R.id.play_mode_btn);
        assertEquals(MediaQueue.QueueMode.LOOPED, MediaQueue.getInstance().getMode());
        assertEquals(0, mode.getDrawable().getLevel());
    }

    @Test
    public void theHeartMakesTheTrackAFavouriteAndBack() {
        click(R.id.iv_favorite);
        // The favorite column goes to 1 and back to 0, and the heart's selected state follows it.
        assertEquals(1, favourite("Blue Hour"));
        assertTrue(player.findViewById(R.id.iv_favorite).isSelected());
        click(R.id.iv_favorite);
        assertEquals(0, favourite("Blue Hour"));
        assertFalse(player.findViewById(R.id.iv_favorite).isSelected());
    }

    /**
     * Reads the favorite value of the first media row with this title, then closes the cursor
     * before returning.
     */
    private int favourite(String title) {
        Cursor c = activity.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                new String[]{"favorite"}, "title = ?", new String[]{title}, null);
        c.moveToFirst();
        int favourite = c.getInt(0);
        c.close();
        return favourite;
    }
}
