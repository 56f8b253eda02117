/*
 * Checks two receivers by sending broadcasts through Robolectric: a device reset must rewrite four
 * stored settings, and a message to the audio-effects service must get a reply and then a genre
 * command. Results are read from the default shared preferences or from the broadcasts Robolectric
 * has recorded.
 */
package com.cyrero.music5.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrero.music5.OnlineServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the system and other apps send the app: a device reset, the audio-effects service's
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDeviceResetRestoresTheDefaultSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each setting is first set opposite to what the reset should leave, so every assertion
        // below passes only if the receiver wrote that key; commit writes synchronously before the
        // broadcast.
        prefs.edit().putBoolean("stream_via_wifi_only", true).putBoolean("show_hidden_tracks", true)
                .putBoolean("preference_dj_mode", false).putInt("preference_record_time", 60).commit();
        app.sendBroadcast(new Intent("android.intent.action.LAUNCH_DEVICE_RESET"));
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The fallback given to each getter is the wrong value, so a removed key fails just like
        // an unchanged one.
        assertFalse(prefs.getBoolean("stream_via_wifi_only", true));
        assertFalse(prefs.getBoolean("show_hidden_tracks", true));
        assertTrue(prefs.getBoolean("preference_dj_mode", false));
        assertEquals(3600, prefs.getInt("preference_record_time", 0));
    }

    @Test
    public void theAudioEffectsServiceIsAnsweredAndToldTheGenre() throws Exception {
        OnlineServers.startPlayer();
        app.sendBroadcast(new Intent("com.tct.waves.server").putExtra("MSG", "5;Waves;Mix;CMD;GET;enable;300"));
        // The replies arrive asynchronously, so this polls until at least two client messages are
        // recorded.
        OnlineServers.await("the answers", () -> messages().size() >= 2);

        List<String> sent = messages();
        // The expected reply keeps the first field and the arguments, swaps the two names, turns
        // CMD into ACK and appends ":200".
        assertEquals("5;Mix;Waves;ACK;GET;enable;300:200", sent.get(0));
        // Only the ending is checked, and the message doubles as the failure text.
        assertTrue(sent.get(1), sent.get(1).endsWith(";Mix;Waves;CMD;SET;genre;600"));
    }

    private List<String> messages() {
        List<String> messages = new ArrayList<>();
        // Every recorded broadcast since the test began is scanned, and the test's own server
        // message is dropped by its action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tct.waves.client".equals(sent.getAction())) {
                messages.add(sent.getStringExtra("MSG"));
            }
        }
        return messages;
    }
}
