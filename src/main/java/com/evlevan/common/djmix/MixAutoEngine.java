/*
 * Base class for automatic mixing engines that follow the shared media queue and load tracks onto
 * decks through the session's media loader. Each engine registers for session mode changes when it
 * is built, but it attaches to the queue only while it belongs to the current session, so queue
 * callbacks reach just the active engine. The queue callbacks that act on changes do nothing in
 * MANUAL mode. Loads are asynchronous: loadTrack hands media to the loader, and the loader's
 * UI-thread callback runs the subclass hooks trackIsLoaded or trackIsNotLoaded. The state moves to
 * WAITING_FOR_NEXT_TRACK when a next track cannot be handed off while playing, and mediaAdded
 * retries that load.
 */
package com.evlevan.common.djmix;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.evlevan.common.app.MvApplication;
import com.evlevan.common.djmix.androidplayer.APMixPlayer;
import com.evlevan.common.djmix.api.DjMixAutoDj;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.utils.Utils;
import com.evlevan.common.widgets.AlertDialogActivity;
import com.ralsadex.framework.log.NLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MixAutoEngine implements MediaQueue.QueueListener, MixSession.ModeListener {
	private final static String TAG = MixAutoEngine.class.getSimpleName();

	public static enum State {STOPPED, PLAYING, WAITING_FOR_NEXT_TRACK}

	protected Context context;
	/**
	 * Deck whose next-track load could not be handed off while PLAYING; mediaAdded retries loading
	 * into it.
	 */
	protected int lastDeckIdx;
	/**
	 * Listeners receive isStarted as state != STOPPED, so PLAYING and WAITING_FOR_NEXT_TRACK both
	 * count as started.
	 */
	protected State state;
	/**
	 * Playback position captured in modeWillChange by an engine outside the current session;
	 * applied once after its next completed load, then cleared.
	 */
	private double startingPosition;
	/**
	 * Used only by loadNextTrackPlayCurrentMedia2 to alternate between the queue's next item and
	 * the current media.
	 */
	public int time = 0;
	private MixMediaLoader.LoadingDelegate uiLoaderDelegate = null;

	/**
	 * Defaults for engines without manual transitions: no list, ignored setters, -1 as the
	 * selected transition, while isManualTransitionMode reports true; subclasses override these as
	 * needed.
	 */
	public String[] getTransitionList() {
		return null;
	}

	public void setManualTransitionMode(boolean state) {
	}

	public void selectManualTransition(int position) {
	}

	public boolean isManualTransitionMode() {
		return true;
	}

	public int getManualTransition() {
		return -1;
	}

	/**
	 * Interface use to handle Automix State change
	 */
	public interface AutomixStateListener {
		/**
		 * Listen action when automix is activated or not
		 *
		 * @param isStarted true if automix start , false if stopped
		 */
		void automixStateChanged(boolean isStarted);
	}

	/**
	 * Touched only inside synchronized methods of this instance, so add, remove and notification
	 * do not interleave across threads; a listener must not register or unregister from inside its
	 * callback, as that would change the set during iteration.
	 */
	private Set<AutomixStateListener> automixStateListeners = new HashSet<AutomixStateListener>();

	/**
	 * Start flag reused by the loadNextTrack variants; it is true except after a loadTrack with
	 * doStart false, until that load finishes or is cancelled.
	 */
	private boolean mDoStart = true;
	/**
	 * Cleared by modeWillChange when this engine was in the session before the switch;
	 * modeHasChanged then drops any resume position.
	 */
	boolean sessionHasChanged = true;
	private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

	/**
	 * Listen for Automix state changes
	 *
	 * @param automixStateListener the listener to register
	 * @see #unRegisterAutomixStateListener(AutomixStateListener)
	 */
	public synchronized void registerAutomixStateListener(AutomixStateListener automixStateListener) {
		automixStateListeners.add(automixStateListener);
		// Reports the current state at once, so a new listener need not wait for a change;
		// re-adding a listener already in the set still triggers this call.
		automixStateListener.automixStateChanged(state != State.STOPPED);
	}

	/**
	 * Stop listen for Automix state changes
	 *
	 * @param automixStateListener the listener to unregister
	 * @see #registerAutomixStateListener(AutomixStateListener)
	 */
	public synchronized void unRegisterAutomixStateListener(AutomixStateListener automixStateListener) {
		automixStateListeners.remove(automixStateListener);
	}

	public MixAutoEngine(Context _context) {
		context = _context;
		state = State.STOPPED;
		// Only mode changes are registered here; the queue listener is added in modeHasChanged
		// once this engine is in the current session.
		MixSession.registerModeListener(this);
	}

	public void nextTrack() {
		// Ignored while the loader is busy, so a repeated press during a load does not start a
		// second one.
		if (!MixSession.getInstance().mediaLoader().isBusy()) {
			if (!manageUserNextInRepeatOneTrackCase()) {
				MixSession.getInstance().engine().changeAudioOutState(false);
				nextTrackImpl();
			}
		}
	}

	protected abstract void nextTrackImpl();

	public abstract void prevTrackImpl();

	public void prevTrack() {
		// Unlike nextTrack there is no repeat-one shortcut; the two timestamps log how long muting
		// the output and the whole switch take.
		if (!MixSession.getInstance().mediaLoader().isBusy()) {
			long t0 = System.currentTimeMillis();
			MixSession.getInstance().engine().changeAudioOutState(false);
			long t1 = System.currentTimeMillis() - t0;
			NLog.d(TAG, "prevTrack interval1 = " + t1);
			prevTrackImpl();
			NLog.d(TAG, "prevTrack interval12 = " + (System.currentTimeMillis() - t0));
		}
	}

	/**
	 * Returns true when it handled the request: in REPEAT_ONETRACK mode a user next moves the
	 * queue on and starts it, in place of the engine transition.
	 */
	protected boolean manageUserNextInRepeatOneTrackCase() {
		MediaQueue mediaQueue = MediaQueue.getInstance();
		if (mediaQueue.getMode() == MediaQueue.QueueMode.REPEAT_ONETRACK) {
			mediaQueue.changeQueueToNextPositionAndStart();
			return true;
		}
		return false;
	}


	abstract public void stop(boolean turnVolumeDown);

	abstract public void reset();

	abstract public void start();

	abstract public void setCurrentDeck(int deckIdx);

	@Override
	public void modeWillChange() {
		// The engine that was in the session stops receiving queue callbacks. Any other engine
		// remembers the current playback position for its next load.
		if (MixSession.isInCurrentSession(this)) {
			MediaQueue.getInstance().removeQueueListener(this);
			sessionHasChanged = false;
		} else {
			sessionHasChanged = true;
			startingPosition = MediaQueue.currentMedia.getCurrentPosition();
		}
	}

	@Override
	public void modeHasChanged() {
		// Only the engine now in the session listens to the queue. If it was already in the
		// session before the switch, no resume position is carried over.
		if (MixSession.isInCurrentSession(this)) {
			MediaQueue.getInstance(context).addQueueListener(this);
			if (!sessionHasChanged) {
				startingPosition = 0;
			}
		}
	}

	public void setLoadListener(MixMediaLoader.LoadingDelegate _delegate) {
		uiLoaderDelegate = _delegate;
	}

	public MixMediaLoader.LoadingDelegate getLoadListener() {
		return uiLoaderDelegate;
	}

	public boolean isAutomixStarted() {
		return state != State.STOPPED;
	}

	protected boolean loadNextTrack(int deckIdx) {
		MediaInfo next = MediaQueue.getInstance().getNext();
		boolean loading = loadTrack(next, deckIdx, mDoStart, true);
		// loadTrack returns false for null media or a blocked stream; if that happens while
		// PLAYING, the engine waits, and mediaAdded retries on this deck.
		if (!loading && state == State.PLAYING) {
			state = State.WAITING_FOR_NEXT_TRACK;
			lastDeckIdx = deckIdx;
		}
		return loading;
	}

	protected boolean loadNextTrackPlayCurrentMedia2(int deckIdx) {
		MediaInfo next = null;
		// A first call with no current media takes the queue's next item and sets time to 1; any
		// other call reloads the current media and resets time. With nothing current, a second
		// call in a row passes null, loadTrack returns false, and a PLAYING engine starts waiting.
		if (MediaQueue.currentMedia.getCurrentMedia() == null && time == 0) {
			time = 1;
			next = MediaQueue.getInstance().getNext();
		} else {
			time = 0;
			next = MediaQueue.currentMedia.getCurrentMedia();
		}
		boolean loading = loadTrack(next, deckIdx, mDoStart, true);
		if (!loading && state == State.PLAYING) {
			state = State.WAITING_FOR_NEXT_TRACK;
			lastDeckIdx = deckIdx;
		}
		return loading;
	}

	protected boolean loadNextTrackPlayCurrentMedia(int deckIdx) {
		MediaInfo next = MediaQueue.currentMedia.getCurrentMedia();
		boolean loading = loadTrack(next, deckIdx, mDoStart, true);
		if (!loading && state == State.PLAYING) {
			state = State.WAITING_FOR_NEXT_TRACK;
			lastDeckIdx = deckIdx;
		}
		return loading;
	}

	protected boolean loadPrevTrack(int deckIdx) {
		MediaInfo prev = MediaQueue.getInstance().getPrev();
		// Always starts playback and never sets the waiting state, unlike the next-track loaders.
		return loadTrack(prev, deckIdx, true, true);
	}

	/**
	 * Returns true once the load is handed to the loader, not when it completes. Returns false for
	 * null media, and for an http or https path while on mobile data with WiFi-only set. The alert is shown
	 * only when the app is in the foreground.
	 */
	public boolean loadTrack(final MediaInfo media, final int deckIdx, final boolean doStart, boolean resetPositionIfAlreadyLoaded) {
		NLog.i(TAG, "--loadTrack--media.title=" + ((media != null) ? media.title : "") + ",doStart=" + doStart);
		if (media == null) {
			return false;
		} else {
			// Stored before the stream check; a blocked stream returns with no callback, so the
			// flag keeps this value until a later load finishes or is cancelled.
			mDoStart = doStart;
			if (media.filePath != null && (media.filePath.contains("http://") || media.filePath.contains("https://")) && DeezerUtil.isMobileDataButWiFiOnly(context)) {
				if (!MvApplication.isInBackground()) {
					context.startActivity(new Intent(context, AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return false;
			} else {
				MixSession.getInstance().mediaLoader().loadMedia(media, deckIdx, new MixMediaLoader.LoadingDelegate(uiLoaderDelegate) {

					@Override
					public void onPostExecuteOnUIThread(boolean isTrackLoaded) {
						if (isTrackLoaded) {
							trackIsLoaded(deckIdx, media.transitionId, doStart);
						} else {
							trackIsNotLoaded(deckIdx);
						}
						//XXX not sure it's the good place to do that
						if (startingPosition > 0) {
							if(MixSession.getCurrentMode() == MixSession.Mode.AUTOMIX) {
								startingPosition = 0;
							}

							MediaQueue.currentMedia.setCurrentPosition(startingPosition);

							startingPosition = 0;
						}
						// Restores the default so later loadNextTrack calls start playback again.
						mDoStart = true;
						super.onPostExecuteOnUIThread(isTrackLoaded);
					}

					@Override
					public void onCancelledOnUIThread(boolean isTrackLoaded) {
						// A cancelled load drops the captured position rather than applying it to
						// a later load.
						if (startingPosition > 0) {
							startingPosition = 0;
						}
						mDoStart = true;
						super.onCancelledOnUIThread(isTrackLoaded);
					}

				}, resetPositionIfAlreadyLoaded);
				return true;
			}
		}
	}

	/**
	 * Implementation of the actions to do when a track start loading
	 *
	 * @param deckIdx the deck being loaded
	 */
	protected abstract void trackIsNotLoaded(int deckIdx);

	/**
	 * Implementation of the actions to do when a track is loaded
	 *
	 * @param deckIdx the deck the track has been loaded into
	 * @param transitionId the transition of the loaded media
	 * @param doStart true if playback should start
	 */
	protected abstract void trackIsLoaded(int deckIdx, int transitionId, boolean doStart);

	/**
	 * Notify every registered AutomixStateListener of the current automix state
	 */
	protected synchronized void notifyStateListeners() {
		for (final AutomixStateListener listener : automixStateListeners) {
			listener.automixStateChanged(state != State.STOPPED);
		}
	}

	@Override
	public void queueModeHasChanged(MediaQueue mediaQueue, MediaQueue.QueueMode newMode) {
	}

	@Override
	public void mediaAdded(MediaQueue mediaQueue, int atIndex, int countAdded) {
		NLog.i("MixAutoEngine", "--mediaAdded--numTracksAdded=" + countAdded);
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {//TODO notify mix player ?
			// Retries the next-track load that failed while playing; only a successful hand-off
			// returns the state to PLAYING.
			if (state == State.WAITING_FOR_NEXT_TRACK) {
				if (loadNextTrack(lastDeckIdx)) {
					state = State.PLAYING;
				}
			}
			if (MediaQueue.currentMedia.getCurrentMedia() == null) {
				if (Utils.needLoadTrack()) {
					loadTrack(MediaQueue.getInstance().getMediaInfo(0), MediaQueue.currentMedia.getCurrentDeck(), false, true);
				}
			}
			if (mediaQueue.isPlayableInCurrentMode(atIndex)) {
				int nextDeck = MediaQueue.currentMedia.getNextDeck();
				// Queue index of the media preloaded in the next deck, or -1 when that deck is
				// empty.
				int indexOfNext = -1;
				if (MixSession.getInstance().mediaLoader().getMedia(nextDeck) != null) {
					indexOfNext = MixSession.getInstance().mediaLoader().getMedia(nextDeck).tmpQueueIndex;
				}
				// Reloads the next deck when the new media landed at the preloaded item's index,
				// or when the preloaded item is at 0 and the additions were appended. For example,
				// with 10 items after adding 2 at index 8 and the next item at 0, 8 == 10 - 2.
				if (atIndex == indexOfNext || (indexOfNext == 0 && atIndex == mediaQueue.getCount() - countAdded)) {/*other media has been added before next ?*/
					//it is informative here tmp index will be updated in getNextPlayableMedia
					//only need to know if that new media is the next one if it is we preload and on scratch wrappers it auto sync
					if (mediaQueue.getMode() != MediaQueue.QueueMode.REPEAT_ONETRACK) {
						mediaQueue.setCurrentIndex(atIndex);
						loadTrack(mediaQueue.getNext(), nextDeck, false, true);
					}
				}
			}
		}
	}

	@Override
	public void mediaMoved(MediaQueue mediaQueue, int fromPosition, int toPosition) {
		NLog.i(TAG, "--mediaMoved--mode=" + MediaQueue.getInstance().getMode() + ",fromPosition=" + fromPosition + ",toPosition=" + toPosition);
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			int nextDeckIndex = MediaQueue.currentMedia.getNextDeck();
			MediaInfo mediaInNextDeck = MixSession.getInstance().mediaLoader().getMedia(nextDeckIndex);
			int currentIndex = MediaQueue.currentMedia.getCurrentQueueIndex();
			NLog.i(TAG, "--mediaMoved--mediaInNextDeck.title=" + ((mediaInNextDeck != null) ? mediaInNextDeck.title : "") + ",currentQueueIndex=" + currentIndex);
			// Reloads the next deck only when the next playable item after the current index
			// differs by Id from what that deck holds, or when the deck is empty; a null result
			// leaves the deck as it is.
			MediaInfo newNextMedia = mediaQueue.getNextPlayableMedia(currentIndex);
			NLog.i(TAG, "--mediaMoved--newNextMedia.title=" + ((newNextMedia != null) ? newNextMedia.title : ""));
			if (newNextMedia != null) {
				if (mediaInNextDeck == null || mediaInNextDeck.Id != newNextMedia.Id) {
					loadTrack(newNextMedia, nextDeckIndex, false, true);
				}
			}
		}
	}

	@Override
	public void mediaRemoved(MediaQueue mediaQueue, List<Pair<Integer, Integer>> mediaRemovedRange) {
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			int currentIndex = MediaQueue.currentMedia.getCurrentQueueIndex();
			int nextDeckIndex = MediaQueue.currentMedia.getNextDeck();
			int indexOfNext = -1;

			MediaInfo mediaInNextDeck = MixSession.getInstance().mediaLoader().getMedia(nextDeckIndex);
			MediaInfo currentMedia = MediaQueue.currentMedia.getCurrentMedia();
			if (mediaInNextDeck != null) {
				indexOfNext = mediaInNextDeck.tmpQueueIndex;
			}

			// Ranges are inclusive index pairs, walked in list order. delta counts the items
			// removed by earlier ranges, so pair.first - delta is where a range started after
			// removal. For example, with ranges (2,3),(7,7) and current index 8, neither range
			// contains 8, delta ends at 3 and the current media's index becomes 5.
			if (!mediaRemovedRange.isEmpty()) {
				// A negative index has nothing to shift, so it starts as handled; this also keeps
				// the next-deck lines below from running when that deck is empty.
				boolean currentHasBeenDecreased = (currentIndex < 0) ? true : false;
				boolean nextHasBeenDecreased = (indexOfNext < 0) ? true : false;
				int delta = 0;
				for (int i = 0; i < mediaRemovedRange.size(); i++) {
					Pair<Integer, Integer> pair = mediaRemovedRange.get(i);
					// The current media was removed: the queue is pointed at the range's shifted
					// start, the engine restarts, and the method returns with no other index
					// updates.
					if (currentIndex >= pair.first && currentIndex <= pair.second) {
						((APMixPlayer) MixSession.getAPInstance().player()).postDelay = true;
						mediaQueue.setCurrentIndex(pair.first - delta);
						reset();
						start();
						return;
					} else if (indexOfNext >= pair.first && indexOfNext <= pair.second) {/*next media has been removed*/
						mediaQueue.setCurrentIndex(pair.first - delta);
						loadTrack(mediaQueue.getNext(), nextDeckIndex, true, true);
						nextHasBeenDecreased = true;
					}

					// The current media lies before this range, so only the earlier ranges counted
					// in delta shift it.
					if (currentIndex < pair.first && !currentHasBeenDecreased) {
						if (currentMedia != null) {
							currentMedia.tmpQueueIndex = currentIndex - delta;
						}
						currentHasBeenDecreased = true;
					}
					if (indexOfNext < pair.first && !nextHasBeenDecreased) {
						mediaInNextDeck.tmpQueueIndex = indexOfNext - delta;
						mediaQueue.setCurrentIndex(mediaQueue.getIndexAfter(mediaInNextDeck.tmpQueueIndex));
						nextHasBeenDecreased = true;
					}
					// Once both indices are settled, later ranges cannot shift them.
					if (currentHasBeenDecreased && nextHasBeenDecreased) {
						break;
					}
					delta += pair.second - pair.first + 1;
				}
				// No range lay at or after this index, so every removed item came before it and
				// the full delta applies.
				if (!currentHasBeenDecreased) {
					if (currentMedia != null) {
						currentMedia.tmpQueueIndex = currentIndex - delta;
					}
				}
				if (!nextHasBeenDecreased) {
					mediaInNextDeck.tmpQueueIndex = indexOfNext - delta;
					mediaQueue.setCurrentIndex(mediaQueue.getIndexAfter(mediaInNextDeck.tmpQueueIndex));
				}
			} else {
				// With an empty range list, the queue index is set to -1 and the engine is reset.
				mediaQueue.setCurrentIndex(-1);
				reset();
			}
		}
	}

	@Override
	public void queueReset(MediaQueue mediaQueue) {
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			reset();
		}
	}

	@Override
	public void positionHasChanged(MediaQueue mediaQueue) {
		NLog.i("MixAutoEngine", "--positionHasChanged--");
		if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
			//XXX same behavior as queueReset ? in theory yes
			reset();
			// Forces a start even when a pending load with doStart false left the flag false.
			mDoStart = true;
			start();
		}
	}

	abstract public boolean registerListener(DjMixAutoDj.ListenableParam param, String fileId, Object delegateVu);

	abstract public boolean unRegisterListener(Object listenerDelegate);
}
