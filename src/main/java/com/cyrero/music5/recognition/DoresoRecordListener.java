package com.cyrero.music5.recognition;

/**
 * record listener
 * <br/>
 */
public interface DoresoRecordListener {

    /**
     * callback when recording ends
     */
    public void onRecordEnd();

    /**
     * callback when recording
     * @param partData
     * a partly record data
     */
    public void onRecording(byte[] partData);

    /**
     * callback when error happen
     */
    public void onRecordError(int err, String desc);
}
