/*
 * Builds a MixSession on top of an Android player back end and keeps it as one static instance.
 * createInstance constructs the session and calls init, which creates the player, auto-mix engine
 * and media loader from a Context. deleteInstance calls exit and clears the instance. The getters
 * hand out those objects, a mixer adapter that forwards master volume to the player, and
 * placeholder engine, sampler, fx and analyser objects that do nothing. Remote media, juce and
 * samples managers come from the session returned by MixSession.getDjMixInstance(), and the
 * recorder, MIDI, collection and waveform getters return null.
 */
package com.evlevan.common.djmix.androidplayer;

import android.content.Context;

import com.evlevan.common.djmix.DjMixAbstractRecorder;
import com.evlevan.common.djmix.DjMixMidiManager;
import com.evlevan.common.djmix.DjMixSamplesManager;
import com.evlevan.common.djmix.IMixAnalyser;
import com.evlevan.common.djmix.IMixEngine;
import com.evlevan.common.djmix.IMixFx;
import com.evlevan.common.djmix.IMixMixer;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.IMixSampler;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixCollectionCommand;
import com.evlevan.common.djmix.api.DjMixJuce;
import com.evlevan.common.djmix.api.DjMixMidi;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.djmix.api.DjMixWaveforms;

public class APMixSession extends MixSession {

	/**
	 * Null until createInstance runs, and null again after deleteInstance. createInstance assigns
	 * a new session here without calling exit on one already stored, so call deleteInstance first
	 * when replacing it.
	 */
	public static APMixSession instance = null;

	private APMixAutoEngine apMixAutoEngine;
	private MixMediaLoader apMixMediaLoader;
	private APMixPlayer apMixPlayer;
	/**
	 * Reads apMixPlayer on each call, so it only works between init and exit, the span in which
	 * that field is non-null.
	 */
	private IMixMixer apMixMixer = new IMixMixer() {

		@Override
		public void setMixerParameter(Parameters paramdId, double value) {
			switch (paramdId) {
				case MASTER_VOL:
					// The double is narrowed to float, so 0.123456789 reaches the player as about
					// 0.12345679; any parameter other than MASTER_VOL is ignored.
					apMixPlayer.setMasterVolume((float) value);
					break;
			}
		}

		@Override
		public double getMixerParameter(Parameters paramdId) {
			// Stays 0 for every parameter except MASTER_VOL, so a caller cannot tell an unhandled
			// parameter from a zero volume.
			double result = 0;
			switch (paramdId) {
				case MASTER_VOL:
					result = apMixPlayer.getMasterVolume();
					break;
			}

			return result;
		}

		@Override
		public boolean registerListener(ListenableParam paramToListen,
										String callbackName, Object object) {
			return false;
		}

		@Override
		public boolean unRegisterListener(Object object) {
			return false;
		}
	};

	/**
	 * Placeholder engine: every method does nothing. initialize, shutdown and hasNeon report
	 * false, and the cache size reports 0.
	 */
	private IMixEngine dummyEngine = new IMixEngine() {

		@Override
		public boolean initialize(int bufferSize, int sampleRate, String sessionBasePath, String sessionTempDir, String resourceFolder, String cacheBasePath, boolean useMmap, boolean useGlbCache, Object assetManager) {
			return false;
		}

		@Override
		public boolean shutdown() {
			return false;
		}

		@Override
		public void changeAudioOutState(boolean isStop) {

		}

		@Override
		public void setMasterLimiter(boolean setLimiter) {

		}

		@Override
		public void setSnapAndQuantize(boolean snapOn) {

		}

		@Override
		public void setSamplerQuantize(int quantizeMode) {

		}

		@Override
		public void setSyncMode(int syncMode) {

		}

		@Override
		public long getTotalMemoryUsedForCaching() {
			return 0;
		}

		@Override
		public boolean hasNeon() {
			return false;
		}

		@Override
		public void setOutputsNumber(int outputsNumber) {

		}

		@Override
		public void setDecoderOption(int decoderOption) {

		}
	};

	private IMixSampler dummySampler = new IMixSampler() {
		@Override
		public void stopAllVoices(int samplerIdx) {

		}

		@Override
		public boolean registerListener(int playerIdx, ListenableParam param, String sig, Object callback) {
			return false;
		}

		@Override
		public boolean unRegisterListener(int playerIdx, Object callback) {
			return false;
		}
	};

	private IMixFx dummyFx = new IMixFx() {
		@Override
		public String[] getFxList() {
			// Callers of fx().getFxList() get null here, not an empty array, and must check for
			// it.
			return null;
		}

		@Override
		public void selectFx(int fxBlockIdx, int fxIdx) {

		}

		@Override
		public void setFxParam(int fxBlockIdx, double xp, double yp) {

		}

		@Override
		public void activateFx(int fxBlockIdx, boolean value) {

		}

		@Override
		public boolean registerListener(int playerIdx, ListenableParam paramToListen, String callbackName, Object callback) {
			return false;
		}

		@Override
		public boolean unRegisterListener(int playerIdx, Object callback) {
			return false;
		}
	};

	/**
	 * Placeholder analyser: nothing is analysed. The getters give 0 for BPM and down beat and null
	 * for the peak array and key, and every listener call returns false.
	 */
	private IMixAnalyser dummyAnalyser = new IMixAnalyser() {
		@Override
		public void setAnalysisFlags(int analysisType, int analysisFlagsMask, boolean newValue) {

		}

		@Override
		public void analyseTrack(String trackAbsoluteFilePath, String trackUniqueId) {

		}

		@Override
		public void cancelAnalysis(int fileIndex) {

		}

		@Override
		public byte[] getAnalysedPeakArray(int fileIndex) {
			return null;
		}

		@Override
		public float getAnalysedBpm() {
			return 0;
		}

		@Override
		public String getAnalysedKey() {
			return null;
		}

		@Override
		public double getAnalysedDownBeat() {
			return 0;
		}

		@Override
		public void removeAnalysis(String trackUniqueId) {

		}

		@Override
		public boolean registerListener(ListenableParam paramToListen, String callbackName, Object object) {
			return false;
		}

		@Override
		public boolean registerListener(int playerIdx, ListenableParam paramToListen, String callbackName, Object object) {
			return false;
		}

		@Override
		public boolean unRegisterListener(Object object) {
			return false;
		}

		@Override
		public boolean unRegisterListener(int playerIdx, Object object) {
			return false;
		}
	};

	public static void createInstance(Context context) {
		instance = new APMixSession();
		instance.init(context);
	}

	public static void deleteInstance() {
		// The null check lets deleteInstance be called repeatedly, or before createInstance, with
		// no effect.
		if (instance != null) {
			instance.exit();
			instance = null;
		}
	}

	/**
	 * Private, so the static createInstance is the only way to build a session.
	 */
	private APMixSession() {
	}

	/**
	 * All three collaborators get the same Context. The method returns false in every case,
	 * whatever was created, and createInstance does not check the result.
	 */
	public boolean init(Context context) {
		apMixPlayer = new APMixPlayer(context);
		apMixAutoEngine = new APMixAutoEngine(context);
		apMixMediaLoader = new APMixMediaLoader(context);
		return false;
	}

	@Override
	public void exit() {
		// Only the player is shut down and dropped. Afterwards player() returns null and the mixer
		// adapter needs a new init before use, while the auto engine and media loader stay in
		// place.
		apMixPlayer.exit();
		apMixPlayer = null;
	}

	// Getters

	@Override
	public DjMixAbstractRecorder recorder() {
		return null;
	}

	@Override
	public IMixEngine engine() {
		return dummyEngine;
	}

	@Override
	public IMixPlayer player() {
		return apMixPlayer;
	}

	@Override
	public IMixSampler sampler(){
		return dummySampler;
	}

	@Override
	public IMixAnalyser analyser() {
		return dummyAnalyser;
	}

	@Override
	public IMixMixer mixer() {
		return apMixMixer;
	}

	@Override
	public IMixFx fx() {
		return dummyFx;
	}

	@Override
	public DjMixRemoteMedia remoteMedia() {
		// Delegates to the session from MixSession.getDjMixInstance(), so remote media, juce and
		// samplesManager share that session's objects rather than holding their own.
		return MixSession.getDjMixInstance().remoteMedia();
	}

	@Override
	public DjMixJuce juce() {
		return MixSession.getDjMixInstance().juce();
	}

	@Override
	public MixMediaLoader mediaLoader() {
		return apMixMediaLoader;
	}

	@Override
	public MixAutoEngine autoMixEngine() {
		return apMixAutoEngine;
	}

	@Override
	public DjMixSamplesManager samplesManager(int type) {
		return MixSession.getDjMixInstance().samplesManager(type);
	}

	@Override
	public DjMixMidiManager midiManager() {
		// Like recorder(), the MIDI, collection command and waveform getters return null, so
		// callers must check before use.
		return null;
	}

    @Override
    public DjMixMidi midi() {
        return null;
    }

    @Override
    public DjMixCollectionCommand collectionCommand() {
        return null;
    }

    @Override
    public DjMixWaveforms waveforms() {return null;}

}
