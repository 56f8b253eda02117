package com.evlevan.common.djmix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.api.DjMixRecorder;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the engine's master output into a file of the record folder. Subclasses open and close
 * the output in their format; the engine reports the recorder state to the STATE listeners.
 * The finished file goes to the session manager, which offers to name and keep it.
 */
public abstract class DjMixAbstractRecorder extends DjMixRecorder {

    private static final String TAG = "DjMixRecorder";

    protected final Context mContext;
    protected final String mRecordDir;
    protected final int mSampleRate;
    protected final int mChannels;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLimitDuration = false;
    private boolean mIsRecording = false;
    private File mRecordFile;

    private final Runnable mStopAtLimit = new Runnable() {
        @Override
        public void run() {
            NLog.i(TAG, "maximum recording time reached");
            stopRecording();
        }
    };

    /**
     * recordDir is null or empty when the record folder could not be had; recording is then
     * refused.
     */
    public DjMixAbstractRecorder(Context context, String recordDir, int sampleRate, int channels) {
        mContext = context;
        mRecordDir = recordDir;
        mSampleRate = sampleRate;
        mChannels = channels;
    }

    /**
     * @return the extension of the recorded files, with its dot
     */
    public abstract String getRecordedFileExtension();

    /**
     * Prepares the engine to record into file. Returns false when it cannot.
     */
    protected abstract boolean openRecording(File file);

    /**
     * Called after the engine stopped recording, to finish the file.
     */
    protected abstract void closeRecording();

    /**
     * When set, a recording stops by itself after "preference_record_time" seconds (3600 by
     * default).
     */
    public void setLimitDuration(boolean limitDuration) {
        mLimitDuration = limitDuration;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean startRecording(FragmentActivity activity) {
        if (mIsRecording) {
            return false;
        }
        if (TextUtils.isEmpty(mRecordDir)) {
            Toast.makeText(activity, R.string.the_external_memory_storage_is_not_mounted, Toast.LENGTH_LONG).show();
            return false;
        }
        String fileName = "Mix " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date());
        File file = new File(mRecordDir, fileName + getRecordedFileExtension());
        if (!openRecording(file)) {
            NLog.e(TAG, "cannot record into " + file);
            return false;
        }
        setNativeRecorderState(RecorderState.ON);
        mRecordFile = file;
        mIsRecording = true;

        SessionManager sessionManager = SessionManager.getInstance(mContext);
        if (sessionManager != null) {
            sessionManager.startRecordingSession();
        }
        if (mLimitDuration) {
            int maxSeconds = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("preference_record_time", 3600);
            mHandler.postDelayed(mStopAtLimit, maxSeconds * 1000L);
        }
        return true;
    }

    /**
     * Call on the main thread: the session manager's listener shows the save dialog.
     */
    public void stopRecording() {
        if (!mIsRecording) {
            return;
        }
        mHandler.removeCallbacks(mStopAtLimit);
        setNativeRecorderState(RecorderState.OFF);
        closeRecording();
        mIsRecording = false;

        SessionManager sessionManager = SessionManager.getInstance(mContext);
        if (sessionManager != null) {
            sessionManager.finishRecordingSession(mRecordFile);
        }
    }

    /**
     * Renames a recorded file of the record folder; both names are without extension. Fails when
     * a file already has the new name.
     */
    public boolean renameTrack(String fileName, String newFileName) {
        File from = new File(mRecordDir, fileName + getRecordedFileExtension());
        File to = new File(mRecordDir, newFileName + getRecordedFileExtension());
        return !to.exists() && from.renameTo(to);
    }
}
