/*
 * Runs the booth mode of the app: on construction it forces the mix session into manual mode,
 * registers as a mode listener and starts a UDP server on a thread-pool thread. The server reacts
 * to two text commands and broadcasts an acknowledgement for each. A start command relaunches the
 * app in a fresh process, and a stop command pauses both players on the constructing thread. Each
 * change into manual mode loads a random pair of titles from a fixed table onto decks 0 and 1.
 * Static helpers also set an immersive UI and manage a password-guarded lock flag kept in default
 * shared preferences.
 */
package com.cyrero.music5.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.Music5WelcomeActivity;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.EqualizerFragment;
import com.cyrero.music5.providers.MediaContentProvider;
import com.evlevan.common.djmix.DjMixSession;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * Booth version : this class manage sessions with playing tracks, monitoring mixer via UDP server...
 */
public class Booth_SessionManager implements MixSession.ModeListener {
    /**
     * The lock helpers return false and destroy() does nothing while this is null.
     */
    private static Booth_SessionManager instance = null;
    private static final String TAG = "Booth_SessionManager";

    /**
     * Set true by the constructor; IsLocked and toggleLock require it as well as a live instance.
     */
    public static boolean boothVersion = false;
    /**
     * Loop condition of the UDP server; stop_UDP_Server clears it to end the loop.
     */
    private boolean mServerActive = true;
    /**
     * Payloads broadcast back to acknowledge the two commands.
     */
    private String ackStart = "ack:startProcess";
    private String ackStop = "ack:stopProcess";
    /**
     * Row of TrackDeck chosen for the current session.
     */
    private int sessionIndex = 0;

    private Context context;
    private AsyncTask<Void, Void, Void> async;  // for UDP server
    /**
     * Volatile so the closing thread sees the socket the server thread opened, letting
     * stop_UDP_Server close it to break a blocking receive.
     */
    private volatile DatagramSocket udpSocket;   // socket of the UDP server

    // lock demo with password
    public static final String BOOTH_LOCK_CODE = "boothpwd";

    /**
     * Each row is one session: column 0 is the title for deck 0, column 1 the title for deck 1.
     */
    private final String[][] TrackDeck = {{"Hey Brother (Avicii by Avicii)", "Addicted To You"},
            {"The Days", "The Nights"}, {"Lay Me Down", "You Make Me (Avicii by Avicii)"}};

    public static void create(Context _context) {
    }

    /**
     * Closes and forgets the current instance, stopping the server and the listener; a second call
     * does nothing.
     */
    public static void destroy() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    private Booth_SessionManager(Context _context) {
        context = _context;
        boothVersion = true;

        // set the mix session in manual mode for the booth
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit is synchronous, so the stored mode is written before setCurrentMode runs.
        sharedPrefs.edit().putInt("mixsession_mode", MixSession.Mode.MANUAL.ordinal()).commit();
        MixSession.setCurrentMode(MixSession.Mode.MANUAL, context);

        // register and run UDP server
        MixSession.registerModeListener(this);
        runUdpServer();
    }

    private void close() {
        // unregister from mode listener
        MixSession.unRegisterModeListener(this);
        stop_UDP_Server();
    }

    /**
     * Pass the window's decor view; these flags replace any system UI flags previously set on it.
     */
    public static void changeUIVisibilityForBooth(View decorView) {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /*
    ** create an UDP server for listening mixer messages
     */
    private void runUdpServer() {
        // Bound to the looper of the thread calling runUdpServer, which is where stopSession is
        // later posted; that thread must have a looper.
        final Handler callerHandler = new Handler(Looper.myLooper());

        async = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // One 4096-byte buffer is reused for every packet; only the first getLength()
                // bytes of each receive are decoded.
                byte[] lMsg = new byte[4096];
                DatagramPacket dp = new DatagramPacket(lMsg, lMsg.length);
                DatagramSocket ds = null;
                try {
                    // Binds port 45000, the same port the acknowledgements are broadcast to.
                    ds = new DatagramSocket(45000);
                    udpSocket = ds;

                    // Exits either when mServerActive is cleared and another packet arrives, or
                    // when closing the socket makes receive throw into the catch below.
                    while(mServerActive) {
                        ds.receive(dp);

                        // A fresh broadcast-enabled socket is opened per packet and closed in the
                        // finally block, even when the packet is neither command.
                        DatagramSocket ack_ds = new DatagramSocket();
                        try {
                        ack_ds.setBroadcast(true);

                        InetAddress broadcastAddr = InetAddress.getByName("255.255.255.255");
                        // Decoded with the platform default charset and compared exactly, so
                        // surrounding whitespace or a different case is not recognised.
                        String lstr = new String(lMsg, 0, dp.getLength());

                        NLog.i("androidUdp", "Message received: " + lstr);

                        if (lstr.equals("startProcess")) {
                            NLog.i("Udp Message", "startProcess");

                            DatagramPacket ack_dp;
                            ack_dp = new DatagramPacket(ackStart.getBytes(), ackStart.length(), broadcastAddr, 45000);
                            // The acknowledgement must go out first, because startNextSession
                            // kills the process.
                            ack_ds.send(ack_dp);

                            // start new game session
                            startNextSession();
                        } else if (lstr.equals("stopProcess")) {
                            NLog.i("Udp Message", "stopProcess");

                            // Unlike start, stopSession is posted to callerHandler rather than run
                            // on this server thread.
                            DatagramPacket ack_dp;
                            ack_dp = new DatagramPacket(ackStop.getBytes(), ackStop.length(), broadcastAddr, 45000);
                            ack_ds.send(ack_dp);

                            // stop gaming session on the caller's thread
                            callerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopSession();
                                }
                            });
                        }
                        } finally {
                            ack_ds.close();
                        }
                    }

                } catch (Exception lExc) {
                    // Also reached when stop_UDP_Server closes the socket; the message is logged
                    // and the server ends.
                    NLog.e(TAG, "Exception msg : " + lExc.getMessage());
                } finally {
                    if (ds != null) { ds.close(); }
                }
                return null;
            }
        };

        // Uses the thread pool so this long-lived blocking loop does not occupy the serial
        // AsyncTask executor.
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);   // start the UDP server on the thread pool
    }

    /*
    **  stop UDP server at exit
     */
    private void stop_UDP_Server() {
        mServerActive = false;
        DatagramSocket socket = udpSocket;
        if (socket != null) { socket.close(); }   // unblock a pending receive
    }

    /*
    ** start a new UI session after play mix
     */
    private void startNextSession() {

        NLog.e(Music5WelcomeActivity.TAG, "startNextSession");

        // Resets the equalizer while the process is still alive, before the relaunch below.
        EqualizerFragment.resetEqualizerSet(context);

        Intent intent = context.getPackageManager().
                getLaunchIntentForPackage(context.getPackageName());
        // The launch intent with FLAG_ACTIVITY_CLEAR_TASK replaces the current task, and the
        // process is then killed so static state such as instance and sessionToggle does not carry
        // into the relaunch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void loadTracksForSession() {
        // random session trigger by Android
        Random rand = new Random();
        // nextInt(3) picks one of the three rows; for example, a result of 1 loads the two titles
        // of row 1 onto decks 0 and 1.
        sessionIndex = rand.nextInt(TrackDeck.length);

        // get the corresponding MediaInfo and load Players
        MediaInfo trackPlayer0 = getMediaInfo(sessionIndex, 0);
        MediaInfo trackPlayer1 = getMediaInfo(sessionIndex, 1);
        MixSession.getInstance().mediaLoader().loadMedia(trackPlayer0, 0, null, true);
        MixSession.getInstance().mediaLoader().loadMedia(trackPlayer1, 1, null, true);
    }

    private void stopSession() {
        // !!!! INSTANCE dependency to JUCE...
        DjMixSession.instance.juce().showMessageWithSameSystemUiFlags("End of Session",
                "GREAT SHOW !!\nNow, check your picture outside");
        MixSession.getInstance().player().setPlayerState(0, IMixPlayer.PlayerState.PAUSE);
        MixSession.getInstance().player().setPlayerState(1, IMixPlayer.PlayerState.PAUSE);
    }

    /**
     * Looks up the TrackDeck title by exact match on the title column and converts the first
     * matching row; returns null when the query fails or nothing matches.
     */
    private MediaInfo getMediaInfo(int _sessionIndex, int _trackIndex) {
        MediaInfo mediaInfo = null;

        // get database query for media according to title
        String searchTerm = "title =?";
        String[] selectionArgs = new String[]{TrackDeck[_sessionIndex][_trackIndex]};

        // query database
        Cursor result = context.getContentResolver()
                .query(MusicMediaDatabaseHelper.Media.CONTENT_URI, MediaContentProvider.defaultMediaColumns, searchTerm, selectionArgs, null);

        // get MediaInfo of the selected media
        if (result != null) {
            // moveToFirst - there should only be one matching result in database
            if (result.moveToFirst()) {
                mediaInfo = CursorToMediaInfoUtils.retrieveMediaInfoFromCursor(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, result);
            }
            // close the cursor to avoid memory leak
            result.close();
        }

        return mediaInfo;
    }

    @Override
    public void modeWillChange() {
    }

    @Override
    public void modeHasChanged() {
        // Any mode other than manual is switched straight back so the booth stays manual; only a
        // change that lands in manual loads a new track pair.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            NLog.e(TAG, "Bad Mode : " + MixSession.getCurrentModeName(context));
            MixSession.setCurrentMode(MixSession.Mode.MANUAL, context);
        } else {
            loadTracksForSession();
        }
    }

    /**
     * Always false outside booth mode or with no instance, whatever is stored under is_locked.
     */
    public static boolean IsLocked() {
        if (boothVersion && instance != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance.context);
            return pref.getBoolean("is_locked", false);
        } else {
            return false;    // force unlocked if not the corresponding VERSION
        }
    }

    public static boolean toggleLock() {
        if (boothVersion && instance != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance.context);
            SharedPreferences.Editor editor = pref.edit();
            // commit writes synchronously, so the re-read below returns the new value; for
            // example, a stored false becomes true and true is returned.
            editor.putBoolean("is_locked", !IsLocked()).commit();
            return IsLocked();
        }

        // Outside booth mode nothing is written.
        return false;
    }

    /**
     * Starts false, so the first testNewSession call stops the session and the next one restarts
     * the app.
     */
    static boolean sessionToggle = false;

    public static void testNewSession() {
        if (sessionToggle) {
            instance.startNextSession();
        } else {
            instance.stopSession();
        }
        sessionToggle = !sessionToggle;
    }

    /*
    ** Ask password before locking.
     */
    public static void askLockPwd(final Activity _activity) {
        // The same EditText is shown in the dialog and read by the click listener.
        final EditText editText = new EditText(_activity);
        editText.setHint("enter password : ");
        final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Only the positive and negative buttons are handled; any other button index does
                // nothing.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String passwd = editText.getText().toString();

                        // Entries shorter than BOOTH_LOCK_CODE close the dialog without a message.
                        if ((passwd != null) && (passwd.length() >= Booth_SessionManager.BOOTH_LOCK_CODE.length())) {
                            // only the trailing characters are compared with the lock code
                            passwd = passwd.substring(passwd.length() - Booth_SessionManager.BOOTH_LOCK_CODE.length());

                            String showMsg;

                            // Only the last BOOTH_LOCK_CODE.length() characters count, trimmed and
                            // compared ignoring case; for example, with an 8-character code a
                            // 10-character entry has its first 2 characters dropped before the
                            // check.
                            if (passwd.trim().equalsIgnoreCase(Booth_SessionManager.BOOTH_LOCK_CODE)) {
                                // A correct entry toggles the lock and reports the resulting
                                // state.
                                showMsg = new String(Booth_SessionManager.toggleLock() ? "Locked successful!" : "Unlocked successful!");
                            } else {
                                showMsg = "Bad Password";
                            }

                            // show result message
                            AlertDialog.Builder builderAlert = new AlertDialog.Builder(_activity);
                            builderAlert.setMessage(showMsg)
                                    .setNeutralButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface alertDialog, int which) {
                                                    alertDialog.dismiss();
                                                    dialog.dismiss();    // close top level menu...
                                                }
                                            }).create().show();
                        } else {
                            dialog.dismiss();    // password not proper length
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }

            }
        };

        DialogMenuUtils.displayCreateNewItemDialog(_activity,
                R.string.demo_version_dialog_title, onClick, editText);
    }
}
