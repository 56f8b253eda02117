/*
 * Static helpers that link remote music browsing to the local media library, the playback queue
 * and playlists. The fragment starters and the Rdio session methods swap fragments in the
 * sliding-up external container: either the logged-in pager directly, or the login fragment first,
 * whose callback finishes sign-in on a background task and then opens the pager.
 * getMediaInfoFromRemoteMedia turns a remote descriptor into a library row, finding it or
 * inserting it, and manageMenuItem feeds the resulting id into queue and playlist additions. The
 * cleanup methods delete remote rows and session-history entries, and goTo opens the information
 * screen for a descriptor.
 */
package com.cyrero.music5.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.AbsMusicInformationActivity;
import com.cyrero.music5.activities.DeezerMusicInformationActivity;
import com.cyrero.music5.adapters.SimplePlaylistChooserAdapter;
import com.cyrero.music5.database.AsyncRemoteMediaInsertion;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.DeezerMediaPagerFragment;
import com.cyrero.music5.fragments.concrete.PagerFragment;
import com.cyrero.music5.fragments.concrete.RdioLoginFragment;
import com.cyrero.music5.fragments.concrete.RemoteMediaPagerFragment;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.remote.RdioPlayerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields, so each call works from its arguments and from shared
 * singletons such as MixSession and SessionManager.
 */
public final class RemoteMediaUtils {

    /**
     * Replaces whatever fragment is in the sliding-up container with the remote pager, passing the
     * provider id under the "Provider" key; commit only schedules the transaction, so the fragment
     * appears once the manager runs pending transactions.
     */
    public static void startLoggedFragment(int provider, FragmentManager fm) {
        final PagerFragment remoteLoggedFragment = new RemoteMediaPagerFragment();
        final Bundle args = new Bundle();
        args.putInt("Provider", provider);
        remoteLoggedFragment.setArguments(args);
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.sliding_up_external_container, remoteLoggedFragment).commit();
    }

    /**
     * Same flow as startLoggedFragment but with the Deezer pager, which receives the provider
     * under the same "Provider" key.
     */
    public static void startDeezerFragement(int provider, FragmentManager fm) {
        final PagerFragment deezerMediaFragment = new DeezerMediaPagerFragment();
        final Bundle args = new Bundle();
        args.putInt("Provider", provider);
        deezerMediaFragment.setArguments(args);
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.sliding_up_external_container, deezerMediaFragment).commit();
    }

    /**
     * Chooses between the library pager and the login screen based only on whether MixSession
     * already holds Rdio auth info.
     */
    public static void manageRdioSession(FragmentManager fm) {
        if (MixSession.getInstance().remoteMedia().hasAuthInfo(DjMixRemoteMedia.RemoteServices.RDIO)) {
            // we already have an open session, just start the library fragment
            startLoggedFragment(R.id.provider_rdio, fm);

        } else {
            // need to get auth information from rdio, present login fragment
            final Fragment remoteFragment = new RdioLoginFragment();
            // The login fragment takes the same container; the sign-in result later comes back
            // through manageRdioLoginCallback.
            fm.beginTransaction().replace(R.id.sliding_up_external_container, remoteFragment).commit();
        }
    }

    /**
     * After creating the rdio authentication, we get logged in in another instance of the rdio library
     * using the provided code. we get back this part of the code here
     *
     * @param fragment the current fragment
     * @param uri      the parsed uri to get the callback infos
     */
    public static void manageRdioLoginCallback(final Fragment fragment, Uri uri) {

        // The dialog is indeterminate and is shown on the calling thread before the task starts;
        // onPostExecute dismisses it whether or not login succeeded.
        final ProgressDialog progressDialog = ProgressDialog.show(fragment.getActivity(),
                "Login in ...", "Login in, wait.", true);

        AsyncTask<Uri, Void, Boolean> loginTask = new AsyncTask<Uri, Void, Boolean>() {

            // Runs on the main thread; on failure it only dismisses the dialog and shows nothing
            // else.
            @Override
            protected void onPostExecute(Boolean success) {
                progressDialog.dismiss();
                if (success) {
                    startLoggedFragment(R.id.provider_rdio, fragment.getActivity().getSupportFragmentManager());
                }
            }

            @Override
            protected Boolean doInBackground(Uri... params) {
                // Runs off the main thread: the callback URI is passed as a string to the
                // remote-media session, and the player login is attempted only when that call
                // reports success, whose result then reaches onPostExecute.
                final Uri uri = params[0];
                boolean result = MixSession.getInstance().remoteMedia().anotherInstanceStarted(uri.toString());
                if (result) {
                    RdioPlayerFactory.doLogin();
                }
                return result;
            }
        };

        // The URI passed here is what doInBackground reads as params[0].
        loginTask.execute(uri);
    }

    /**
     * Returns a MediaInfo whose Id points at a library row for this descriptor, reusing an
     * existing row or inserting a new one. It returns null for a null context, a failed insert or
     * a non-numeric new id. It runs a query and possibly an insert on the calling thread, and the
     * descriptor must carry a "duration" property.
     */
    public static MediaInfo getMediaInfoFromRemoteMedia(Context context, RemoteMediaDesc mediadesc, int deezerTypeId) {

        if (context == null)
            return null;

        final String trackUniqueId = mediadesc.getTrackUniqueID();
        final String title = mediadesc.getProperty("title");
        final String artist = mediadesc.getProperty("artist");
        final String transitionId = mediadesc.getProperty("transitionId");
        final String artworkPath = mediadesc.getProperty("artworkUrl");
        final String downloadID = mediadesc.getDownloadID();
        final String duratiom = mediadesc.getProperty("duration");

        // parseDouble throws on a null or non-numeric value, so a descriptor without a parsable
        // duration aborts the whole call; for example "215000.0" becomes 215000.0.
        final double duration = Double.parseDouble(duratiom);

        MediaInfo infoFound = new MediaInfo();
        infoFound.mvUniqueId = trackUniqueId;
        infoFound.album = "";
        // A missing transitionId becomes -1; a present but non-integer value throws
        // NumberFormatException.
        infoFound.transitionId = (transitionId == null) ? -1 : Integer.valueOf(transitionId);
        infoFound.artist = artist;
        infoFound.title = title;
        infoFound.sourceType = deezerTypeId;
        infoFound.artworkPath = artworkPath;
        infoFound.filePath = downloadID;
        infoFound.durationMs = duration;

        // first query to see if the media is already in the database
        Cursor cursor = context.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{"_id"},
                "audio_id = ? AND source_type = ?", new String[]{trackUniqueId, String.valueOf(deezerTypeId)}, null);
        // we got a result, return this result as our media, with only the basics infos set
        if (cursor != null) {
            // The lookup matches on both audio_id and source_type, so the same track id under a
            // different type gets its own row; only the first matching row is used.
            if (cursor.moveToFirst()) {
                infoFound.Id = cursor.getLong(0);
                // The cursor is closed on both the found and not-found paths before leaving the
                // block.
                cursor.close();
                return infoFound;
            }
            cursor.close();
        }

        // the media is not in the library yet, insert it

        Uri returnedUri = null;

        // The title and artist keys come from MediaStore.Audio.keyFor; the download id goes into
        // "path", the descriptor's full path into "remote_import_path", and the track id fills
        // both audio_id and android_audio_id.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("title_key", MediaStore.Audio.keyFor(title));
        values.put("artist", artist);
        values.put("artist_key", MediaStore.Audio.keyFor(artist));
        values.put("artwork", artworkPath);
        values.put("audio_id", trackUniqueId);
        values.put("android_audio_id", trackUniqueId);
        values.put("source_type", deezerTypeId);
        values.put("path", downloadID);
        values.put("remote_import_path", mediadesc.getFullpath());
        values.put("duration", duration);
        values.put("transition", transitionId);

        returnedUri = context.getContentResolver().insert(MusicMediaDatabaseHelper.Media.CONTENT_URI, values);

        // A null URI from the provider means no row was created, so there is no id to return.
        if (returnedUri == null)
            return null;


        // The new id is read from the last URI segment, for example ".../42" gives 42; a
        // non-numeric segment yields null even though the insert already happened.
        String newIdSegment = returnedUri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(newIdSegment)) {
            infoFound.Id = Long.parseLong(newIdSegment);
        } else {
            // Not possible to have the media ID. Should return null object in order to void manip on media.
            infoFound = null;
        }

        return infoFound;
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. Both downloadID and
     * fullpath come from the "path" column, and both sub-item flags are false, so manageMenuItem
     * treats the result as a single track.
     */
    public static RemoteMediaDesc parseCursorToRemoteMediaDesc(Cursor cursor) {

        int envIdx = cursor.getColumnIndex("title");
        String name = cursor.getString(envIdx);

        String fullpath = cursor.getString(cursor.getColumnIndex("path"));
        String downloadID = fullpath;

        String trackUniqueID = cursor.getString(cursor.getColumnIndex("audio_id"));

        boolean mightContainSubFolders = false;
        boolean mightContainSubItems = false;

        Map<String, String> propertiesMap = new HashMap<String, String>();

        propertiesMap.put("artist", cursor.getString(cursor.getColumnIndex("artist")));
        propertiesMap.put("title", cursor.getString(cursor.getColumnIndex("title")));
        propertiesMap.put("album", cursor.getString(cursor.getColumnIndex("album")));
        propertiesMap.put("albumID", cursor.getString(cursor.getColumnIndex("album_id")));
        // Duration is stored as the text of a double, for example 215000.0 becomes "215000.0",
        // which getMediaInfoFromRemoteMedia can parse back.
        propertiesMap.put("duration", cursor.getDouble(cursor.getColumnIndex("duration")) + "");
        propertiesMap.put("artworkUrl", cursor.getString(cursor.getColumnIndex("artwork")));
        // Both artwork properties read the same column, so the big and normal artwork URLs are
        // identical.
        propertiesMap.put("artworkUrl-big", cursor.getString(cursor.getColumnIndex("artwork")));

        return new RemoteMediaDesc(name, downloadID, trackUniqueID, fullpath, mightContainSubItems, mightContainSubFolders, propertiesMap);
    }

    /**
     * Shared by the queue and playlist actions. A descriptor that may contain sub-items is
     * inserted as a remote folder by a background task, in order. A single track is looked up or
     * inserted synchronously and then added by id. If no MediaInfo comes back, nothing is added
     * and nothing is reported.
     */
    private static void addToPlaylistOrEndOfQueue(Activity activity, RemoteMediaDesc mediadesc, Uri playlistUri) {
        final PlaylistManager.AddPlaylistParameter playlistParameter = new PlaylistManager.AddPlaylistParameter();
        String path = mediadesc.getFullpath();
        if ((mediadesc.mightContainSubItems())) {
            playlistParameter.addType = PlaylistManager.AddTypes.REMOTE_FOLDER;
            playlistParameter.isRandomlyAdded = false;
            playlistParameter.path = path;
            AsyncRemoteMediaInsertion task = new AsyncRemoteMediaInsertion(activity, playlistParameter, playlistUri, false, 0);
            task.execute(mediadesc);

        } else {

            // Passes 2 as the type id, unlike the 3 used on the play-next path, so the row lookup
            // matches a different source_type.
            MediaInfo returnMediaInfo = RemoteMediaUtils.getMediaInfoFromRemoteMedia(activity, mediadesc, 2);
            if (returnMediaInfo != null) {

                playlistParameter.id = returnMediaInfo.Id;
                playlistParameter.addType = PlaylistManager.AddTypes.MEDIA;
                MediaPlaylist playlist = new MediaPlaylist(activity, playlistUri);
                playlist.add(playlistParameter);
            }
        }
    }

    /**
     * Descriptors that may hold subfolders but no sub-items are refused with false. Otherwise the
     * result is true only when the add-to-playlist dialog reports true; every other handled
     * action, and any unknown itemId, returns false.
     */
    public static boolean manageMenuItem(final Activity activity, int itemId, final RemoteMediaDesc mediadesc) {

        if (mediadesc.mightContainSubFolders() && !(mediadesc.mightContainSubItems())) {
            return false;

        } else {
            String path = mediadesc.getFullpath();
            final PlaylistManager.AddPlaylistParameter playlistParameter = new PlaylistManager.AddPlaylistParameter();

            switch (itemId) {

                case R.id.action_play_next:

                    // For a folder the queue insertion runs in the background, unshuffled; for a
                    // track the row is resolved with type 3 and placed next in normal queue mode,
                    // and a missing MediaInfo returns false.
                    if ((mediadesc.mightContainSubItems())) {
                        playlistParameter.addType = PlaylistManager.AddTypes.REMOTE_FOLDER;
                        playlistParameter.isRandomlyAdded = false;
                        playlistParameter.path = path;
                        AsyncRemoteMediaInsertion task = new AsyncRemoteMediaInsertion(activity, playlistParameter, MusicMediaDatabaseHelper.Queue.CONTENT_URI, false, 0);
                        task.execute(mediadesc);

                    } else {

                        MediaInfo returnMediaInfo = RemoteMediaUtils.getMediaInfoFromRemoteMedia(activity, mediadesc, 3);
                        if (returnMediaInfo != null) {

                            playlistParameter.id = returnMediaInfo.Id;
                            playlistParameter.addType = PlaylistManager.AddTypes.MEDIA;
                            LibraryNavigationUtil.addAndPlayNext(playlistParameter, activity, MediaQueue.QueueMode.NORMAL);
                        } else {
                            return false;
                        }
                    }
                    break;

                case R.id.action_add_to_queue:

                    // The toast is shown as soon as the call returns, before a background folder
                    // insertion has finished.
                    addToPlaylistOrEndOfQueue(activity, mediadesc, MusicMediaDatabaseHelper.Queue.CONTENT_URI);
                    Toast.makeText(activity,activity.getString( R.string.song_has_been_added_to_queue), Toast.LENGTH_LONG).show();
                    break;

                case R.id.action_add_to_playlist:
                    // The listener runs only after the user picks a playlist, so the addition
                    // happens later and uses the captured activity and descriptor.
                    SimplePlaylistChooserAdapter.OnPlaylistChoiceListener listener = new SimplePlaylistChooserAdapter.OnPlaylistChoiceListener() {
                        @Override
                        public void onPlaylistChosen(Uri playlistUri, String playlistName) {
                            addToPlaylistOrEndOfQueue(activity, mediadesc, playlistUri);
                            Toast.makeText(activity, activity.getString(R.string.song_had_been_added_to_playlist, playlistName), Toast.LENGTH_LONG).show();

                        }
                    };

                    return DialogMenuUtils.displayAddToPlaylistDialog(activity, listener, R.string.add_to_playlist);

                case R.id.action_shuffle:

                    // Shuffle always goes through the remote-folder path with random order and the
                    // auto-added flag, even for a single-track descriptor.
                    playlistParameter.addType = PlaylistManager.AddTypes.REMOTE_FOLDER;
                    playlistParameter.isRandomlyAdded = true;
                    playlistParameter.path = path;
                    playlistParameter.autoAdded = true;
                    final AsyncRemoteMediaInsertion asyncShuffleTask = new AsyncRemoteMediaInsertion(activity,
                            playlistParameter, MusicMediaDatabaseHelper.Queue.CONTENT_URI, true, 0);

                    asyncShuffleTask.execute(mediadesc);
                    break;

            }
            return false;
        }
    }

    /**
     * Deletes rows whose source_type is 3 or 4 and whose favorite column is "0", so favourited
     * rows stay; the "deezer=true" query parameter goes to the provider with the delete. Returns
     * the deleted count, or -1 for a null context.
     */
    public static int removeDeezerMediaInfo(Context context) {

        if (context == null)
            return -1;

        Uri deleteContentUri = MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon().appendQueryParameter("deezer", String.valueOf(true)).build();
        int deleteValue = context.getContentResolver().delete(deleteContentUri,
                "( source_type = ? OR source_type = ? ) AND favorite = ?",
                new String[]{String.valueOf(3), String.valueOf(4), "0"});
        return deleteValue;
    }

    public static int removeDeezerRecentRecord(Context context) {
        if (context == null)
            return -1;
        // The current session id is used as the history playlist id.
        long songHistoryID = SessionManager.getInstance(context).getSessionId();
        // The EXISTS subquery ties each PlaylistSongs row to its Media row through media_id, so
        // only entries whose media has source_type 3 or above are removed; the id is concatenated
        // in as a number.
        String where = "exists (select _id from Media where source_type >= 3" +
                " and _id = PlaylistSongs.media_id" +
                " ) and playlist_id = " + songHistoryID;

        return context.getContentResolver().delete(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI, where, null);
    }

    /**
     * Builds the information-screen intent from the descriptor's name and properties; only the
     * subtitle is skipped when null, the artwork extras are added even if null. Always returns
     * true.
     */
    public static boolean goTo(RemoteMediaDesc infoProvided, Context context, int deezerTypeId) {

        Intent intent = new Intent(context, DeezerMusicInformationActivity.class);
        intent.putExtra(AbsMusicInformationActivity.ITEM_INFO, infoProvided);
        String title = infoProvided.getName();
        String artworkBig = infoProvided.getProperty("artworkUrl-big");
        String subtitle = infoProvided.getProperty("artist");
        String artwork = infoProvided.getProperty("artworkUrl");

        intent.putExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, title);
        if (subtitle != null) {
            intent.putExtra(AbsMusicInformationActivity.HEADER_SUBTITLE_INTENT_KEY, subtitle);

        }
        intent.putExtra(AbsMusicInformationActivity.ARTWORK_BIG_PATH_INTENT_KEY, artworkBig);
        intent.putExtra(AbsMusicInformationActivity.ARTWORK_PATH_INTENT_KEY, artwork);
        intent.putExtra("deezer_type", deezerTypeId);
        // The item type is always REMOTE_FOLDER, whatever the descriptor holds.
        intent.putExtra(AbsMusicInformationActivity.ITEM_TYPE, LibraryNavigationUtil.ItemMediaType.REMOTE_FOLDER.toString());
        context.startActivity(intent);
        return true;
    }

}
