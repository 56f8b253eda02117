package com.evlevan.common.db;

import android.content.ContentResolver;
import android.content.Context;

import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;

/**
 * @brief This class is responsible for bridging between the database and the cue/loop blocks in DJ Mix Engine.
 */
public abstract class MvCollectionController implements MixSession.ModeListener {

	public interface MvCollectionControllerFactory {
		MvCollectionController create(int playerIdx, ContentResolver contentResolver);
	}

	public enum idCues {
		MainCue, MainLoopId, MainLoopStart, Locator1, Locator2, Locator3, Locator4, Locator5, Locator6, Locator7, Locator8
	}

	private static MvCollectionControllerFactory sFactory;

	public static void setFactory(MvCollectionControllerFactory factory) {
		sFactory = factory;
	}

	/**
	 * @brief Abstract factory method
	 * @param playerIdx DJ Mix Engine player index (should be 0 or 1).
	 * @param context Needed to retrieve a content resolver from the application context.
	 * @return concrete instance of MvCollectionController, or null if no factory is registered or context is null.
	 */
	static public MvCollectionController create(int playerIdx, Context context) {
		MvCollectionController ctrl = null;
		if (sFactory != null && context != null) {
            ctrl = sFactory.create(playerIdx, context.getApplicationContext().getContentResolver());
			// Only controllers that manage cue/loop data follow mode changes. destroy()
			// unregisters under the same check, so manageCueLoop() must return the same value for
			// the whole life of an instance.
			if (ctrl.manageCueLoop()) {
                MixSession.registerModeListener(ctrl);
            }
        }
		return ctrl;
	}
	
	protected int mPlayerIdx;
	protected ContentResolver mContentResolver;
	private MediaInfo mCurrentMediaInfo;
	
	protected MvCollectionController(int playerIdx, ContentResolver contentResolver) {
		mPlayerIdx = playerIdx;
		mContentResolver = contentResolver;
	}

    public void unRegisterNativeListeners() {
        IMixPlayer djMixPlayer = MixSession.getInstance().player();
        djMixPlayer.unRegisterListener(mPlayerIdx, this);
    }

    public void destroy(){
        if (manageCueLoop()) {
            MixSession.unRegisterModeListener(this);
        }
    }

	public void registerNativeListeners() {
		IMixPlayer djMixPlayer = MixSession.getInstance().player();

		// Each string names a listener method on this class; renaming cuePosListener,
		// loopListener, loopModeListener or locatorStateListener requires changing the matching
		// string here.
		djMixPlayer.registerListener(mPlayerIdx, IMixPlayer.ListenableParam.CUEPOS, "cuePosListener", this);
		djMixPlayer.registerListener(mPlayerIdx, IMixPlayer.ListenableParam.LOOPINFO, "loopListener", this);
		djMixPlayer.registerListener(mPlayerIdx, IMixPlayer.ListenableParam.LOOPMODE, "loopModeListener", this);
		djMixPlayer.registerListener(mPlayerIdx, IMixPlayer.ListenableParam.LOCATORSTATE, "locatorStateListener", this);
	}

	public abstract void loadCueLoopsToDjMixEngine();
	public abstract void saveLoop(int loopIndex, float loopPositionMs);
	public abstract void saveMainCue(float mainCuePositionMs);
	public abstract void saveLocators(int locatorIndex, float locatorPositionMs);
	public abstract void saveBpm(float bpmValue);
	public abstract void saveKey(String keyUpmValue);
	protected abstract boolean manageCueLoop();
	
	public synchronized void setCurrentMediaInfo(MediaInfo mediaInfo){
		mCurrentMediaInfo = mediaInfo;		
	}
	public final synchronized MediaInfo getCurrentMediaInfo(){
		return mCurrentMediaInfo;
	}

    @Override
    public void modeWillChange() {
        // Native listeners are dropped before a mode switch and added again by modeHasChanged once
        // the new mode is active.
        unRegisterNativeListeners();
    }

    @Override
    public void modeHasChanged() {
        registerNativeListeners();
    }

	/**
	 * Saves a locator when the native layer reports it as changed.
     * @param locatorParams array containing the locator info (index, position, changed flag).
	 * @param nbrElem nbr of elements set in locatorParams
	 */
	public void locatorStateListener(float[] locatorParams, int nbrElem) {
		// Layout is [index, position, changed flag]; unchanged reports and short arrays are
		// ignored.
		if (nbrElem >= 3 && locatorParams[2] > 0) {
			// locator index is relative to the first locator id
			int storageId = idCues.Locator1.ordinal() + (int) locatorParams[0];
			saveLocators(storageId, locatorParams[1]);
		}
	}

	/**
	 * Saves the active loop when it has been changed by the user.
     * @param loopParams array representing a loop
	 * @param nbrElem nbr of elements set in loopParams
	 */
	public void loopListener(float[] loopParams, int nbrElem) {
		boolean isChanged = false;
		int intLoopId;

		// Layout: [0] position, [2] loop id, [3] id-valid flag, [4] changed flag; fewer than five
		// values means no usable loop.
		if (nbrElem < 5) {
			return;
		}
		if (loopParams[4] > 0) {
			isChanged = true;
		}
		if (loopParams[3] > 0) {
			intLoopId = (int) loopParams[2];
		} else {
			// When the id-valid flag is not set, saveLoop receives -1 as the loop index.
			intLoopId = -1;
		}
		// Changes reported while loop mode 1 is active are dropped, not deferred.
		if (isChanged && !dontStoreLoop) {
			saveLoop(intLoopId, loopParams[0]);
		}
	}
	
	
	/**
	 * Saves the main cue when it has been changed.
	 * @param cuePosMs the position in milliseconds and the changed flag
	 * @param nbrElem nbr of elements set in cuePosMs
	 */
	public void cuePosListener(float[] cuePosMs, int nbrElem) {
		boolean isChanged = false;
		if (nbrElem < 2) 
			return;
		// [0] is the position in milliseconds, [1] the changed flag.
		isChanged = cuePosMs[1] > 0;
		if (isChanged) {
			saveMainCue(cuePosMs[0]);
		}
	}

	protected boolean dontStoreLoop = false;
	/**
	 * Change the state that forbids a loop to be stored in database.
     *
	 * @param loopMode the new loop mode; mode 1 forbids storing loops
	 */
	public void loopModeListener(int loopMode) {
		if (loopMode == 1){
			dontStoreLoop = true;
		} else {
			// Any mode other than 1 allows loops to be stored again.
			dontStoreLoop = false;
		}
	}
}
