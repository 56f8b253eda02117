package com.evlevan.common.djmix;

/**
 * The sample players. Samples are loaded and started through IMixPlayer with the indices of
 * DjMixSamplesManager.getSampleIndex.
 */
public interface IMixSampler {

	// Listenable parameters
	public static enum ListenableParam {
		NUM_PLAYING_VOICES,
		ACTUAL_START
	}

	void stopAllVoices(int samplerIdx);

	/**
	 * Both parameters call back with a float array and its size: the sample index first, then for
	 * NUM_PLAYING_VOICES the number of voices playing it.
	 * @return false if the listener could not be registered
	 */
	boolean registerListener(int playerIdx, ListenableParam param, String callbackName, Object callback);

	boolean unRegisterListener(int playerIdx, Object callback);
}
