/*
 * Keeps the single play queue: a playlist stored through the superclass and PlaylistManager, plus
 * a cursor whose stepping depends on the queue mode. Changes go through PlaylistManager. The
 * notify methods, called after the stored queue changes, refresh the track count and pass the
 * affected positions to registered QueueListener objects. TrackIndexManager holds the cursor,
 * wrapping at both ends and, in the two shuffle modes, drawing each index once per round. The
 * getNext and getPrev family fetch MediaInfo, skip entries isPlayableInCurrentMode rejects, and
 * outside REPEAT_ONETRACK leave the cursor one step past the returned media. getInstance(Context)
 * must run before the no-argument getInstance or anything that reads currentMedia.
 */
package com.evlevan.common.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixSession;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class MediaQueue extends MediaPlaylist {

    private static final String TAG = MediaQueue.class.getSimpleName();
    /**
     * Passed to the superclass constructor, so whatever it holds when getInstance(Context) first
     * runs becomes the queue's playlist URI.
     */
    public static Uri MEDIA_QUEUE_URI = null;

    /**
     * Created together with the singleton in getInstance(Context). addNext, setMode and the
     * playable-media lookups read its queue index, so they depend on that call having happened.
     */
    public static CurrentMedia currentMedia = null;

    /**
     * Maps the stored preference_queue_mode integer to a mode: 0 is LOOPED, 1 is SHUFFELIZE_QUEUE
     * and 2 is REPEAT_ONETRACK. NORMAL and SHUFFLE cannot be restored this way.
     */
    private static QueueMode[] queueModes = new QueueMode[]{QueueMode.LOOPED, QueueMode.SHUFFELIZE_QUEUE, QueueMode.REPEAT_ONETRACK};

    public static enum QueueMode  {NORMAL, LOOPED, SHUFFLE, REPEAT_ONETRACK, SHUFFELIZE_QUEUE};

    /**
     * Each dispatch below iterates while synchronized on this set, as a synchronizedSet requires.
     * An add or remove from another thread therefore waits until the callbacks finish.
     */
    private Set<QueueListener> listeners = Collections.synchronizedSet(new HashSet<QueueListener>());


    public interface QueueListener {
        public void mediaRemoved(MediaQueue queue, List<Pair<Integer, Integer>> mediaRemovedRange);
        public void mediaAdded(MediaQueue queue, int position, int numTracks);
        public void mediaMoved(MediaQueue queue, int from, int to);
        public void positionHasChanged(MediaQueue queue);
        public void queueReset(MediaQueue queue);
        public void queueModeHasChanged(MediaQueue queue, MediaQueue.QueueMode mode);
    }



    /**
     * Holds the queue cursor, where -1 means there is no current position.
     */
    private TrackIndexManager indexManager = new TrackIndexManager();

    private QueueMode queueMode = QueueMode.LOOPED;


    private static MediaQueue mInstance = null;

    /**
     * The first call builds both the queue and currentMedia. Later calls ignore the context and
     * return the same instance.
     */
    public static MediaQueue getInstance(Context context) {
        if(mInstance != null)
            return mInstance;
        else {
            mInstance = new MediaQueue(context);
            currentMedia = new CurrentMedia(context);
            return mInstance;
        }
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static MediaQueue getInstance() {
        return mInstance;
    }



    protected MediaQueue(Context context) {
        super(context, MediaQueue.MEDIA_QUEUE_URI);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // When no value is stored, index 0 selects LOOPED.
        queueMode = queueModes[sharedPrefs.getInt("preference_queue_mode", 0)];
        // Tells PlaylistManager whether to work in randomized order, matching the restored mode.
        PlaylistManager.getInstance(mContext).initRandomized(queueMode == QueueMode.SHUFFELIZE_QUEUE);
    }

    public  void notifyMediaHasBeenAddedToQueue(Uri playlistUri, int numTracksAdded) {
        NLog.i("--MediaContentProvider", "-notifyMediaHasBeenAddedToQueue--numTracksAdded="+numTracksAdded);
        // This check only logs; the update still proceeds on the main thread.
        if(Looper.getMainLooper() == Looper.myLooper())
            Log.e("MvLib", "Queue change should not be called on the main looper !");
        updateNumTracksFromDB();
        String pos = playlistUri.getQueryParameter("Position");
        // Assumes the new tracks were appended: with 10 tracks now and 3 added, the first added
        // position is 7.
        int firstAddedPosition = mNumTracks - numTracksAdded;
        if(firstAddedPosition<0) {
            Log.e("MvLib", " Media has been added, but the numTracksAdded excess the numTracks in Queue.");
            firstAddedPosition=0;
        }
        // A non-negative Position query parameter overrides the appended-at-end guess, so
        // Position=2 reports the insert at 2.
        if(!TextUtils.isEmpty(pos)) {
            int nb = Integer.parseInt(pos);
            if(nb>=0)
                firstAddedPosition = nb;
        }

        synchronized (listeners) {
            for(QueueListener list:listeners) {

                list.mediaAdded(this, firstAddedPosition, numTracksAdded);
            }
        }

    }

    public void notifyMediaHasBeenRemovedFromQueue(Uri queueUri, List<Pair<Integer, Integer>> mediaRemovedRange) {
        if(Looper.getMainLooper() == Looper.myLooper())
            Log.e("MvLib", "Queue change should not be called on the main looper !");

        updateNumTracksFromDB();
        // A reset removal clears the cursor only once the queue is empty, and listeners get no
        // mediaRemoved for it.
        boolean isResetingQueue = queueUri.getBooleanQueryParameter("reset",false);
        if(isResetingQueue){
            if(mNumTracks<=0){
                indexManager.reset();
            }
        } else {
            synchronized (listeners) {
                for(QueueListener list:listeners) {
                    list.mediaRemoved(this, mediaRemovedRange);
                }
            }
        }

    }


    private void internalAdd(PlaylistManager.AddPlaylistParameter addParam, QueueMode mode) {
        // Both shuffle modes mark the addition as randomly added before the superclass stores it.
        addParam.isRandomlyAdded = mode == QueueMode.SHUFFLE || mode == QueueMode.SHUFFELIZE_QUEUE ;
        super.add(addParam);

        // Gives a previously empty or reset queue a cursor at its first entry.
        if(getCurrentIndex() < 0) {
            setCurrentIndex(0);
        }
    }

    public void add(PlaylistManager.AddPlaylistParameter addParam, QueueMode mode) {
        internalAdd(addParam, mode);
    }

    public void addNext(PlaylistManager.AddPlaylistParameter addParam, QueueMode mode) {
        // Inserts right after the media that currentMedia reports as playing: if that media is at
        // index 4, the new tracks go in at 5.
        addParam.positionOffset = currentMedia.getCurrentQueueIndex()+1;
        internalAdd(addParam, mode);
    }

    public void addAtStart(PlaylistManager.AddPlaylistParameter addParam, QueueMode mode) {
        addParam.positionOffset = 0;
        internalAdd(addParam, mode);
    }

    public void addAtEnd(PlaylistManager.AddPlaylistParameter addParam, QueueMode mode) {
        // Using the current count as the offset places the tracks after the last entry.
        addParam.positionOffset = getCount();
        internalAdd(addParam, mode);
    }

    /**
     * Delegates to PlaylistManager and returns its result; no listener is notified here.
     */
    public boolean removeMediaAtPosition(int position) {
        return PlaylistManager.getInstance(mContext).removeFromPlaylistAtPosition(position, mPlaylistUri);
    }


    public void changeTransition(MediaInfo minfo, MediaTransition newTransition) {
    }

    /**
     * Moves the media at reqPos to toPos and updates the queue index of media loaded in the decks.
     * @param reqPos
     * @param toPos
     */
    @Override
    public void move(int reqPos, int toPos  ) {

        // The stored order changes first, and the loop then repairs the positions the two decks
        // remember from getMediaInfo.
        super.move(reqPos, toPos);
        boolean needToNotifyDeck = false;
        int currentIndex = getCurrentIndex();
        if(MixSession.getInstance() != null && MixSession.getInstance().mediaLoader() != null) {

            // check if we need to update media position in decks
            for(int i=0;i<2;i++) {
                // Checks each of the two deck slots of the mix session's media loader.
                MediaInfo mi = MixSession.getInstance().mediaLoader().getMedia(i);
                if(mi!=null)  {
                    // A negative tmpQueueIndex means this deck media has no queue position to
                    // track.
                    if(mi.tmpQueueIndex < 0)
                        continue;
                    else {

                        int newPos = mi.tmpQueueIndex;
                        // Moving 2 to 5 shifts entries 3 to 5 down one, so a deck at 4 becomes 3.
                        // Moving 5 to 2 shifts entries 2 to 4 up one, so a deck at 3 becomes 4.
                        // The moved entry itself takes toPos.
                        if(mi.tmpQueueIndex > reqPos && mi.tmpQueueIndex <= toPos)
                            --newPos;
                        else if(mi.tmpQueueIndex < reqPos && mi.tmpQueueIndex >= toPos)
                            ++newPos;
                        else if(mi.tmpQueueIndex == reqPos)
                            newPos = toPos;

                        if(newPos != mi.tmpQueueIndex) {
                            // Keeps the cursor two past this deck's media when that media shifts:
                            // a cursor of 6 over a deck at 4 that moves to 3 becomes 5.
                            if(currentIndex == (mi.tmpQueueIndex + 2))
                                setCurrentIndex(newPos + 2);
                            mi.tmpQueueIndex = newPos;
                            needToNotifyDeck = true;
                        }
                    }
                }
            }
            // Listeners hear of the move only when a deck position changed.
            if(needToNotifyDeck) {
                synchronized (listeners) {
                    for(QueueListener list:listeners) {
                        list.mediaMoved(this, reqPos,toPos);
                    }
                }
            }
        }

    }



    @Override
    public MediaInfo getMediaInfo(int position) {
        NLog.i(TAG, "getMediaInfo index = " + position);
        // Stamps the fetched media with its queue position, which move uses to adjust the deck
        // entries.
        MediaInfo mi = super.getMediaInfo(position);
        if(mi != null)
            mi.tmpQueueIndex = position;
        return mi;
    }




    public void setMode(QueueMode mode) {
        NLog.i("MediaQueue","setMode--mode="+mode);

       // Choosing the mode already in effect does nothing and notifies no one.
       if(queueMode != mode) {
           queueMode = mode;
           indexManager.setShuffle(mode == QueueMode.SHUFFLE || mode == QueueMode.SHUFFELIZE_QUEUE? true :false);
           // Both old and newIndex come from currentMedia, so the cursor restarts at the playing
           // media.
           int old = currentMedia.getCurrentQueueIndex();
           // reset index
           int newIndex = currentMedia.getCurrentQueueIndex();
           setCurrentIndex(newIndex);
           // Outside REPEAT_ONETRACK, the cursor then steps once by the new mode's rule.
           if(queueMode != QueueMode.REPEAT_ONETRACK)
               indexManager.next();
           // The mediaMoved notice is sent only when currentMedia reports a queue position.
           if(newIndex >= 0) {
               synchronized (listeners) {
                   for(QueueListener list:listeners) {
                       list.mediaMoved(this, old,newIndex);
                   }
               }

           }
           synchronized (listeners) {
               for(QueueListener list:listeners) {
                   list.queueModeHasChanged(this, queueMode);
               }
           }
       }

    }

    /**
     * Returns the index in the queue of the given media, or -1 if no playlist manager is available.
     * @param id
     * @param random
     * @return
     */
    public int getIndexInQueuebyMediaId(long id, boolean random) {
        PlaylistManager pm = PlaylistManager.getInstance(mContext);
        if(pm == null)
            return -1;
        return pm.getIndexInQueuebyMediaId(id,random);
    }

    public QueueMode getMode() {
        return queueMode;
    }

    void save(){
    }

    void open() {
    }


    /**
     * Cursor over queue positions that reads the outer queueMode and calls getCount on every step,
     * so it follows the live queue size.
     */
    private final class TrackIndexManager {
        public int currentIndex;
        private boolean shuffle = false;
        private boolean newShuffleValue = false;
        /**
         * Indexes not yet drawn in the current shuffle round; set to null by sequential stepping.
         */
        private ArrayList<Integer> remainingIndex = null;
        private Random random = new Random();
        TrackIndexManager() {
            reset();
        }

        public final void setIndex(int newIndex) {
            // Wraps at both ends: with 5 tracks, -1 becomes 4 and 5 becomes 0. With an empty
            // queue, -1 stays -1.
            if (newIndex < 0)
                newIndex = getCount() - 1;
            currentIndex = (newIndex >= getCount()) ? 0 : newIndex;
        }

        public void setShuffle(boolean newValue) {
            newShuffleValue = newValue;
        }

        public void previous() {
            setIndex(currentIndex - 1);
        }

        public void next() {
            // Sequential modes drop any shuffle round and step forward with wrap-around.
            if(queueMode != QueueMode.SHUFFLE && queueMode != QueueMode.SHUFFELIZE_QUEUE) {
                remainingIndex = null;
                setIndex(currentIndex + 1);
            } else {
                if(remainingIndex == null)
                    remainingIndex = new ArrayList<Integer>(getCount());

                // refill with every index except the current one once all have been played
                if(remainingIndex.size() == 0) {
                    for(Integer i=0; i < getCount();i++) {
                        if(i != currentIndex)
                            remainingIndex.add(i);
                    }
                }
                // If the list is still empty after refilling, as with one or zero tracks, the
                // cursor stays where it is.
                if(remainingIndex.size() > 0) {
                    // Drawing and then removing a random entry plays each index once per round.
                    // With 4 tracks and the cursor at 1, the round draws 0, 2 and 3 in random
                    // order before refilling.
                    int indexIntoRemainingIndexList = random.nextInt(remainingIndex.size());
                    setIndex(remainingIndex.get(indexIntoRemainingIndexList));
                    remainingIndex.remove(indexIntoRemainingIndexList);
                }

            }
        }

        public void reset() {
            currentIndex = -1;
        }

    }


    public MediaInfo getCurrent() {
        return getMediaInfo(indexManager.currentIndex);
    }



    /**
     * Advances the cursor by the mode's rule and notifies listeners of the new position.
     */
    public void changeQueueToNextPositionAndStart() {
        indexManager.next();
        synchronized (listeners) {
            for(QueueListener list:listeners) {
                list.positionHasChanged(this);
            }
        }
    }

    public MediaInfo getNext() {
        MediaInfo mediaInfo = null;
        NLog.d(TAG, "getNext ");
        int currentPos=-1;


        // Returns nothing before any cursor is set or when every track is excluded by the current
        // mix mode.
        if(indexManager.currentIndex<0 || getNumPlayableTracks() <=0)
            return null;

        // Returns the media at the cursor and leaves the cursor one step ahead. Unplayable entries
        // are skipped by looping, and a null media ends the loop because isPlayableInCurrentMode
        // accepts it.
        do {
            currentPos = indexManager.currentIndex;

            mediaInfo = getMediaInfo(currentPos);
            indexManager.next();

        } while(!isPlayableInCurrentMode(mediaInfo));


        if (queueMode == QueueMode.REPEAT_ONETRACK) {
            // keep the same currentPos and send the next mediainfo
            indexManager.setIndex(currentPos);
        }


        return mediaInfo;
    }


    public MediaInfo getPrev() {
        // Passing -1 makes the search start from currentMedia's queue index.
        return getPrevPlayableMedia(-1);
    }





    public int getNumPlayableTracks() {
        int res = getCount();
        // Outside NORMAL mix mode the online track count is subtracted, so 10 tracks with 3 online
        // give 7.
        if(MixSession.getCurrentMode() != MixSession.Mode.NORMAL)
            res -= mNumOnlineTracks;
        return res;
    }

    /**
     * A null media counts as playable, which is what ends the search loops when a position yields
     * nothing.
     */
    public boolean isPlayableInCurrentMode(MediaInfo mediaInfo) {
        // return true if current mode is NORMAL or media source type is not 2
        return mediaInfo == null || MixSession.getCurrentMode() == MixSession.Mode.NORMAL || mediaInfo.sourceType != 2;
    }

    public boolean isPlayableInCurrentMode(int position) {
        return isPlayableInCurrentMode(getMediaInfo(position));
    }

    public void addQueueListener(QueueListener qListener) {
        listeners.add(qListener);
    }

    public void removeQueueListener(QueueListener qListener) {
        listeners.remove(qListener);
    }

    /**
     * Clears the cursor, asks PlaylistManager to empty the stored queue, then tells listeners the
     * queue was reset.
     */
    public void reset()
    {
        indexManager.reset();
        PlaylistManager.getInstance(mContext).removeAll(mPlaylistUri);
        synchronized (listeners) {
            for(QueueListener list:listeners) {
                list.queueReset(this);
            }
        }
    }

    /**
     * Sets the cursor with wrap-around, so an out-of-range position lands on 0 or on the last
     * entry, then notifies listeners.
     */
    public void changeQueuePositonAndStart(int position) {
        setCurrentIndex(position);
        synchronized (listeners) {
            for(QueueListener list:listeners) {
                list.positionHasChanged(this);
            }
        }
    }

    public void setCurrentIndex(int position) {
        indexManager.setIndex(position);
    }

    public int getCurrentIndex() {
        return indexManager.currentIndex;
    }

    public void incIndex() {
        indexManager.next();
    }

    public void decIndex()
    {
        indexManager.previous();
    }

    public int getIndexAfter(int currentIdx) {
        // In the shuffle modes this returns a random index other than currentIdx; if the draw hits
        // currentIdx, the sequential step below is used instead. getCount must be positive here,
        // since Random.nextInt rejects a zero bound.
        if((queueMode == QueueMode.SHUFFLE || queueMode == QueueMode.SHUFFELIZE_QUEUE)) {
            // pick a random media
            Random rand = new Random();
            int newPos = rand.nextInt(getCount());
            while(newPos != currentIdx)
                return newPos;
        }
        // Sequential step with wrap-around: with 4 tracks, 3 goes to 0.
        currentIdx++;


        // wrap around to the start
        if (currentIdx >= getCount())
            currentIdx = 0;
        return currentIdx;

    }

    public int getIndexBefore(int currentIdx) {
        // Mirrors getIndexAfter: a random index unless it equals currentIdx, otherwise one step
        // back.
        if((queueMode == QueueMode.SHUFFLE || queueMode == QueueMode.SHUFFELIZE_QUEUE)) {
            // pick a random media
            int newPos;
            Random rand = new Random();
            newPos = rand.nextInt(getCount());
            while(newPos != currentIdx)
                return newPos;
        }

        currentIdx--;

        // With 4 tracks, stepping back from 0 wraps to 3.
        if (currentIdx < 0)
            currentIdx =  getCount() - 1;

        return currentIdx;

    }

    /**
     * Get the next playable media (skips online media when the current mode is not NORMAL)
     * @param currentIdx
     * @return the next playable media, can return null
     */
    public MediaInfo getNextPlayableMedia(int currentIdx) {

        MediaInfo mediaInfo = null;

        NLog.i(TAG, "getNextPlayableMedia, currentIdx=" + currentIdx);
        if(getNumPlayableTracks() <=0)
            return null;

        // A negative argument means starting from the media currentMedia reports as playing; if
        // that index is also negative, null is returned.
        if (currentIdx < 0)  {
            currentIdx = MediaQueue.currentMedia.getCurrentQueueIndex();
        }

        if(currentIdx >=0) {

            // Must move one index forward before entering the iterative algorithm
            if(getMode() != QueueMode.REPEAT_ONETRACK) {
                currentIdx = getIndexAfter(currentIdx);
            }
            // Trace with 5 playable tracks in LOOPED, starting from 1: the pre-step moves to 2,
            // media 2 is fetched, the index moves to 3 and the cursor is set to 3. In
            // REPEAT_ONETRACK there is no pre-step, media 1 is returned, and getIndexBefore puts
            // the cursor back on 1.
            do {
                mediaInfo = getMediaInfo(currentIdx);
                // keep on forwarding index until a playable media is found
                currentIdx = getIndexAfter(currentIdx);
            }  while(!isPlayableInCurrentMode(mediaInfo));

            setCurrentIndex(getMode() == QueueMode.REPEAT_ONETRACK ? getIndexBefore(currentIdx) : currentIdx );

        }

        return mediaInfo;
    }

    public MediaInfo getPrevPlayableMedia(int currentIdx) {

        MediaInfo mediaInfo = null;

        if (getNumPlayableTracks() <= 0)
            return null;

        // As in getNextPlayableMedia, -1 falls back to currentMedia's index, and an index that is
        // still negative yields null.
        if (currentIdx < 0)
            currentIdx = MediaQueue.currentMedia.getCurrentQueueIndex();

        if(currentIdx >= 0) {
            // Steps back before the first fetch, so the media at currentIdx is returned only if
            // the search wraps round to it.
            do {

                currentIdx =getIndexBefore(currentIdx);
                mediaInfo = getMediaInfo(currentIdx);

            }
            while(!isPlayableInCurrentMode(mediaInfo));
            // Outside REPEAT_ONETRACK the cursor goes one getIndexAfter step past the found media,
            // matching getNext. In LOOPED with 5 tracks, starting from 3 returns media 2 and
            // leaves the cursor at 3.
            if(getMode() != QueueMode.REPEAT_ONETRACK) {
                currentIdx = getIndexAfter(currentIdx);
            }
            setCurrentIndex(currentIdx);
        }

        return mediaInfo;

    }

}
