package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.common.media.MediaQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The DJ decks' "add from the queue": the queue's track tapped comes back as its position.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuePickerActivityTest {
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();

    @Test
    public void theQueuedTrackTappedComesBackAsItsPosition() {
        PlaylistManager.AddPlaylistParameter all = new PlaylistManager.AddPlaylistParameter();
        all.addType = PlaylistManager.AddTypes.ALL_LOCAL;
        MediaQueue.getInstance(library.app).addAtEnd(all, MediaQueue.QueueMode.NORMAL);
        PlaylistLibrary.settle();
        QueuePickerActivity picker = Robolectric.buildActivity(QueuePickerActivity.class,
                new Intent(library.app, QueuePickerActivity.class).putExtra("landscape", true)).setup().get();
        PlaylistLibrary.settle();
        RecyclerView queue = ((RecyclerViewFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).getRecyclerView();
        assertEquals("Morning Light", MediaQueue.getInstance().getMediaInfo(1).title);
        PlaylistLibrary.tap(queue, "Morning Light");

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("queue_position", -1));
    }
}
