/*
 * Tests Music5WelcomeActivity, the launcher activity. When the storage permissions are denied, it
 * asks for them through the system's request; when they are granted, it finishes and starts
 * BaseMusicPlayerActivity. The answer to the request is given by calling
 * onRequestPermissionsResult directly, after the shadow application has been granted the
 * permissions. A refusal starts CheckPermissionsActivity; if that screen returns cancelled, the
 * welcome screen finishes without starting anything. The home activity itself also sends back to
 * the welcome screen when the permissions are missing.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher: the storage permissions asked on the first start, the home after them.
 */
@RunWith(RobolectricTestRunner.class)
public class Music5WelcomeActivityTest {
    /**
     * Both storage permissions are requested together and in this order, which the assertion on
     * the request checks.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public final OnlineServers servers = new OnlineServers();
    private final Application app = RuntimeEnvironment.getApplication();

    private Music5WelcomeActivity launch() {
        // The package's launch intent must resolve to this activity before it is built from that
        // intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Music5WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Music5WelcomeActivity.class, launcher).setup().get();
    }

    /** Answers the system's permission dialog. */
    private static void answer(Music5WelcomeActivity welcome, int result) {
        // A permission request shows up as a started activity with ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // The application is granted the permissions first, so any check made inside the callback
        // agrees with the result passed to it.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(welcome.getApplication()).grantPermissions(STORAGE);
        }
        // The same result goes to both permissions, for example {GRANTED, GRANTED}.
        welcome.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[]{result, result});
    }

    @Test
    public void theFirstStartAsksForThePermissionsThenShowsTheHome() {
        // Denying the permissions here is what makes this a first start.
        shadowOf(app).denyPermissions(STORAGE);
        Music5WelcomeActivity welcome = launch();
        answer(welcome, PackageManager.PERMISSION_GRANTED);
        assertTrue(welcome.isFinishing());
        BaseMusicPlayerActivity home = OnlineServers.startNext(welcome, BaseMusicPlayerActivity.class).get();
        // The home is checked by its pager, which has 3 pages.
        assertEquals(3, ((android.support.v4.view.ViewPager) home.findViewById(R.id.base_viewpager)).getAdapter().getCount());
    }

    @Test
    public void aLaterStartGoesStraightToTheHome() {
        Music5WelcomeActivity welcome = launch();
        // With no denial set up, no permissions are requested and the welcome screen finishes at
        // once.
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        assertTrue(welcome.isFinishing());
        OnlineServers.startNext(welcome, BaseMusicPlayerActivity.class);
    }

    @Test
    public void aRefusalIsExplainedAndWithoutThePermissionsTheAppCloses() {
        shadowOf(app).denyPermissions(STORAGE);
        Music5WelcomeActivity welcome = launch();
        answer(welcome, PackageManager.PERMISSION_DENIED);
        // After a refusal, the next started activity is the explanation screen, which must show
        // its retry button.
        Intent explain = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CheckPermissionsActivity.class.getName(), explain.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(CheckPermissionsActivity.class, explain).setup().get()
                .findViewById(R.id.permissions_retry_btn).isShown());

        // Cancelling the explanation finishes the welcome screen without starting anything else.
        shadowOf(welcome).receiveResult(explain, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void withoutThePermissionsTheHomeSendsToTheWelcomeScreen() {
        shadowOf(app).denyPermissions(STORAGE);
        // Finished in onCreate: the system goes on with no other step of its life.
        BaseMusicPlayerActivity home = Robolectric.buildActivity(BaseMusicPlayerActivity.class).create().get();
        // The home is only created, because it finishes in onCreate and starts the welcome screen
        // instead.
        assertTrue(home.isFinishing());
        OnlineServers.startNext(home, Music5WelcomeActivity.class);
    }
}
