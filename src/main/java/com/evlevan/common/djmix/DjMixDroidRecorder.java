/*
 * Streams the engine's recording into the platform AAC encoder and writes the encoder's output
 * into an MP4 file. openRecording builds the encoder and muxer, registers the two engine callbacks
 * and hands the engine the encoder's input buffers. The engine then alternates getFreeBuffer and
 * bufferReady; each queued buffer advances the frame count that sets presentation times, and
 * bufferReady writes whatever output is ready. closeRecording queues an end-of-stream buffer,
 * drains the encoder to its last buffer and releases both objects.
 */
package com.evlevan.common.djmix;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The engine hands its 16-bit PCM output to the platform's AAC encoder, whose output is written
 * into an MP4 file. The engine fills the encoder's own input buffers: it asks for a free one
 * (GET_FREE_BUFFER), fills it and reports how many bytes it wrote (BUFFER_READY).
 */
public class DjMixDroidRecorder extends DjMixAbstractRecorder {

    private static final String TAG = "DjMixDroidRecorder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int BIT_RATE = 192000;
    /**
     * Each dequeue waits at most 10 ms, so one engine callback blocks only briefly.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mTrackIndex = -1;
    private boolean mMuxerStarted = false;
    /**
     * Index handed to the engine by the last getFreeBuffer; -1 when no buffer is pending.
     */
    private int mInputIndex = -1;
    /**
     * PCM frames queued so far; presentation times are derived from this count.
     */
    private long mFramesQueued = 0;

    public DjMixDroidRecorder(Context context, String recordDir, int sampleRate, int channels) {
        super(context, recordDir, sampleRate, channels);
    }

    @Override
    public String getRecordedFileExtension() {
        return ".mp4";
    }

    @Override
    protected boolean openRecording(File file) {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mSampleRate, mChannels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
            mMuxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            NLog.printStackTrace(e);
            release();
            return false;
        }
        // Reset on every open, because one recorder may record again; leftover counts would shift
        // the new file's timestamps.
        mTrackIndex = -1;
        mMuxerStarted = false;
        mInputIndex = -1;
        mFramesQueued = 0;

        registerListener(ListenableParam.GET_FREE_BUFFER, "getFreeBuffer", this);
        registerListener(ListenableParam.BUFFER_READY, "bufferReady", this);
        createNewRecorder(true);
        // The engine fills these buffers directly, so an index sent from getFreeBuffer names a
        // buffer in this array.
        sendBufferToNativeRecorder(mEncoder.getInputBuffers());
        return true;
    }

    @Override
    protected void closeRecording() {
        unRegisterListener(this);
        // Ending the stream needs a free input buffer; if none frees within the timeout, the
        // encoder is released without a final drain.
        int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            mEncoder.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drainEncoder(true);
        }
        release();
    }

    // Called by name by the engine: it needs an empty buffer to fill.
    @SuppressWarnings("unused")
    private void getFreeBuffer(int request) {
        // A negative index means no buffer was free in time; it is still sent, and bufferReady
        // then ignores the data.
        mInputIndex = mEncoder.dequeueInputBuffer(TIMEOUT_US);
        sendEmptyBufferIndexToNativeRecorder(mInputIndex);
    }

    // Called by name by the engine: the buffer it was last given holds size bytes.
    @SuppressWarnings("unused")
    private void bufferReady(int size) {
        if (mInputIndex < 0) {
            return;
        }
        mEncoder.queueInputBuffer(mInputIndex, 0, size, presentationTimeUs(), 0);
        mInputIndex = -1;
        // Two bytes per sample: for example, 8192 bytes of stereo make 8192 / 4 = 2048 frames.
        mFramesQueued += size / (2 * mChannels);
        drainEncoder(false);
    }

    private long presentationTimeUs() {
        // Example: 2048 frames at 44100 Hz give 2048 * 1000000 / 44100 = 46439 µs.
        return mFramesQueued * 1000000L / mSampleRate;
    }

    /**
     * Writes what the encoder has produced. At the end of the stream it waits for the encoder's
     * last buffer.
     */
    private void drainEncoder(boolean endOfStream) {
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            // Mid-stream, the loop returns once nothing is ready; at the end it keeps polling
            // until the buffer flagged end of stream.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added from the encoder's actual output format, which must happen
                // before the muxer starts; data dequeued before this point is not written.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Already in the track format given to the muxer.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size > 0 && mMuxerStarted) {
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                // Every output buffer goes back to the encoder, written or not, so it can keep
                // producing.
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void release() {
        try {
            // Each part is released only if it exists, which also covers a failed openRecording;
            // the muxer is stopped only once it has started.
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
            }
            if (mMuxer != null) {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
                mMuxer.release();
            }
        } catch (RuntimeException e) {
            NLog.printStackTrace(e);
        }
        mEncoder = null;
        mMuxer = null;
        mMuxerStarted = false;
    }
}
