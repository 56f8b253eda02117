/*
 * Launches the album page and then the singer page from a bare host activity while the
 * OnlineServers rule is in place, and checks that each one lists five song names in order. Each
 * launch call starts its page from the host. The object that OnlineServers.startNext returns for
 * that host and page class gives the page through get(). The songs helper then waits on the page's
 * list adapter before reading, so names are only compared once loading reports no more data.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.bean.SongDetailBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An album's page and a singer's page of the online catalogue: their songs.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDetailActivitiesTest {
    /**
     * A JUnit rule, so its setup and teardown wrap each test method.
     */
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void anAlbumAndASingerShowTheirSongs() throws Exception {
        // A plain Activity taken through its lifecycle by setup() serves only as the context the
        // two launch calls start from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The 5 passed here is the same number of songs the check below waits for.
        AlbumDetailActivity.launch(home, "al1", "Neon Rivers", 5);
        assertEquals(Arrays.asList("City of Glass", "Love in Neon", "Slow Satellite", "Red Signal", "Glass Rain"),
                songs(OnlineServers.startNext(home, AlbumDetailActivity.class).get(), 5));

        SingerDetailActivity.launch(home, "ar4", "Echo Harbor", 5, 2);
        assertEquals(Arrays.asList("Undertow", "Salt and Stone", "Tidal Love", "Lighthouse Keeper", "Neon Harbor"),
                songs(OnlineServers.startNext(home, SingerDetailActivity.class).get(), 5));
    }

    /**
     * Returns the song names in adapter order, but only after the adapter holds exactly count rows
     * and reports STATE_NO_MORE. Waiting on both conditions means the list is read after loading
     * has finished, not part way through it.
     */
    private static List<String> songs(Activity page, final int count) throws Exception {
        // The list is looked up inside online_detail_container, so a base_list_view elsewhere in
        // the layout is not picked up.
        final ListView list = (ListView) page.findViewById(R.id.online_detail_container).findViewById(R.id.base_list_view);
        final ListBaseAdapter rows = (ListBaseAdapter) list.getAdapter();
        OnlineServers.await("the songs", () -> rows.getDataSize() == count && rows.getState() == ListBaseAdapter.STATE_NO_MORE);
        List<String> names = new ArrayList<>();
        // Each data item is cast to SongDetailBean; an item of any other type would throw
        // ClassCastException.
        for (Object song : rows.getData()) {
            names.add(((SongDetailBean) song).song_name);
        }
        return names;
    }
}
