/*
 * Java side of the native recorder. Protected native methods create the recorder, switch its
 * state, open an Ogg output file with a quality value, and pass it byte buffers and free-buffer
 * indexes. Java objects listen for its events on the RECORDER target.
 */
package com.evlevan.common.djmix.api;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class DjMixRecorder extends DjMixListening{

    public enum ListenableParam {
        STATE,
        DATA_SENT_TO_ENCODER,
        BUFFER_READY,
        GET_FREE_BUFFER
    }

    public enum RecorderState {
        OFF,
        ON
    }

    /**
     * Parallel to ListenableParam by ordinal; all four callbacks take a single int.
     */
    private String[] ListenableParamName =
            { "state", "data_sent_to_encoder", "buffer_ready", "get_free_buffer" };
    private String[] callbackSignature =
            { "(I)V","(I)V","(I)V","(I)V" };

    native protected void createNewRecorder(boolean record);

    native protected void setNativeRecorderState(RecorderState state);

    native protected boolean openOggOutputFile(String filePath, int quality);

    native protected void sendBufferToNativeRecorder(ByteBuffer[] byteBufferArray);

    native protected void sendEmptyBufferIndexToNativeRecorder(int emptyIndex);

    public boolean registerListener(ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        return registerListener(CBTarget.RECORDER, ListenableParamName[paramToListen.ordinal()], cbClassName, callbackName, callbackSignature[paramToListen.ordinal()], object);
    }

    public boolean unRegisterListener(Object object) {
        return unRegisterListener(CBTarget.RECORDER, object);
    }
}
