/*
 * Opens CollectDetailActivity for collection "c2", whose song count is passed as an extra, and
 * waits until OnlineServers has fed the song list. It then checks the header, the first row and
 * the description on the pager's second tab, and finally starts the player and plays the whole
 * collection. The queue is then read through MediaQueue until all five songs arrive.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.evlevan.common.media.MediaQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A collection's details: its songs and description, and playing the collection.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectDetailActivityTest {
    /**
     * The collection's songs and the playback both come through the servers this rule runs.
     */
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void aCollectionShowsItsSongsAndDescriptionAndPlays() throws Exception {
        // LIST_ID picks the collection, and COLLECT_SONG_COUNT supplies the 5 the header shows as
        // "5 songs".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectDetailActivity.class)
                .putExtra(CollectDetailActivity.LIST_ID, "c2")
                .putExtra(CollectDetailActivity.COLLECT_SONG_COUNT, 5);
        final CollectDetailActivity activity = Robolectric.buildActivity(CollectDetailActivity.class, intent).setup().get();
        final ListView songs = (ListView) activity.findViewById(R.id.lv_collect_songs);
        // The songs load after setup, so the adapter is polled until it holds all 5.
        OnlineServers.await("songs", () -> songs.getAdapter().getCount() == 5);
        assertEquals("Love Songs", ((TextView) activity.findViewById(R.id.tv_collect_detail_name)).getText().toString());
        assertEquals("5 songs", ((TextView) activity.findViewById(R.id.tv_collect_detail_song_count)).getText().toString());
        assertEquals("Love in Neon", ((TextView) songs.getAdapter().getView(0, null, songs)
                .findViewById(R.id.tv_song_name)).getText().toString());
        ((ViewPager) activity.findViewById(R.id.tab_title_pager)).setCurrentItem(1);
        // The description sits on the pager's second page, so the page is switched to index 1
        // before it is read.
        assertEquals("Every kind of love, from neon to northern.",
                ((TextView) activity.findViewById(R.id.description)).getText().toString());

        // The player must be running before "play all", or the queue would have nothing to fill.
        OnlineServers.startPlayer();
        activity.findViewById(R.id.btn_collect_play_all).performClick();
        final MediaQueue queue = MediaQueue.getInstance(activity);
        // The queue fills later, so the test waits for 5 entries, then checks the first and last
        // titles in collection order.
        OnlineServers.await("the queue", () -> queue.getCount() == 5);
        assertEquals("Love in Neon", queue.getMediaInfo(0).title);
        assertEquals("Static Heart", queue.getMediaInfo(4).title);
    }
}
