package com.cyrero.music5.widget.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lock-screen lyrics as ScreenLockFragment drives them: .lrc text through DefaultLrcBuilder into
 * LrcView_v2, then the view follows the play time.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {

    @Test
    public void lrcTextBecomesTimedRowsThatFollowThePlayTime() {
        String lrc = "[ti:Song]\n[00:01.00]first\r\n[00:05.5][01:00.250]chorus\n[00:03.25]second\nno tag\n";
        List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows(lrc);

        // Sorted by time; a line with two tags gives two rows; lines without a time are skipped.
        List<String> parsed = new ArrayList<>();
        for (LrcRow row : rows) {
            parsed.add(row.time + " " + row.content);
        }
        assertEquals(Arrays.asList("1000 first", "3250 second", "5500 chorus", "60250 chorus"), parsed);

        LrcView_v2 view = new LrcView_v2(RuntimeEnvironment.getApplication());
        final List<Integer> reached = new ArrayList<>();
        view.setListener(new ILrcView.LrcViewListener() {
            @Override
            public void onLrcSeeked(int newPosition, LrcRow row) {
                reached.add(newPosition);
            }
        });
        view.setLrc(rows);
        view.seekLrcToTime(500);    // before the first row
        view.seekLrcToTime(3300);   // inside "second"
        view.seekLrcToTime(3900);   // still "second": no new row
        view.seekLrcToTime(61000);  // the repeated chorus
        assertEquals(Arrays.asList(1, 3), reached);

        assertNull(new DefaultLrcBuilder().getLrcRows(""));
    }
}
