package com.evlevan.common.djmix;

/**
 * Interface to control mixer parameters like cross fader, gain, etc ...
 *
 */
public interface IMixMixer {

	/**
	 * Every constant is set and read through setMixerParameter and getMixerParameter as a value
	 * normalized to 0..1. MASTER_VOL_UP and MASTER_VOL_DOWN take a relative delta instead.
	 */
	public enum Parameters
	{
		MASTER_VOL,
		MASTER_VOL_UP,// value as positive or negative relative delta (-1.0 to default value (ie. 1.0))
		MASTER_VOL_DOWN,// value as positive or negative relative delta (-1.0 to default value (ie. 1.0))
		CROSS_FADER,

		GAIN_A,
		GAIN_B,

		SAMPLER_GAIN_A,
		SAMPLER_GAIN_B,

		VOLUME_A, // Use GAIN_A instead
		VOLUME_B, // Use GAIN_B instead
		EQ_PRESET,
		EQ_BASS_A,
		EQ_BASS_B,
		EQ_MID_A,
		EQ_MID_B,
		EQ_TREBBLE_A,
		EQ_TREBBLE_B,
		MIX_MODE,
		MONITOR_A,
		MONITOR_B,
		MONITOR_MIX,
		MONITOR_VOL,
		INVERT_SPLIT_MONO,
	}

	/**
	 * The "8" and "16" markers count constants from one. BASS_A is the 8th constant, ordinal 7,
	 * and CUE_MONITOR_MIX is the 16th, ordinal 15. Inserting a constant shifts every later
	 * ordinal.
	 */
	public enum ListenableParam
	{
		MASTERVOL,
		CROSSFADER,
		VU_METERS,
		VOLUMEA,			// Use GAIN_A instead
		VOLUMEB,			// Use GAIN_B instead
		GAINA,
		GAINB,
		// 8
		BASS_A,
		BASS_B,
		MID_A,
		MID_B,
		TREBLE_A,
		TREBLE_B,
		CUE_MONITOR_A,
		CUE_MONITOR_B,
		// 16
		CUE_MONITOR_MIX,
		CUE_MONITOR_VOL,
		SAMPLER_GAINA,
		SAMPLER_GAINB,
	}

	/**
	 * Set the mixer parameter to a value between 0 and 1.0
	 * <br>0 meaning the min available value of the parameter
	 * <br>1 meaning the max available value of the parameter
	 *
	 * @param p the parameter to set
	 * @param value the value to set
	 */
	public abstract void setMixerParameter(Parameters p, double value);

	/**
	 * Get the mixer parameter value between 0 and 1.0
	 * <br>0 meaning the min available value of the parameter
	 * <br>1 meaning the max available value of the parameter
	 *
	 * @param p the parameter to set
	 * @return value the value of the associated parameter
	 */
	public abstract double getMixerParameter(Parameters p);

	/**
	 * Register a listener on a parameter
	 *
	 * @param param the param to listen
     * @param fileId File ID to map the game to app preference tags
	 * @return true if listener has been added, false if already registered or param is unavailable
	 *
	 * @see #unRegisterListener(Object)
	 */
	public abstract boolean registerListener(ListenableParam param, String fileId, Object delegateVu);

	/**
	 * unregister a listener
	 *
	 * @param listenerDelegate the delegate to unregister
	 * @return true if the delegate has been removed from registered VU Listeners otherwise false.
	 *
	 * @see #registerListener(ListenableParam, String, Object)
	 */
	public abstract boolean unRegisterListener(Object listenerDelegate);

	/**
	 * Utility class for IMixMixer functions
	 */
	public static class Utility
	{

		/**
		 * Index 0 resets deck A and any other value, including -1 or 2, resets deck B. EQ bands
		 * and gain go to 0.5, the middle of the normalized range. Crossfader, master volume and
		 * monitor settings are left as they are.
		 */
		public static void reset(int deckIdx) {
			if ( deckIdx == 0)
			{
				MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_BASS_A, .5);
				MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_MID_A, .5);
				MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_TREBBLE_A, .5);
				MixSession.getInstance().mixer().setMixerParameter(Parameters.GAIN_A, .5);
			}
			else
			{
				MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_BASS_B, .5);
				MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_MID_B, .5);
				MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_TREBBLE_B, .5);
				MixSession.getInstance().mixer().setMixerParameter(Parameters.GAIN_B, .5);
			}
		}

		/**
		 * Has the same effect as reset(0) followed by reset(1), with the A and B writes
		 * interleaved per parameter.
		 */
		public static void resetAll() {
			MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_BASS_A, .5);
			MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_BASS_B, .5);
			MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_MID_A, .5);
			MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_MID_B, .5);
			MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_TREBBLE_A, .5);
			MixSession.getInstance().mixer().setMixerParameter(Parameters.EQ_TREBBLE_B, .5);
			MixSession.getInstance().mixer().setMixerParameter(Parameters.GAIN_A, .5);
			MixSession.getInstance().mixer().setMixerParameter(Parameters.GAIN_B, .5);
		}
	}
}
