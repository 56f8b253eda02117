package com.cyrero.music5.services;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.cyrero.music5.NowPlaying;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;


/**
 * Shared set-up of the playback tests: a new process, the library synced from the media store's
 * stand-in, and MusicService created as the app's screens start it.
 */
final class PlaybackRig {

    final Context app = RuntimeEnvironment.getApplication();
    final ServiceController<MusicService> controller;
    final MusicService service;

    PlaybackRig() {
        newProcess();
        // Granted at install, from the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        new DatabaseSyncRegister(app).syncDatabaseDefault();
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        settle(0);
    }

    /**
     * The player's singletons live as long as its process, which MusicService ends when it is
     * destroyed (MixEngineService.onDestroy). Tests share one process: each drops, before and
     * after, what a new process would not have.
     */
    private static void newProcess() {
        OnlineServers.forgetPlayer();
    }

    /** Queues every local track and starts the first, as the library's "play" does. */
    void playAll() {
        PlaylistManager.AddPlaylistParameter all = new PlaylistManager.AddPlaylistParameter();
        all.addType = PlaylistManager.AddTypes.ALL_LOCAL;
        LibraryNavigationUtil.addAndPlayNow(all, 0, app, MediaQueue.QueueMode.NORMAL);
        settle(200);
    }

    /** Seeks close to the end of the current track and lets it finish. */
    void playToEnd() {
        MediaQueue.currentMedia.setCurrentPosition(MediaQueue.currentMedia.getCurrentMedia().durationMs - 500);
        settle(1500);
    }

    /** Delivers an intent to the service, as the system does for a startService. */
    void send(Intent intent) {
        controller.withIntent(intent).startCommand(0, 1);
        settle(200);
    }

    void send(String action) {
        send(new Intent(app, MusicService.class).setAction(action));
    }

    /** Clicks a button of applied RemoteViews and delivers the service intent it sends. */
    void click(View root, int buttonId) {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        root.findViewById(buttonId).performClick();
        send(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** A press of a headset or remote button: the system's ordered MEDIA_BUTTON broadcast. */
    void pressMediaButton(int keyCode) {
        long now = SystemClock.uptimeMillis();
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0)), null);
        settle(200);
    }

    /** Lets the given time pass, with what every looper and the player's threads have due. */
    void settle(long ms) {
        NowPlaying.settle(ms);
    }

    static String current() {
        return NowPlaying.current();
    }

    static boolean playing() {
        return MixSession.isAnythingPlaying();
    }

    void stop() {
        controller.destroy();
        newProcess();
    }

    /**
     * The home screen's part for the widget: Robolectric's widget host takes updates by widget id
     * only, so an update of the whole provider goes to each of its widgets here.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
