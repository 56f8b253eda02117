package com.cyrero.music5;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.cyrero.music5.activities.MusicPlayerActivity;
import com.cyrero.music5.stubs.StreamingServer;
import com.evlevan.common.remote.DeezerUtil;

import org.robolectric.Robolectric;

import java.io.IOException;

/**
 * Set-up of the streaming service's tests: the library and the player of PlaylistLibrary, Wi-Fi as
 * the network, the stand-in of the service's web side on a free port with the setting
 * streaming_server_url pointed at it; nobody signed in (the stand-ins of the service's SDK and web
 * side sign nobody in).
 */
public class StreamingService extends PlaylistLibrary {
    public StreamingServer server;

    @Override
    protected void before() {
        super.before();
        try {
            server = StreamingServer.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DeezerUtil.PREF_SERVER_URL, server.getBaseUrl()).commit();
        NetworkPolicy.onNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The streaming service's player screen; with account, as the web screens open it on the account screen. */
    public MusicPlayerActivity player(boolean account) {
        Intent intent = new Intent(app, MusicPlayerActivity.class);
        if (account) {
            intent.putExtra("AccountFlag", "true");
        }
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        settle();
        return player;
    }
}
