/*
 * Opens the home activity while the OnlineServers rule is in place, switches its pager to the
 * Online page, and waits until the collection list is filled. It then checks the name on the
 * second row. It also checks that clicking that row starts CollectDetailActivity, carrying the
 * collection's id and song count as extras.
 */
package com.cyrero.music5.fragments.concrete;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.BaseMusicPlayerActivity;
import com.cyrero.music5.activities.CollectDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's Online tab: the catalogue's collections, each opening its details.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMusicFragmentTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void theOnlineTabListsTheCollectionsAndOpensOne() throws Exception {
        final BaseMusicPlayerActivity home = Robolectric.buildActivity(BaseMusicPlayerActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.base_viewpager)).setCurrentItem(1);
        // The list is looked up again on each poll, since it may not exist yet while the page is
        // being built; a null list counts as not ready.
        OnlineServers.await("collections", () -> {
            ListView list = (ListView) home.findViewById(R.id.live_music_container).findViewById(R.id.base_list_view);
            return list != null && list.getAdapter().getCount() == 4;
        });
        ListView list = (ListView) home.findViewById(R.id.live_music_container).findViewById(R.id.base_list_view);
        // Three collections and the "no more" footer.
        assertEquals("Love Songs", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_collect_name)).getText());

        // Position 1 and id 1 select the second row, Love Songs; the started intent must then
        // carry its id c2 and its song count of 5.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The started activity is read from the host's shadow; it is never built.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c2", started.getStringExtra(CollectDetailActivity.LIST_ID));
        assertEquals(5, started.getIntExtra(CollectDetailActivity.COLLECT_SONG_COUNT, 0));
    }
}
