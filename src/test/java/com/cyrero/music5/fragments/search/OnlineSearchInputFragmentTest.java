/*
 * Drives the search input screen against the servers of the OnlineServers rule. It waits for the
 * hot words to load, taps one and types two searches, and checks that each opens
 * OnlineSearchResultPageFragment with the expected key. After a pause and resume it reads the
 * history list, newest first, deletes one entry and clears the rest. searchedKey reads the key
 * from the last started intent, and history unwraps the list's adapter to reach HistoryAdapter's
 * data.
 */
package com.cyrero.music5.fragments.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.adapters.HistoryAdapter;
import com.cyrero.music5.component.FragmentArgs;
import com.cyrero.music5.component.FragmentContainerActivityV2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The search input: hot words, the search history (add, delete one, clear) and starting a search.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSearchInputFragmentTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void hotWordsHistoryAndSearch() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineSearchInputFragment.launch(home);
        ActivityController<FragmentContainerActivityV2> controller = OnlineServers.startNext(home, FragmentContainerActivityV2.class);
        FragmentContainerActivityV2 screen = controller.get();
        final ListView hot = (ListView) screen.findViewById(R.id.listview_hot_search);
        // The header and two rows of four words.
        OnlineServers.await("hot words", () -> hot.getAdapter().getCount() == 3);
        // Position 1 is the first row of words, because position 0 is the header.
        View firstRow = hot.getAdapter().getView(1, null, hot);
        assertEquals("Nova Lane", ((TextView) firstRow.findViewById(R.id.tv_search_hot_1)).getText().toString());

        // tv_search_hot_2 is the second word of the first row, and tapping it starts a search for
        // that word.
        firstRow.findViewById(R.id.tv_search_hot_2).performClick();
        assertEquals("Love in Neon", searchedKey(screen));

        EditText input = (EditText) screen.findViewById(R.id.et_search_content);
        input.setText("harbor");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs the main looper's queued and delayed work for one second of simulated time, so the
        // "harbor" search is handled before the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("harbor", searchedKey(screen));
        input.setText("undertow");
        // The result intent of this search is never read; only its history entry is checked below.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Back from the result page, the newest searches come first.
        controller.pause().resume();
        ListView list = (ListView) screen.findViewById(R.id.listview_history_search);
        assertEquals(Arrays.asList("undertow", "harbor", "Love in Neon"), history(list));
        // With one header, positions 1 to 3 are undertow, harbor and Love in Neon, so position 2
        // deletes "harbor".
        list.getAdapter().getView(2, null, list).findViewById(R.id.delete_history).performClick();
        assertEquals(Arrays.asList("undertow", "Love in Neon"), history(list));
        // The clear button empties the whole history, so the list data becomes an empty list.
        screen.findViewById(R.id.tv_clear_search).performClick();
        assertEquals(Arrays.asList(), history(list));
    }

    /** The key of the result page the screen opened last. */
    private static String searchedKey(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnlineSearchResultPageFragment.class.getName(), intent.getStringExtra("className"));
        // The "args" extra is a serialized FragmentArgs; transToBundle turns it into the
        // fragment's Bundle, whose "key" is the searched word.
        return FragmentArgs.transToBundle((FragmentArgs) intent.getSerializableExtra("args")).getString("key");
    }

    /** The history as the list shows it. */
    private static List<String> history(ListView list) {
        // Idles the main looper first so adapter updates posted by the click are applied before
        // the data is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The header makes the list's adapter a HeaderViewListAdapter, so the HistoryAdapter must
        // be unwrapped to get its data.
        return ((HistoryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }
}
