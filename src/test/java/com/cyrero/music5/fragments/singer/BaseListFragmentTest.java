/*
 * Stops the catalogue server, then adds a song result tab for "nova" to a bare activity, so its
 * first page request fails. The test waits for the error layout to show NETWORK_ERROR, taps it,
 * and checks that it switches to NETWORK_LOADING at once and then fails again. This shows that a
 * tap on the error layout requests the first page again.
 */
package com.cyrero.music5.fragments.singer;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.fragments.search.AOnlineSearchResultFragment;
import com.cyrero.music5.fragments.search.OnlineSearchResultSongFragment;
import com.cyrero.music5.widget.EmptyLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A search result list (BaseListFragment) whose first page fails: the catalogue's stand-in is down.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void aFailedFirstPageIsAskedForAgainFromTheErrorLayout() throws Exception {
        // Stopping the server before the fragment exists makes the very first page request fail.
        servers.catalogue.stop();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AOnlineSearchResultFragment tab = AOnlineSearchResultFragment.newInstance(
                new ATabTitlePagerFragment.TabTitlePagerBean("0", "songs"), "nova", new OnlineSearchResultSongFragment());
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final EmptyLayout error = (EmptyLayout) tab.getView().findViewById(R.id.base_list_error_layout);

        OnlineServers.await("the failure", () -> error.getErrorType() == EmptyLayout.NETWORK_ERROR);
        error.performClick();
        // The switch to loading is checked right after the click, before any network reply could
        // arrive.
        assertEquals(EmptyLayout.NETWORK_LOADING, error.getErrorType());
        OnlineServers.await("the second failure", () -> error.getErrorType() == EmptyLayout.NETWORK_ERROR);
    }
}
