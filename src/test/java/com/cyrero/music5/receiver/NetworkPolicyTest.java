/*
 * Each test resets NetworkPolicy and turns on the try_WLAN_only preference, sets the network type
 * with NetworkPolicy.onNetwork, and starts online songs through the helpers. On mobile data with
 * the preference on, a song and a favourite both wait behind a question dialog with nothing
 * queued. Accepting the question plays the song and turns the preference off. Moving from Wi-Fi to
 * mobile data pauses playback while the preference is on; with it off, AuditiontDialogActivity is
 * started, toasts the charge warning and finishes while the song keeps playing.
 */
package com.cyrero.music5.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.cyrero.music5.NetworkPolicy;
import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.AuditiontDialogActivity;
import com.cyrero.music5.activities.MusicInformationActivity;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Online music and the "Wi-Fi only" setting on mobile data: the question before a song plays, and
 * the connection changing while one plays.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPolicyTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The reset comes before the preference is written, so each test starts from the same
        // network state with "Wi-Fi only" on.
        NetworkPolicy.reset();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("try_WLAN_only", true).commit();
    }

    @Test
    public void onMobileDataAnOnlineSongWaitsForMobileDataToBeAllowedThenPlays() throws Exception {
        NetworkPolicy.onNetwork(ConnectivityManager.TYPE_MOBILE);
        NetworkPolicy.playLoveSongs(servers);

        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // Nothing is queued and nothing plays while the question is open.
        assertEquals(0, MediaQueue.getInstance(app).getCount());
        assertFalse(CurrentMedia.isPlaying());

        // The positive button allows mobile data; the test then expects playback and the
        // preference turned off.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OnlineServers.await("the song", CurrentMedia::isPlaying);
        assertEquals("Love in Neon", MediaQueue.currentMedia.getCurrentMedia().title);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("try_WLAN_only", true));
    }

    @Test
    public void onMobileDataAnOnlineSongOfTheFavouritesAsksBeforeItPlays() throws Exception {
        NetworkPolicy.onNetwork(ConnectivityManager.TYPE_MOBILE);
        PlaylistLibrary.addOnlineFavourite();
        OnlineServers.startPlayer();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The FAVORITE target with a blank MediaInfo starts MusicInformationActivity showing the
        // favourites.
        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.FAVORITE, from, new MediaInfo());
        MusicInformationActivity favourites = OnlineServers.startNext(from, MusicInformationActivity.class).get();
        PlaylistLibrary.settle();

        PlaylistLibrary.tap((RecyclerView) favourites.findViewById(R.id.recycler_view), "City of Glass");
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // The question's message is the extra_warning_msg string, and the song is not queued
        // before an answer.
        assertEquals(app.getString(R.string.extra_warning_msg), shadowOf(question).getMessage().toString());
        assertEquals(0, MediaQueue.getInstance(app).getCount());
    }

    @Test
    public void movingFromWifiToMobileDataPausesTheOnlineSong() throws Exception {
        NetworkPolicy.onNetwork(ConnectivityManager.TYPE_WIFI);
        NetworkPolicy.playLoveSongs(servers);
        OnlineServers.await("the song", CurrentMedia::isPlaying);

        NetworkPolicy.onNetwork(ConnectivityManager.TYPE_MOBILE);
        // The connectivity broadcast makes the receiver act on the network type set just before.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        OnlineServers.await("the pause", () -> !CurrentMedia.isPlaying());
    }

    @Test
    public void movingToMobileDataThatIsAllowedWarnsOfTheChargesWhileTheSongPlays() throws Exception {
        // With the preference off, mobile data is allowed, so the change should warn rather than
        // pause.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("try_WLAN_only", false).commit();
        NetworkPolicy.onNetwork(ConnectivityManager.TYPE_WIFI);
        NetworkPolicy.playLoveSongs(servers);
        OnlineServers.await("the song", CurrentMedia::isPlaying);

        NetworkPolicy.onNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The warning comes 3 s after the receiver runs, which a frame drawn first can put off.
        OnlineServers.await("the warning", () -> shadowOf(app).peekNextStartedActivity() != null);
        // peek leaves the intent in place for this get, which then consumes it.
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(AuditiontDialogActivity.class.getName(), warning.getComponent().getClassName());
        // The started intent is built into a real activity so its setup runs and shows the
        // warning.
        AuditiontDialogActivity shown = Robolectric.buildActivity(AuditiontDialogActivity.class, warning).setup().get();

        assertEquals(app.getString(R.string.extra_warning_msg), ShadowToast.getTextOfLatestToast());
        // The activity finishes itself once the toast is shown, and the song keeps playing.
        assertTrue(shown.isFinishing());
        assertTrue(CurrentMedia.isPlaying());
    }
}
