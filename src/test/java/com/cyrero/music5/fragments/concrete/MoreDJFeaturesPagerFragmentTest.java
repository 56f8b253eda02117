/*
 * Tests the more-features panel, which the now-playing fragment opens as a child fragment for one
 * player index. Setup queues every local track, clears the static FX hold flag of player 0, and
 * builds QueueListenerActivity, whose sliding container hosts NowPlayingFragment_v2. openPage
 * opens the panel, clicks a page bar, and returns the page's view, found by its tag. The main
 * looper is idled after each step so that fragment transactions run. The equalizer test works
 * through shared preferences and the FX test through the static holdingFx array.
 */
package com.cyrero.music5.fragments.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The more-features panel (equalizer, FX pad) opened from the now-playing screen on the
 * Android-player session the program runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreDJFeaturesPagerFragmentTest {

    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();
    private Context context;
    private NowPlayingFragment_v2 nowPlaying;

    @Before
    public void setUp() throws Exception {
        context = library.app;
        PlaylistManager.AddPlaylistParameter all = new PlaylistManager.AddPlaylistParameter();
        all.addType = PlaylistManager.AddTypes.ALL_LOCAL;
        // The queue is filled before the activity is built, so now playing has media to show.
        MediaQueue.getInstance().addAtEnd(all, MediaQueue.QueueMode.NORMAL);
        // holdingFx is static and outlives a single test in the same process, so it is cleared
        // before each one.
        MoreDJFeaturesPagerFragment.holdingFx[0] = false;

        QueueListenerActivity activity = Robolectric.buildActivity(QueueListenerActivity.class).setup().get();
        // Idling runs the fragment work posted while the activity was set up, so the now-playing
        // fragment can be found.
        idle();
        nowPlaying = (NowPlayingFragment_v2) activity.getSupportFragmentManager()
                .findFragmentById(R.id.sliding_up_content_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the panel of the player from now playing and shows its page (0 EQ, 1 FX). */
    private View openPage(int playerIdx, int page) {
        nowPlaying.manageDialogSpecificFragment(playerIdx, true);
        idle();
        // The tag joins the player index to a fixed prefix, for example "more_features::0" for
        // player 0.
        Fragment panel = nowPlaying.getChildFragmentManager().findFragmentByTag("more_features::" + playerIdx);
        ((ViewGroup) panel.getView().findViewById(R.id.dj_features_bars)).getChildAt(page).performClick();
        idle();
        // Page fragments are tagged by page number, for example "moreDjFeaturesPage::1" for the FX
        // pad.
        return panel.getChildFragmentManager().findFragmentByTag("moreDjFeaturesPage::" + page).getView();
    }

    private static void touch(View view, int action) {
        // The event lands at the view's horizontal middle, one pixel from its top, with zero times
        // and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, 1, 0));
    }

    @Test
    public void theEqualizerKeepsTheStoredBandsOutsideManualModeAndResetsItsDeck() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the page reads these deck A and deck B values when it
        // opens.
        prefs.edit().putFloat("EQ_BASS_A", 0.8f).putFloat("EQ_MID_A", 0.7f).putFloat("EQ_BASS_B", 0.3f).commit();

        View eq = openPage(0, 0);
        View lowSlider = eq.findViewById(R.id.low_eq_slider);
        touch(lowSlider, MotionEvent.ACTION_DOWN);
        touch(lowSlider, MotionEvent.ACTION_UP);
        // A touch down and up on the low slider outside manual mode leaves the stored 0.8 in
        // place.
        assertEquals(0.8f, prefs.getFloat("EQ_BASS_A", 0), 0);

        // Reset returns only deck A's bands to 0.5; deck B's stored 0.3 is left untouched.
        eq.findViewById(R.id.reset_eq_btn).performClick();
        assertEquals(0.5f, prefs.getFloat("EQ_BASS_A", 0), 0);
        assertEquals(0.5f, prefs.getFloat("EQ_MID_A", 0), 0);
        assertEquals(0.3f, prefs.getFloat("EQ_BASS_B", 0), 0);
    }

    @Test
    public void theFxPadLockIsHeldForItsPlayerWhenThePanelOpensAgain() {
        View fx = openPage(0, 1);
        fx.findViewById(R.id.fx_selection_btn).performClick();
        // The Android-player session has no effects to list.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        fx.findViewById(R.id.fx_lock).performClick();
        View pad = fx.findViewById(R.id.fx_grid_view);
        // With the lock selected, a press and release on the pad sets the hold flag of player 0.
        touch(pad, MotionEvent.ACTION_DOWN);
        touch(pad, MotionEvent.ACTION_UP);
        assertTrue(MoreDJFeaturesPagerFragment.holdingFx[0]);

        // Closing and reopening rebuilds the page, so the lock's selected state must come from
        // holdingFx: it is set for player 0 and not for player 1.
        nowPlaying.manageDialogSpecificFragment(0, false);
        idle();
        assertTrue(openPage(0, 1).findViewById(R.id.fx_lock).isSelected());
        assertFalse(openPage(1, 1).findViewById(R.id.fx_lock).isSelected());
    }
}
