package com.evlevan.common.djmix.api;

import java.nio.ByteBuffer;

/**
 * Java side of a native audio reader: a subclass decodes the file and hands the decoded buffers
 * to the native reader behind nativeHandler, which asks for data, seeks and releases through the
 * listeners registered here.
 */
@SuppressWarnings("unused")
public class DjMixCodec extends DjMixListening {

    /**
     * Order must match ListenableParamName and callbackSignature, which are indexed by ordinal.
     */
    public enum ListenableParam {
        REQUEST_DECODED_DATA,
        REQUEST_SEEK,
        RELEASE_DECODER
    }

    /**
     * A data request carries a number of samples (int), a seek a sample position (long), a release
     * an int.
     */
    private static final String[] ListenableParamName = { "request_decoded_data", "request_seek", "release_decoder" };
    private static final String[] callbackSignature = { "(I)V", "(J)V", "(I)V" };

    native protected void dataAvailable(long nativeHandler, int bufferIndex, int position, int size);

    native protected void sendBufferToNativeAudioFormat(long nativeHandler, ByteBuffer[] buffer);

    native protected void sendMediaInfoToNativeAudioFormat(long nativeHandler, int channelCount, int sampleRate, int bytesPerSample, double lengthInSamples);

    native protected void noMoreDataAvailable(long nativeHandler);

    /**
     * The listener is attached to the native reader nativeHandler, not to a CBTarget list.
     */
    public void registerListener(long nativeHandler, ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        registerListenerToNativeHandler(nativeHandler, ListenableParamName[paramToListen.ordinal()], cbClassName,
                callbackName, callbackSignature[paramToListen.ordinal()], object);
    }
}
