/*
 * Decodes a compressed audio file with MediaExtractor and MediaCodec and hands the decoded PCM
 * output buffers to a native audio reader identified by a handle. createDecoderForFile opens track
 * 0, chooses a codec, primes the decoder until its first output, reports the output buffers and
 * format, then registers read, seek and release callbacks by method name. read_request drains
 * decoded buffers into dataAvailable and keeps a partly consumed buffer in currentBufferIndex and
 * bufferInfo between calls. seek_request flushes the codec, seeks to the previous sync sample and
 * stores a byte offset to skip. fillDecoderWithEncodedData queues compressed samples into whatever
 * input buffers are free, and static helpers estimate size and duration, log codecs and time a
 * full decode.
 */
package com.evlevan.common.djmix;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evlevan.common.djmix.api.DjMixCodec;
import com.ralsadex.framework.log.NLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class DjMixDroidDecoder extends DjMixCodec {

    /**
     * Maps a MIME type to a software codec name; it is consulted only when shouldUseGoogleDecoder
     * is set, and createDecoderByType is the fallback when no entry exists or creation fails.
     */
    static Map<String,String> preferedCodec = new HashMap<>(4);
    static {
        preferedCodec.put("audio/vorbis","OMX.google.vorbis.decoder");
        preferedCodec.put("audio/mpeg","OMX.google.mp3.decoder");
        preferedCodec.put("audio/mp4a-latm","OMX.google.aac.decoder");
        preferedCodec.put("audio/mp4a-aacextended","OMX.google.aac.decoder");
    }

    /**
     * Bound to the looper of the thread that created the decoder, when that thread has one;
     * releaseDecoder posts there when it is called from another thread.
     */
    private Handler decoderHandler;

    private MediaCodec decoder = null;
    private MediaExtractor extractor = new MediaExtractor();
    /**
     * When set, read_request waits up to 200 ms instead of 10 ms per dequeue and logs an error on
     * any shortfall before end of stream.
     */
    private boolean dataLossForbidden = false;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int bytesPerSample;
    private int sampleRate;
    private long nativeHandler;
    private long duration;
    private int channelCount;
    /**
     * Bytes to drop from the front of the next decoded buffer after a seek, because decoding
     * resumes at the sync sample before the requested position.
     */
    private long seekOffsetInBytes;
    /**
     * Index of an output buffer that still holds undelivered samples, or negative when none is
     * held.
     */
    private int currentBufferIndex;

    /**
     * When set, up to six compressed samples are packed into each input buffer instead of one.
     */
    public static boolean highSpeedDecoding = false;
    public static boolean shouldUseGoogleDecoder = false;

    public static void listCodecs() {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()){
                continue;
            }
            boolean codecIsLogged = false;
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.startsWith("audio")) {
                    if (!codecIsLogged) {
                        NLog.i("AudioCodec", codecInfo.getName());
                        codecIsLogged = true;
                    }
                    NLog.i("AudioCodec", type);
                }
            }
        }
    }
    /**
     * this method compute track's size in bytes (not compressed).
     * @param path file path to track
     * @return -1 if track doesn't exist or cannot be opened with android Media Extractor.
     */
    public static long getTrackSizeInBytes (String path){
        MediaExtractor lExtractor = new MediaExtractor();
        long sizeInBytes = -1;

        try {
            lExtractor.setDataSource(path);
            MediaFormat format = lExtractor.getTrackFormat(0);
            if (format == null) {
                return -1;
            }
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int bytesPerSample = 2; //always 2 in android decoder
            long mediaDuration = format.getLong(MediaFormat.KEY_DURATION);
            // KEY_DURATION is in microseconds; for example 44100 Hz and 3,000,000 µs give 132,300
            // frames, and with 2 channels 132,300 × 2 × 2 = 529,200 bytes.
            long samplesOfMedia = sampleRate * mediaDuration / 1000000;
            sizeInBytes = samplesOfMedia * bytesPerSample * channelCount;

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            lExtractor.release();
        }
        return sizeInBytes;
    }


    /**
     * this method compute track's duration in milliseconds.
     * @param path file path to track
     * @return -1 if track doesn't exist or cannot be opened with android Media Extractor.
     */
    public static long getTrackSize (String path){
        MediaExtractor lExtractor = new MediaExtractor();
        long duration = -1;

        try {
            lExtractor.setDataSource(path);
            MediaFormat format = lExtractor.getTrackFormat(0);
            if (format == null) {
                return -1;
            }
            // Converts microseconds to milliseconds; for example 3,000,000 µs becomes 3000.
            duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            lExtractor.release();
        }
        return duration;
    }

    public boolean createDecoderForFile(String fileName, long _nativeHandler, boolean _dataLossForbidden) {
        dataLossForbidden = _dataLossForbidden;
        // A thread without a looper gets no handler, and releaseDecoder then releases
        // synchronously.
        if (Looper.myLooper() != null)
            decoderHandler = new Handler(Looper.myLooper());
        try {
            extractor.setDataSource(fileName);
            if (extractor.getTrackCount() < 1) {
                extractor.release();
                extractor = null;
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            return false;
        }

        // Only the first track is decoded, whatever the file contains.
        MediaFormat format = extractor.getTrackFormat(0);
        String mime = format.getString(MediaFormat.KEY_MIME);
        extractor.selectTrack(0);
        decoder = null;
        if (shouldUseGoogleDecoder) {
            String googleCodecName = preferedCodec.get(mime);
            if (googleCodecName != null) {
                try {
                    decoder = MediaCodec.createByCodecName(googleCodecName);
                } catch (Throwable t) {
                    decoder = null;
                }
            }
        }
        if (decoder == null)
        {
            try {
                decoder = MediaCodec.createDecoderByType(mime);

            } catch (Throwable t) {
                decoder = null;
            }
        }
        if (decoder == null) {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            return false;
        }
        try {
            nativeHandler = _nativeHandler;
            decoder.configure(format, null, null, 0);
            decoder.start();
            inputBuffers = decoder.getInputBuffers();
            outputBuffers = decoder.getOutputBuffers();

            duration = format.getLong(MediaFormat.KEY_DURATION);
            // Priming: feed input and wait up to 10 ms until the codec answers with something
            // other than try-again or buffers-changed, usually a format change or a first output
            // index. An index kept in currentBufferIndex is delivered first by read_request.
            do {
                fillDecoderWithEncodedData();
                currentBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000);
                if (currentBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decoder.getOutputBuffers();
                }
            } while (currentBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER || currentBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED);
            MediaFormat outputFormat;
            if (currentBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormat = decoder.getOutputFormat();
            } else  {
                outputFormat = decoder.getOutputFormat();
            }
            // Falls back to the extractor's input format so initFormat still finds a sample rate
            // and channel count.
            if (outputFormat == null) {
                NLog.e("Decoder Format", "output format not known");
                outputFormat = format;
            }
            // The native side receives the output buffer array before the format, so that the
            // indexes later given to dataAvailable refer to buffers it already holds.
            sendBufferToNativeAudioFormat(nativeHandler, outputBuffers);
            initFormat(outputFormat);
            // Registered by name, so these strings must match the method names read_request,
            // seek_request and releaseDecoder.
            registerListener(nativeHandler, DjMixCodec.ListenableParam.REQUEST_DECODED_DATA, "read_request", this);
            registerListener(nativeHandler, DjMixCodec.ListenableParam.REQUEST_SEEK, "seek_request", this);
            registerListener(nativeHandler, DjMixCodec.ListenableParam.RELEASE_DECODER, "releaseDecoder", this);
            fillDecoderWithEncodedData();
        } catch (Throwable t) {
            // Any failure after creation releases both codec and extractor, and the caller gets
            // false.
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            return false;
        }
        return true;
    }

    private void initFormat(MediaFormat format) {
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        bytesPerSample = 2;
        // The length is reported in sample frames; for example 48000 Hz and 10,000,000 µs give
        // 480,000.
        sendMediaInfoToNativeAudioFormat(nativeHandler, channelCount, sampleRate, bytesPerSample, (double) sampleRate * duration / 1000000.0);
    }

    public void releaseDecoder(int what) {
        // Called from a foreign thread, the release is posted to the decoder's thread and happens
        // later, so the codec may still exist when this method returns.
        if (decoderHandler != null && decoderHandler.getLooper() != Looper.myLooper()) {
            decoderHandler.post(new Runnable() {
                @Override
                public void run() {
                    internalReleaseDecoder();
                }
            });
        } else {
            internalReleaseDecoder();
        }
    }

    /**
     * A failing stop is only logged; the finally block still releases and nulls both objects, so a
     * later call does nothing further.
     */
    private void internalReleaseDecoder() {
        try {
            if (decoder != null) {
                decoder.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        }
    }

    private void fillDecoderWithEncodedData() {

        int inputBufIndex;
        boolean EOSReached = false;

        boolean doubleBufferSize = highSpeedDecoding;

        try {
            // Fills every free input buffer without waiting (timeout 0) and stops when none is
            // free or end of stream is queued.
            while (!EOSReached) {
                inputBufIndex = decoder.dequeueInputBuffer(0);
                if (inputBufIndex < 0)
                    break;

                long presentationTimeUs = 0;

                int flags =0;
                int NumFramePerBuffer = doubleBufferSize ? 6 : 1;
                presentationTimeUs = extractor.getSampleTime();
                ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                int buffernumFrames = 0;

                // Within the last two seconds of the stated duration, each buffer carries a single
                // sample.
                if (presentationTimeUs > duration - 2000000) {
                    doubleBufferSize =false;
                    NumFramePerBuffer = 1;
                }
                int totalBufferSize = inputBuffer.capacity();
                for (int i = 0; i < NumFramePerBuffer; i++) {
                    int sampleSize;
                    try {
                        // buffernumFrames counts bytes already written, so each sample is appended
                        // after the previous one.
                        sampleSize = extractor.readSampleData(inputBuffer, buffernumFrames);
                    } catch (IllegalArgumentException e) {
                        // The next sample does not fit in the space left, so it goes in the next buffer.
                        if (buffernumFrames == 0)
                            throw e;
                        break;
                    }
                    // A false result means no further sample exists; the data just read is still
                    // counted if positive, and the buffer is flagged as end of stream.
                    if (extractor.advance()) {

                        int sampleFlags = extractor.getSampleFlags();
                        if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0)
                            flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        buffernumFrames += sampleSize;
                        // Stops packing when one more sample twice the size of the last might not
                        // fit; for example with capacity 8192, 6000 bytes used and a last sample
                        // of 1200, 2 × 1200 + 6000 = 8400 exceeds 8192.
                        if ((2*sampleSize+buffernumFrames) > totalBufferSize)
                            break;
                    } else {
                        if (sampleSize > 0)
                            buffernumFrames += sampleSize;
                        EOSReached = true;
                        flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;

                        break;
                    }
                }
                // The buffer carries the presentation time of its first sample.
                decoder.queueInputBuffer(inputBufIndex, 0, buffernumFrames, presentationTimeUs, flags);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void seek_request(long samples) {
        if (decoder != null) {
            // flush discards all queued input and output, so any held output index becomes invalid
            // and is cleared.
            decoder.flush();
            if (currentBufferIndex >= 0) {
                currentBufferIndex = -1;
            }
            // For example 88,200 frames at 44100 Hz is 2,000,000 µs; if the sync sample lies at
            // 1,950,000 µs, position is 85,995 and stereo 16-bit gives (88,200 − 85,995) × 4 =
            // 8,820 bytes to skip.
            long timeinMicros = samples * 1000000 / sampleRate;
            extractor.seekTo(timeinMicros, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long position = extractor.getSampleTime() * sampleRate / 1000000;
            seekOffsetInBytes = (samples - position) * (channelCount * bytesPerSample);
            fillDecoderWithEncodedData();
        }
    }


    private int sendDataToNativeAudioReader(int decodedBufferIndex, int numSamplesToSendToNativeAudioreader) {
        // Number of whole frames in the decoded buffer at channelCount × 2 bytes per frame.
        int samplescount = this.bufferInfo.size / (channelCount * bytesPerSample);
        // The seek offset is trimmed here only when it is positive and smaller than this buffer's
        // size.
        if (seekOffsetInBytes > 0 && seekOffsetInBytes < this.bufferInfo.size) {
            bufferInfo.offset +=seekOffsetInBytes;
            bufferInfo.size -= seekOffsetInBytes;
            samplescount = this.bufferInfo.size / (channelCount * bytesPerSample);
            seekOffsetInBytes = 0;
        }
        if (samplescount > 0) {
            // Sends at most the requested number of frames, starting at the buffer's current
            // offset.
            dataAvailable(nativeHandler, decodedBufferIndex, bufferInfo.offset, Math.min(samplescount, numSamplesToSendToNativeAudioreader));
            numSamplesToSendToNativeAudioreader -= samplescount;
        }
        // A result of zero or more means the buffer is used up and released, and the value is the
        // count still wanted; a negative result counts frames left over.
        if (numSamplesToSendToNativeAudioreader >= 0) {

            currentBufferIndex = -1;
            try {
                decoder.releaseOutputBuffer(decodedBufferIndex, false);
            } catch (IllegalStateException e) {
                NLog.i("AudioCodec", "releaseOutputBuffer just did an IllegalStateException : " + e.getMessage());
            }
        } else {
            currentBufferIndex = decodedBufferIndex;
            // For example a request of 1000 against 1500 frames leaves −500, so the offset
            // advances 1000 × 4 = 4000 bytes and size becomes 500 × 4 = 2000 bytes for the next
            // call.
            bufferInfo.offset += ((samplescount + numSamplesToSendToNativeAudioreader)  * (channelCount * bytesPerSample));
            bufferInfo.size = -numSamplesToSendToNativeAudioreader * (channelCount * bytesPerSample);
        }
        return numSamplesToSendToNativeAudioreader;
    }

    public void read_request(int numSamples) {
        if (decoder != null) {
            boolean EOSReached = false;
            long timeout = 10000; // wait up to 10ms for data

            if (dataLossForbidden)
                timeout = 200000;

            int  RetryCounter=0;

            // Leftover frames from an earlier call are delivered before any new output is
            // dequeued.
            if (currentBufferIndex >= 0) {
                numSamples = sendDataToNativeAudioReader(currentBufferIndex, numSamples);
            }
            fillDecoderWithEncodedData();
            while (numSamples > 0 && !EOSReached) {
                int decodedBufferIndex=-1;
                try {
                    decodedBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, timeout);
                } catch (Throwable t)
                {
                    return;
                }
                // Every fourth dequeue attempt refills the input side, so a long wait still keeps
                // the codec supplied.
                RetryCounter++;
                if (RetryCounter==4)
                {
                    fillDecoderWithEncodedData();
                    RetryCounter=0;
                }
                if (decodedBufferIndex >= 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    EOSReached = true;
                    NLog.i("AudioCodec", "End of stream.");
                }
                if (decodedBufferIndex >= 0) {
                    numSamples = sendDataToNativeAudioReader(decodedBufferIndex, numSamples);
                } else if (decodedBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decoder.getOutputBuffers();
                    sendBufferToNativeAudioFormat(nativeHandler, outputBuffers);
                } else if (decodedBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    NLog.i("Decoder Format", "output format has changed");
                    MediaFormat format = decoder.getOutputFormat();
                    initFormat(format);
                } else if (decodedBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    NLog.i("Decoder Time out", "time out");
                } else {
                    // Any other negative code ends the loop and leaves the remainder as a
                    // shortfall.
                    break;
                }
            }
            // Unmet frames are signalled with noMoreDataAvailable, and logged as data loss only
            // when end of stream was not reached.
            if (numSamples > 0) {
                noMoreDataAvailable(nativeHandler);
                if (!EOSReached) {
                    NLog.i("Data Loss", "loss " + numSamples);
                    if (dataLossForbidden) {
                        NLog.e("VERY BAD !!!!", "VERY BAD !!!! Data Loss in dataLossForbidden case ");
                    }
                }
            }
            fillDecoderWithEncodedData();
        }
    }

    public static void testDecoder(String fileName) {
        // Stubs out the native callbacks and records only the reported length, so the decoder runs
        // without a native handle.
        class TestAudioCodec extends DjMixDroidDecoder {
            public int mLenghthInSample=0;
            @Override
            protected void registerListenerToNativeHandler(long targetHandler, String paramToListen, String listenerClass, String callbackName, String callbackSignature, Object callbackObject) {

            }

            @Override
            protected void dataAvailable(long nativeHandler, int bufferIndex, int position, int size) {

            }

            @Override
            protected void sendBufferToNativeAudioFormat(long nativeHandler, ByteBuffer[] buffer) {

            }

            @Override
            protected void sendMediaInfoToNativeAudioFormat(long nativeHandler, int channelCount, int sampleRate, int bytesPerSample, double lenghthInSample) {
                mLenghthInSample = (int) lenghthInSample;
            }

            @Override
            protected void noMoreDataAvailable(long nativeHandler) {

            }

        }

        TestAudioCodec audiodecoder = new TestAudioCodec();
        audiodecoder.createDecoderForFile(fileName, 0, false);
        long t0 = System.currentTimeMillis();
        long threadStartMs = SystemClock.currentThreadTimeMillis();
        // Requests the whole track in one call, measuring wall-clock time and thread CPU time.
        audiodecoder.read_request(audiodecoder.mLenghthInSample);
        long t1 = System.currentTimeMillis()-t0;
        long threadElapsedMs = SystemClock.currentThreadTimeMillis()-threadStartMs;
        NLog.i("Java decoder", String.valueOf(t1));
        NLog.i("Java decoder thread", String.valueOf(threadElapsedMs));
        audiodecoder.releaseDecoder(0);

    }
}
