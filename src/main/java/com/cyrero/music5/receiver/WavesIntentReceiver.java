/*
 * Exchanges semicolon-separated text messages with a peer over broadcasts to set a genre code for
 * the current track. Incoming messages are answered with an ACK and, when field 6 is "300", a
 * default genre command; a "Mix" reply whose id matches the latest command cancels its resends.
 * Outgoing commands come from track changes outside manual mode and from automix state changes,
 * and the handler resends each command every 30 seconds up to three more times. init must run
 * before anything is handled, since mContext gates both receiving and sending, and destory removes
 * the listeners and pending resends.
 */
package com.cyrero.music5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

import java.util.Locale;

/**
 * Automatically sets the Waves genre.
 */
public class WavesIntentReceiver extends BroadcastReceiver implements MixAutoEngine.AutomixStateListener,
        CurrentMedia.Listener, MixSession.ModeListener {
    /**
     * Codes sent as the genre field of a command; "600" is the fallback for unknown or missing
     * genres.
     */
    private static final String GENERAL_NOMAL = "600";
    private static final String GENERAL_ALTERNATIVE = "601";
    private static final String GENERAL_CLASSICAL = "602";
    private static final String GENERAL_DANCE = "603";
    private static final String GENERAL_ELECTRONIC = "604";
    private static final String GENERAL_FOLK = "605";
    private static final String GENERAL_HIP_HOP = "606";
    private static final String GENERAL_JAZZ = "607";
    private static final String GENERAL_METAL = "608";
    private static final String GENERAL_POP = "609";
    private static final String GENERAL_ROCK = "610";

    /**
     * Position matters: getGeneralType maps index ranges to the codes above, so inserting or
     * reordering entries shifts which code a genre gets.
     */
    private static final String[] genres = {"Other", // 0
            "Industrial",
            "Alternative",
            "Pranks",
            "Ambient", // 4
            "Vocal",
            "Game",
            "Sound Clip",
            "Gospel",
            "Noise",
            "Bass",
            "Space",
            "Meditative",
            "Darkwave",
            "Dream",
            "Comedy",
            "Cult",
            "Jungle",
            "Rave",
            "Tribal",
            "Retro",
            "Chorus",
            "Humour",
            "Speech",
            "Satire",
            "Terror", // 25
            "Classical",
            "Instrumental",
            "Gothic",
            "Cabaret",
            "Showtunes",
            "Musical", // 31
            "Revival",
            "Opera",
            "Chamber Music",
            "Sonata",
            "Symphony",
            "Duet",
            "A capella", // 38
            "Dance",
            "Disco",
            "Reggae",
            "Eurodance",
            "Club",
            "Tango",
            "Samba",
            "Freestyle",
            "Dance Hall",
            "Merengue", // 48
            "Salsa",
            "Techno",
            "Euro-Techno",
            "Trance", // 52
            "House",
            "Techno-Industrial",
            "Electronic",
            "Christian Rap",
            "Psychadelic",
            "Euro-House",
            "Goa",
            "Drum & Bass",
            "Club-House",
            "Beat",
            "Country", // 63
            "Ethnic",
            "Pop-Folk",
            "Native American",
            "Polka",
            "Folk", // 68
            "National Folk",
            "Celtic",
            "Bluegrass",
            "Chanson",
            "Folklore", // 73
            "Ballad",
            "Indie",
            "Hip-Hop",
            "Trip-Hop",
            "Gangsta", // 78
            "Booty Bass",
            "Porn Groove",
            "Blues",
            "Jazz",
            "Jazz+Funk", // 83
            "Fusion",
            "Acid",
            "Acid Jazz",
            "Swing",
            "Fast Fusion",
            "Bebob",
            "Latin",
            "Big Band",
            "Slow Jam",
            "Rhythmic Soul",
            "Metal", // 94
            "Death Metal",
            "Avantgarde",
            "Hardcore",
            "Christian Gangsta",
            "Heavy Metal",
            "Black Metal",
            "Thrash Metal", // 101
            "Funk",
            "New Age",
            "Oldies",
            "Pop",
            "R&B",
            "Rap",
            "Soundtrack",
            "Instrumental Pop",
            "Top 40",
            "Pop/Funk",
            "New Wave",
            "Trailer",
            "Easy Listening",
            "Acoustic",
            "Britpop",
            "Crossover",
            "Contemporary Christian",
            "Anime",
            "JPop",
            "Synthpop", // 121
            "Classic Rock",
            "Grunge",
            "Rock",
            "Ska",
            "AlternRock",
            "Punk",
            "Instrumental Rock",
            "Southern Rock",
            "Lo-Fi",
            "Acid Punk",
            "Rock & Roll",
            "Hard Rock",
            "Folk-Rock",
            "Gothic Rock",
            "Progressive Rock",
            "Psychedelic Rock",
            "Symphonic Rock",
            "Slow Rock",
            "Primus",
            "Power Ballad",
            "Punk Rock", // 142
            "Drum Solo",
            "Negerpunk",
            "Polsk Punk",
            "Christian Rock"
    };

    private static final String COMMAND_GET = "GET";
    private static final String SUCCESS = "200";
    private static final String MIX = "Mix";
    private static final String COMMAND_SET = "SET";
    private static final String WAVES = "Waves";
    private static final String TYPE_ACK = "ACK";
    /**
     * Action of outgoing broadcasts; INTENT_ACTION_FROM is the only incoming action handled.
     */
    private static final String INTENT_ACTION_TO = "com.tct.waves.client";
    private static final String INTENT_ACTION_FROM = "com.tct.waves.server";

    private static final String TAG = "WavesIntentReceiver";
    /**
     * An ACK is sent once; a CMD is resent until cancelled or out of retries.
     */
    private static final int MSG_SEND_ACK = 1;
    private static final int MSG_SEND_CMD = 2;
    private static final String TYPE_CMD = "CMD";
    private static final String ITEM_ENABLE = "enable";
    private static final String ITEM_GENRE = "genre";

    private static final String COMMAND_ALERT = "ALERT";

    private Context mContext;

    /**
     * Static, so ids keep rising across instances; only a reply carrying the latest id cancels
     * resends.
     */
    private static int MSG_ID = 0;

    /**
     * Retries after the first send, so a command goes out at most four times.
     */
    private static final int MSG_RERTY_TIMES = 3;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_ACK:
                    packageBroadcastAndSend((String) msg.obj);
                    break;
                case MSG_SEND_CMD:
                    packageBroadcastAndSend((String) msg.obj);
                    // Trace: arg1 3 sends and schedules arg1 2, then 1, then 0; the send with arg1
                    // 0 schedules nothing, giving four sends over 90 seconds.
                    if (msg.arg1 > 0) {
                        // A fresh Message is built because the handled one is recycled once
                        // handleMessage returns.
                        Message tmp = Message.obtain();
                        tmp.what = msg.what;
                        tmp.obj = msg.obj;
                        tmp.arg1 = msg.arg1 - 1;
                        mHandler.sendMessageDelayed(tmp, 30 * 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void init(Context context) {
        mContext = context;
        MixSession.registerModeListener(this);
        // MediaQueue.getInstance(context) is called first when currentMedia is null; the next line
        // relies on currentMedia being set by then.
        if (MediaQueue.currentMedia == null) {
            MediaQueue.getInstance(context);
        }
        MediaQueue.currentMedia.registerListener(this);
    }

    /**
     * mContext is kept, so broadcasts can still arrive and be answered after this call.
     */
    public void destory() {
        MixSession.unRegisterModeListener(this);
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
        if (MediaQueue.currentMedia != null)
            MediaQueue.currentMedia.unRegisterListener(this);
        if (mHandler != null) {
            // Only command resends are cancelled; a pending ACK is still sent.
            mHandler.removeMessages(MSG_SEND_CMD);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(INTENT_ACTION_FROM)) {
            String message = intent.getStringExtra("MSG");

            // Before init there is no context to reply with, so messages are dropped.
            if (mContext == null || TextUtils.isEmpty(message)) {
                return;
            }

            // split drops trailing empty fields, so "1;Waves;;;;;" yields fewer than 7 items and
            // is rejected.
            String[] msgItems = message.split(";");

            if (msgItems.length != 7) {
                return;
            }

            switch (msgItems[1]) {
                case WAVES:
                    // Waves request init message
                    packageMessageAndSend(MSG_SEND_ACK, getACKMessage(msgItems), 0);

                    // "300" in field 6 triggers a default-genre command 50 ms after the ACK.
                    if ("300".equals(msgItems[6])) {
                        packageMessageAndSend(MSG_SEND_CMD, getCMDMessage(GENERAL_NOMAL), 50);
                    }
                    break;
                // Field 0 is parsed as an int, and a non-numeric id is ignored. A
                // reply to an older command id leaves the current resends running.
                case MIX:
                    // Waves response the cmd, receive the message from user
                    try {
                        if (MSG_ID == Integer.valueOf(msgItems[0])) {
                            // Cancels every pending resend of the current command.
                            mHandler.removeMessages(MSG_SEND_CMD);
                        }
                    } catch (NumberFormatException e) {
                        // Not a command id; nothing to cancel.
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any pending message of the same kind is removed first, so a new command replaces the old one
     * and its remaining retries; arg1 is also set on an ACK but read only for commands.
     */
    private void packageMessageAndSend(int what, String message, long delay) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = message;
        msg.arg1 = MSG_RERTY_TIMES;

        mHandler.removeMessages(what);

        if (delay > 0) {
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    private String getCMDMessage(String generalType) {
        // Pre-increment, so the first id is 1; with MSG_ID at 4 and "604" this returns
        // "5;Mix;Waves;CMD;SET;genre;604".
        int msgID = ++MSG_ID;
        String message = msgID + ";" + MIX + ";" + WAVES + ";" + TYPE_CMD + ";" + COMMAND_SET
                + ";" + ITEM_GENRE + ";" + generalType;

        return message;
    }

    private String getACKMessage(String[] msgItems) {
        // For "7;Waves;a;b;c;d;300" this gives "7;Mix;Waves;ACK;c;d;300:200", echoing the incoming
        // id and fields 4 to 6.
        String message = msgItems[0] + ";" + MIX + ";" + WAVES + ";" + TYPE_ACK + ";" + msgItems[4]
                + ";" + msgItems[5] + ";" + msgItems[6] + ":" + SUCCESS;

        return message;
    }

    private void packageBroadcastAndSend(String message) {
        Intent intent = new Intent(INTENT_ACTION_TO);
        intent.putExtra("MSG", message);
        // Without a context the message is dropped, but a command's resends keep being scheduled.
        if (mContext != null)
            mContext.sendBroadcast(intent);
    }

    private String getGeneralType(MediaInfo media) {

        // Missing genre data falls back to "600" without scanning the table.
        if (media == null || TextUtils.isEmpty(media.genre)) {
            return GENERAL_NOMAL;
        }

        String type = GENERAL_NOMAL;

        // Both sides are lowercased with the default locale, so "Trance" matches index 52 and
        // becomes "604".
        int index = getIndexOfGenre(media.genre
                .toLowerCase(Locale.getDefault()));

        // Ranges: 0-25 gives 601, 26-38 602, 39-49 603, 50-62 604, 63-75 605, 76-80 606, 81-93
        // 607, 94-101 608, 102-121 609, 122-146 610.
        if (index < 0) {
            type = GENERAL_NOMAL;
        } else if (index <= 25) {
            type = GENERAL_ALTERNATIVE;
        } else if (index <= 38) {
            type = GENERAL_CLASSICAL;
        } else if (index <= 49) {
            type = GENERAL_DANCE;
        } else if (index <= 62) {
            type = GENERAL_ELECTRONIC;
        } else if (index <= 75) {
            type = GENERAL_FOLK;
        } else if (index <= 80) {
            type = GENERAL_HIP_HOP;
        } else if (index <= 93) {
            type = GENERAL_JAZZ;
        } else if (index <= 101) {
            type = GENERAL_METAL;
        } else if (index <= 121) {
            type = GENERAL_POP;
        } else if (index <= 146) {
            type = GENERAL_ROCK;
        } else {
            type = GENERAL_NOMAL;
        }

        return type;
    }

    private int getIndexOfGenre(String genre) {
        int result = -1;
        // Exact match only, first hit wins: "hip hop" does not match "Hip-Hop", returns -1 and
        // maps to "600".
        for (int i = 0; i < genres.length; i++) {
            String value = genres[i].toLowerCase(Locale.getDefault());
            if (value.equals(genre)) {
                result = i;
                break;
            }
        }

        return result;
    }

    @Override
    public void automixStateChanged(boolean isOn) {
        String message;
        // A command is sent only while a track is current; turning automix off sends "600".
        MediaInfo current = MediaQueue.currentMedia.getCurrentMedia();
        if (current != null) {
            message = getCMDMessage(isOn ? getGeneralType(current) : GENERAL_NOMAL);
            packageMessageAndSend(MSG_SEND_CMD, message, 50);
        }
    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo newMediaPostProcess, int orientation) {
    }

    @Override
    public void onCurrentMediaChanged(MediaInfo newMedia, int orientation) {
        // No command while nothing is playing.
        if (newMedia == null || !MixSession.isAnythingPlaying())
            return;

        String message;
        // Manual mode sends nothing; the genre comes from the queue's current media rather than
        // the newMedia argument.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            String currentGenre = getGeneralType(MediaQueue.currentMedia.getCurrentMedia());
            message = getCMDMessage(currentGenre);
            packageMessageAndSend(MSG_SEND_CMD, message, 50);
        }
    }

    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onCurrentMediaPositionChanged(double position) {

    }

    public void onNextMediaStartOnAutoMixMode() {

    }

    @Override
    public void modeWillChange() {
        // Unregisters from the engine returned before the change and registers with the one
        // returned after it in modeHasChanged; init does not register with the engine, so
        // registration happens there.
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
    }

    @Override
    public void modeHasChanged() {
        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);

    }

}
