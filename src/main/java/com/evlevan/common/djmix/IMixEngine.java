/*
 * Declares the audio engine contract. initialize takes the requested sample rate and buffer size,
 * a library directory, an output directory, two data directories, interpolation and time-stretch
 * flags and a listener object, and returns a success flag, as shutdown does. Global options are
 * set through int or boolean setters, and getters report NEON support and memory used for caching.
 */
package com.evlevan.common.djmix;

public interface IMixEngine {


	/*************************************************
	*       Lifecycle
	**************************************************/

	abstract public boolean initialize(final int requestedSampleRate, final int requestedBufferSize,
									   final String libDir, final String outputDir, final String dataDirA,
									   final String dataDirB, final boolean usePreciseInterpolation,
									   final boolean isDynamicTimeStretch , final Object jniListener);

	abstract public boolean shutdown();


	/*************************************************
	 *       Set parameter functions
	 **************************************************/

	abstract public void setSnapAndQuantize(boolean onOff);

	abstract public void setSamplerQuantize(int value);

	abstract public void setMasterLimiter (final boolean onOff);

	abstract public void setDecoderOption(int value);

	abstract public void setOutputsNumber(int value);

	abstract public void setSyncMode(int value);

	/*************************************************
	 *       Get parameter functions
	 **************************************************/

	/**
	 * query native lib for NEON availability
	 * @return true if library provide NEON code
	 */
	abstract public boolean hasNeon();

	/**
	 * Returned as a long, so totals beyond the int range fit.
	 */
	abstract public long getTotalMemoryUsedForCaching();

	/*************************************************
	 *       Functions
	 **************************************************/
	public abstract void changeAudioOutState(boolean play);
}
