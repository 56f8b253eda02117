/*
 * Exercises the process-wide MediaQueue against a freshly synced library of three local tracks:
 * appending all, inserting next, moving, removing, adding with a limit and a position offset, and
 * shuffling. Each setUp detaches earlier players, installs the media store provider, syncs it into
 * the database, resets the queue and recounts its tracks, then logs add and remove events into
 * heard as strings. Titles are read back by index through getMediaInfo, and ids are looked up by
 * title in the media table.
 */
package com.evlevan.common.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.objects.QueueAndPlaylistManager;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.evlevan.common.db.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The play queue (Queue and Queue/Add of MediaContentProvider) as the player uses it through
 * MediaQueue, on the three tracks synced from the media store's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaQueueTest {

    private Context context;
    private MediaQueue queue;
    /**
     * Event log filled by the listener; the first test compares it in order with the expected add
     * and remove events.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Other test classes leave their players listening to the process-wide queue.
        OnlineServers.forgetPlayer();
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        new DatabaseSyncRegister(context).syncDatabaseDefault();
        QueueAndPlaylistManager.getInstance(context).initRandomized(false);
        queue = MediaQueue.getInstance(context);
        queue.setMode(MediaQueue.QueueMode.LOOPED);
        queue.reset();
        // The queue lives as long as the process, but each test has a new database.
        queue.updateNumTracksFromDB();
        queue.addQueueListener(new MediaQueue.QueueListener() {
            public void mediaRemoved(MediaQueue q, List<Pair<Integer, Integer>> ranges) {
                heard.add("removed " + ranges);
            }
            public void mediaAdded(MediaQueue q, int position, int numTracks) {
                heard.add("added " + numTracks + " at " + position);
            }
            public void mediaMoved(MediaQueue q, int from, int to) {
            }
            public void positionHasChanged(MediaQueue q) {
            }
            public void queueReset(MediaQueue q) {
            }
            public void queueModeHasChanged(MediaQueue q, MediaQueue.QueueMode mode) {
            }
        });
    }

    private static PlaylistManager.AddPlaylistParameter add(PlaylistManager.AddTypes type, long id) {
        PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
        parameter.addType = type;
        parameter.id = id;
        return parameter;
    }

    /**
     * The title must be present in the media table, since the cursor is read right after
     * moveToFirst; the first matching row's id is returned.
     */
    private long mediaId(String title) {
        Cursor c = context.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                new String[]{"_id"}, "title = ?", new String[]{title}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < queue.getCount(); i++) {
            titles.add(queue.getMediaInfo(i).title);
        }
        return titles;
    }

    @Test
    public void tracksAreQueuedInsertedMovedAndRemoved() {
        // ALL_LOCAL with id 0 adds every synced track, three here, and the current index stays 0.
        queue.addAtEnd(add(PlaylistManager.AddTypes.ALL_LOCAL, 0), MediaQueue.QueueMode.NORMAL);
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Night Drive"), queueTitles());
        assertEquals(0, queue.getCurrentIndex());

        // addNext reports position 0, which gives Night Drive, Blue Hour, Morning Light, Night
        // Drive; move(0, 3) then takes the first entry out and puts it at index 3, which leaves
        // Blue Hour, Morning Light, Night Drive, Night Drive.
        queue.addNext(add(PlaylistManager.AddTypes.MEDIA, mediaId("Night Drive")), MediaQueue.QueueMode.NORMAL);
        queue.move(0, 3);
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Night Drive", "Night Drive"), queueTitles());

        // Removing index 1 (Morning Light) is reported as a single range, Pair{1 1}.
        queue.removeMediaAtPosition(1);
        assertEquals(Arrays.asList("Blue Hour", "Night Drive", "Night Drive"), queueTitles());
        assertEquals(Arrays.asList("added 3 at 0", "added 1 at 0", "removed [Pair{1 1}]"), heard);
    }

    @Test
    public void positionAndLimitOfAnAddAreHonoured() {
        PlaylistManager.AddPlaylistParameter all = add(PlaylistManager.AddTypes.ALL_LOCAL, 0);
        // A limit of 2 keeps only the first two of the three tracks.
        all.limit = 2;
        queue.addAtEnd(all, MediaQueue.QueueMode.NORMAL);
        assertEquals(Arrays.asList("Blue Hour", "Morning Light"), queueTitles());

        PlaylistManager.AddPlaylistParameter one = add(PlaylistManager.AddTypes.MEDIA, mediaId("Night Drive"));
        // With add() rather than addAtEnd, positionOffset 1 places Night Drive at index 1, between
        // the two tracks already queued.
        one.positionOffset = 1;
        queue.add(one, MediaQueue.QueueMode.NORMAL);
        assertEquals(Arrays.asList("Blue Hour", "Night Drive", "Morning Light"), queueTitles());
    }

    @Test
    public void shufflingGivesTheQueueARandomOrderThatFindsEveryTrack() {
        queue.addAtEnd(add(PlaylistManager.AddTypes.ALL_LOCAL, 0), MediaQueue.QueueMode.NORMAL);
        QueueAndPlaylistManager manager = QueueAndPlaylistManager.getInstance(context);
        // Turns shuffle on with current index 1 and returns that track's place in the random
        // order; index 1 of the unshuffled queue is Morning Light, so its random index must equal
        // newIndex.
        int newIndex = manager.setRandomOrderAndGiveNewIndex(true, 1);

        List<Integer> randomOrder = new ArrayList<>();
        for (String title : Arrays.asList("Blue Hour", "Morning Light", "Night Drive")) {
            // The sorted random indexes must be exactly 0, 1, 2, so the random order is a
            // permutation that reaches each track once.
            randomOrder.add(queue.getIndexInQueuebyMediaId(mediaId(title), true));
        }
        assertEquals(randomOrder.get(1).intValue(), newIndex);
        Collections.sort(randomOrder);
        assertEquals(Arrays.asList(0, 1, 2), randomOrder);
        // Shuffle is turned off again so that the process-wide manager does not carry it into
        // later tests.
        manager.setRandomOrderAndGiveNewIndex(false, 0);
    }
}
