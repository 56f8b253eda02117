/*
 * Records RECORD_SECONDS of microphone audio on a background thread, sends it to the recognition
 * service from the thread pool, and shows the answer as a list on the main thread. startListening
 * resets the shared mRecording buffer and starts a Recorder. The Recorder feeds chunks to
 * onRecording, which appends them under the buffer's lock, then calls onRecordEnd, which moves to
 * the main thread through mHandler, copies the buffer and runs a RecognizeTask. The task's result
 * reaches onRecognized or onRecognizeFailed, which reset mState and re-enable the again button.
 * mRecorder and mState act as busy flags so a second recording cannot start, and onDestroyView
 * cancels the recorder and the task.
 */
package com.cyrero.music5.fragments.recognize;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.component.FragmentContainerActivityV2;
import com.cyrero.music5.component.MyABaseFragment;
import com.cyrero.music5.network.LiveMusicBaseTask;
import com.cyrero.music5.recognition.DoresoRecordListener;
import com.google.gson.Gson;
import com.ralsadex.framework.log.NLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Song recognition: records the microphone for RECORD_SECONDS (long enough for the service to
 * tell the song), sends the recording to the song recognition service and lists the songs it
 * recognized, best first. The recording comes in through DoresoRecordListener. The service's base
 * URL is the default-preferences setting recognition_server_url (the string resource of the same
 * name while it is not set); it is asked with POST recognize?rate=&lt;Hz&gt;, the body being the
 * 16-bit little-endian mono PCM, and answers {"songs": [{"song_name", "artist_name",
 * "album_name"}]} or, on an error, {"error": "..."}.
 */
public class SongRecognizationFragment extends MyABaseFragment implements DoresoRecordListener {
    private static final String TAG = SongRecognizationFragment.class.getSimpleName();

    public static final String PREF_RECOGNITION_URL = "recognition_server_url";
    /**
     * Used both to record and in the rate query parameter, so the service is told the rate the
     * bytes were actually recorded at.
     */
    public static final int SAMPLE_RATE = 8000;
    /**
     * With 16-bit mono at 8000 Hz this is 8000 * 2 * 15 = 240000 bytes of PCM per recording.
     */
    public static final int RECORD_SECONDS = 15;
    /** Bytes handed to onRecording at a time: a tenth of a second. */
    private static final int CHUNK_BYTES = SAMPLE_RATE / 10 * 2;
    private static final int REQUEST_RECORD_AUDIO = 1;

    private TextView mStatusView;
    private Button mAgainButton;
    private ArrayAdapter<String> mResultAdapter;

    private Recorder mRecorder;
    private RecognizeTask mTask;
    /**
     * Written on the recorder thread and read or reset on the main thread, so every access
     * synchronizes on this object.
     */
    private final ByteArrayOutputStream mRecording = new ByteArrayOutputStream();
    /**
     * Recorder callbacks arrive on the recorder thread; they post through this handler because the
     * views, mRecorder and mState are only touched on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void launch(Activity from) {
        FragmentContainerActivityV2.launch(from, SongRecognizationFragment.class);
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_song_recognization;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        mStatusView = (TextView) rootView.findViewById(R.id.tv_recognize_status);
        ListView resultView = (ListView) rootView.findViewById(R.id.lv_recognize_result);
        mResultAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        resultView.setAdapter(mResultAdapter);
        mAgainButton = (Button) rootView.findViewById(R.id.btn_recognize_again);
        mAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startListening();
            }
        });
        startListening();
    }

    /**
     * Starts a recording, unless one is under way or its answer is awaited; asks for the
     * microphone first when it is not allowed yet.
     */
    private void startListening() {
        // mRecorder is non-null while audio is being captured, and mState leaves STATE_NONE from
        // onRecordEnd until the answer is shown, so a tap during either phase does nothing.
        if (mRecorder != null || mState != STATE_NONE) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Nothing starts here; onRequestPermissionsResult calls startListening again once the
            // permission is granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        mResultAdapter.clear();
        // Stays disabled until showEnd, which every outcome (answer, no match, failure, recording
        // error, denied permission) reaches.
        mAgainButton.setEnabled(false);
        mStatusView.setText(R.string.recognize_listening);
        synchronized (mRecording) {
            // Drops the bytes of the previous recording so the new one starts at an empty buffer.
            mRecording.reset();
        }
        mRecorder = new Recorder(this);
        mRecorder.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_RECORD_AUDIO) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults, as when the request is interrupted, is treated like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startListening();
        } else {
            showEnd(getString(R.string.recognize_permission_denied));
        }
    }

    /** A piece of the recording, on the recording thread. */
    @Override
    public void onRecording(byte[] partData) {
        synchronized (mRecording) {
            mRecording.write(partData, 0, partData.length);
        }
    }

    /** The recording is complete (on the recording thread): it is sent to the service. */
    @Override
    public void onRecordEnd() {
        // onRecordEnd is called on the recorder thread, so the rest runs on the main thread via
        // the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the isAdded check so a finished recorder never blocks a later
                // startListening.
                mRecorder = null;
                if (!isAdded()) {
                    return;
                }
                byte[] pcm;
                synchronized (mRecording) {
                    // A copy taken under the lock, e.g. 240000 bytes for a full recording; the
                    // task owns it from here.
                    pcm = mRecording.toByteArray();
                }
                mStatusView.setText(R.string.recognize_identifying);
                // Set before the task starts so startListening refuses until onRecognized or
                // onRecognizeFailed sets STATE_NONE again.
                mState = STATE_REFRESH;
                mTask = new RecognizeTask(getActivity(), pcm);
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Override
    public void onRecordError(int err, final String desc) {
        // Logged on the recorder thread; only the UI update is posted.
        NLog.w(TAG, "recording failed (" + err + "): " + desc);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecorder = null;
                if (isAdded()) {
                    showEnd(getString(R.string.recognize_record_error));
                }
            }
        });
    }

    private void showEnd(String status) {
        mStatusView.setText(status);
        mAgainButton.setEnabled(true);
    }

    private void onRecognized(List<RecognizedSong> songs) {
        // Reset first so the again button enabled by showEnd can start a new recording right away.
        mState = STATE_NONE;
        if (songs.isEmpty()) {
            showEnd(getString(R.string.recognize_no_match));
            return;
        }
        for (RecognizedSong song : songs) {
            // One row per song with name and artist; the album name in the answer has no field in
            // RecognizedSong, so Gson skips it.
            mResultAdapter.add(getString(R.string.recognized_song, song.song_name, song.artist_name));
        }
        showEnd(getString(R.string.recognize_found));
    }

    private void onRecognizeFailed(String message) {
        mState = STATE_NONE;
        showEnd(getString(R.string.recognize_failed, message));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel only sets a flag: the thread stops before its next read and then does not call
        // onRecordEnd; any callback already posted finds isAdded false.
        if (mRecorder != null) {
            mRecorder.cancel();
            mRecorder = null;
        }
        cancelTask(mTask);
        // Reset so the next view's startListening is not blocked by a task that was waiting for
        // its answer.
        mState = STATE_NONE;
    }

    /**
     * The base URL of the recognition service, always ending in '/'.
     */
    static String getServiceUrl(Context context) {
        // The string resource is the default used while the preference has no value.
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_RECOGNITION_URL, context.getString(R.string.recognition_server_url));
        // A base without a trailing slash gets one, so appending recognize?rate=8000 in
        // RecognizeTask adds a path segment instead of extending the last one.
        return url.endsWith("/") ? url : url + "/";
    }

    /** One song of the service's answer. */
    private static class RecognizedSong {
        /**
         * Filled by Gson by field name, so these names must match the JSON keys.
         */
        String song_name;
        String artist_name;
    }

    private static class Answer {
        /**
         * Null when the JSON has no songs key, as in an error answer; doInBackground treats that
         * as a failure.
         */
        List<RecognizedSong> songs;
    }

    /**
     * Records RECORD_SECONDS of 16-bit mono PCM from the microphone and hands it to the listener
     * piece by piece; a cancelled recording reports nothing.
     */
    private static class Recorder extends Thread {
        private final DoresoRecordListener mListener;
        /**
         * Set on the main thread by cancel and read by the recording loop on this thread, hence
         * volatile.
         */
        private volatile boolean mCancelled;

        Recorder(DoresoRecordListener listener) {
            super("SongRecognizationRecorder");
            mListener = listener;
        }

        void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            // Returns a negative error code when the device cannot record in this format, which
            // the check below turns into onRecordError.
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minSize <= 0) {
                mListener.onRecordError(minSize, "no recording at " + SAMPLE_RATE + " Hz");
                return;
            }
            AudioRecord record;
            try {
                // The buffer holds at least two chunks (2 * 1600 = 3200 bytes), or minSize if that
                // is larger.
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK_BYTES * 2));
            } catch (IllegalArgumentException | SecurityException e) {
                mListener.onRecordError(-1, e.toString());
                return;
            }
            try {
                // The constructor can return an object in STATE_UNINITIALIZED instead of throwing,
                // for example when the microphone cannot be opened.
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    mListener.onRecordError(-1, "microphone not available");
                    return;
                }
                record.startRecording();
                byte[] buffer = new byte[CHUNK_BYTES];
                // 8000 * 2 * 15 = 240000 bytes, i.e. 150 full reads of CHUNK_BYTES = 1600.
                int left = SAMPLE_RATE * 2 * RECORD_SECONDS;
                while (left > 0 && !mCancelled) {
                    // Capped at left so the last read does not take more than RECORD_SECONDS of
                    // audio; a negative result is an AudioRecord error code.
                    int n = record.read(buffer, 0, Math.min(buffer.length, left));
                    if (n < 0) {
                        mListener.onRecordError(n, "read failed");
                        return;
                    }
                    if (n > 0) {
                        // Copied because buffer is reused by the next read while the listener
                        // keeps the chunk.
                        mListener.onRecording(Arrays.copyOf(buffer, n));
                        left -= n;
                    }
                }
                if (!mCancelled) {
                    mListener.onRecordEnd();
                }
            } catch (IllegalStateException | SecurityException e) {
                mListener.onRecordError(-1, e.toString());
            } finally {
                // The finally block also runs on the early returns above; stop is called only when
                // recording was started, and release always frees the recorder.
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
        }
    }

    /**
     * Asks the recognition service about a recording; the answer goes to onRecognized, a failure
     * (connection, error answer, unreadable answer) to onRecognizeFailed.
     */
    private class RecognizeTask extends AsyncTask<Void, Void, List<RecognizedSong>> {
        private final String mUrl;
        private final byte[] mPcm;
        private String mError;

        RecognizeTask(Context context, byte[] pcm) {
            // Built in the constructor on the main thread because it needs a Context;
            // doInBackground only uses these fields.
            mUrl = getServiceUrl(context) + "recognize?rate=" + SAMPLE_RATE;
            mPcm = pcm;
        }

        @Override
        protected List<RecognizedSong> doInBackground(Void... params) {
            try {
                Answer answer = new Gson().fromJson(
                        LiveMusicBaseTask.request(mUrl, mPcm, "application/octet-stream"), Answer.class);
                // Gson returns null for an empty body, and songs is null for an error answer; both
                // become a failure with this message.
                if (answer == null || answer.songs == null) {
                    mError = "empty answer";
                    return null;
                }
                return answer.songs;
            } catch (IOException | RuntimeException e) {
                NLog.w(TAG, "recognition failed", e);
                // Falls back to toString so onRecognizeFailed never gets a null message.
                mError = e.getMessage() != null ? e.getMessage() : e.toString();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<RecognizedSong> songs) {
            // The view may be gone; onDestroyView has already reset mState, so the result is just
            // dropped.
            if (!isAdded()) {
                return;
            }
            // An empty list is a successful answer with no match, shown differently from null,
            // which means failure.
            if (songs != null) {
                onRecognized(songs);
            } else {
                onRecognizeFailed(mError);
            }
        }
    }
}
