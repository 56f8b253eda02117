package com.cyrero.music5.fragments.singer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.base.ListBaseAdapter;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.fragments.search.AOnlineSearchResultFragment;
import com.cyrero.music5.widget.EmptyLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The online search result lists (AOnlineSearchResultFragment on BaseListFragment): page after
 * page as the list reaches its end, until the server says there is no more.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /** A result tab whose requests are answered by the test. */
    public static class SongsTab extends AOnlineSearchResultFragment {
        final List<Integer> requestedPages = new ArrayList<>();

        @Override
        protected void sendRequestData() {
            super.sendRequestData();
            requestedPages.add(mCurrentPage);
        }

        @Override
        protected ListBaseAdapter getListAdapter() {
            return new ListBaseAdapter<SongDetailBean>() {
                @Override
                protected View getRealView(int position, View convertView, ViewGroup parent) {
                    TextView row = new TextView(parent.getContext());
                    row.setText(mDatas.get(position).song_name);
                    return row;
                }
            };
        }

        void answer(boolean more, SongDetailBean... songs) {
            haveMoreData = more;
            executeOnLoadDataSuccess(Arrays.asList(songs));
        }
    }

    private static SongDetailBean song(String name) {
        SongDetailBean bean = new SongDetailBean();
        bean.song_name = name;
        return bean;
    }

    private static SongsTab show(FragmentActivity activity) {
        SongsTab tab = (SongsTab) AOnlineSearchResultFragment.newInstance(
                new ATabTitlePagerFragment.TabTitlePagerBean("0", "songs"), "key", new SongsTab());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private static void layOut(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void reachingTheEndLoadsTheNextPageUntilTheLast() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SongsTab tab = show(activity);
        ListView list = (ListView) tab.getView().findViewById(R.id.base_list_view);
        assertEquals(Arrays.asList(1), tab.requestedPages);

        SongDetailBean first = song("a");
        tab.answer(true, first, song("b"));
        layOut(tab.getView());   // the footer is on screen: the next page is asked for
        assertEquals(Arrays.asList(1, 2), tab.requestedPages);

        tab.answer(false, first, song("c"));   // "a" is already shown
        layOut(tab.getView());
        assertEquals(Arrays.asList(1, 2), tab.requestedPages);
        assertEquals(3 + 1, list.getAdapter().getCount());   // a, b, c and the "no more" footer
        assertEquals(ListBaseAdapter.STATE_NO_MORE, ((ListBaseAdapter) list.getAdapter()).getState());
    }

    @Test
    public void aFailedFirstPageIsAskedForAgainFromTheErrorLayout() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SongsTab tab = show(activity);
        EmptyLayout error = (EmptyLayout) tab.getView().findViewById(R.id.base_list_error_layout);

        tab.onLoadFail(16, "HTTP 500");
        assertEquals(EmptyLayout.NETWORK_ERROR, error.getErrorType());
        error.performClick();
        assertEquals(Arrays.asList(1, 1), tab.requestedPages);
        assertEquals(EmptyLayout.NETWORK_LOADING, error.getErrorType());
    }
}
