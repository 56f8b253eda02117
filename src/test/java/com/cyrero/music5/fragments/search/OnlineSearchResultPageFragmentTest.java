/*
 * Opens OnlineSearchResultPageFragment for a keyword the way the search input does, and reaches
 * each tab's list by pager index: songs 0, albums 1, singers 2. The first test pages the song list
 * by scrolling it, queues the last song through its row menu, and checks that album and singer
 * rows start their detail activities with the right ids. The second test starts the player, taps a
 * single song result and checks that the mix session plays it from the catalogue's audio URL.
 */
package com.cyrero.music5.fragments.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.AlbumDetailActivity;
import com.cyrero.music5.activities.SingerDetailActivity;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.component.FragmentContainerActivityV2;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The search results: songs, albums and singers found by keyword, page by page, and what their
 * rows lead to; a tapped song is streamed.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSearchResultPageFragmentTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void resultsArePagedAndTheirRowsAct() throws Exception {
        OnlineSearchResultPageFragment page = open("nova lane");
        final ListView songs = tab(page, 0);
        final ListBaseAdapter songRows = (ListBaseAdapter) songs.getAdapter();
        // The first page holds 10 songs; the count is polled because the page loads
        // asynchronously.
        OnlineServers.await("the first page of songs", () -> songRows.getDataSize() == 10);
        // Scrolled to its end, the list asks for the next page, the last one.
        while (songs.getLastVisiblePosition() < songRows.getCount() - 1) {
            songs.scrollListBy(songs.getHeight());
        }
        // STATE_NO_MORE means the server had no further page; 12 songs in all means the second
        // page added 2.
        OnlineServers.await("the second page", () -> songRows.getState() == ListBaseAdapter.STATE_NO_MORE);
        assertEquals(12, songRows.getDataSize());
        assertEquals("Quiet Carriage", ((SongDetailBean) songRows.getItem(11)).song_name);

        // The play queue, as the program's start makes it.
        final MediaQueue queue = MediaQueue.getInstance(page.getActivity());
        // Index 11 is the last song, "Quiet Carriage"; its more icon opens the dialog whose
        // add-to-queue action is tapped next.
        songRows.getView(11, null, songs).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_add_to_queue).performClick();
        OnlineServers.await("the queued song", () -> queue.getCount() == 1);
        assertEquals("Quiet Carriage", queue.getMediaInfo(0).title);

        final ListView albums = tab(page, 1);
        OnlineServers.await("albums", () -> ((ListBaseAdapter) albums.getAdapter()).getDataSize() == 2);
        // Position 1 is the second album, whose id is expected to be "al2" in the started intent.
        albums.performItemClick(null, 1, 1);
        Intent album = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("al2", album.getStringExtra(LibraryNavigationUtil.ALBUM_ID));

        final ListView singers = tab(page, 2);
        OnlineServers.await("singers", () -> ((ListBaseAdapter) singers.getAdapter()).getDataSize() == 1);
        // Position 0 is the only singer, expected as "ar1".
        singers.performItemClick(null, 0, 0);
        Intent singer = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(SingerDetailActivity.class.getName(), singer.getComponent().getClassName());
        assertEquals("ar1", singer.getStringExtra(LibraryNavigationUtil.ARTIST_ID));
    }

    @Test
    public void aTappedSongIsStreamedFromTheUrlItsDetailsGive() throws Exception {
        OnlineServers.startPlayer();
        servers.playable("s2", 11);
        final ListView songs = tab(open("love in neon"), 0);
        OnlineServers.await("the song", () -> ((ListBaseAdapter) songs.getAdapter()).getDataSize() == 1);

        songs.performItemClick(null, 0, 0);
        final MixSession session = MixSession.getInstance();
        // The song loads asynchronously, so the test polls until deck 0 of the mix player reports
        // PLAY.
        OnlineServers.await("the song playing", () -> session.player().getPlayerState(0) == IMixPlayer.PlayerState.PLAY);
        MediaInfo playing = session.mediaLoader().getMedia(0);
        assertEquals("Love in Neon", playing.title);
        // The media's file path is the catalogue's audio URL itself, showing the song is streamed
        // from the address its details gave.
        assertEquals(servers.catalogue.getBaseUrl() + "audio/s2.wav", playing.filePath);
    }

    /** The result page of a search for key, as the search input opens it. */
    private static OnlineSearchResultPageFragment open(String key) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineSearchResultPageFragment.launch(home, key, null);
        FragmentContainerActivityV2 screen = OnlineServers.startNext(home, FragmentContainerActivityV2.class).get();
        // The result page is the fragment placed in fragment_container_v2 of the container
        // activity that launch started.
        return (OnlineSearchResultPageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container_v2);
    }

    private static ListView tab(OnlineSearchResultPageFragment page, int index) {
        // getItem returns the tab's fragment; its getView is null until that fragment's view
        // exists, so the pager must already have laid out the tab.
        return (ListView) page.getViewPagerAdapter().getItem(index).getView().findViewById(R.id.base_list_view);
    }
}
