package com.evlevan.common.djmix;

import android.content.Context;

import java.io.File;

/**
 * The engine encodes the recording itself into an Ogg Vorbis file.
 */
public class DjMixOggRecorder extends DjMixAbstractRecorder {

    /**
     * Vorbis quality, from 0 (smallest) to 10 (best).
     */
    private static final int OGG_QUALITY = 6;

    public DjMixOggRecorder(Context context, String recordDir, int sampleRate, int channels) {
        super(context, recordDir, sampleRate, channels);
    }

    @Override
    public String getRecordedFileExtension() {
        return ".ogg";
    }

    @Override
    protected boolean openRecording(File file) {
        createNewRecorder(true);
        return openOggOutputFile(file.getAbsolutePath(), OGG_QUALITY);
    }

    /**
     * The engine closes the Ogg file when its recorder is turned off.
     */
    @Override
    protected void closeRecording() {
    }
}
