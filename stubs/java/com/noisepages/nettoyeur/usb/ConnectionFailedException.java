/*
 * Stand-in for the USB-MIDI library com.noisepages.nettoyeur (not served by any registry): only
 * the members that com.evlevan.common.djmix.DjMixMidiManager calls, written from that caller.
 */
package com.noisepages.nettoyeur.usb;

public class ConnectionFailedException extends Exception {
    public ConnectionFailedException() {
        super();
    }
}
