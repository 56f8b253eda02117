/*
 * Tests settings by tapping their rows in PreferencesActivity's list, then checking where each
 * change shows: shared preferences, playback, a summary, the media listing, the DJ screen's
 * controls or an update dialog. The OnlineServers rule supplies the online services. NetworkPolicy
 * is reset before each test and lets a test pick the network type. tap finds a row by its
 * preference key in the content fragment's ListView, clicks it, and then makes one
 * OnlineServers.await pass so the click's work can run.
 */
package com.cyrero.music5.fragments.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.NetworkPolicy;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.DJMixContainerActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.stubs.UpdateServer;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.widget.updatedialog.CustomUpdateDialog;
import com.evlevan.common.media.CurrentMedia;
import com.ralsadex.update.base.UpdateManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Each setting the code handles, changed on the settings screen, and where it takes effect.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    private final Application app = RuntimeEnvironment.getApplication();
    private PreferencesActivity settings;

    @Before
    public void setUp() {
        // The network policy is reset before the activity is built, so a network type chosen in an
        // earlier test does not carry over.
        NetworkPolicy.reset();
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    /** Taps the setting's row on the settings screen. */
    private void tap(String key) throws Exception {
        ListView list = (ListView) settings.getFragmentManager().findFragmentById(R.id.content_frame)
                .getView().findViewById(android.R.id.list);
        // The adapter is scanned for the key, and an unknown key fails with an AssertionError that
        // names it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                // The condition is always true, so this await returns at its first check.
                OnlineServers.await("the tap", () -> true);
                return;
            }
        }
        throw new AssertionError("no setting " + key);
    }

    private void playLoveSongs() throws Exception {
        NetworkPolicy.playLoveSongs(servers);
        // Waits until the first online song has started before any setting changes.
        OnlineServers.await("the first song", CurrentMedia::isPlaying);
    }

    @Test
    public void wifiOnlyPausesTheOnlineSongPlayingOnMobileData() throws Exception {
        // Mobile data is selected before the song starts, so turning on the WLAN-only setting
        // finds an online song playing on mobile data.
        NetworkPolicy.onNetwork(ConnectivityManager.TYPE_MOBILE);
        playLoveSongs();
        tap("try_WLAN_only");

        // The tap turns the preference from its default false to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("try_WLAN_only", false));
        OnlineServers.await("the pause", () -> !CurrentMedia.isPlaying());
    }

    @Test
    public void theDownloadQualityChosenShowsOnTheSettingsScreen() throws Exception {
        tap("quality_download_default");
        settings.findViewById(R.id.high_quality).performClick();
        // Back returns from the quality page to the preference list; the await waits until the
        // content frame holds a PreferencesFragment again, so the summary below is read from the
        // list now shown.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        OnlineServers.await("the list", () -> settings.getFragmentManager().findFragmentById(R.id.content_frame)
                instanceof PreferencesActivity.PreferencesFragment);

        Preference quality = ((PreferencesActivity.PreferencesFragment) settings.getFragmentManager()
                .findFragmentById(R.id.content_frame)).findPreference("quality_download_default");
        assertEquals(settings.getString(R.string.high_quality), quality.getSummary());
    }

    @Test
    public void showHiddenTracksListsThemInTheLibrary() throws Exception {
        // Syncing fills the media table with the three library tracks; hiding one leaves two
        // listed until the setting is tapped.
        new DatabaseSyncRegister(app).syncDatabaseDefault();
        ContentValues hidden = new ContentValues();
        hidden.put("hidden", 1);
        app.getContentResolver().update(MusicMediaDatabaseHelper.Media.CONTENT_URI, hidden, "title = ?", new String[]{"Blue Hour"});
        assertEquals(2, tracksListed());
        tap("show_hidden_tracks");

        assertEquals(3, tracksListed());
    }

    private int tracksListed() {
        Cursor c = app.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void djModeOffTakesTheDjControlsOffTheDjScreen() throws Exception {
        tap("preference_dj_mode");
        OnlineServers.startPlayer();
        // Launching from the settings activity records the DJ screen's intent, which is then used
        // to build DJMixContainerActivity as the app would start it.
        DjMixDoubleFragment.launch(settings);
        DJMixContainerActivity dj = Robolectric.buildActivity(DJMixContainerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // With DJ mode toggled, the transition control is gone while the play-mode control stays
        // visible.
        assertEquals(View.GONE, dj.findViewById(R.id.transition_mode_btn).getVisibility());
        assertEquals(View.VISIBLE, dj.findViewById(R.id.play_mode_btn).getVisibility());
    }

    @Test
    public void checkForUpdatesOffersTheNewerVersion() throws Exception {
        // Clearing the UpdateManager singleton lets the next instance read the update url set
        // below.
        ReflectionHelpers.setStaticField(UpdateManager.class, "sInstance", null);
        UpdateServer server = new UpdateServer(new File("stubs/update-server/release.properties"), 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(UpdateManager.KEY_UPDATE_URL, server.url()).commit();
        try {
            tap("version_update");
            OnlineServers.await("the answer", () -> ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog);
        } finally {
            server.stop();
        }
        TextView offer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_detail_prefix);
        // The dialog text is passed as the failure message, so a wrong version shows what was
        // offered.
        assertTrue(offer.getText().toString(), offer.getText().toString().contains("1.1"));
    }
}
