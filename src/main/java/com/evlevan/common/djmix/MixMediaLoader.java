package com.evlevan.common.djmix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evlevan.common.db.MvCollectionController;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Base loader holding one DjMixDeck per player; subclasses do the actual loading in loadMedia,
 * while deck state, listeners and error ids live here.
 */
public abstract class MixMediaLoader {

	protected String TAG = getClass().getSimpleName();
	protected Context context;
	protected boolean setAutoCue = true;
	
	// the state of a player deck
	public final class DjMixDeck
	{
		public final static int dsEmpty			= 0;
		public final static int dsAnalysisInProgress	= 1;
		public final static int dsAnalysisDone		= 2;
		
		/**
		 * isBusy treats a deck as busy only above 1 waiting, and both decks only above 2 in total.
		 */
		public int numWaiting = 0;

		private MediaInfo media;
		public int deckStateFlags;
		/**
		 * A lock separate from the deck monitor, so reading or storing the loaded id never waits
		 * on setMedia or getMedia, which lock the deck itself.
		 */
		private final Object trackIdLock = new Object();
		private String deckLoadedIds = "";
		private MvCollectionController collectionController;
		private int playerIdx;
		
		/**
		 * The deck index doubles as the player index and keys the collection controller.
		 */
		DjMixDeck(Context context,int _playerIdx)
		{
			playerIdx = _playerIdx;
			collectionController = MvCollectionController.create(playerIdx, context);
		}
		/**
		 * Nulling the controller makes later setMedia and analysisDone calls skip their controller
		 * work.
		 */
		public void exit(MixSession mixSession) 
		{
			mixSession.player().unRegisterListener(playerIdx, this);
			mixSession.analyser().unRegisterListener(this);
			mixSession.analyser().unRegisterListener(playerIdx, this);
			if (collectionController != null) {
				collectionController.destroy();
				collectionController = null;
			}
		}
		public synchronized void setMedia(MediaInfo _media) 
		{
			media = _media;
			if (collectionController != null) {
				collectionController.setCurrentMediaInfo(media);
			}
			// Both forms are dropped so a completion still pending for the previous media cannot
			// be applied to the new one.
			MixSession.getInstance().analyser().unRegisterListener(this);
			MixSession.getInstance().analyser().unRegisterListener(playerIdx,this);
			
			if (media != null) {
			    deckStateFlags = dsAnalysisInProgress;
			    // The string matches the name of analysisDone below. If registration fails the
			    // deck is marked done at once, so it never stays in progress.
			    if(!MixSession.getInstance().analyser().registerListener(IMixAnalyser.ListenableParam.END,"analysisDone",this))
				    deckStateFlags = dsAnalysisDone;
			}
			else
			    deckStateFlags = dsEmpty;
		}		
 
		public synchronized MediaInfo getMedia() {
			return media;
		}
		
		/**
		 * Removes last loaded id, and returns it.
		 * @return a track Id
		 */
		public String consumeIdLoaded() {
			// Read and reset under one lock, so each stored id is handed out once even if another
			// thread stores a new one meanwhile.
			String trackId;
			synchronized (trackIdLock) {
				trackId = deckLoadedIds;
				deckLoadedIds = "";
			}
			return trackId;
		}

		/**
		 * Stores the id of an automatically loaded track.
		 * @param trackId the track Id
		 * @param deckIdx the deck index for which this is happening
		 */
		public void automaticSetIdLoaded(String trackId, int deckIdx) {
			synchronized (trackIdLock) {
				deckLoadedIds = trackId;
			}
		}
		
		public void endBeatGridEditListener(int oldBeatGridEditState) {
			float bpm = MixSession.getInstance().analyser().getAnalysedBpm();
			collectionController.saveBpm(bpm);
		}
		
		/**
		 * Statuses below 1 are ignored and leave the deck state as it was.
		 */
		public synchronized void analysisDone(int status) {
		    if(status>=1) {
		        if(MixSession.getInstance()!=null && MixSession.getInstance().analyser()!=null)
		        {
		        		// Unregistering first means a completion is only handled once per
		        		// setMedia.
		        		MixSession.getInstance().analyser().unRegisterListener(this);
		        		MixSession.getInstance().analyser().unRegisterListener(playerIdx,this);
		        		
		        		float bpm = MixSession.getInstance().analyser().getAnalysedBpm();
		        		double downBeatPosition = MixSession.getInstance().analyser().getAnalysedDownBeat();
		        		String key = MixSession.getDjMixInstance().analyser().getAnalysedKey();
		        		
		        		if (collectionController != null) {
							try {
								// A zero bpm is not saved, and neither is an empty key.
								if (bpm != 0) {
									collectionController.saveBpm(bpm);
								}
								if (!TextUtils.isEmpty(key)) {
									collectionController.saveKey(key);
								}
								// Cue loops are loaded only when this completion follows
								// setMedia's in-progress state, not when the deck was already
								// marked done.
								if (deckStateFlags == dsAnalysisInProgress) {
									collectionController.loadCueLoopsToDjMixEngine();
								}
							}catch (Exception e)
							{
								NLog.d("MixMediaLoader","Exception:MvCollectionController is null!");
							}
		        		}
		        		// The analysed down beat becomes the auto cue position unless
		        		// setSetAutoCue(false) was called.
		        		if (setAutoCue)
							MixSession.getInstance().player().setPlayerParameter(playerIdx, IMixPlayer.Parameters.AUTOCUE_POS_MS, downBeatPosition);
		        		// Set last, so isAnalysisInProgress stays true until saving and auto cue
		        		// are finished; a caught controller exception still reaches this line.
		        		deckStateFlags = dsAnalysisDone;
		        }
		        else
		        {
		        	NLog.d("MixMediaLoader","Exception:MixSession or IMixAnalyser is null!");
		        }
		    }
		}
	};
	
	
	public interface Listener
	{
		/**
		 * Method called from the ui thread, to signal the start of media loading on the specified deck
		 * @param playerIdx 0=deckA, 1=deckB
		 * @param media the media being loaded.
		 */
		public void onMediaLoading(int playerIdx, MediaInfo media);
		
		/**
		 * Method called from the ui thread, notifying finished media loading.
		 * @param playerIdx 0=deckA, 1=deckB
		 * @param media the loaded Media. Could be null if loading failed.
		 * @param analyzing at the time of loading complete, should we still be analyzing
		 */
		public void onMediaLoaded(int playerIdx, MediaInfo media, boolean analyzing);
	}
	/**
	 * Two decks: index 0 is deck A, index 1 is deck B.
	 */
	protected DjMixDeck djMixDeck[] = new DjMixDeck[2];
    /**
     * A set, so registering the same listener twice notifies it only once.
     */
    protected Set<Listener> 	listeners = new HashSet<Listener>();
    protected Handler uiThreadHandler = new Handler(Looper.getMainLooper());

	
	public MixMediaLoader(Context _context) 
	{
		context = _context;
		for (int i=0 ; i< djMixDeck.length ; i++) {
			djMixDeck[i] = new DjMixDeck(context,i);
		}
	}
	public void exit(MixSession mixSession) 
	{
		for (int i=0 ; i< djMixDeck.length ; i++) {
			djMixDeck[i].exit(mixSession);
		}
	}
	
	/**
	 * Registers a listener that will be notified for all media loading events.
	 * onMediaLoaded() will be called with the current values (so the listener is syncronised with
	 * this mediaLoader)
	 * @param listener the Listener to add to registered listeners.
	 */
	public final void registerListener(Listener listener) {
		registerListener(listener, true);
	}

	/**
	 * Registers a listener that will be notified for all media loading events.
	 * @param  listener            		the Listener to add to registered listeners.
	 * @param  notifyNewListenerNow		will onMediaLoaded() by called with current values, or
	 * 									will call next onMediaLoaded event on this mediaLoader.
	 */
	public final void registerListener(Listener listener, boolean notifyNewListenerNow) {
		listeners.add(listener);
		if (notifyNewListenerNow) {
			// The current media is pushed with analyzing=true whatever the deck state is.
			listener.onMediaLoaded(0, getMedia(0), true);
			listener.onMediaLoaded(1, getMedia(1), true);
		}
	}

	public final void unRegisterListener(Listener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * loads media in background thread
	 * @param mediaToLoad
	 * @param playerIdx
	 * @param delegate
	 * @param noBusyWarning
	 */
	public abstract void loadMedia(MediaInfo mediaToLoad, int playerIdx, LoadingDelegate delegate, boolean noBusyWarning);

	/**
	 * loads and plays a sample in background thread
	 * @param mediaToLoad
	 * @param samplerDeckIdx
	 * @param samplerIdx
	 * @param isLoop
	 * @param rate
	 * @param delegate
	 */
	public void loadSample(String mediaToLoad, int samplerDeckIdx, int samplerIdx, boolean isLoop, double rate, LoadingDelegate delegate) {
	}
	/**
	 * Unloads the track from the player, and notifies listeners.
	 * @param playerIdx
	 * @param noBusyWarning
	 */
	public void unLoadMedia(int playerIdx, boolean noBusyWarning) {

		// The deck is cleared before the player unloads, so listeners told about the null media
		// already see isEmpty true.
		djMixDeck[playerIdx].setMedia(null);
		MixSession.getInstance().player().unloadTrack(playerIdx);

		for (Listener listener : listeners) {
			listener.onMediaLoaded(playerIdx, null, true);
		}
	}
	
	public void cancelTasksForSampler() {
	}
	public void cancelTasksForPlayer() {
	}
	
	public final void setSetAutoCue(boolean setAutoCue) {
		this.setAutoCue = setAutoCue;
	}
		
	/**
	 * Callbacks for media loading, forwarded to an optional chained delegate.
	 */
	public static class LoadingDelegate {

		/**
		 * Every callback forwards to this delegate; an override that skips super breaks the chain.
		 */
		LoadingDelegate chainedListener;
		
		// Constructor
		
		public LoadingDelegate(){}
		
		public LoadingDelegate(LoadingDelegate _chainedListener){
			chainedListener = _chainedListener;
		}

		
		// Listener
		
		/** pre event called on the calling thread before background task is called */
		public void onPreExecuteOnCallingThread() {
			if (chainedListener != null) {
				chainedListener.onPreExecuteOnCallingThread();
			}
		}

		/** pre event called on the background thread before background task done */
		public void onPreExecuteOnLoadingThread() {
			if (chainedListener != null) {
				chainedListener.onPreExecuteOnLoadingThread();
			}
		}

		
		/** post event called on the background when background task has finished */
		public void onPostExecuteOnLoadingThread(boolean success) {
			if (chainedListener != null) {
				chainedListener.onPostExecuteOnLoadingThread(success);
			}
		}

		/** post event called on the ui thread after background task has finished */
		public void onPostExecuteOnUIThread(boolean success) {
			if (chainedListener != null) {
				chainedListener.onPostExecuteOnUIThread(success);
			}
		}
		
		/** called on the background thread if loading is cancelled */
		public void onCancelledOnLoadingThread(boolean success) {
			if (chainedListener != null) {
				chainedListener.onCancelledOnLoadingThread(success);
			}
		}

		/** called on the ui thread if loading is cancelled */
		public void onCancelledOnUIThread(boolean success) {
			if (chainedListener != null) {
				chainedListener.onCancelledOnUIThread(success);
			}
		}
	}
	
	/**
	 * One error string id per deck; 0 means no error.
	 */
	protected int errorString[] = new int[2];
	
	public final MediaInfo getMedia(int playerIdx) {
		// A negative index gives null.
		return playerIdx < 0 ? null
				: djMixDeck[playerIdx].media;
	}
	
	/**
	 * Retrieves string id of the erro that may have occurred for last loaded media
	 * @param playerIdx 0=deckA, 1=deckB
	 * @return 0 if no error occurred
	 */
	public final int getLoadErrorString(int playerIdx) {
		// Any index outside 0..1 reports 0, the same as no error.
		return playerIdx < 0 || playerIdx>1 ? 0 : errorString[playerIdx];
	}
	
	/**
	 * Returns true if the deck is empty
	 */
	public final boolean isEmpty(int playerIdx) {
		return djMixDeck[playerIdx].deckStateFlags == DjMixDeck.dsEmpty;
	}
	

	public final boolean isEmpty() {
		for (int i=0 ; i< djMixDeck.length ; i++) {
			if (!isEmpty(i))
				return false;
		}
		return true;
	}
	
	/**
	 * Signal to the player that the bpm and downBeatPosition have been analysed.
	 *
	 * When auto cue is set, AUTOCUE position is updated from downBeatPosition.
	 *
	 * @param playerIdx 0=deckA, 1=deckB
	 */
	public final void analysisDone(int playerIdx){
		// Status 1 passes the status check in DjMixDeck.analysisDone.
		djMixDeck[playerIdx].analysisDone(1);
	}
	
	public final boolean isAnalysisDone(int playerIdx){
		return  djMixDeck[playerIdx].deckStateFlags == DjMixDeck.dsAnalysisDone;
	}
	
	public final boolean isAnalysisInProgress(int playerIdx){
		return  djMixDeck[playerIdx].deckStateFlags == DjMixDeck.dsAnalysisInProgress;
	}
	
	public final boolean isBusy(int playerIdx){
		return  djMixDeck[playerIdx].numWaiting > 1;
	}
	
	public final boolean isBusy(){
		NLog.i("MixMediaLoader", "djMixDeck[0].numWaiting" + djMixDeck[0].numWaiting + ", djMixDeck[1].numWaiting" + djMixDeck[1].numWaiting);
		// The decks are summed, e.g. 2 + 1 = 3 is busy while 1 + 1 = 2 is not.
		return  djMixDeck[0].numWaiting + djMixDeck[1].numWaiting > 2;
	}
	
	public final boolean isRunningAnalysis(){
		for (int i=0 ; i< djMixDeck.length ; i++) {
			if (isAnalysisInProgress(i))
				return true;
		}
		return false;
	}
}
