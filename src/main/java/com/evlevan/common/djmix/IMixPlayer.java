package com.evlevan.common.djmix;

/**
 * Every method taking a player or deckIdx expects PLAYER_A or PLAYER_B.
 */
public interface IMixPlayer {

	/**
	 * These values match the deck indexes used by IMixMixer.Utility.reset, which treats 0 as deck
	 * A and anything else as deck B.
	 */
	public static final int PLAYER_A = 0;
	public static final int PLAYER_B = 1;

	/**
	 * The block comment after this enum says SEEK_TO, LOOP and LOOP_LENGTH carry milliseconds
	 * rather than a 0..1 value. SEEK_TO accepts MAX_VALUE to jump to the end.
	 */
	public enum Parameters
	{
		PITCH_VALUE,
		PITCH_RANGE,
		PITCH_MODE,
		SCRATCH_START,
		SCRATCH_MOVE,
		SCRATCH_END,
		SEEK_TO,
		LOOP,
		LOOP_LENGTH,
		LOOP_MODE,
		BEND,				// from -1.0 to +1.0
		BEND_VALUE,			// from 0 to +1.0 :negative value means continuous down, positive : continuous up
		AUTOCUE_POS_MS,

		// 	Beat Grid edit
		BEATGRID_STRETCH,
		BEATGRID_STRETCH_BY_FACTOR,
		BEATGRID_MOVE,
		BEATGRID_SET_BPM,
		BEATGRID_SET_MASTERDOWNBEAT,
		BEATGRID_RESTORE,
		BEATGRID_END_EDITING,
	}

	/*SCRATCH_START, normalizedRatio,
	 SCRATCH_MOVE, deltaTime, deltaRatio
	 SCRATCH_END, normalizedRatio
	 SEEK_TO, POS_IN_MS (MAX_VALUE if seek to end)
 	 LOOP, POS_IN_MS
  	LOOP_LENGTH, LOOP_LENGTH_IN_MS
  	LOOP_MODE, onOff (1.0 on 0 off)
  	BEND, onOff (1.0 on 0 off)
  	AUTOCUE_POS_MS= Set/unset autocue position*/

	enum ListenableParam
	{
		POSITION,
		PLAYSTATE,
		CUESTATE,
		CUEPOS,
		NORMALIZED_PITCH,
		PITCH,
		PITCHRANGE,
		PITCHMODE,
		PITCHMODE_REQUEST,
		PITCHBEND,	// Bend ratio from 0.0 to 1.0
		PEAK_HAS_CHANGED,
		MASTERDOWNBEAT,
		BEATGRID_BPM,
		BEATGRID_END,
		LOCATORSTATE,
		LOOPINFO,
		LOOPMODE,
		CACHING_PROGRESS,
	}

	/**
	 * RESET is a separate state from STOP.
	 */
	enum PlayerState
	{
		PLAY, PAUSE, STOP, RESET
	}

	public enum CueState
	{
		OFF, ON
	}

	public enum LocatorAction
	{
		/** Touched while locator is ON*/
		TOUCHED_DOWN,
		/*finger has been release and locator is set ON , should be used to actually ask for locator ON  */
		TOUCHED_UP,
		/** Remove the locator with given index */
		REMOVE,
	}

	/**
	 * Each delegate is bound to one player. unRegisterListener must therefore be given the same
	 * player index it was registered with.
	 */
	public boolean registerListener(int player, ListenableParam param, final String fileId, Object jniListenerDelegate);

	/**
	 * unregister a listener
	 * @param jniListenerDelegate the listener to unregister
	 * @return true if the delegate has been removed from registered JNI Listeners otherwise false.
	 * @see #registerListener(int, com.evlevan.common.djmix.IMixPlayer.ListenableParam, String, Object)
	 */
	public boolean unRegisterListener(int player, Object jniListenerDelegate);

	/**
	 * Set the specified player parameter
	 *
	 * @param player the player ID
	 * @param param the parameter to set
	 * @param value the value to set normalized between 0 and 1.0
	 */
	public void setPlayerParameter(int player, Parameters param, double value);

	/**
	 * Do a scratch event on a player
	 * @param player the player ID
	 * @param param the scratch type must be one of {@link com.evlevan.common.djmix.IMixPlayer.Parameters#SCRATCH_START},
	 * {@link com.evlevan.common.djmix.IMixPlayer.Parameters#SCRATCH_MOVE} or
	 * {@link com.evlevan.common.djmix.IMixPlayer.Parameters#SCRATCH_END}
	 * @param normalizedRatio a normalized ratio
	 * @param deltaTime the delta time will be 0 for scratch start and end
	 */
	public void scratchEvent(int player, Parameters param, double normalizedRatio, double deltaTime);

	public void setPlayerState(int player, PlayerState state);

	/**
	 * startPositionInMs is in milliseconds. A false return means the track was not accepted for
	 * loading.
	 */
	public boolean setPlayerTrack(int player, final String filePath, final String trackTitle, final int mediaId, final long startPositionInMs);

	/**
	 * Set the cue state
	 * NOTE: if needed this will change the play state to match Cue state
	 *
	 * @param player the player
	 * @param cueState the new cue State
	 * @return true if the cue state has been changed, false otherwise
	 */
	public boolean setCueState(int player, CueState cueState);

	/**
	 * Peak data is returned as raw bytes. The index selects which array of the player is read.
	 */
	public byte[] getPlayerPeakArray(int player, int index);

	/**
	 * query native lib for Player state
	 * @param player the player ID
	 * @return the current player state
	 */
	public PlayerState getPlayerState(int player);

	/**
	 * Internal engine use for data sync
	 * This will set the sync state for the specified player
	 * @param player the player ID blocked
	 */
	public void syncPlayer(int player);

	/**
	 * Dirty workaround
	 * Some information are not sharable between java and native C++ code yet
	 */
	public double getPlayerDownBeat(int player);

	public void setMasterDownBeat(int player);

	public void exit();

	/**
	 * Set DB stored parameter
	 *
	 * @param player the player to set parameters into
	 * @param params a double array of all parameters
	 */
	void setDbParams(int player, double[] params);

	/**
	 * Get the BPM of the specified player
	 *
	 * @param player the player
	 * @return the associated player BPM
	 */
	float getPlayerBpm(int player);

	/**
	 * Apply an action on a locator of the specified player
	 *
	 * @param player the player
	 * @param keyId the locator index
	 * @param locatorAction the action to apply
	 */
	void locatorAction(int player, int keyId, LocatorAction locatorAction);

	/**
	 * Get the currently loaded track duration of a specified deck.
	 *
	 * @param deckIdx the deck to get track duration from
	 * @return the duration of the track loaded inside given deck index,
	 * or -1 if deck is invalid or no track has been loaded yet
	 */
	long getTrackDuration(int deckIdx);

	/**
	 * Unload a specified player
	 *
	 * @param player the player to unload
	 */
	void unloadTrack(int player);

	/**
	 * deckIdx uses the same numbering as the player argument of the other methods.
	 */
	public int getLoadingErrorCode(int deckIdx);

	/**
	 * Test if Online remote music (Deezer), started directly by a played, is currently playing
	 *
	 * @return true if an online music is currently playing
	 */
	boolean isOnlineMusicPlaying();
}
