/*
 * Holds process-wide static state that decides which of two session implementations is active, and
 * sends transport requests (play, pause, next, previous, seek, volume ducking) to it. create()
 * records the allowed modes, builds the native-backed session and, when NORMAL is allowed, the
 * Android-player session, then restores the mode saved in shared preferences. setCurrentMode() is
 * the one switch point: it notifies ModeListeners before and after, changes audio output state on
 * the sessions involved and saves the new mode. getInstance() maps the current mode to a session
 * on every call, so it returns null while the mode is NOTSET; create() or createAP() must run
 * first.
 */
package com.evlevan.common.djmix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrero.music5.R;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.djmix.androidplayer.APMixSession;
import com.evlevan.common.djmix.api.DjMixCollectionCommand;
import com.evlevan.common.djmix.api.DjMixJuce;
import com.evlevan.common.djmix.api.DjMixMidi;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.djmix.api.DjMixWaveforms;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class MixSession {
	private static Context mContext = null;
	private static boolean mLoadNativeLibs = false;
	protected static boolean handleMidi = false;
	protected static boolean handleWaveforms = false;
	protected static boolean enableTimeStretch = false;

	protected static String[] sampleDirs = null;
	protected static String recordDir = null;
	private static DjMixSession.DjMixInitializer mDjMixInitializer =null;

	public enum Mode{NORMAL,AUTOMIX,MANUAL,NOTSET}

	/**
	 * Element 0 is the fallback mode used by create() whenever the stored mode is out of range or
	 * not allowed; create() replaces this array with the one passed in.
	 */
	public static Mode[] allowedModes = {Mode.NOTSET,Mode.NORMAL};
	
	/**
	 * Starts as NOTSET, so getInstance() and the handle* methods do nothing useful until a mode is
	 * set.
	 */
	private static Mode currentMode = Mode.NOTSET;

	protected static Set<ModeListener> listeners = new HashSet<>();
	/**
	 * The array must be non-empty because allowedModes[0] is read. Example: allowed {NORMAL,
	 * AUTOMIX} with stored ordinal 2 (MANUAL) resolves to MANUAL, which is not allowed, so NORMAL
	 * is used; a stored 7 is at or above the 4 enum values and is replaced by NORMAL's ordinal
	 * first.
	 */
	public static void create(Context context, Mode[] _allowedModes, DjMixSession.DjMixInitializer djMixInitializer){
		// determine what what allowed for this context
		allowedModes = _allowedModes;
		mContext = context;
		mDjMixInitializer = djMixInitializer;
		// Native libraries are requested only when AUTOMIX or MANUAL is allowed, but the DjMix
		// session instance is created in every case.
		mLoadNativeLibs = Arrays.asList(allowedModes).contains(Mode.AUTOMIX) || Arrays.asList(allowedModes).contains(Mode.MANUAL);
		DjMixSession.createInstance(context,djMixInitializer,mLoadNativeLibs);

		if(Arrays.asList(allowedModes).contains(Mode.NORMAL))
			APMixSession.createInstance(context);

		SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(context);
		int mixsessionMode = sharedPref.getInt("mixsession_mode", allowedModes[0].ordinal());

		if(mixsessionMode >= Mode.values().length)
			mixsessionMode = allowedModes[0].ordinal();

		Mode newMode = Mode.values()[mixsessionMode];

		if(!Arrays.asList(allowedModes).contains(newMode)) newMode = allowedModes[0];

		setCurrentMode(newMode,context);
	}

	/**
	 * Skips the allowed-modes setup, so switching to NORMAL succeeds only if allowedModes, either
	 * the default or whatever an earlier create() stored, contains NORMAL.
	 */
	public static void createAP(Context context) {
		mContext = context;
		APMixSession.createInstance(context);
		setCurrentMode(Mode.NORMAL,context);
	}

	public static void destroy(){
		// Audio output is changed while the mode is still set, because getInstance() returns null
		// once the mode becomes NOTSET. Passing NOTSET skips the preference write, so the null
		// context is not used, and listeners get modeWillChange() but no modeHasChanged().
		MixSession session = getInstance();
		if(session != null)
			session.engine().changeAudioOutState(true);
		setSamplerPlayingNum(0);
		setCurrentMode(Mode.NOTSET,null);
		DjMixSession.deleteInstance();
		APMixSession.deleteInstance();
	}


	public static MixSession getInstance() {
		return getInstanceForMode(currentMode);
	}
	/**
	 * AUTOMIX and MANUAL both resolve to the DjMix session, so switching between them keeps the
	 * same session object.
	 */
	public static MixSession getInstanceForMode(Mode mode) {
		if(mode == Mode.NOTSET) return null;

		return mode == Mode.NORMAL ? getAPInstance() : getDjMixInstance();
	}
	/**
	 * Package.toString() gives text such as "package a.b.androidplayer", so the test is a
	 * substring match on the package name.
	 */
	public static MixSession getInstanceForObject(Object object) {
		String objectClassPackage = object.getClass().getPackage().toString();
		return objectClassPackage.contains("androidplayer") ? getAPInstance() : getDjMixInstance();
	}
	public static boolean isInCurrentSession(Object object){
		String objectClassPackage = object.getClass().getPackage().toString();
		// With the mode NOTSET, an object outside an androidplayer package counts as in the
		// current session, since both sides of the comparison are false.
		return objectClassPackage.contains("androidplayer") == (currentMode == Mode.NORMAL);
	}
	
	/**
	 * Lazily recreates the instance from the context, initializer and native-library flag saved by
	 * create().
	 */
	public static MixSession getDjMixInstance() {
		if(DjMixSession.instance==null)
			DjMixSession.createInstance(mContext,mDjMixInitializer,mLoadNativeLibs);

		return DjMixSession.instance;
	}
	
	public static MixSession getAPInstance() {
		if(APMixSession.instance==null)
			APMixSession.createInstance(mContext);

		return APMixSession.instance;
	}
	
	public static Mode getCurrentMode() {
		return currentMode;
	}

	public static MixSession otherSession() {
		// NOTSET counts as non-NORMAL here, so the Android-player session is returned.
		return currentMode != Mode.NORMAL ? getAPInstance() : getDjMixInstance();
	}

	public static boolean setCurrentMode(Mode newMode,Context context){
		// Returns false with no side effects when the mode is unchanged or not allowed; NOTSET is
		// accepted whatever the allowed list holds.
		if(currentMode == newMode || (newMode != Mode.NOTSET && !Arrays.asList(allowedModes).contains(newMode))) return false;

		if(currentMode!=Mode.NOTSET)
			for (ModeListener listener : listeners)
				listener.modeWillChange();

		MixSession oldSession = getInstance();
		MixSession newSession = getInstanceForMode(newMode);

		// From NOTSET the old session is null, so any real mode counts as a switch; AUTOMIX to
		// MANUAL is not a switch.
		boolean switchingSession = oldSession!=newSession;

		if(oldSession!=null && switchingSession)
			oldSession.engine().changeAudioOutState(true);

		// For a NORMAL to AUTOMIX or AUTOMIX to NORMAL change, the old session still gets
		// changeAudioOutState(true) but the new one is not touched; NORMAL to MANUAL does call
		// changeAudioOutState(false) on the DjMix session.
		boolean newModeNotAllowed =
				(currentMode == Mode.NORMAL && newMode == Mode.AUTOMIX) ||
						(currentMode == Mode.AUTOMIX && newMode == Mode.NORMAL);

		// Must be set before getInstance() below so that it resolves to the new session.
		currentMode = newMode;

		if(currentMode!=Mode.NOTSET){
			if(switchingSession && !newModeNotAllowed)
				getInstance().engine().changeAudioOutState(false);

			for(ModeListener listener : listeners)
				listener.modeHasChanged();


			SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(context  );
			// commit() writes synchronously; create() reads this ordinal back. The context must be
			// non-null whenever the new mode is not NOTSET.
			sharedPref.edit().putInt("mixsession_mode",getCurrentMode().ordinal()).commit();
		}

		return true;
	}
	public static String getCurrentModeName(Context context){
		String name = "";
		// NOTSET has no case and yields the empty string.
		switch (currentMode){
			case NORMAL:
				name = context.getString(R.string.no_transition_mode);
				break;
			case AUTOMIX:
				name = context.getString(R.string.auto_transition_mode);
				break;
			case MANUAL:
				name = context.getString(R.string.manual_transition_mode);
				break;
		}
		return name;
	}

	public interface ModeListener{
		public void modeWillChange();
		public void modeHasChanged();
	}
	/**
	 * A new listener is brought in sync at once with modeHasChanged(), and unregistering mirrors
	 * this with modeWillChange() before removal.
	 */
	public static void registerModeListener(ModeListener listener) {
		MixSession.listeners.add(listener);
		if(currentMode!=Mode.NOTSET)
			listener.modeHasChanged();
	}
	public static void unRegisterModeListener(ModeListener listener) {
		if(currentMode!=Mode.NOTSET) listener.modeWillChange();
		MixSession.listeners.remove(listener);		
	}

	public static void setSampleDirs(String[] _sampleDirs) {
		sampleDirs = _sampleDirs;
	}
	public static void setRecordDir(String _recordDir) {
		recordDir = _recordDir;
	}

	public static void setHandleWaveforms(boolean _handleWaveforms) {
		handleWaveforms = _handleWaveforms;
	}

	public static void setHandleMidi(boolean _handleMidi){
		handleMidi = _handleMidi;
	}

	public static void setEnableTimeStretch(boolean _enableTimeStretch){
		enableTimeStretch = _enableTimeStretch;
	}

	public static boolean isAnythingPlaying() {
		MixSession mixsession = MixSession.getInstance();
		// Returns false while no session exists, that is while the mode is NOTSET.
		if (mixsession != null) {
			// in manual mode only decks 0 and 1 are checked
			if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
				return mixsession.autoMixEngine().isAutomixStarted();
			} else {
				IMixPlayer.PlayerState playerAState = mixsession.player().getPlayerState(0);
				IMixPlayer.PlayerState playerBState = mixsession.player().getPlayerState(1);

				if (playerAState.equals(IMixPlayer.PlayerState.PLAY) || playerBState.equals(IMixPlayer.PlayerState.PLAY))
					return true;
				return false;
			}
		}
		return false;
	}

	/**
	 * Count of playing sampler pads, set from outside; any nonzero value, even a negative one,
	 * counts as playing.
	 */
	private static int numPadsPlaying = 0;
	public static void setSamplerPlayingNum(int playingNum){
		numPadsPlaying = playingNum;
	}

	public static boolean isAnySamplerPlaying(){
		return numPadsPlaying == 0 ? false : true;
	}
	public static boolean isAnySamplerOrMusicPlaying() {
		return numPadsPlaying != 0 || isAnythingPlaying();
	}

	
	/**
	 * Sampler pads are ignored when choosing between pause and play.
	 */
	public static void handlePlayPauseRequest() {		
		if ( isAnythingPlaying()) {
			handlePauseRequest();
		} else {
			handlePlayRequest();			
		}
	}
	/**
	 * Deck states captured by a MANUAL-mode pause; mShouldResumePlayback marks that this snapshot
	 * is valid for the next play.
	 */
	private static IMixPlayer.PlayerState mPlayerAState = IMixPlayer.PlayerState.PAUSE;
	private static IMixPlayer.PlayerState mPlayerBState = IMixPlayer.PlayerState.PAUSE;
	private static boolean mShouldResumePlayback = false;

	public static void handlePlayRequest() {
		MixSession mixsession = MixSession.getInstance();
		if (mixsession != null) {
			mixsession.engine().changeAudioOutState(false);

			if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
				mixsession.autoMixEngine().start();

				// broadcast the play state
				Intent playInt = new Intent("com.cyrero.music5.sendstate");
				// The ordered broadcast carries state 1 for play and 0 for pause, with no receiver
				// permission.
				playInt.putExtra("state", 1);
				mContext.sendOrderedBroadcast(playInt, null);
			} else {
		    	// With a valid snapshot where at least one deck was playing, both decks get
		    	// exactly their saved states; otherwise only the current deck from MediaQueue is
		    	// started. The flag is then cleared, so a later play without a pause just starts
		    	// the current deck.
		    	if (mShouldResumePlayback) {
		    		if (mPlayerAState == IMixPlayer.PlayerState.PLAY || mPlayerBState == IMixPlayer.PlayerState.PLAY) {
						mixsession.player().setPlayerState(0, mPlayerAState);
						mixsession.player().setPlayerState(1, mPlayerBState);
		    		} else {
						mixsession.player().setPlayerState(MediaQueue.currentMedia.getCurrentDeck(), IMixPlayer.PlayerState.PLAY);
		    		}
					mShouldResumePlayback = false;
		    	} else {
					mixsession.player().setPlayerState(MediaQueue.currentMedia.getCurrentDeck(), IMixPlayer.PlayerState.PLAY);
		    	}
			}		    
		}
	}

	public boolean isOnlineMusicPlaying()
	{
		// Queries the current-mode session rather than this instance.
		return MixSession.getInstance().player().isOnlineMusicPlaying();
	}

	public static void handlePauseRequest() {
		MixSession mixsession = MixSession.getInstance();
		if (mixsession != null) {
			// In the background the output state changes before anything is paused; in the
			// foreground only after the decks are paused.
			if (MvApplication.isInBackground()) {
				mixsession.engine().changeAudioOutState(true);
			}

			if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
				mixsession.autoMixEngine().stop(true);

				// broadcast the pause state
				Intent playInt = new Intent("com.cyrero.music5.sendstate");
				playInt.putExtra("state", 0);
				mContext.sendOrderedBroadcast(playInt, null);
			} else {
				// remember deck states so that play can resume them
				mPlayerAState = mixsession.player().getPlayerState(0);
				mPlayerBState = mixsession.player().getPlayerState(1);
				mixsession.player().setPlayerState(0, IMixPlayer.PlayerState.PAUSE);
				mixsession.player().setPlayerState(1, IMixPlayer.PlayerState.PAUSE);

				// In the foreground it is changed only once no deck is still playing; sampler
				// pads are stopped below.
				if(!MvApplication.isInBackground() && !isAnythingPlaying()) {
					mixsession.engine().changeAudioOutState(true);
				}

				mShouldResumePlayback = true;
			}
			// Voices on sampler decks 0 and 1 are stopped in every mode, including MANUAL.
			mixsession.sampler().stopAllVoices(0);
			mixsession.sampler().stopAllVoices(1);
        }
	}

	public static void handlePrevRequest() {
        MixSession mixsession = MixSession.getInstance();
        if (mixsession != null && MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
            MediaInfo currentMedia = MediaQueue.currentMedia.getCurrentMedia();
            // A null current media still moves to the previous track; only a media whose
            // sourceType is 4 is skipped.
            if(currentMedia == null || currentMedia.sourceType != 4) {
                mixsession.engine().changeAudioOutState(false);
                mixsession.autoMixEngine().prevTrack();
            }
        }
	}
	public static void handleNextRequest() {
		MixSession mixsession = MixSession.getInstance();
		if (mixsession != null && MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			mixsession.engine().changeAudioOutState(false);
			mixsession.autoMixEngine().nextTrack();
		}
	}
	
	private final static double mMinimumTransiantVolumeValue = 0.1;
	/**
	 * Saved master volume; each lower call overwrites it, so lower, lower, restore ends at 0.1
	 * rather than the earlier level.
	 */
	private static double mTransiantVolumeValue = 1.0;
	public static void handleTransientRestoreVolume() {
		MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.MASTER_VOL, mTransiantVolumeValue);
	}
	public static void handleTransientLowerVolume() {
		mTransiantVolumeValue = MixSession.getInstance().mixer().getMixerParameter(IMixMixer.Parameters.MASTER_VOL);
		MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.MASTER_VOL, mMinimumTransiantVolumeValue);
	}
	public static void handleRewind(){
		// Relative seeks of 10000 in either direction apply only outside MANUAL mode and only when
		// MediaQueue has a current media.
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			CurrentMedia currentMedia = MediaQueue.currentMedia;
			if (currentMedia != null) {
				currentMedia.doRelativeSeek(-10000);
			}
		}
	}
	public static void handleFastForward(){
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			CurrentMedia currentMedia = MediaQueue.currentMedia;
			if (currentMedia != null) {
				currentMedia.doRelativeSeek(10000);
			}
		}
	}
	
	/**
	 * Deinit the session
	 */
	public abstract void exit();
	
	/**
	 * Return an IMixMixer
	 * @return the mixer
	 */
	public abstract IMixMixer		mixer();
	
	/**
	 * Return an IMixEngine
	 * @return the engine
	 */
	public abstract IMixEngine		engine();


    /**
     * Return an IMixPlayer
     * @return a player
     */
	public abstract IMixPlayer 		player();
	

    /**
     * Return an IMixSampler
     *
     * @return a sampler
     */
	public abstract IMixSampler 	sampler();
	

    /**
     * Return a IMixAnalyser
     *
     * @return an Analyser
     */
	public abstract IMixAnalyser	analyser();
	
	
    /**
     * Return an IMixFx
     * @return a fx
     */
	public abstract IMixFx			fx();
	

    /**
     * Return a MixAutoEngine
     *
     * @return an auto mix engine
     */
	public abstract MixAutoEngine	autoMixEngine();	
	
	
	public abstract DjMixAbstractRecorder		recorder();
	
	
    /**
     * getter for collectionCommand
     * @return collection command
     */
	public abstract DjMixCollectionCommand		collectionCommand();
	
	
	/**
	 * The loader's decks call MixSession.getInstance() for their analyser and player, so they act
	 * on whichever session the current mode selects.
	 */
	public abstract MixMediaLoader 				mediaLoader();
	
	
    /**
     * The samples Manager for tracks or master keyboard sets
     *
     * @param source 0 for tracks, >0 for master sampler
     * @return
     */
	public abstract DjMixSamplesManager         samplesManager(int source);

	/**
	 * The remote mode manager.
	 * @return
	 */
	public abstract DjMixRemoteMedia            remoteMedia();

	/**
	 * The waveforms manager.
	 * @return
	 */
	public abstract DjMixWaveforms waveforms();

	/**
	 * The juce/midi routing manager
	 * @return
     */
	public abstract DjMixJuce juce();

	/**
	 * The midi manager
	 * @return
     */
	public abstract DjMixMidiManager midiManager();

	/**
	 * The midi interface.
	 * @return
     */
	public abstract DjMixMidi midi();
}
