/*
 * Stand-in for the USB-MIDI library com.noisepages.nettoyeur (not served by any registry): only
 * the members that com.evlevan.common.djmix.DjMixMidiManager calls, written from that caller.
 */
package com.noisepages.nettoyeur.common;

/** Receives raw MIDI bytes, block by block. */
public interface RawByteReceiver {
    boolean beginBlock();

    void endBlock();

    void onBytesReceived(int nBytes, byte[] buffer);
}
