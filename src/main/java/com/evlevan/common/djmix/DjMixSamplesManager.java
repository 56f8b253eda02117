package com.evlevan.common.djmix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Pair;

import com.evlevan.common.utils.MemoryUtils;
import com.ralsadex.framework.log.NLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sample banks of one sampler. A bank is a folder of the samples folder holding its audio
 * files; the banks come from the APK's assets folder named by the manager id ("samples",
 * "drumloops"). The samples manager also has the user's own bank, filled by recording from the
 * microphone. Samples play on the players given by getSampleIndex.
 */
public class DjMixSamplesManager {

    private static final String TAG = "DjMixSamplesManager";

    private static final String USER_BANK_NAME = "Your own samples";
    /**
     * The manager whose samples loop.
     */
    private static final String LOOPS_ID = "drumloops";
    /**
     * Players 0 and 1 are the decks; the samples of sampler s use the players from
     * 2 + s * MAX_SAMPLES_PER_SAMPLER on.
     */
    private static final int FIRST_SAMPLE_PLAYER = 2;
    private static final int MAX_SAMPLES_PER_SAMPLER = 32;
    /**
     * A bank lists at least this many pads, empty ones as null (a portrait bank shows four).
     */
    private static final int PADS_PER_BANK = 4;
    /**
     * In a bank whose pads were changed, this file lists the sample of each pad, one a line, an
     * empty line for an empty pad. Other banks list their files in name order.
     */
    private static final String PADS_FILE = ".pads";
    private static final int WAV_HEADER_SIZE = 44;

    private final File mSamplesDir;
    private final int mSampleRate;
    private final String mId;
    private final boolean mLooped;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final List<SamplesManagerListener> mListeners = new CopyOnWriteArrayList<SamplesManagerListener>();
    private final List<OnSampleRecordingListener> mRecordingListeners = new CopyOnWriteArrayList<OnSampleRecordingListener>();
    /**
     * First pad index of each bank of the last loadBank: pad indices count across the banks loaded
     * together.
     */
    private final Map<String, Integer> mBankFirstPad = new HashMap<String, Integer>();

    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    private volatile boolean mRecording = false;
    private File mRecordFile;
    private int mRecordPadIdx = -1;

    public interface BankLoadingTaskListener {
        void onSampleBankTaskFinished();
    }

    public interface SamplesManagerListener {
        void onSampleBankChanged(String bankName, int which_aciton);

        void onSampleBankRenamed(String origBankName, String newBankName);

        void onSampleBanksAvailable();

        void onSampleBankPadChanged(String bankName, int padIdx, String newPadName, boolean isLooping, double bpm);

        void onSampleBankPadRemoved(String bankName, int padIdx);
    }

    public interface OnSampleRecordingListener {
        void recordHasStarted(int padIndex);

        void recordHasFinished(String samplePath, int sampleIndex);

        void recordHasBeenCancelled(String samplePath, int padIndex);
    }

    public static class SampleDesc {
        public final String name;
        public final boolean looped;

        SampleDesc(String name, boolean looped) {
            this.name = name;
            this.looped = looped;
        }
    }

    /**
     * Example: sampler 1, sample 3 plays on player 2 + 32 + 3 = 37.
     */
    public static int getSampleIndex(int samplerIdx, int sampleIdx) {
        return FIRST_SAMPLE_PLAYER + samplerIdx * MAX_SAMPLES_PER_SAMPLER + sampleIdx;
    }

    public DjMixSamplesManager(String samplesDir, int sampleRate, String id) {
        mSamplesDir = new File(samplesDir);
        mSampleRate = sampleRate;
        mId = id;
        mLooped = LOOPS_ID.equals(id);
        if (!mLooped) {
            new File(mSamplesDir, USER_BANK_NAME).mkdirs();
        }
    }

    /**
     * Copies the banks of the APK into the samples folder, on a background thread, then tells the
     * listeners the banks are available.
     */
    public void updateSamplesFromApk(Context context) {
        final AssetManager assets = context.getAssets();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String bank : assets.list(mId)) {
                        File bankDir = new File(mSamplesDir, bank);
                        bankDir.mkdirs();
                        for (String sample : assets.list(mId + "/" + bank)) {
                            MemoryUtils.copyAsset(assets, mId + "/" + bank + "/" + sample, new File(bankDir, sample));
                        }
                    }
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (SamplesManagerListener listener : mListeners) {
                            listener.onSampleBanksAvailable();
                        }
                    }
                });
            }
        }, "SamplesCopy").start();
    }

    /**
     * The banks in name order, the user's own bank last; second is true for a bank that cannot be
     * edited.
     */
    public List<Pair<String, Boolean>> getBankList() {
        List<Pair<String, Boolean>> banks = new ArrayList<Pair<String, Boolean>>();
        File[] dirs = mSamplesDir.listFiles();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                if (dir.isDirectory() && !USER_BANK_NAME.equals(dir.getName())) {
                    banks.add(new Pair<String, Boolean>(dir.getName(), true));
                }
            }
        }
        if (new File(mSamplesDir, USER_BANK_NAME).isDirectory()) {
            banks.add(new Pair<String, Boolean>(USER_BANK_NAME, false));
        }
        return banks;
    }

    /**
     * One entry per pad; an empty pad is null.
     */
    public List<SampleDesc> getSampleList(String bankName) {
        List<SampleDesc> samples = new ArrayList<SampleDesc>();
        for (String name : readPads(bankName)) {
            samples.add(name.isEmpty() ? null : new SampleDesc(name, mLooped));
        }
        while (samples.size() < PADS_PER_BANK) {
            samples.add(null);
        }
        return samples;
    }

    /**
     * Loads the samples of the banks, numPads pads each, on sampler samplerIdx: pad j of the
     * i-th bank is sample i * numPads + j. The listener is told when all are loaded.
     */
    public void loadBank(int samplerIdx, int numPads, final BankLoadingTaskListener listener, String[] bankNames) {
        mBankFirstPad.clear();
        List<Pair<String, Integer>> toLoad = new ArrayList<Pair<String, Integer>>();
        for (int i = 0; i < bankNames.length; i++) {
            mBankFirstPad.put(bankNames[i], i * numPads);
            List<SampleDesc> samples = getSampleList(bankNames[i]);
            for (int j = 0; j < numPads && j < samples.size(); j++) {
                if (samples.get(j) != null) {
                    toLoad.add(new Pair<String, Integer>(samplePath(bankNames[i], samples.get(j).name), i * numPads + j));
                }
            }
        }
        if (toLoad.isEmpty()) {
            if (listener != null) {
                listener.onSampleBankTaskFinished();
            }
            return;
        }
        final int[] remaining = {toLoad.size()};
        MixMediaLoader.LoadingDelegate delegate = new MixMediaLoader.LoadingDelegate() {
            @Override
            public void onPostExecuteOnUIThread(boolean success) {
                super.onPostExecuteOnUIThread(success);
                remaining[0]--;
                if (remaining[0] == 0 && listener != null) {
                    listener.onSampleBankTaskFinished();
                }
            }
        };
        for (Pair<String, Integer> sample : toLoad) {
            MixSession.getInstance().mediaLoader().loadSample(sample.first, samplerIdx, sample.second, mLooped, 0.0, delegate);
        }
    }

    /**
     * Unloads the first numPads * numBanks samples of sampler samplerIdx.
     */
    public void unloadBank(int samplerIdx, int numPads, int numBanks) {
        for (int i = 0; i < numPads * numBanks; i++) {
            MixSession.getInstance().player().unloadTrack(getSampleIndex(samplerIdx, i));
        }
    }

    public void registerListener(SamplesManagerListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(SamplesManagerListener listener) {
        mListeners.remove(listener);
    }

    public void registerOnSampleRecordingListener(OnSampleRecordingListener listener) {
        mRecordingListeners.add(listener);
    }

    public void unRegisterOnSampleRecordingListener(OnSampleRecordingListener listener) {
        mRecordingListeners.remove(listener);
    }

    /**
     * Opens the microphone, mono 16-bit at the engine's rate. Without the permission or the
     * microphone nothing is opened, and startRecord asks for the permission.
     */
    public void initializeRecordProcess() {
        releaseRecordProcess();
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 4096));
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord = audioRecord;
            } else {
                audioRecord.release();
            }
        } catch (RuntimeException e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Records into a new file of the bank for pad padIdx, until stopRecordAndLoad.
     */
    public void startRecord(String bankName, int samplerIdx, Integer padIdx, FragmentActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        if (mAudioRecord == null || mRecording) {
            return;
        }
        File bankDir = new File(mSamplesDir, bankName);
        bankDir.mkdirs();
        int n = 1;
        File file;
        do {
            file = new File(bankDir, "Sample " + n++ + ".wav");
        } while (file.exists());
        final File recordFile = file;
        final AudioRecord audioRecord = mAudioRecord;
        mRecordFile = recordFile;
        mRecordPadIdx = padIdx;
        mRecording = true;
        audioRecord.startRecording();
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeWav(audioRecord, recordFile);
            }
        }, "SampleRecord");
        mRecordThread.start();
        for (OnSampleRecordingListener listener : mRecordingListeners) {
            listener.recordHasStarted(padIdx);
        }
    }

    /**
     * Ends the recording, puts it on its pad and loads it. A recording with no sound is dropped.
     */
    public void stopRecordAndLoad(FragmentActivity activity, String bankName, int samplerIdx) {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        try {
            mRecordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        String path = mRecordFile.getAbsolutePath();
        int padIdx = mRecordPadIdx;
        if (mRecordFile.length() <= WAV_HEADER_SIZE) {
            mRecordFile.delete();
            for (OnSampleRecordingListener listener : mRecordingListeners) {
                listener.recordHasBeenCancelled(path, padIdx);
            }
            return;
        }
        setPad(bankName, padPosition(bankName, padIdx), mRecordFile.getName());
        for (OnSampleRecordingListener listener : mRecordingListeners) {
            listener.recordHasFinished(path, padIdx);
        }
        for (SamplesManagerListener listener : mListeners) {
            listener.onSampleBankPadChanged(bankName, padIdx, mRecordFile.getName(), mLooped, 0.0);
        }
        MixSession.getInstance().mediaLoader().loadSample(path, samplerIdx, padIdx, mLooped, 0.0,
                new MixMediaLoader.LoadingDelegate());
    }

    public void releaseRecordProcess() {
        if (mAudioRecord != null && !mRecording) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * Gives the sample of a pad a new name, keeping its extension. first is the pad's name
     * afterwards and second tells the rename was done; a name already taken gives second false, a
     * failed rename "ErrnoException" with second true.
     */
    public Pair<String, Boolean> renamePad(String bankName, String newFileName, int padIdx) {
        int position = padPosition(bankName, padIdx);
        List<String> pads = readPads(bankName);
        String name = position < pads.size() ? pads.get(position) : "";
        int dot = name.lastIndexOf('.');
        String newName = newFileName + (dot < 0 ? "" : name.substring(dot));
        File from = new File(new File(mSamplesDir, bankName), name);
        File to = new File(new File(mSamplesDir, bankName), newName);
        if (to.exists()) {
            return new Pair<String, Boolean>(name, false);
        }
        try {
            Os.rename(from.getAbsolutePath(), to.getAbsolutePath());
        } catch (ErrnoException e) {
            NLog.printStackTrace(e);
            return new Pair<String, Boolean>("ErrnoException", true);
        }
        setPad(bankName, position, newName);
        for (SamplesManagerListener listener : mListeners) {
            listener.onSampleBankPadChanged(bankName, padIdx, newName, mLooped, 0.0);
        }
        return new Pair<String, Boolean>(newName, true);
    }

    /**
     * Unloads the pad's sample, deletes its file and empties the pad.
     */
    public void deleteSampleAndUnload(int samplerIdx, int padIdx, String bankName) {
        MixSession.getInstance().player().unloadTrack(getSampleIndex(samplerIdx, padIdx));
        int position = padPosition(bankName, padIdx);
        List<String> pads = readPads(bankName);
        if (position < pads.size() && !pads.get(position).isEmpty()) {
            new File(new File(mSamplesDir, bankName), pads.get(position)).delete();
        }
        setPad(bankName, position, "");
        for (SamplesManagerListener listener : mListeners) {
            listener.onSampleBankPadRemoved(bankName, padIdx);
        }
    }

    private String samplePath(String bankName, String sampleName) {
        return new File(new File(mSamplesDir, bankName), sampleName).getAbsolutePath();
    }

    private int padPosition(String bankName, int padIdx) {
        Integer firstPad = mBankFirstPad.get(bankName);
        return firstPad == null ? padIdx : padIdx - firstPad;
    }

    /**
     * The sample file names by pad, "" for an empty pad.
     */
    private List<String> readPads(String bankName) {
        File bankDir = new File(mSamplesDir, bankName);
        List<String> pads = new ArrayList<String>();
        File padsFile = new File(bankDir, PADS_FILE);
        if (padsFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(padsFile));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        pads.add(new File(bankDir, line).isFile() ? line : "");
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                NLog.printStackTrace(e);
            }
        } else {
            String[] names = bankDir.list();
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    if (!name.startsWith(".")) {
                        pads.add(name);
                    }
                }
            }
        }
        return pads;
    }

    private void setPad(String bankName, int position, String sampleName) {
        List<String> pads = readPads(bankName);
        while (pads.size() <= position) {
            pads.add("");
        }
        pads.set(position, sampleName);
        try {
            FileWriter writer = new FileWriter(new File(new File(mSamplesDir, bankName), PADS_FILE));
            try {
                for (String pad : pads) {
                    writer.write(pad + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Writes the microphone into a 16-bit mono WAV file until the recording is stopped.
     */
    private void writeWav(AudioRecord audioRecord, File file) {
        try {
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.setLength(0);
                out.write(new byte[WAV_HEADER_SIZE]);
                short[] samples = new short[2048];
                byte[] bytes = new byte[samples.length * 2];
                int dataSize = 0;
                while (mRecording) {
                    int read = audioRecord.read(samples, 0, samples.length);
                    if (read <= 0) {
                        continue;
                    }
                    for (int i = 0; i < read; i++) {
                        bytes[2 * i] = (byte) samples[i];
                        bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                    }
                    out.write(bytes, 0, read * 2);
                    dataSize += read * 2;
                }
                out.seek(0);
                out.write(wavHeader(dataSize));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            NLog.printStackTrace(e);
        }
    }

    private byte[] wavHeader(int dataSize) {
        int byteRate = mSampleRate * 2;
        byte[] h = new byte[WAV_HEADER_SIZE];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, 36 + dataSize);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);          // fmt chunk size
        h[20] = 1;                  // PCM
        h[22] = 1;                  // mono
        putInt(h, 24, mSampleRate);
        putInt(h, 28, byteRate);
        h[32] = 2;                  // bytes per frame
        h[34] = 16;                 // bits per sample
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataSize);
        return h;
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }
}
