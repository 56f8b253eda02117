package com.cyrero.music5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.preference.PreferenceManager;

import com.cyrero.music5.fragments.recognize.SongRecognizationFragment;
import com.cyrero.music5.network.LiveMusicBaseTask;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.stubs.CatalogueServer;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.stubs.RecognitionServer;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.service.MixEngineService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Set-up of the online screens' tests: the stand-in catalogue and recognition servers on free
 * ports with the app's settings pointed at them, the media store's stand-in, Wi-Fi as the network,
 * the storage and microphone permissions granted.
 */
public class OnlineServers extends ExternalResource {
    public CatalogueServer catalogue;
    private RecognitionServer recognition;

    @Override
    protected void before() throws Throwable {
        forgetPlayer();
        catalogue = CatalogueServer.start();
        recognition = RecognitionServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(LiveMusicBaseTask.PREF_SERVER_URL, catalogue.getBaseUrl())
                .putString(SongRecognizationFragment.PREF_RECOGNITION_URL, recognition.getBaseUrl())
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Override
    protected void after() {
        catalogue.stop();
        recognition.stop();
    }

    /**
     * Forgets the player earlier tests left behind. Its singletons live as long as its process,
     * which MusicService ends when it is destroyed (MixEngineService.onDestroy), and Robolectric
     * keeps them from one test class to the next (the playback session and its mode listeners, the
     * play queue with its listeners and current media, the play states, the count of visible
     * screens, the service's callback list), while each test has a new database and application;
     * afterwards they are as when the process starts.
     */
    public static void forgetPlayer() {
        ReflectionHelpers.<Set<?>>getStaticField(MixSession.class, "listeners").clear();
        if (MixSession.getCurrentMode() != MixSession.Mode.NOTSET) {
            MixSession.destroy();
        }
        ReflectionHelpers.setStaticField(MediaQueue.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PlaylistManager.class, "sInstance", null);
        MediaQueue.currentMedia = null;
        ReflectionHelpers.setStaticField(CurrentMedia.class, "isPlaying", new boolean[2]);
        ReflectionHelpers.setStaticField(MvApplication.class, "totalActivitiesNum", 0);
        RemoteCallbackList<?> callbacks = ReflectionHelpers.getStaticField(MixEngineService.class, "mCallbacks");
        ReflectionHelpers.setField(callbacks, "mKilled", false);
    }

    /** Starts the player (MusicService) the way the app's first screen does. */
    public static MusicService startPlayer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT);
        return Robolectric.buildService(MusicService.class).create().get();
    }

    /**
     * Tells Robolectric's MediaPlayer (standing in for the device's decoder) about the stream of
     * a catalogue song, so it plays.
     */
    public void playable(String songId, int seconds) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(catalogue.getBaseUrl() + "audio/" + songId + ".wav"),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /** Starts the activity that from asked for last (it must be of the given type). */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper (and its clock) until the condition holds (at most 10 s). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        assertTrue("waited in vain for " + what, false);
    }
}
