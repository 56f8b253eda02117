/*
 * Stand-in for the USB-MIDI library com.noisepages.nettoyeur (not served by any registry): only
 * the members that com.evlevan.common.djmix.DjMixMidiManager calls, written from that caller.
 */
package com.noisepages.nettoyeur.midi.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects system-exclusive messages (0xF0 ... 0xF7) byte by byte and hands each complete one to
 * its receiver.
 */
public class SystemMessageDecoder {

    private final SystemMessageReceiver receiver;
    private ByteArrayOutputStream sysex;

    public SystemMessageDecoder(SystemMessageReceiver receiver) {
        this.receiver = receiver;
    }

    /** True when the byte belongs to a system-exclusive message (and was taken). */
    public boolean decodeByte(byte b) {
        int v = b & 0xff;
        if (v == 0xf0) {
            sysex = new ByteArrayOutputStream();
            sysex.write(v);
            return true;
        }
        if (sysex == null) {
            return false;
        }
        if (v >= 0xf8) {
            return false;
        }
        sysex.write(v);
        if (v == 0xf7) {
            receiver.onSystemExclusive(sysex.toByteArray());
            sysex = null;
        }
        return true;
    }
}
