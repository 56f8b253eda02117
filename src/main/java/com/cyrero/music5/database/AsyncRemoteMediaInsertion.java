/*
 * Inserts remote tracks into the media table and then adds them to the queue or to a playlist, as
 * an AsyncTask run with one or more RemoteMediaDesc values. onPreExecute shows a loading dialog,
 * doInBackground does all database and queue work, and onPostExecute or onCancelled dismisses the
 * dialog. When the first description is a compound item, doInBackground queries the remote service
 * and collects one ContentValues per track through the remoteMediaItemReceived callback. Otherwise
 * it builds values directly from each description. If playback was requested and the target is the
 * queue, onPostExecute starts the queue at the chosen position.
 */
package com.cyrero.music5.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyrero.music5.R;
import com.cyrero.music5.objects.QueueAndPlaylistManager;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AsyncRemoteMediaInsertion extends AsyncTask<RemoteMediaDesc, Void, Void> {

    /**
     * Queue position passed to changeQueuePositonAndStart in onPostExecute; used only when
     * shouldPlay is true.
     */
    private int mPositionToStart = 0;
    /**
     * Filled only by remoteMediaItemReceived in the compound case; its current size gives the next
     * track's album_track number.
     */
    private List<ContentValues> mListContentValues = new ArrayList<>();
    /**
     * Held weakly so the task does not keep the activity alive; each phase reads it again and
     * skips its work when it is null.
     */
    final WeakReference<Activity> mActivityRef;
    final PlaylistManager.AddPlaylistParameter mAddParameter;
    final Uri mPlaylistUri;
    boolean shouldPlay;
    ProgressDialog mProgressDialog;
    // parent path of a compound remote item, stored with each of its received tracks.
    private String remoteMediaParentPath;

    public AsyncRemoteMediaInsertion(Activity activity, PlaylistManager.AddPlaylistParameter parameter, Uri playlistUri, boolean playAfterInsertion, int positionToStart) {
        mActivityRef = new WeakReference<Activity>(activity);
        mAddParameter = parameter;
        mPlaylistUri = playlistUri;
        shouldPlay = playAfterInsertion;
        mPositionToStart = positionToStart;
    }

    @Override
    protected void onPreExecute() {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            // The dialog exists only if the activity was alive here, so both onPostExecute and
            // onCancelled check it for null before dismissing.
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(activity.getResources().getText(R.string.loading_));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // This is a substring test on the URI strings, so any URI whose text contains the queue
        // URI counts. doInBackground instead uses exact equality with Queue.CONTENT_URI.
        if (shouldPlay && mPlaylistUri.toString().contains(MediaQueue.MEDIA_QUEUE_URI
                .toString())) {
            // get ref on static current queue
            MediaQueue queue = MediaQueue.getInstance();
            if (queue != null) {
                // This switch to last playlist, so launch playback
                queue.changeQueuePositonAndStart(mPositionToStart);
            }
        }
    }

    @Override
    protected void onCancelled(Void result) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Called for each item returned by the remote query; if needed, stores its content values to bulk insert later.
     * @param loaderHashCode hash code of the task that issued the query
     */
    private void remoteMediaItemReceived(int loaderHashCode) {
        // The query passes this.hashCode() as its identifier, so items from queries made by other
        // tasks on the same session are ignored here.
        if (loaderHashCode == this.hashCode()) {
            DjMixRemoteMedia mixRemoteMedia = MixSession.getInstance().remoteMedia();
            // parseBoolean gives false for a missing value or for anything other than "true" in
            // any case, so an item without these flags is stored as a plain track.
            boolean mightContainSubItems = Boolean.parseBoolean(mixRemoteMedia.getQueryResultProperty("mightContainSubItems"));
            boolean mightContainSubFolders = Boolean.parseBoolean(mixRemoteMedia.getQueryResultProperty("mightContainSubFolders"));
            if (mightContainSubFolders || mightContainSubItems)
                // can't store it - so do nothing.
                return;

            String trackId = mixRemoteMedia.getQueryResultProperty("trackUniqueID");
            String title = mixRemoteMedia.getQueryResultProperty("title");
            String artist = mixRemoteMedia.getQueryResultProperty("artist");
            String artworkPath = mixRemoteMedia.getQueryResultProperty("artworkUrl-big");
            // parseDouble throws when the duration is missing or not numeric, which ends the
            // background work before anything is inserted.
            double duration = Double.parseDouble(mixRemoteMedia.getQueryResultProperty("duration"));

            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("title_key", MediaStore.Audio.keyFor(title));
            values.put("artist", artist);
            values.put("artist_key", MediaStore.Audio.keyFor(artist));
            values.put("artwork", artworkPath);
            values.put("audio_id", trackId);
            values.put("source_type", 2);
            values.put("path", mixRemoteMedia.getQueryResultProperty("downloadID"));
            values.put("remote_import_path", remoteMediaParentPath);
            values.put("duration", duration);
            // The number is taken before the add, so the first received item gets 0, the second
            // gets 1, and so on.
            values.put("album_track", mListContentValues.size());
            mListContentValues.add(values);
        }
    }

    @Override
    protected Void doInBackground(RemoteMediaDesc... params) {
        Activity activity = mActivityRef.get();
        // If the activity is gone or no descriptions were given, nothing is inserted or added, and
        // onPostExecute only dismisses the dialog.
        if (activity != null && params != null && params.length > 0) {
            ContentResolver resolver = activity.getContentResolver();
            int length = params.length;
            ContentValues[] valuesToInsert;
            // parse compound items.
            if (params[0].mightContainSubItems()) {
                remoteMediaParentPath = params[0].getFullpath();
                // register a method here -> to catch the created Item per item;
                MixSession.getInstance().remoteMedia().registerListener(DjMixRemoteMedia.ListenableParam.REMOTE_ITEM, "remoteMediaItemReceived", this);
                // query the parent item, max 100 items
                MixSession.getInstance().remoteMedia().query(DjMixRemoteMedia.RemoteServices.RDIO, remoteMediaParentPath, null, 0, 100, this.hashCode());
                // The array holds whatever the callbacks had collected when query returned, with
                // at most 100 items requested.
                valuesToInsert = mListContentValues.toArray(new ContentValues[mListContentValues.size()]);
                // unregister listener.
                MixSession.getInstance().remoteMedia().unRegisterListener(this);
            } else {
                valuesToInsert = new ContentValues[length];
                for (int i = 0; i < length; ++i) {
                    ContentValues values = createContentValuesFromRemoteMediaDesc(params[i], i, mAddParameter.path);
                    valuesToInsert[i] = values;
                }
            }
            // bulk insert
            resolver.bulkInsert(MusicMediaDatabaseHelper.Media.CONTENT_URI, valuesToInsert);
            // The auto-add path runs only when the target is exactly the queue URI. It first
            // removes earlier auto-added entries, then puts the new ones at the start, in shuffle
            // mode when isRandomlyAdded is set.
            if (MusicMediaDatabaseHelper.Queue.CONTENT_URI
                    .equals(mPlaylistUri) && mAddParameter.autoAdded) {
                MediaQueue.getInstance(activity).callSpecificAction(
                        QueueAndPlaylistManager.ACTION_REMOVE_AUTO_ADDED, null);
                // add at the start of the auto queue.
                MediaQueue.getInstance(activity).addAtStart(mAddParameter, mAddParameter.isRandomlyAdded ? MediaQueue.QueueMode.SHUFFLE : MediaQueue.QueueMode.NORMAL);
            } else {
                // Every other target, including the queue when autoAdded is false, is handled
                // through MediaPlaylist.
                MediaPlaylist mediaPlaylist = new MediaPlaylist(activity, mPlaylistUri);
                mediaPlaylist.add(mAddParameter);
            }
        }

        return null;
    }


    /**
     * Fills the same columns as remoteMediaItemReceived but reads them from a description.
     * indexInList becomes album_track and the caller's path becomes remote_import_path, and a
     * missing or non-numeric duration makes parseDouble throw.
     */
    private ContentValues createContentValuesFromRemoteMediaDesc(RemoteMediaDesc mediaDesc, int indexInList, String path) {
        String trackId = mediaDesc.getTrackUniqueID();
        String title = mediaDesc.getProperty("title");
        String artist = mediaDesc.getProperty("artist");
        String artworkPath = mediaDesc.getProperty("artworkUrl");
        double duration = Double.parseDouble(mediaDesc.getProperty("duration"));

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("title_key", MediaStore.Audio.keyFor(title));
        values.put("artist", artist);
        values.put("artist_key", MediaStore.Audio.keyFor(artist));
        values.put("artwork", artworkPath);
        values.put("audio_id", trackId);
        values.put("source_type", 3);
        values.put("path", mediaDesc.getDownloadID());
        values.put("remote_import_path", path);
        values.put("duration", duration);
        values.put("album_track", indexInList);
        return values;
    }

}
