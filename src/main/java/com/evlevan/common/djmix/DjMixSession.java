/*
 * Holds the DJ session as a static singleton and builds its native-backed parts in a fixed order.
 * createInstance may load the native libraries and then calls init. Unless only the bridge object
 * is wanted, init reads the output sample rate and buffer size, prepares storage directories,
 * refreshes bundled files after an app update and initialises the engine. Only if the engine
 * starts does it create the player, mixer, effects, recorder, sample managers and the rest. The
 * accessors return these fields, which stay null when their feature flag is off or the engine
 * fails to start.
 */
package com.evlevan.common.djmix;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.evlevan.common.djmix.api.DjMixAnalyser;
import com.evlevan.common.djmix.api.DjMixCollectionCommand;
import com.evlevan.common.djmix.api.DjMixEngine;
import com.evlevan.common.djmix.api.DjMixFx;
import com.evlevan.common.djmix.api.DjMixJuce;
import com.evlevan.common.djmix.api.DjMixMidi;
import com.evlevan.common.djmix.api.DjMixMixer;
import com.evlevan.common.djmix.api.DjMixPlayer;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.djmix.api.DjMixSampler;
import com.evlevan.common.djmix.api.DjMixWaveforms;
import com.evlevan.common.utils.FileUtils;
import com.evlevan.common.utils.MemoryUtils;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class DjMixSession extends MixSession {

    // variables
    public static DjMixSession instance = null;

    /**
     * Bridge object, and the only component created in justJM mode.
     */
    private DjMixJuce djMixJuce;
    private DjMixEngine djMixEngine;
    private DjMixPlayer djMixPlayer;
    private DjMixAnalyser djMixAnalyser;
    private DjMixMixer djMixMixer;
    private DjMixFx djMixFx;
    private DjMixRemoteMedia djMixRemoteMedia;
    private DjMixMediaLoader djMixMediaLoader;
    private DjMixAutoEngine djMixAutoMixEngine;
    private DjMixSampler djMixSampler;
    /**
     * One manager per entry in sampleDirs, in the same order, so samplesManager(i) matches
     * sampleDirs[i]. It stays null when there are no sample directories.
     */
    private DjMixSamplesManager djMixSamplesManager[] = null;
    private DjMixAbstractRecorder djMixRecorder;
    private DjMixMidi djMixMidi;
    /**
     * Non-null only when handleMidi is set. It is created before the engine is initialised.
     */
    private DjMixMidiManager djMixMidiManager = null;
    private DjMixCollectionCommand djMixCollectionCommand;
    private DjMixWaveforms djMixWaveforms;

    /**
     * Fallback audio settings. init resets them on each full run and then overwrites them with the
     * values the audio service reports.
     */
    int bufferSize = 1024;
    int sampleRate = 44100;

    /**
     * Loads juce_native first, then one of two engine libraries chosen by enableTimeStretch, so
     * that flag must be set before createInstance is called.
     */
    private static void loadNativeLibraries() {
        System.loadLibrary("juce_native");
        if (enableTimeStretch) {
            System.loadLibrary("cross_native_ts");
        } else {
            System.loadLibrary("cross_native");
        }
    }

    /**
     * When the caller loads the libraries, init runs in full; otherwise init gets justJM and
     * builds only the bridge. instance is assigned before init runs, so code reached from init can
     * already use DjMixSession.instance.
     */
    public static void createInstance(Context context, DjMixInitializer djMixInitializer, boolean loadNativeLibs) {
        if (loadNativeLibs) {
            loadNativeLibraries();
        }
        instance = new DjMixSession();
        instance.init(context, djMixInitializer, !loadNativeLibs);
    }

    /**
     * Runs exit and clears the reference, so a second call does nothing.
     */
    public static void deleteInstance() {
        if (instance != null) {
            instance.exit();
            instance = null;
        }
    }

    public static String getApplicationName() {
        // Returns an empty string when no session exists.
        return instance != null ? instance.djMixJuce.getApplicationName() : "";
    }

    /**
     * Has three outcomes: null after a toast when the app data directory is unavailable, an empty
     * string when the Analysis folder cannot be created, and otherwise the folder's absolute path.
     * init treats only null as failure.
     */
    public static String getAnalysisDir(Context context) {
        String analysisDir = "";
        File extFileDir = FileUtils.getApplicationDataDir(context);

        if (extFileDir == null) {
            Toast.makeText(context, R.string.the_external_memory_storage_is_not_mounted, Toast.LENGTH_LONG).show();
            analysisDir = null;
        } else {
            File analysisFile = new File(extFileDir, "Analysis");
            if (!analysisFile.exists() && !analysisFile.mkdirs()) {
                NLog.e("CrossDJ Analysis Dir", "Directory not created");
            } else {
                analysisDir = analysisFile.getAbsolutePath();
            }
        }
        return analysisDir;
    }

    /**
     * Follows the same null, empty-string or path convention. If the folder already exists, the
     * entries directly inside it are deleted first, so cached audio from an earlier run is
     * discarded at each full init.
     */
    private static String getMmapAudioCacheDir(Context context) {
        String audioCacheDir = null;
        File extFileDir = FileUtils.getApplicationDataDir(context);

        if (extFileDir != null) {
            File audioCacheFile = new File(extFileDir, "MmapAudioCache");
            if (!audioCacheFile.exists()) {
                if (!audioCacheFile.mkdirs()) {
                    NLog.e("CrossDJ Analysis Dir", "Directory not created");
                    return "";
                }
            } else {//clear all cached samples at launch
                if (audioCacheFile.isDirectory()) {
                    String[] children = audioCacheFile.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(audioCacheFile, children[i]).delete();
                    }
                }
            }
            audioCacheDir = audioCacheFile.getAbsolutePath();
        }
        return audioCacheDir;
    }

    /**
     * Uses a subfolder of the public Music directory, named by the static recordDir field. It
     * returns null when external storage is not mounted, an empty string when the folder cannot be
     * created, and otherwise the folder path.
     */
    private static String getRecordDir(Context context) {
        String recordDir = "";
        if (!isExternalStorageWritable()) {
            recordDir = null;
        } else {
            File recordFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC), DjMixSession.recordDir);
            if (!recordFile.exists() && !recordFile.mkdirs()) {
                NLog.e("CrossDJ Record Dir", "Directory not created");
            } else {
                recordDir = recordFile.getAbsolutePath();
            }
        }
        return recordDir;
    }


    private static String getSamplesDir(Context context, String smpDirName) {
        return FileUtils.getDirExternal(context, smpDirName);
    }

    private static String getShadersDir(Context context) {
        return FileUtils.getDirExternal(context, "Shaders");
    }

    private static String getMappingsDir(Context context) {
        return FileUtils.getDirExternal(context, "Mappings");
    }


    /**
     * Utility to get default cover.
     *
     * @param context
     * @return null if fail or Path to the default cover image.
     */
    public static String getDefaultArtworkUploadFile(Context context) {
        AssetManager assetManager = context.getAssets();
        String extFileStr = FileUtils.getDirExternal(context, "upload");
        String returnPath;

        if (extFileStr == null)
            returnPath = null;
        else {
            File defaultArtworkFile = new File(extFileStr, "defaultArtwork.png");
            // The asset is copied only when no copy exists yet, so later calls reuse the file
            // already on disk.
            if (defaultArtworkFile.exists())
                returnPath = defaultArtworkFile.getPath();
            else {
                try {
                    MemoryUtils.copyAsset(assetManager, "upload/defaultArtwork.png", defaultArtworkFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                returnPath = defaultArtworkFile.getPath();
            }
        }

        return returnPath;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * Private, so sessions are created only through createInstance.
     */
    private DjMixSession() {
    }

    /**
     * Returns true at once in justJM mode and false when the analysis directory is unavailable.
     * Otherwise it returns whether the engine initialised.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean init(Context context, DjMixInitializer djMixInitializer, boolean justJM) {
        djMixJuce = new DjMixJuce(context);

        if (justJM) return true;

        djMixJuce.init();
        djMixEngine = new DjMixEngine();

        boolean engineInit = false;

        bufferSize = 1024; // default minimum buffer size
        sampleRate = 44100; // default minimum sample rate

        // The output sample rate and frames-per-buffer properties are read only from API 17 on;
        // older releases keep 44100 Hz and 1024 frames. For example, reported values "48000" and
        // "192" give sampleRate 48000 and bufferSize 192.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (currentapiVersion >= 17 /*JELLY_BEAN_MR1*/) {
            String SavedSampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            String SavedBufferSize = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

            if (SavedSampleRate != null) {
                try {
                    sampleRate = Integer.parseInt(SavedSampleRate);
                } catch (NumberFormatException e) {
                    // Nothing to do here, sampleRate is already at minimum
                }
            }
            if (SavedBufferSize != null) {
                try {
                    bufferSize = Integer.parseInt(SavedBufferSize);
                } catch (NumberFormatException e) {
                    // Nothing to do here, bufferSize is already at minimum
                }
            }
        }
        // A missing data directory ends init here, with the bridge initialised and the engine
        // object created but not initialised.
        String analysisDir = getAnalysisDir(context);
        if (analysisDir == null) {
            return false;
        }
        // This call stores the current version code, so a second call in the same launch would
        // return false. Its single result decides whether mappings, shaders and samples are
        // refreshed from the APK.
        boolean isNewVersionCode = newVersionCode(context);
        String mappingsDir = getMappingsDir(context);
        String shadersDir = getShadersDir(context);
        // The MIDI manager is created before the engine starts, so its USB handler is installed
        // even when engine start later fails. djMixMidi is created only after a successful start.
        if (handleMidi) {
            djMixMidiManager = new DjMixMidiManager(mappingsDir, isNewVersionCode, context);
        }
        if (isNewVersionCode && handleWaveforms) {
            // The shader refresh runs on this thread, while the mappings copy runs on the MIDI
            // manager's background thread.
            MemoryUtils.updateFilesFromApk(context, "shaders", new File(shadersDir));
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int openSLMode = getOpenSLMode(sharedPrefs);
        // getMmapAudioCacheDir is evaluated in this call, which clears the audio cache. The stored
        // OpenSL mode is passed as a boolean, and any non-zero value means true.
        engineInit = djMixEngine.initialize(bufferSize, sampleRate, analysisDir, mappingsDir, shadersDir,
                getMmapAudioCacheDir(context), useOggEncoder(sharedPrefs), openSLMode != 0, djMixInitializer);
        // Everything below needs a running engine; if initialize fails, these accessors return
        // null.
        if (engineInit) {
            djMixPlayer = new DjMixPlayer();
            djMixSampler = new DjMixSampler();
            djMixAnalyser = new DjMixAnalyser();
            djMixMixer = new DjMixMixer();
            djMixFx = new DjMixFx();
            djMixRemoteMedia = new DjMixRemoteMedia();
            if (handleMidi) {
                djMixMidi = new DjMixMidi();
            }
            djMixCollectionCommand = new DjMixCollectionCommand();
            djMixRemoteMedia.init(context);

            if (handleWaveforms) {
                djMixWaveforms = new DjMixWaveforms();
            }
            djMixMediaLoader = new DjMixMediaLoader(context);
            djMixAutoMixEngine = new DjMixAutoEngine(context);
            // If creating the recorder throws, recorder() returns null and the rest of init still
            // runs.
            try {
                createNewRecorder(context);
            } catch (Exception e) {
                djMixRecorder = null;
            }
            // Samplers specific
            if (sampleDirs != null) {
                int smpManagerNumber = sampleDirs.length;
                if (smpManagerNumber > 0) {
                    djMixSamplesManager = new DjMixSamplesManager[smpManagerNumber];
                    for (int smIndex = 0; smIndex < smpManagerNumber; smIndex++) {
                        djMixSamplesManager[smIndex] =
                                new DjMixSamplesManager(getSamplesDir(context, sampleDirs[smIndex]),
                                        sampleRate, sampleDirs[smIndex].toLowerCase(Locale.ENGLISH));
                        if (isNewVersionCode)
                            djMixSamplesManager[smIndex].updateSamplesFromApk(context);
                    }
                }
            }
        }
        return engineInit;
    }

    /**
     * Does nothing when djMixEngine is null, which is the case after a justJM init, so the
     * bridge's exit is skipped as well. When the engine exists, it is shut down before the bridge
     * exits.
     */
    @Override
    public void exit() {
        if (djMixEngine != null) {
            if (djMixMidiManager != null) {
                djMixMidiManager.exit();
            }
            if (djMixAutoMixEngine != null) {
                djMixAutoMixEngine.exit();
            }
            if (djMixPlayer != null) {
                djMixPlayer.exit();
            }
            if (djMixMediaLoader != null) {
                djMixMediaLoader.exit(this);
            }
            djMixEngine.shutdown();
            djMixJuce.exit();
        }
    }

    /**
     * Returns the stored mode if there is one. On first use it picks 1 for a few device and
     * manufacturer string matches and 0 otherwise, then stores the choice so detection runs only
     * once. Setting the preference back to -1 makes it detect again.
     */
    private int getOpenSLMode(SharedPreferences sharedPrefs) {

        int openSLMode = sharedPrefs.getInt("open_sl_mode", -1);

        if (openSLMode == -1) {
            if (((Build.DEVICE.contains("klte") || Build.DEVICE.contains("millet")) && Build.MANUFACTURER.contains("samsung"))
                    || (Build.DEVICE.contains("D6503") && Build.MANUFACTURER.contains("Sony"))) {
                openSLMode = 1;
            } else {
                openSLMode = 0;
            }
            sharedPrefs.edit().putInt("open_sl_mode", openSLMode).commit();
        }

        return openSLMode;

    }


    /**
     * Compares the installed versionCode with the last stored one. For example, stored 41 and
     * installed 42 stores 42 and returns true. A fresh install with any positive code also returns
     * true, because the stored default is 0. If the package lookup fails, versionCode stays 0 and
     * the result is false.
     */
    private boolean newVersionCode(Context _context) {
        boolean newCode = false;
        int versionCode = 0;
        try {
            versionCode = _context.getPackageManager()
                    .getPackageInfo(_context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        int previousVersionCode = sharedPrefs.getInt("appVersionCode", 0);

        if (versionCode > previousVersionCode) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("appVersionCode", versionCode);
            editor.commit();
            newCode = true;
        }

        return newCode;
    }

    /**
     * Below API 18 (JELLY_BEAN_MR2) Ogg is always used. From API 18 on, Ogg is used only when the
     * rec_type preference is 1.
     */
    private boolean useOggEncoder(SharedPreferences sharedPrefs) {
        int recorderType = sharedPrefs.getInt("rec_type", 0);
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || recorderType == 1);
    }

    /**
     * Always records in stereo at the current sampleRate, so it must run after init has set that
     * field. Calling it again replaces the recorder with one that matches the current rec_type
     * preference.
     */
    public void createNewRecorder(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useOgg = useOggEncoder(sharedPrefs);
        if (useOgg)
            djMixRecorder = new DjMixOggRecorder(context, getRecordDir(context), sampleRate, 2);
        else
            djMixRecorder = new DjMixDroidRecorder(context, getRecordDir(context), sampleRate, 2);
    }

    @Override
    public DjMixAbstractRecorder recorder() {
        return djMixRecorder;
    }

    /**
     * Returns {sampleRate, bufferSize, 1 if the engine reports NEON support else 0}. engine() must
     * be non-null, so call this only after a full init.
     */
    public int[] getInfoForEmail() {
        int fastOrEfficient;
        if (!engine().hasNeon()) fastOrEfficient = 0;
        else fastOrEfficient = 1;
        return new int[]{sampleRate, bufferSize, fastOrEfficient};
    }

    @Override
    public IMixEngine engine() {
        return djMixEngine;
    }

    @Override
    public DjMixJuce juce() {
        return djMixJuce;
    }

    @Override
    public IMixPlayer player() {
        return djMixPlayer;
    }

    @Override
    public IMixSampler sampler() {
        return djMixSampler;
    }

    @Override
    public IMixAnalyser analyser() {
        return djMixAnalyser;
    }

    @Override
    public IMixMixer mixer() {
        return djMixMixer;
    }

    @Override
    public IMixFx fx() {
        return djMixFx;
    }

    @Override
    public DjMixRemoteMedia remoteMedia() {
        return djMixRemoteMedia;
    }

    @Override
    public MixMediaLoader mediaLoader() {
        return djMixMediaLoader;
    }

    @Override
    public DjMixAutoEngine autoMixEngine() {
        return djMixAutoMixEngine;
    }

    /**
     * Returns null instead of throwing for a negative or out-of-range index, or when there are no
     * sample managers.
     */
    @Override
    public DjMixSamplesManager samplesManager(int index) {
        if (djMixSamplesManager == null || index < 0 || index >= djMixSamplesManager.length) {
            return null;
        } else {
            return djMixSamplesManager[index];
        }
    }

    @Override
    public DjMixMidiManager midiManager() {
        return djMixMidiManager;
    }

    @Override
    public DjMixMidi midi() {
        return djMixMidi;
    }

    @Override
    public DjMixCollectionCommand collectionCommand() {
        return djMixCollectionCommand;
    }

    @Override
    public DjMixWaveforms waveforms() {
        return djMixWaveforms;
    }


    /**
     * Callbacks the host app passes to createInstance; init forwards this object to the engine's
     * initialize.
     */
    public interface DjMixInitializer {
        // methods
        String getUniqueAppId();

        void initMixSessionClass();

        void initMixSessionInstance();

        void doInitialisation();

        String getMode();

        String[][] getRemoteMediaConfiguration();

        void exitMixSessionInstance();
    }
}
