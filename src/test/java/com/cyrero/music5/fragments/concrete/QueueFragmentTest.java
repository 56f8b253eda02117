/*
 * Drives the queue list inside the now-playing screen with clicks and synthetic touch gestures,
 * then compares the list's titles with the player's queue. Setup opens the screen through the
 * NowPlaying rule and checks the starting order, so each test begins from Blue Hour, Morning
 * Light, Night Drive. touch builds one gesture with real uptime timestamps and settles the clock
 * between events, so that long-press and swipe detection see time pass.
 */
package com.cyrero.music5.fragments.concrete;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The queue list of the now-playing screen: a tap plays the track, a held row dragged down moves
 * it, a row swiped away leaves the queue once the time to undo has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueFragmentTest {
    @Rule
    public final NowPlaying nowPlaying = new NowPlaying();

    private RecyclerView list;

    @Before
    public void setUp() {
        list = (RecyclerView) nowPlaying.open().findViewById(R.id.queue_fragment_container)
                .findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Night Drive"), PlaylistLibrary.titles(list));
    }

    /** A finger on the list: down at row from, (held,) moved to (dx, dy) from there, up. */
    private void touch(int row, boolean hold, int dx, int dy) {
        View rowView = list.getChildAt(row);
        // The touch starts at the centre of the chosen row, in the list's coordinates.
        float x = rowView.getWidth() / 2f, y = rowView.getTop() + rowView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1000 ms before moving makes a long press that starts a drag; 20 ms keeps it
        // a plain touch, so a sideways move becomes a swipe.
        NowPlaying.settle(hold ? 1000 : 20);
        // The move is split into ten equal steps; for dy = 200 each step goes 20 px further down.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10f, y + dy * i / 10f, 0));
            NowPlaying.settle(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
        // The final settle lets the drop or the swipe animation finish before the lists are read.
        NowPlaying.settle(1000);
    }

    @Test
    public void aTapPlaysTheTrack() {
        PlaylistLibrary.row(list, "Night Drive").performClick();
        NowPlaying.settle(1000);
        assertEquals("Night Drive", NowPlaying.current());
    }

    @Test
    public void aHeldTrackDraggedDownMovesInTheQueue() {
        // The distance from row 0's bottom to row 2's bottom, plus 10 px, carries the first row
        // just past the last one.
        touch(0, true, 0, list.getChildAt(2).getBottom() - list.getChildAt(0).getBottom() + 10);
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "Blue Hour"), NowPlaying.queueTitles());
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "Blue Hour"), PlaylistLibrary.titles(list));
    }

    @Test
    public void aTrackSwipedAwayLeavesTheQueue() {
        touch(1, false, list.getWidth(), 0);
        // The row leaves the list at once, but the queue keeps the track until the 3000 ms undo
        // time has passed.
        assertEquals(Arrays.asList("Blue Hour", "Night Drive"), PlaylistLibrary.titles(list));
        NowPlaying.settle(3000);
        assertEquals(Arrays.asList("Blue Hour", "Night Drive"), NowPlaying.queueTitles());
    }
}
