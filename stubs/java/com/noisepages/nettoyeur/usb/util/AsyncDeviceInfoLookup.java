/*
 * Stand-in for the USB-MIDI library com.noisepages.nettoyeur (not served by any registry): only
 * the members that com.evlevan.common.djmix.DjMixMidiManager calls, written from that caller.
 */
package com.noisepages.nettoyeur.usb.util;

import android.os.AsyncTask;

import com.noisepages.nettoyeur.usb.midi.UsbMidiDevice;

/** Reads the devices' descriptions off the main thread, then calls onLookupComplete on it. */
public abstract class AsyncDeviceInfoLookup extends AsyncTask<UsbMidiDevice, Void, Void> {

    @Override
    protected Void doInBackground(UsbMidiDevice... devices) {
        for (UsbMidiDevice device : devices) {
            device.getCurrentDeviceInfo();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onLookupComplete();
    }

    protected abstract void onLookupComplete();
}
