/*
 * Collection controller for one player index whose only persisting operation is saving the current
 * track's BPM to its row in the media table. That write runs through AsyncQueryHandler on the main
 * thread and as a direct ContentResolver update on any other thread. The cue, loop, key and
 * locator hooks are empty, and the nested factory creates instances through the protected
 * constructor.
 */
package com.cyrero.music5.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.evlevan.common.db.MvCollectionController;
import com.evlevan.common.media.MediaInfo;
import com.ralsadex.framework.log.NLog;

public class Music5CollectionController extends MvCollectionController {

    protected Music5CollectionController(int playerIdx, ContentResolver contentResolver) {
        super(playerIdx, contentResolver);
    }

    @Override
    protected boolean manageCueLoop() {
        // Reports that cues and loops are not managed here, which matches the empty loop, cue, key
        // and locator hooks below.
        return false;
    }

    @Override
    public void saveBpm(float newBpm) {
        MediaInfo currentMedia = getCurrentMediaInfo();
        // When no media is current, nothing is written.
        if (currentMedia != null) {
            NLog.i("Music5CollectionController","--saveBpm--" + "title=" + currentMedia.title + ",duration=" + currentMedia.durationMs);
            // The row URI is the media content URI with the track id appended; for example, id 42
            // gives CONTENT_URI/42.
            Uri updateUri = MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(currentMedia.Id)).build();

            ContentValues values = new ContentValues();
            values.put("bpm", newBpm);
            // On the main thread the update goes through AsyncQueryHandler, which runs it on a
            // worker thread; any other thread calls update directly and waits for it.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                AsyncQueryHandler ash = new AsyncQueryHandler(mContentResolver){
                    @Override
                    protected void onUpdateComplete(int token, Object cookie, int result) {
                        super.onUpdateComplete(token, cookie, result);

                    }
                };
                // Token 0 and a null cookie are passed, and the completion override only calls
                // super, so the number of updated rows is not used.
                ash.startUpdate(0,null,updateUri,values,null,null);
            } else {
                mContentResolver.update(updateUri, values, null, null);
            }
        }
    }


    @Override
    public void saveLoop(int index, float loopInMs) {

    }

    @Override
    public void loadCueLoopsToDjMixEngine() {

    }

    @Override
    public void saveMainCue(float cueInMs) {

    }

    @Override
    public void saveKey(String numericKey) {

    }

    @Override
    public void saveLocators(int nbLocators, float signedOverviewOffset) {

    }

    /**
     * Implements the base class's factory interface by calling the protected constructor with the
     * given player index and resolver.
     */
    public static class Music5CollectionControllerFactory implements MvCollectionControllerFactory {

        @Override
        public MvCollectionController create(int playerIdx, ContentResolver contentResolver) {
            return new Music5CollectionController(playerIdx, contentResolver);
        }
    }
}
