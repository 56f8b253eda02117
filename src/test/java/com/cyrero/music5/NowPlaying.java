package com.cyrero.music5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyrero.music5.activities.BaseJumpActivity;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.cyrero.music5.bean.LiveMusicSearchSongBean;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.network.LiveMusicPlayTask;
import com.cyrero.music5.network.LiveMusicSearchSongByKeywordTask;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Set-up of the now-playing tests: the stand-ins of OnlineServers, the library synced from the
 * media store's stand-in, a new player playing the three local tracks (Blue Hour 11 s, Morning
 * Light 12 s, Night Drive 15 s), as the library's "play" starts them. open() reaches the now-playing
 * screen as the user does, by a tap on the play bar of a screen.
 */
public class NowPlaying extends OnlineServers {
    public Application app;

    @Override
    protected void before() throws Throwable {
        super.before();
        app = RuntimeEnvironment.getApplication();
        // Frames come as the clock moves on: an endless animation (the spinning artwork) would
        // otherwise push the clock, and the playing tracks, forward on its own.
        ShadowChoreographer.setPaused(true);
        new DatabaseSyncRegister(app).syncDatabaseDefault();
        startPlayer();
        PlaylistManager.AddPlaylistParameter all = new PlaylistManager.AddPlaylistParameter();
        all.addType = PlaylistManager.AddTypes.ALL_LOCAL;
        LibraryNavigationUtil.addAndPlayNow(all, 0, app, MediaQueue.QueueMode.NORMAL);
        settle(0);
    }

    /**
     * Plays the catalogue's songs found for the keyword (online songs, source type 3), as the
     * online song lists do.
     */
    public void playOnline(String keyword) throws Exception {
        final List<SongDetailBean> songs = new ArrayList<>();
        new LiveMusicSearchSongByKeywordTask(app, new ILoadData() {
            public void onLoadSuccess(int dataType, List datas) {
                songs.addAll(((LiveMusicSearchSongBean) datas.get(0)).songs);
            }

            public void onLoadFail(int dataType, String message) {
            }
        }, keyword, "1").executeMultiTask();
        await("the songs of " + keyword, () -> !songs.isEmpty());
        for (SongDetailBean song : songs) {
            playable(song.song_id, song.length);
        }
        new LiveMusicPlayTask(app).playNow(songs, 0, true);
        settle(1000);
    }

    /** Taps the play bar of the recently-played screen and starts the screen it asks for. */
    public QueueListenerActivity open() {
        Intent intent = new Intent(app, BaseJumpActivity.class).putExtra("name", "RecentlyPlayedFragment");
        BaseJumpActivity screen = Robolectric.buildActivity(BaseJumpActivity.class, intent).setup().get();
        screen.findViewById(R.id.layout_play_bar_new).performClick();
        QueueListenerActivity activity = startNext(screen, QueueListenerActivity.class).get();
        settle(100);
        return activity;
    }

    /**
     * A press of a player button, then a second for what it starts. The buttons ignore a press
     * that comes less than a second (by the wall clock) after the one before.
     */
    public static void click(View button) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        button.performClick();
        settle(1000);
    }

    /**
     * Lets the given time pass, running what every looper has due, then waits until the queue's
     * worker and the track loader (threads of their own) are done.
     */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            idleAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (int quiet = 0, round = 0; quiet < 3 && round < 300; round++) {
            quiet = idleAll() ? quiet + 1 : 0;
        }
    }

    private static boolean idleAll() {
        try {
            LibraryNavigationUtil.queueChangeExecutorService.submit(new Runnable() {
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        boolean idle = MixSession.getInstance() == null || !MixSession.getInstance().mediaLoader().isBusy();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (!shadowOf(looper).isIdle()) {
                idle = false;
                shadowOf(looper).idle();
            }
        }
        if (!idle) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return idle;
    }

    /** The titles the queue holds, in order. */
    public static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < MediaQueue.getInstance().getCount(); i++) {
            titles.add(MediaQueue.getInstance().getMediaInfo(i).title);
        }
        return titles;
    }

    /** The title of the current track. */
    public static String current() {
        MediaInfo media = MediaQueue.currentMedia.getCurrentMedia();
        return media == null ? null : media.title;
    }
}
