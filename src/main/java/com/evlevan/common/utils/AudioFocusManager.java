/*
 * Tracks the app's audio focus and turns focus changes and headset-unplug broadcasts into calls on
 * MixSession's static pause, play and volume handlers. init stores the context that every other
 * path checks or needs. setPlaybackState requests focus when playback starts. onAudioFocusChange
 * then pauses, ducks, restores volume or resumes, based on both the new focus state and the one
 * seen before it. deinit abandons focus and clears the context, so callbacks arriving afterwards
 * are ignored. onReceive handles ACTION_AUDIO_BECOMING_NOISY by pausing unless a connected
 * Bluetooth audio device with a live headset profile is found.
 */
package com.evlevan.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.evlevan.common.djmix.MixSession;

import java.util.Set;

public class AudioFocusManager extends BroadcastReceiver implements AudioManager.OnAudioFocusChangeListener {

    Context mContext;
    /**
     * Holds an AudioManager focus constant, or -1 when no state is known yet. deinit sets it back
     * to -1, so the next setPlaybackState(true) asks for focus again.
     */
    int lastKnownAudioFocusState = -1;
    // While handling the audio focus loss, remember if anything was started.
    // Use this so that when we get focus, we only start again if something was playing...
    boolean wasPlayingWhenTransientLoss = false;
    /**
     * Cleared on LOSS and LOSS_TRANSIENT, and set again on GAIN or a granted request. A second
     * transient loss in a row therefore cannot overwrite wasPlayingWhenTransientLoss. Example:
     * while playing, the first loss records true and pauses; a second loss would read false
     * (already paused) but is skipped; the next GAIN resumes.
     */
    boolean canRememberStatus = true;

    /**
     * Always returns true. Until this runs, setPlaybackState and onAudioFocusChange do nothing.
     */
    public boolean init( Context context ) {
        mContext = context;
        return true;
    }

    /**
     * Needs a prior init, because a null mContext makes getSystemService throw here.
     */
    public void deinit() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
        lastKnownAudioFocusState = -1;

        mContext = null;
    }

    /**
     * Passing false changes nothing; focus is only given up in deinit.
     */
    public void setPlaybackState(boolean isPlaying) {
        if ( null != mContext ) {
            // Request audio focus only when starting playback and not already holding it
            if (isPlaying && lastKnownAudioFocusState != AudioManager.AUDIOFOCUS_GAIN && lastKnownAudioFocusState != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                int res = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                // When the request is refused, the state stays unchanged, so the next play call
                // tries again.
                if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    lastKnownAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
                    canRememberStatus = true;
                }
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mContext == null) {
            return;
        }
        // Inner cases read lastKnownAudioFocusState before it is overwritten at the end, so they
        // see the state that preceded this change.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                Log.i("AudioFocusManager", "AUDIOFOCUS_GAIN");
                // Allow to record status again...
                canRememberStatus = true;
                // After a permanent LOSS, a later GAIN matches no case here, so playback is not
                // resumed automatically.
                switch (lastKnownAudioFocusState) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (wasPlayingWhenTransientLoss) {
                        MixSession.handlePlayRequest();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    MixSession.handleTransientRestoreVolume();
                    break;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.i("AudioFocusManager", "AUDIOFOCUS_LOSS");
                canRememberStatus = false;
                MixSession.handlePauseRequest();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i("AudioFocusManager", "AUDIOFOCUS_LOSS_TRANSIENT");
                if (canRememberStatus) {
                    wasPlayingWhenTransientLoss = MixSession.isAnythingPlaying();
                }
                canRememberStatus = false;
                MixSession.handlePauseRequest();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.i("AudioFocusManager", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                MixSession.handleTransientLowerVolume();
                break;
        }

        // This must stay after the switch; moved earlier, the GAIN branch would always compare
        // against GAIN and never resume.
        lastKnownAudioFocusState = focusChange;
    }

/*     インタフェースのメソッド .
AUDIOFOCUS_GAIN ：他のアプリからオーディオフォーカスを取得。
AUDIOFOCUS_LOSS ：永久にオーディオフォーカスを失った。
AUDIOFOCUS_LOSS_TRANSIENT ：一時的にオーディオフォーカスを失った。
AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ：一時的にオーディオフォーカスを失ったが、音量を下げる（ダッキング）だけで継続できる。  */

    // Handle headset management
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // this must be a headset unplugged...
            boolean allBluetoothHeadsetDisconnected = true;

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                // The headset profile state is read from the adapter, not from the device, so it
                // is the same on every pass. The device checks only decide whether that state is
                // consulted. The loop stops at the first connected A2DP match whose profile is
                // neither disconnected nor disconnecting.
                for (BluetoothDevice device : pairedDevices) {
                    if (BluetoothUtils.isDeviceConnected(device) && BluetoothUtils.isA2dpDevice(device)) {
                        int state = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                        if (state == BluetoothAdapter.STATE_DISCONNECTED || state == BluetoothAdapter.STATE_DISCONNECTING) {
                        } else {
                            allBluetoothHeadsetDisconnected = false;
                            break;
                        }
                    }
                }
            }

            // Also true when there is no Bluetooth adapter or no bonded device matches, so those
            // cases pause.
            if (allBluetoothHeadsetDisconnected) {
                MixSession.handlePauseRequest();
            }
        } else {
            Log.i("AudioFocusManager", "Unknown intent");
        }
    }
}
