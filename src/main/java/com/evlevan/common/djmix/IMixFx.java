package com.evlevan.common.djmix;

/**
 * The effects of the two FX blocks, one per player. fxBlockIdx and playerIdx are both the player
 * index, 0 for player A.
 */
public interface IMixFx {

	// Listenable parameters
	public static enum ListenableParam {
		SELECTED_FX,
		XY,
		FX_ENABLED
	}

	/**
	 * @return the names of the available effects, indexed as selectFx expects them.
	 */
	String[] getFxList();

	void selectFx(int fxBlockIdx, int fxIdx);

	/**
	 * @param xp x of the FX pad, from 0.0 to 1.0
	 * @param yp y of the FX pad, from 0.0 to 1.0
	 */
	void setFxParam(int fxBlockIdx, double xp, double yp);

	void activateFx(int fxBlockIdx, boolean value);

	/**
	 * SELECTED_FX and FX_ENABLED call back with an int, XY with a float array and its size.
	 * @return false if the listener could not be registered
	 */
	boolean registerListener(int playerIdx, ListenableParam paramToListen, String callbackName, Object callback);

	boolean unRegisterListener(int playerIdx, Object callback);
}
