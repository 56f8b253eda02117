/*
 * Passes detected MIDI devices and incoming MIDI messages to native code. Java objects can listen
 * on the MIDI callback target for messages to send and for messages received.
 */
package com.evlevan.common.djmix.api;

@SuppressWarnings("unused")
public class DjMixMidi extends DjMixListening{
    public enum ListenableParam {
        MSG_TO_SEND,
        MSG_RECEIVED
    }

    private String[] ListenableParamName = { "msg_to_send", "msg_received" };
    /**
     * Both callbacks use ([BI)V: they take a byte array and an int and return void.
     */
    private String[] callbackSignature = { "([BI)V", "([BI)V" };

    native public boolean midiDeviceDetected(String midiDeviceName);

    public native boolean midiMessageReceived(int numSources, byte[] message);

    public boolean registerListener(ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        return registerListener(CBTarget.MIDI, ListenableParamName[paramToListen.ordinal()], cbClassName, callbackName, callbackSignature[paramToListen.ordinal()], object);
    }

    public boolean unRegisterListener(Object object) {
        return unRegisterListener(CBTarget.MIDI, object);
    }

}
