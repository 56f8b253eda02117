package com.cyrero.music5.fragments.lyric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.widget.lyric.ILrcView;
import com.cyrero.music5.widget.lyric.LrcRow;
import com.cyrero.music5.widget.lyric.LrcView_v2;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.mie.downloader.MusicDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lyric page of the now-playing pager: the current song's .lrc lyrics, following the play position.
 */
@RunWith(RobolectricTestRunner.class)
public class PortaitPlayLyricFragmentTest {

    @Test
    public void showsTheSongsLyricsAndFollowsThePlayPosition() throws Exception {
        File dir = MusicDownloader.getLyricDir();
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, MixUtil.generateLiricFileName("Song", "Singer")));
        out.write("[00:01.00]first\n[00:04.00]second\n[00:09.00]third\n".getBytes("UTF-8"));
        out.close();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PortaitPlayLyricFragment fragment = PortaitPlayLyricFragment.newInstance(
                new ATabTitlePagerFragment.TabTitlePagerBean("1", "lyric"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View empty = fragment.getView().findViewById(R.id.lyric_empty_text);
        LrcView_v2 lyricView = (LrcView_v2) fragment.getView().findViewById(R.id.lyric_view);
        final List<String> sung = new ArrayList<>();
        lyricView.setListener(new ILrcView.LrcViewListener() {
            @Override
            public void onLrcSeeked(int newPosition, LrcRow row) {
                sung.add(row.content);
            }
        });

        // A song without a lyric file.
        MediaInfo other = new MediaInfo();
        other.title = "Other";
        other.artist = "Singer";
        fragment.onCurrentMediaChanged(other, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, empty.getVisibility());

        MediaInfo song = new MediaInfo();
        song.title = "Song";
        song.artist = "Singer";
        fragment.onCurrentMediaChanged(song, 0);
        fragment.onCurrentMediaPositionChanged(4500);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.onCurrentMediaPositionChanged(9100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(Arrays.asList("second", "third"), sung);
    }
}
