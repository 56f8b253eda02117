/*
 * Writes a small .lrc file for "Blue Hour" by "Ben Stone" into the downloader's lyric directory,
 * opens the now-playing screen through the NowPlaying rule and turns its pager to the lyric page.
 * The lyric view's listener records the content of each row it seeks to as the play position moves
 * forward. The position is then moved past the third row, and the test expects the queue to have
 * moved on to "Morning Light", which has no lyric file, so the empty text shows.
 */
package com.cyrero.music5.fragments.lyric;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.R;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.widget.lyric.ILrcView;
import com.cyrero.music5.widget.lyric.LrcRow;
import com.cyrero.music5.widget.lyric.LrcView_v2;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.mie.downloader.MusicDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lyric page of the now-playing screen: the current track's .lrc lyrics, following the play
 * position; a track without a lyric file says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PortaitPlayLyricFragmentTest {
    @Rule
    public final NowPlaying nowPlaying = new NowPlaying();

    @Test
    public void showsTheTracksLyricsAndFollowsThePlayPosition() throws Exception {
        File dir = MusicDownloader.getLyricDir();
        dir.mkdirs();
        // The name comes from the same MixUtil method used with title and artist, so the fragment
        // can find this file for the playing track.
        FileOutputStream out = new FileOutputStream(new File(dir, MixUtil.generateLiricFileName("Blue Hour", "Ben Stone")));
        // Rows sit at 1 s, 4 s and 9 s, so position 4200 ms passes the 4 s row ("second") and 9200
        // ms passes the 9 s row ("third").
        out.write("[ti:Blue Hour]\n[00:01.00]first\n[00:04.00]second\n[00:09.00]third\n".getBytes("UTF-8"));
        out.close();

        View player = nowPlaying.open().findViewById(R.id.fragment_container_play);
        ((ViewPager) player.findViewById(R.id.tab_title_pager)).setCurrentItem(1);
        NowPlaying.settle(100);
        View empty = player.findViewById(R.id.lyric_empty_text);
        final List<String> sung = new ArrayList<>();
        ((LrcView_v2) player.findViewById(R.id.lyric_view)).setListener(new ILrcView.LrcViewListener() {
            public void onLrcSeeked(int newPosition, LrcRow row) {
                sung.add(row.content);
            }
        });
        // GONE here shows the lyric file was found for the playing track.
        assertEquals(View.GONE, empty.getVisibility());

        MediaQueue.currentMedia.setCurrentPosition(4200);
        NowPlaying.settle(1000);
        MediaQueue.currentMedia.setCurrentPosition(9200);
        NowPlaying.settle(500);
        assertEquals(Arrays.asList("second", "third"), sung);

        // The next track has no lyric file.
        MediaQueue.currentMedia.setCurrentPosition(10900);
        NowPlaying.settle(1000);
        assertEquals("Morning Light", NowPlaying.current());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
