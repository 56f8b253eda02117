package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.fragments.concrete.LiveMusicFragment;
import com.cyrero.music5.fragments.concrete.LocalMusicFragment;
import com.cyrero.music5.fragments.search.OnlineSearchInputFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home: its Local, Online and Search tabs, and the play bar (the three local tracks queued).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMusicPlayerActivityTest {
    @Rule
    public final NowPlaying player = new NowPlaying();

    /** Taps the tab in the action bar's header; gives the page the pager then shows. */
    private static Object tab(BaseMusicPlayerActivity home, int header, String title) {
        TextView tab = (TextView) home.getSupportActionBar().getCustomView().findViewById(header);
        assertEquals(title, tab.getText().toString());
        tab.performClick();
        ViewPager pager = (ViewPager) home.findViewById(R.id.base_viewpager);
        // The header is made anew on each page change: the tapped tab is marked in the new one.
        TextView marked = (TextView) home.getSupportActionBar().getCustomView().findViewById(header);
        assertEquals(home.getResources().getColor(R.color.base_title_select_color), marked.getCurrentTextColor());
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /**
     * A press of a play bar button a second after the one before (the play button ignores quicker
     * ones), once the main thread has drawn a frame and handled what came in meanwhile, as on a
     * device.
     */
    private static void press(View button) throws InterruptedException {
        Thread.sleep(1000);
        NowPlaying.settle(100);
        button.performClick();
        NowPlaying.settle(1000);
    }

    @Test
    public void theHomeHasTheLocalOnlineAndSearchTabs() {
        BaseMusicPlayerActivity home = Robolectric.buildActivity(BaseMusicPlayerActivity.class).setup().get();
        assertEquals(OnlineSearchInputFragment.class, tab(home, R.id.hearder_search, "Search").getClass());
        assertEquals(LiveMusicFragment.class, tab(home, R.id.hearder_online, "Online").getClass());
        assertEquals(LocalMusicFragment.class, tab(home, R.id.header_local, "Local").getClass());
    }

    @Test
    public void thePlayBarPlaysSkipsOpensNowPlayingAndHidesWithTheQueueEmpty() throws Exception {
        ActivityController<BaseMusicPlayerActivity> controller = Robolectric.buildActivity(BaseMusicPlayerActivity.class).setup();
        View bar = controller.get().findViewById(R.id.layout_play_bar_new);
        assertEquals(View.VISIBLE, bar.getVisibility());
        MediaQueue.getInstance().changeQueuePositonAndStart(0);
        NowPlaying.settle(0);
        assertTrue(CurrentMedia.isPlaying());
        press(bar.findViewById(R.id.track_next_image_btn));
        assertEquals("Morning Light", ((TextView) bar.findViewById(R.id.title_text_view)).getText().toString());
        press(bar.findViewById(R.id.track_prev_image_btn));
        assertEquals("Blue Hour", NowPlaying.current());
        press(bar.findViewById(R.id.track_play_pause_image_btn));
        assertFalse(CurrentMedia.isPlaying());
        press(bar.findViewById(R.id.track_play_pause_image_btn));
        assertTrue(CurrentMedia.isPlaying());
        bar.performClick();
        OnlineServers.startNext(controller.get(), QueueListenerActivity.class);

        LibraryNavigationUtil.clearQueue();
        NowPlaying.settle(0);
        controller.pause().resume();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
