package com.cyrero.music5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyrero.music5.fragments.recognize.SongRecognizationFragment;
import com.cyrero.music5.network.LiveMusicBaseTask;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.stubs.CatalogueServer;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.stubs.RecognitionServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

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

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        assertTrue("waited in vain for " + what, false);
    }
}
