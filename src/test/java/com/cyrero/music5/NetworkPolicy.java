package com.cyrero.music5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.cyrero.music5.activities.CollectDetailActivity;
import com.cyrero.music5.util.NetWrokChangeManager;
import com.evlevan.common.media.CurrentMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Set-up of the network policy's tests (Wi-Fi only, mobile data): the connection the device has,
 * and the online collection "Love Songs" started from its screen, with the player running.
 * Used with the OnlineServers rule.
 */
public final class NetworkPolicy {

    private NetworkPolicy() {
    }

    /**
     * What a new process has (Robolectric keeps static state from test to test): the app may use
     * the network, and no deck is playing.
     */
    public static void reset() {
        NetWrokChangeManager.getInstance(RuntimeEnvironment.getApplication()).destoryInstance();
        ReflectionHelpers.setStaticField(CurrentMedia.class, "isPlaying", new boolean[2]);
    }

    /** The device's connection from now on (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE). */
    public static void onNetwork(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Opens the "Love Songs" collection (songs of 40 s) with the player running and taps its
     * "play all"; gives the screen once its songs are listed and the tap is done.
     */
    public static CollectDetailActivity playLoveSongs(OnlineServers servers) throws Exception {
        for (String song : new String[]{"s2", "s6", "s14", "s17", "s19"}) {
            servers.playable(song, 40);
        }
        OnlineServers.startPlayer();
        Application app = RuntimeEnvironment.getApplication();
        CollectDetailActivity collection = Robolectric.buildActivity(CollectDetailActivity.class,
                new Intent(app, CollectDetailActivity.class).putExtra(CollectDetailActivity.LIST_ID, "c2")
                        .putExtra(CollectDetailActivity.COLLECT_SONG_COUNT, 5)).setup().get();
        final ListView songs = (ListView) collection.findViewById(R.id.lv_collect_songs);
        OnlineServers.await("the songs", () -> songs.getAdapter() != null && songs.getAdapter().getCount() == 5);
        collection.findViewById(R.id.btn_collect_play_all).performClick();
        OnlineServers.await("the tap", () -> true);
        return collection;
    }
}
