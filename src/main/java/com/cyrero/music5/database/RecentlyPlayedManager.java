/*
 * Records which tracks were played by keeping a capped "recent" playlist in the app's media
 * database, and registers finished mix recordings with the media store. Play events reach
 * updateHistorySessionWithNewMediaInfo, which queues the playlist edit on one background thread,
 * so edits apply one at a time in call order. manageTrackInsertion renames a recording and
 * requests a media scan. A one-shot content observer then tags the new row in both the app
 * database and MediaStore. Most recording and upload hooks of the session manager are left empty
 * or reject their input.
 */
package com.cyrero.music5.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RecentlyPlayedManager extends SessionManager {

    private final static int LIMIT_RECENT = 50;
    /**
     * Receives finished recording files in finishRecordingSession; while it is null, finished
     * recordings are not reported to anyone.
     */
    private OnRecordingSessionListener mOnRecordingSessionListener;
    /**
     * We need to make usage of a Single Threaded Executor in order to keep our operations in safe contained order.
     */
    private Executor mSessionExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Only the thread name is set, so the worker can be told apart in thread dumps.
            Thread t = new Thread(r, "SessionExecutorThread");
            return t;
        }
    });

    protected RecentlyPlayedManager(Context context) {
        super(context);
    }

    public void setOnRecordingSessionListener(OnRecordingSessionListener onRecordingSessionListener) {
        this.mOnRecordingSessionListener = onRecordingSessionListener;
    }

    /**
     * Returns -1 if the media database already has the recorded file path for fileName, -2 if the rename
     * fails, and 0 once the scan has been requested.
     */
    public int manageTrackInsertion(String filepath, String computedFileName, String fileName) {

        // The path checked is filepath, a slash, fileName and the recorder's extension: filepath
        // "/music", fileName "set1" and extension ".mp3" give "/music/set1.mp3". A null cursor is
        // treated like "not found" and the insertion goes ahead.
        Cursor c = mContext.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                new String[]{"_id"}, "path =?", new String[]{filepath + "/" + fileName.concat(MixSession.getInstance().recorder().getRecordedFileExtension())}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // file already exists in the media database
                c.close();
                return -1;
            } else {
                // proceed to next step
                c.close();
            }
        }

        int returnCode = 0;
        // When both names are equal, the short-circuit skips renameTrack entirely and goes
        // straight to scanning.
        if (TextUtils.equals(computedFileName, fileName) || MixSession.getInstance().recorder().renameTrack(computedFileName, fileName)) {

            final String fileExtension = MixSession.getInstance().recorder().getRecordedFileExtension();
            // The observer's callbacks are posted to the main looper, so onChange runs on the UI
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            final String fullFilePath = filepath + "/" + fileName.concat(fileExtension);
            final Uri uriToLook = MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon().appendPath("Added").build();
            // The observer is registered before scanFile is called so that a change notified under
            // ".../Added" after the scan cannot arrive before anyone listens.
            mContext.getContentResolver()
                    .registerContentObserver(uriToLook, true, new ContentObserver(handler) {
                        @Override
                        public void onChange(boolean selfChange, Uri uri) {
                            // The check for the URI text narrows the callbacks to those under the
                            // ".../Added" path, since descendant notifications are enabled.
                            if (uri != null && uri.toString().contains(uriToLook.toString())) {
                                super.onChange(selfChange, uri);
                                RecordQueryHandler handler = new RecordQueryHandler(mContext.getContentResolver());
                                ContentValues value = new ContentValues();
                                value.put("source_type", 1);
                                // Token 0 marks the app-database update, which sets source_type to
                                // 1 for the row whose path matches; the update runs asynchronously
                                // through AsyncQueryHandler.
                                handler.startUpdate(0, null, MusicMediaDatabaseHelper.Media.CONTENT_URI, value, "path = ?",
                                        new String[]{fullFilePath});

                                RecordQueryHandler exterHandler = new RecordQueryHandler(mContext.getContentResolver());
                                ContentValues exterValue = new ContentValues();
                                exterValue.put(MediaStore.Audio.Media.ARTIST, "Mix");
                                // Token 1 marks the MediaStore update, which sets the artist to
                                // "Mix" on the external audio row with the same file path.
                                exterHandler.startUpdate(1, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, exterValue, MediaStore.Audio.Media.DATA + " = ?",
                                        new String[]{fullFilePath});

                                // Unregistering makes the observer fire its updates only once per
                                // insertion.
                                mContext.getContentResolver().unregisterContentObserver(this);
                            }
                        }
                    });
            MediaScannerConnection.scanFile(mContext, new String[]{fullFilePath}, null, null);
        } else {
            returnCode = -2;
        }
        return returnCode;
    }


    @Override
    protected long startNewSessionInternal(boolean isRecordingSession, String mixTitle) {
        // Any mix title or recording flag is rejected with an exception, and otherwise the fixed
        // id 2 is returned.
        if (mixTitle != null || isRecordingSession)
            throw new IllegalArgumentException("This feature is not implemented. Only Standard History is active");

        return 2;
    }

    @Override
    public void startRecordingSession() {

    }

    @Override
    public void finishRecordingSession(File toInsert) {
        // Without a registered listener the file is not handed on.
        if (mOnRecordingSessionListener != null) {
            mOnRecordingSessionListener.onRecordingDone(toInsert);
        }
    }

    @Override
    public void preparedUpload(DjMixRemoteMedia.RemoteServices service, long mixId, String title, String description, String mixPath, String artwork, String tags) {

    }

    @Override
    protected long retrieveHistoryIdWithRecordId(long mixId) {
        throw new IllegalArgumentException("This feature is not implemented. Only Standard History is active");
    }

    @Override
    protected boolean updateHistorySessionWithNewMediaInfo(final MediaInfo currentMedia, long startTime) {
        // The work runs on mSessionExecutor rather than the default AsyncTask pool, so two quick
        // plays are applied strictly in order.
        AsyncTask<MediaInfo, Void, Void> updateRecentPlaylistTask = new AsyncTask<MediaInfo, Void, Void>() {
            @Override
            protected Void doInBackground(MediaInfo... params) {
                MediaInfo mediaInfo = params[0];
                ContentValues playListContentValue = new ContentValues();
                playListContentValue.put("media_id", mediaInfo.Id);
                playListContentValue.put("playlist_id", historySessionId);

                // The lookup asks whether this media id is already in the history playlist and, if
                // so, at which play_order.
                Cursor c = mContext.getContentResolver().query(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI, new String[]{"play_order"}, "media_id=? AND playlist_id=?", new String[]{String.valueOf(mediaInfo.Id), String.valueOf(historySessionId)}, null);

                // If the query returns a null cursor, nothing is changed for this play.
                if (c != null) {

                    Uri playlistUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI.buildUpon().appendPath(String.valueOf(historySessionId)).build();
                    if (c.moveToFirst()) {
                        int playOrder = c.getInt(0);
                        c.close();

                        MediaPlaylist mediaPlaylist = new MediaPlaylist(mContext, playlistUri);
                        // A track already present is moved to the top: play_order 5 gives move(4,
                        // 0).
                        mediaPlaylist.move(playOrder - 1, 0);
                    } else {

                        c.close();

                        // insert media at the top of the recent playlist
                        MediaPlaylist recentlyPlayedPlaylist = new MediaPlaylist(mContext, playlistUri);

                        PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();

                        parameters.id = mediaInfo.Id;
                        parameters.addType = PlaylistManager.AddTypes.MEDIA;
                        parameters.positionOffset = 0;

                        // A new track is inserted at offset 0, the first position.
                        recentlyPlayedPlaylist.add(parameters);

                        int orderToRemove = LIMIT_RECENT;
                        // After the insert, every row of this playlist whose play_order is above
                        // LIMIT_RECENT (50) is deleted.
                        mContext.getContentResolver().delete(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI,
                                "play_order > ? AND playlist_id = ?", new String[]{String.valueOf(orderToRemove), String.valueOf(historySessionId)});
                    }
                }

                return null;
            }
        };
        updateRecentPlaylistTask.executeOnExecutor(mSessionExecutor, currentMedia);

        // True is returned as soon as the task is queued, before the background update has run or
        // succeeded.
        return true;
    }

    @Override
    protected void updateHistorySessionWithEndingMediaInfo(final MediaInfo currentMedia, boolean mediaStopped) {
        // We don't update anything
    }

    @Override
    protected String processTrackList(long recordingSessionId) {
        return null;
    }

    @Override
    public void finishSession() {
    }

    @Override
    public MediaInfo getLastPlayedMediaInfo() {
        // The queue singleton is created with the context first if it does not yet exist, so that
        // currentMedia can be read.
        if (MediaQueue.getInstance() == null) {
            MediaQueue.getInstance(mContext);
        }
        return MediaQueue.currentMedia.getCurrentMedia();
    }

    public interface OnRecordingSessionListener {
        void onRecordingDone(File sessionFile);
    }

    public static class RecentlyPlayedManagerFactory implements SessionManagerFactory {
        @Override
        public SessionManager create(Context context) {
            return new RecentlyPlayedManager(context);
        }
    }

    /**
     * Only updates are issued through this handler; its query callback just defers to the default
     * behavior.
     */
    private static class RecordQueryHandler extends AsyncQueryHandler {

        public RecordQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
        }
    }
}
