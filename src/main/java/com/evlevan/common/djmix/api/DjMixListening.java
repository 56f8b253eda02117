/*
 * Base for the native API classes. A subclass maps its own listener enum to a parameter name and
 * JNI signature, then calls the native registerListener with a CBTarget that picks which native
 * component receives the callback.
 */
package com.evlevan.common.djmix.api;

/**
 * Listener management with java glue between native and java listener
 */

@SuppressWarnings("unused")
public class DjMixListening {

    public enum CBTarget {
        PLAYER_A,
        PLAYER_B,
        SAMPLER_A,
        SAMPLER_B,
        ANALYSER,
        MIXER,
        FX_A,
        FX_B,
        RECORDER,
        ANALYSER_PLAYER_A,
        ANALYSER_PLAYER_B,
        ANALYSER_COLLECTION,
        REMOTE_MEDIA,
        MIDI,
        COLLECTION_COMMAND,
        WAVEFORM,
        AUTO_DJ,
    }

    protected native boolean registerListener(CBTarget cbTarget, String paramToListen, String className, String methodName, String signature, Object object);

    protected native boolean unRegisterListener(CBTarget cbTarget, Object object);

    protected native void registerListenerToNativeHandler(long handler, String nameOfCBMethod, String cbClassName, String methodName, String signature, Object object);

    /**
     * Turns the binary class name into JNI slash form. For example, com.example.Cb becomes
     * com/example/Cb, and a nested Outer$Inner keeps its $. A null object throws
     * NullPointerException.
     */
    protected String getClassName(Object object) {
        return object.getClass().getName().replace('.', '/');
    }
}
