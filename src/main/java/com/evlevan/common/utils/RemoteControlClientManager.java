/*
 * Connects hardware and lock-screen media buttons to MixSession through RemoteControlClient.
 * registerMediaControlClient registers this class as the media button receiver. It also creates a
 * client whose broadcast PendingIntent targets this class, then sets the client's transport flags.
 * updateMetadata and setPlaybackState push track details and state to that client, and
 * setPlaybackState refreshes the flags each time. onReceive turns key-down events into MixSession
 * requests. If no session exists, it starts a service instead; if the queue is empty, it fills the
 * queue instead. Otherwise it drops keys arriving within 150 ms of a handled one.
 */
package com.evlevan.common.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

public class RemoteControlClientManager extends BroadcastReceiver {

    /**
     * Event time of the last headset-hook press that toggled play/pause. It is static, so it is
     * shared across receiver instances, and it is set to 0 after a double click so the next press
     * starts a new pair.
     */
    public static long mLastClickTime = 0L;
    public static long mFirstClickTime = 0L;

    /**
     * Double-click window in milliseconds, compared with KeyEvent event times. Example: a press at
     * 10000 toggles and stores 10000; a press at 10500 gives 500 < 800, so it skips to the next
     * track.
     */
    public static int QUICK_CLICK = 800;

    private ComponentName eventReceiver = null;
    private RemoteControlClient remoteControlClient = null;
    // Key events arriving while the previous one is still being handled are ignored
    private boolean isLoading = false;
    /**
     * Bound to the looper of the thread that constructs this object, and used only to clear
     * isLoading after a delay.
     */
    private Handler myHandler = new Handler();

    /**
     * Because the unregister call clears remoteControlClient, the null check below always passes,
     * so every call creates and registers a new client.
     */
    public void registerMediaControlClient(Context context) {
        // Harmless to register it after it was already registered previously
        unRegisterMediaControlClient(context);
        try {
            eventReceiver = new ComponentName(context.getPackageName(), RemoteControlClientManager.class.getName());

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(eventReceiver);
            if (remoteControlClient == null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(eventReceiver);
                // Request code 0 and no flags. The intent targets this class, so button presses
                // come back to onReceive.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);

                // create and register the remote control client
                remoteControlClient = new RemoteControlClient(pendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            updateTransportControlFlag();
        } catch (Exception e) {
            // Registration failures are ignored
        }
    }

    /**
     * The finally clears both fields even when unregistering throws, so later updateMetadata and
     * setPlaybackState calls do nothing until the next registration.
     */
    public void unRegisterMediaControlClient(Context context) {
        try {
            if (remoteControlClient != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.unregisterMediaButtonEventReceiver(eventReceiver);
                audioManager.unregisterRemoteControlClient(remoteControlClient);
            }

        } catch (Exception e) {
            NLog.i("registerMediaControlClient", "Exception ");
        } finally {
            remoteControlClient = null;
            eventReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            final KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            long eventTime = keyEvent.getEventTime();
            // Key-up and other actions return here before reaching the abortBroadcast at the end.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // With no session, the key only starts the service with the mix_play_bg extra; its key
            // code is not acted on.
            if (MixSession.getInstance() == null) {
                NLog.i("RemoteControlClientManager", "onReceive() startService(MusicService)");
                Intent mIntent = new Intent("com.cyrero.music5.services.MusicService").setPackage(context.getApplicationContext().getPackageName());
                mIntent.putExtra("mix_play_bg", true);
                context.startService(mIntent);

                NLog.i("RemoteControlClientManager", "onReceive() abortBroadcast()");
                abortBroadcast();
                return;
            } else {
                MediaQueue mediaQueue = MediaQueue.getInstance();
                // With an empty queue, any button fills it with all local tracks shuffled and
                // starts at position 0. The broadcast is aborted before returning.
                if (mediaQueue != null && mediaQueue.getCount() == 0) {
                    PlaylistManager.AddPlaylistParameter addPlaylistParameter = new PlaylistManager.AddPlaylistParameter();
                    addPlaylistParameter.addType = PlaylistManager.AddTypes.ALL_LOCAL;
                    addPlaylistParameter.id = 0;
                    addPlaylistParameter.autoAdded = true;
                    mediaQueue.addAtStart(addPlaylistParameter, MediaQueue.QueueMode.SHUFFLE);
                    mediaQueue.changeQueuePositonAndStart(0);
                    abortBroadcast();
                    return;
                }
            }

            // Key-downs that arrive while isLoading is set are dropped. The flag is cleared by the
            // runnable posted below.
            if (isLoading) return;
            isLoading = true;
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_NEXT");
                    MixSession.handleNextRequest();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_PREVIOUS");
                    MixSession.handlePrevRequest();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_PLAY_PAUSE");
                    MixSession.handlePlayPauseRequest();
                    break;

                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // A quick second click skips to the next track, otherwise toggles play/pause
                    if (eventTime - mLastClickTime < QUICK_CLICK) {
                        mLastClickTime = 0;
                        NLog.i("RemoteControlClientManager", "KEYCODE_HEADSETHOOK");
                        MixSession.handleNextRequest();
                    } else {
                        mLastClickTime = eventTime;
                        Log.i("RemoteControlClientManager", "KEYCODE_HEADSETHOOK");
                        MixSession.handlePlayPauseRequest();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_PAUSE");
                    MixSession.handlePauseRequest();
                    break;

                // Stop is only logged and triggers no MixSession call.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_STOP");
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_PLAY");
                    MixSession.handlePlayRequest();
                    break;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_FAST_FORWARD");
                    MixSession.handleFastForward();
                    break;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_REWIND");
                    MixSession.handleRewind();
                    break;
            }

            // Posted for every handled key-down, including unmatched key codes, so each one opens
            // the 150 ms ignore window.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                }
            }, 150);
        } else {
            Log.i("RemoteControlClientManager", "Unknown intent");
        }
        Log.i("RemoteControlClientManager", "onReceive()->abortBroadcast()");
        // Reached both after a handled key and for unknown actions.
        abortBroadcast();
    }

    /**
     * editMetadata(true) starts from empty metadata, so fields not set here are cleared. Does
     * nothing while no client is registered.
     */
    public void updateMetadata(String title, String artist, String album, long duration, Bitmap bitmap) {
        if (remoteControlClient != null) {
            remoteControlClient.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration)
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap)
                .apply();
        }
    }

    /**
     * Position and speed are passed on only when Utils.hasJellyBeanMr2() is true; otherwise only
     * the state is sent. Flags are refreshed first so play and pause follow MixSession.
     */
    @SuppressLint("NewApi")
    public void setPlaybackState(int state, long position, float speed) {
        if (remoteControlClient != null) {
            updateTransportControlFlag();
            if (Utils.hasJellyBeanMr2()) {
                remoteControlClient.setPlaybackState(state, position, speed);
            } else {
                remoteControlClient.setPlaybackState(state);
            }
        }
    }

    /**
     * Rewind, fast-forward and play/pause are always set. Pause is added while playing and play
     * otherwise, and previous/next unless the mode is MANUAL. Example: playing in a non-manual
     * mode gives 0x02|0x40|0x08|0x10|0x01|0x80 = 0xDB; paused in MANUAL mode gives 0x4E.
     */
    protected void updateTransportControlFlag() {
        if (remoteControlClient != null) {
            int transportControlFlag = RemoteControlClient.FLAG_KEY_MEDIA_REWIND | // 0x00000002
                    RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD | // 0x00000040
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE; // 0x00000008

            if (MixSession.isAnythingPlaying())
                transportControlFlag |= RemoteControlClient.FLAG_KEY_MEDIA_PAUSE; // 0x00000010
            else
                transportControlFlag |= RemoteControlClient.FLAG_KEY_MEDIA_PLAY; // 0x00000004

            if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL)
                transportControlFlag |= RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS // 0x00000001
                        | RemoteControlClient.FLAG_KEY_MEDIA_NEXT; // 0x00000080

            remoteControlClient.setTransportControlFlags(transportControlFlag);
        }
    }

}
