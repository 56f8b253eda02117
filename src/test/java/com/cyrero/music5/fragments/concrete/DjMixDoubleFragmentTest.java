/*
 * Drives the two-deck mix screen inside DJMixContainerActivity with every local track queued. It
 * checks that decks load from both pickers, that play, pause and jog work on the current deck, and
 * which engine controls the session leaves off. setUp queues the tracks, launches the screen from
 * a bare activity, builds the container from the intent that launch started, and waits until the
 * current deck has media. Tests reach each deck as a child fragment of the screen and answer
 * pickers by replaying an activity result between a pause and a resume. They poll with waitFor
 * because the loader works on its own thread while the main looper is idled by hand.
 */
package com.cyrero.music5.fragments.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.activities.DJMixContainerActivity;
import com.cyrero.music5.activities.MusicPickerActivity;
import com.cyrero.music5.activities.QueuePickerActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.CursorToMediaInfoUtils;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.widgets.WaitingImageButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The two-deck screen (DjMixDoubleFragment in DJMixContainerActivity) on the Android-player
 * session the program runs, with the three tracks of the media store's stand-in queued.
 */
@RunWith(RobolectricTestRunner.class)
public class DjMixDoubleFragmentTest {

    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();
    private Context context;
    /**
     * The controller is kept so that pick and the settings test can pause and resume this same
     * activity.
     */
    private ActivityController<DJMixContainerActivity> controller;
    private DJMixContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        context = library.app;
        PlaylistManager.AddPlaylistParameter all = new PlaylistManager.AddPlaylistParameter();
        all.addType = PlaylistManager.AddTypes.ALL_LOCAL;
        // The tracks are queued before the screen opens, so the session has a current track to
        // load onto a deck.
        MediaQueue.getInstance().addAtEnd(all, MediaQueue.QueueMode.NORMAL);

        // launch only starts the container from this throwaway host; the next line builds the
        // container from the intent it started.
        DjMixDoubleFragment.launch(Robolectric.buildActivity(Activity.class).setup().get());
        controller = Robolectric.buildActivity(DJMixContainerActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup();
        activity = controller.get();
        // The session first puts the queue's current track on the current deck.
        waitFor(() -> MixSession.getInstance().mediaLoader().getMedia(MediaQueue.currentMedia.getCurrentDeck()) != null);
    }

    private static void idle() {
        // Runs the main looper's queued tasks without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the Android player's loader thread and MediaPlayers work, without moving the clock (the
     * tracks would play to their end).
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 polls of 10 ms, about three seconds of real time. The main looper is idled
        // between polls so callbacks posted from the loader thread can run.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The final re-check makes a timeout fail as an assertion instead of passing silently.
        assertTrue(condition.call());
    }

    private Fragment deck(int idx) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_v2);
        // Index 0 gives the A player fragment; any other index gives the B player.
        return screen.getChildFragmentManager().findFragmentById(idx == 0 ? R.id.fragment_player_A : R.id.fragment_player_B);
    }

    /**
     * Answers the picker the deck starts from its "add from" menu (library: request 0, queue: 1),
     * while the screen is paused behind it.
     */
    private void pick(Fragment deck, Class<?> picker, int requestCode, Intent result) {
        // The request starts from the deck fragment, so the result is routed back to that deck.
        // receiveResult matches the recorded intent, which is why the request is fetched instead
        // of rebuilt.
        deck.startActivityForResult(new Intent(activity, picker).putExtra("landscape", true), requestCode);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result arrives between a pause and a resume, the order of a real return from the
        // picker, where onActivityResult runs before onResume.
        controller.pause();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        controller.resume();
    }

    @Test
    public void eachDeckLoadsATrackPickedFromTheLibraryOrTheQueue() throws Exception {
        // Turns Night Drive's media row into the media_info a library pick returns; the cursor is
        // closed only after the conversion has read it.
        Cursor c = context.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null,
                "title = ?", new String[]{"Night Drive"}, null);
        c.moveToFirst();
        Intent libraryPick = new Intent().putExtra("media_info",
                CursorToMediaInfoUtils.retrieveMediaInfoFromCursor(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, c));
        c.close();

        pick(deck(0), MusicPickerActivity.class, 0, libraryPick);
        // Deck A's pick is inserted next to the current track first, which moves Morning Light
        // from index 1 to 2, so position 2 names it here.
        pick(deck(1), QueuePickerActivity.class, 1, new Intent().putExtra("queue_position", 2));

        final TextView titleA = (TextView) deck(0).getView().findViewById(R.id.title_text_view);
        final TextView titleB = (TextView) deck(1).getView().findViewById(R.id.title_text_view);
        // Both titles are polled together because each deck loads on the loader thread and either
        // one may finish first.
        waitFor(() -> "Night Drive".equals(titleA.getText().toString())
                && "Morning Light".equals(titleB.getText().toString()));
        assertEquals("Night Drive", MixSession.getInstance().mediaLoader().getMedia(0).title);
        assertEquals("Morning Light", MixSession.getInstance().mediaLoader().getMedia(1).title);
        // The library pick is queued next to deck A's track, the queue pick is taken as it is.
        assertEquals(4, MediaQueue.getInstance().getCount());
    }

    @Test
    public void theCurrentDeckPlaysPausesAndAnswersTheJogWhileTheOtherIsDisabled() throws Exception {
        // The current deck is read from MediaQueue instead of being assumed to be A.
        int current = MediaQueue.currentMedia.getCurrentDeck();
        final View play = deck(current).getView().findViewById(R.id.jog_play_btn);
        // 1 - current is the other deck: its play button is invisible and its jog wheel disabled.
        assertEquals(View.INVISIBLE, deck(1 - current).getView().findViewById(R.id.jog_play_btn).getVisibility());
        assertFalse(deck(1 - current).getView().findViewById(R.id.jog_wheel).isEnabled());

        play.performClick();
        // Waits for both the button's selected state and the player's PLAY state, since the two
        // may be set at different times.
        waitFor(() -> play.isSelected()
                && MixSession.getInstance().player().getPlayerState(current) == IMixPlayer.PlayerState.PLAY);
        // Playing the current deck also starts auto-mix; the pause further down stops it again.
        assertTrue(MixSession.getInstance().autoMixEngine().isAutomixStarted());

        View jog = deck(current).getView().findViewById(R.id.jog_wheel);
        // A touch on the jog wheel is answered with a toast instead of scratching.
        jog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(context.getString(R.string.scratching_is_disabled_in_no_mix_mode), ShadowToast.getTextOfLatestToast());

        play.performClick();
        // The pause is checked after a single looper idle, with no polling.
        idle();
        assertFalse(play.isSelected());
        assertFalse(MixSession.getInstance().autoMixEngine().isAutomixStarted());
        assertEquals(IMixPlayer.PlayerState.PAUSE, MixSession.getInstance().player().getPlayerState(current));
    }

    @Test
    public void theAndroidPlayerSessionKeepsTheMixInNormalModeWithoutTheEngineControls() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // EQ values other than 0.5 are stored before a pause and resume of the screen; at the end
        // of the test both read back as 0.5.
        prefs.edit().putFloat("EQ_BASS_A", 0.8f).putFloat("EQ_TREBBLE_B", 0.2f).commit();
        controller.pause().resume();
        idle();
        View screen = activity.findViewById(R.id.fragment_container_v2);
        // The toast count is taken here so the mode-button click can be shown to add none.
        int toasts = ShadowToast.shownToastCount();

        View modeBtn = screen.findViewById(R.id.transition_mode_btn);
        // A positive width shows the control bar is laid out, so the disabled state checked next
        // belongs to a visible button.
        assertTrue(screen.findViewById(R.id.control_bar).getWidth() > 0);
        assertFalse(modeBtn.isEnabled());
        // Clicking the disabled button leaves the session in NORMAL mode.
        modeBtn.performClick();
        assertEquals(MixSession.Mode.NORMAL, MixSession.getCurrentMode());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The session has no recorder: the record button starts nothing.
        WaitingImageButton recordBtn = (WaitingImageButton) screen.findViewById(R.id.recording_btn);
        recordBtn.performClick();
        assertFalse(recordBtn.isSelected() || recordBtn.isWaiting());

        // The sampler is disabled, the crossfader invisible, and both decks' EQ panels gone.
        assertFalse(screen.findViewById(R.id.sampler_btn).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.crossfader).getVisibility());
        assertEquals(View.GONE, deck(0).getView().findViewById(R.id.eqLayout).getVisibility());
        assertEquals(View.GONE, deck(1).getView().findViewById(R.id.eqLayout).getVisibility());
        assertEquals(0.5f, prefs.getFloat("EQ_BASS_A", 0), 0);
        assertEquals(0.5f, prefs.getFloat("EQ_TREBBLE_B", 0), 0);
    }
}
