/*
 * Tests QueuePickerActivity on the library provided by the PlaylistLibrary rule. One test queues
 * all local tracks and checks that tapping a row finishes the picker, returning that row's queue
 * position. The other starts playback first and checks that the playing row's title view still
 * gets a width. The queue helper settles pending work, then takes the RecyclerView from the
 * fragment in main_container.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.media.MediaQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The DJ decks' "add from the queue": the queue's track tapped comes back as its position; the
 * track playing shows its title in its row.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuePickerActivityTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();

    @Test
    public void theQueuedTrackTappedComesBackAsItsPosition() {
        // ALL_LOCAL appends every local track in NORMAL mode; settle lets the add finish before
        // the picker reads the queue.
        PlaylistManager.AddPlaylistParameter all = new PlaylistManager.AddPlaylistParameter();
        all.addType = PlaylistManager.AddTypes.ALL_LOCAL;
        MediaQueue.getInstance(library.app).addAtEnd(all, MediaQueue.QueueMode.NORMAL);
        PlaylistLibrary.settle();
        QueuePickerActivity picker = Robolectric.buildActivity(QueuePickerActivity.class,
                new Intent(library.app, QueuePickerActivity.class).putExtra("landscape", true)).setup().get();
        RecyclerView queue = queue(picker);
        // Morning Light sits at queue index 1, so tapping its row must return 1.
        assertEquals("Morning Light", MediaQueue.getInstance().getMediaInfo(1).title);
        PlaylistLibrary.tap(queue, "Morning Light");

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // With -1 as the default, a result that lacks queue_position fails the check.
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("queue_position", -1));
    }

    private static RecyclerView queue(QueuePickerActivity picker) {
        PlaylistLibrary.settle();
        return ((RecyclerViewFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).getRecyclerView();
    }

    @Test
    public void thePlayingTrackKeepsItsTitleInItsRow() throws Exception {
        PlaylistManager.AddPlaylistParameter all = new PlaylistManager.AddPlaylistParameter();
        all.addType = PlaylistManager.AddTypes.ALL_LOCAL;
        // Queues all local tracks and plays index 0; the await holds until the current media is
        // set, then the picker opens.
        LibraryNavigationUtil.addAndPlayNow(all, 0, library.app, MediaQueue.QueueMode.NORMAL);
        OnlineServers.await("the first track", () -> MediaQueue.currentMedia.getCurrentMedia() != null);
        // This picker is built without the landscape extra.
        RecyclerView queue = queue(Robolectric.buildActivity(QueuePickerActivity.class).setup().get());

        View title = PlaylistLibrary.row(queue, "Blue Hour").findViewById(R.id.media_title);
        // A positive width shows the title is laid out in the playing row and not squeezed out.
        assertTrue(title.getWidth() > 0);
    }
}
