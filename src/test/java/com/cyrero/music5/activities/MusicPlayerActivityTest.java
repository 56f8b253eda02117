/*
 * Drives MusicPlayerActivity with the StreamingService rule, whose server refuses every sign-in
 * and session, and checks how the screens react. The sign-in test follows the click on the account
 * row into WebActivity, plays the browser's redirect by hand and passes WebActivity's result back
 * to the player. tip finds the preview tip among the views that the shadow window manager holds.
 * Other tests open the service's content pager and the song menu that PopupMenuUtils builds, and
 * check the loading dialog shown when a track is added to a service playlist.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.StreamingService;
import com.cyrero.music5.fragments.concrete.AccountFragment;
import com.cyrero.music5.fragments.concrete.DeezerContentFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.PopupMenuUtils;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.objects.RemoteMediaDesc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The streaming service's screens on its player screen (MusicPlayerActivity), with the stand-ins
 * of the service's SDK and web side, which sign nobody in: the account screen and a sign-in, the
 * preview tip, the service's content, adding a track to a playlist of the service.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    @Rule
    public final StreamingService service = new StreamingService();

    @Test
    public void aSignInIsRefusedAndTheAccountScreenSaysSo() throws Exception {
        MusicPlayerActivity player = service.player(true);
        TextView account = (TextView) player.findViewById(R.id.deezer_log_name);
        assertEquals("Sign in", account.getText().toString());
        assertFalse(((CheckBox) player.findViewById(R.id.deezer_logged_check)).isChecked());

        // The click starts WebActivity for a result; the test takes its intent from the shadow and
        // builds the activity itself.
        player.findViewById(R.id.deezer_logger_frame).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(player).getNextStartedActivityForResult();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, signIn.intent).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
        // The page must load the auth path on the rule's server, so no request leaves the test.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(service.server.getBaseUrl() + "oauth/auth.php?"));
        // The browser's part: the sign-in page sends the user back with a code, which the app
        // exchanges for a token at the service.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://redirect.example/?code=4f2a");
        // await repeats the check until WebActivity finishes once the service has answered the
        // code exchange.
        OnlineServers.await("the answer to the sign-in", web::isFinishing);
        // The web screen's result goes back to the player, which then updates the account row.
        shadowOf(player).receiveResult(signIn.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        // The failure shows both on the account row and in a toast, and the stored login stays
        // false.
        assertEquals("Sign-in failed", account.getText().toString());
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(MusicUtils.isLogin(service.app));
    }

    /** The preview tip shown over the player screen, or null. */
    private static View tip(MusicPlayerActivity player) {
        // The tip is added to the window manager, not to the activity's layout, so it is searched
        // among all window views.
        WindowManager windows = (WindowManager) player.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windows)).getViews()) {
            // A window view counts as the tip when it contains the login button.
            if (view.findViewById(R.id.tip_deezer_login) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void thePreviewTipOffersToSignInOrWait() {
        // The controller is kept so that the player can later be paused and resumed.
        ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        MusicPlayerActivity player = controller.get();
        View tip = tip(player);
        assertEquals("No account yet? Sign up", ((TextView) tip.findViewById(R.id.no_account_link)).getText().toString());
        assertEquals(View.VISIBLE, tip.findViewById(R.id.tip_deezer_login).getVisibility());

        // Declining removes the tip, and it stays hidden after a pause and resume.
        tip.findViewById(R.id.tip_deezer_no).performClick();
        assertNull(tip(player));
        controller.pause().resume();
        assertNull(tip(player));

        // resetAllTips makes the tip show again on the next resume.
        MusicUtils.resetAllTips(service.app);
        controller.pause().resume();
        // The login button closes the tip and opens AccountFragment in the sliding-up container,
        // titled "Account".
        tip(player).findViewById(R.id.tip_deezer_login).performClick();
        PlaylistLibrary.settle();
        assertNull(tip(player));
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.sliding_up_external_container) instanceof AccountFragment);
        assertEquals("Account", player.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theServicesContentShowsTheAppsEmptyStateWhenTheServiceRefuses() {
        MusicPlayerActivity player = service.player(false);
        // Opens the service's content pager in the player, using the provider's view id.
        RemoteMediaUtils.startDeezerFragement(R.id.provider_deezer, player.getSupportFragmentManager());
        PlaylistLibrary.settle();

        Fragment pager = player.getSupportFragmentManager().findFragmentById(R.id.sliding_up_external_container);
        ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.view_pager);
        // The pager has three pages; only the first and the third titles are checked.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("Charts", pages.getAdapter().getPageTitle(0));
        assertEquals("Radio", pages.getAdapter().getPageTitle(2));
        List<Fragment> contents = pager.getChildFragmentManager().getFragments();
        assertEquals(3, contents.size());
        // When the service refuses, each content page shows the empty view with the no-connection
        // text.
        for (Fragment content : contents) {
            assertTrue(content instanceof DeezerContentFragment);
            TextView empty = (TextView) content.getView().findViewById(android.R.id.empty);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals("No internet connection", empty.getText().toString());
        }
    }

    @Test
    public void aTrackGoesToAPlaylistOfTheServiceOnlyWithItsSession() {
        MusicPlayerActivity player = service.player(false);
        Map<String, String> properties = new HashMap<>();
        properties.put("title", "Open Road");
        properties.put("artist", "Kay Lane");
        properties.put("duration", "30");
        // Builds the track from a remote description; the booleans and the last argument 3 are
        // passed as they stand.
        MediaInfo track = RemoteMediaUtils.getMediaInfoFromRemoteMedia(player,
                new RemoteMediaDesc("Open Road", "preview", "3135556", "3135556", false, false, properties), 3);
        Menu menu = new PopupMenu(player, player.findViewById(R.id.sliding_up_external_container)).getMenu();
        PopupMenuUtils.manageDeezerSongsMenu(player, player.getMenuInflater(), menu);
        // Without a stored sign-in, the menu gets no add-to-playlist item.
        assertNull(menu.findItem(R.id.action_add_to_deezer_playlist));

        // A sign-in stored earlier, of which the service knows no session.
        MusicUtils.setLogin(service.app, true);
        // The menu is cleared before it is built again, so the item found next comes from the
        // signed-in build.
        menu.clear();
        PopupMenuUtils.manageDeezerSongsMenu(player, player.getMenuInflater(), menu);
        MenuItem add = menu.findItem(R.id.action_add_to_deezer_playlist);
        // manageMenuItem returns true for the item it handles and shows a loading dialog.
        assertTrue(LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, add, player, track));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        PlaylistLibrary.settle();

        assertFalse(loading.isShowing());
        // After settling, the loading dialog is closed and no other dialog has been shown since.
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }
}
