/*
 * Stand-in for the USB-MIDI library com.noisepages.nettoyeur (not served by any registry): only
 * the members that com.evlevan.common.djmix.DjMixMidiManager calls, written from that caller.
 */
package com.noisepages.nettoyeur.usb;

import android.hardware.usb.UsbDevice;

/** Told about USB permission answers and detached devices. */
public interface UsbBroadcastHandler {
    void onPermissionGranted(UsbDevice device);

    void onPermissionDenied(UsbDevice device);

    void onDeviceDetached(UsbDevice device);
}
