/*
 * Static helpers sit between the library screens and the app's media store, play queue and
 * playlists. They turn a selected item (a cursor row, a MediaInfo, a remote descriptor or a list
 * of online song beans) into one of several results: a detail-screen launch, a popup-menu action,
 * a queue or playlist change, a removal of rows and files, or a ringtone setting. goTo builds a
 * LocalQueryMediaInfo that describes which rows the detail screen lists and sends it in the
 * intent; the manageMenuItem overloads dispatch on the menu id and call the add, remove, hide and
 * search helpers further down. Queue changes and online-song imports run as AsyncTasks on one
 * single-thread executor, so they take effect in the order they were submitted. Several static
 * fields (context, track id and title, two progress dialogs, the current add task and the search
 * listener) are written by one call and read by a later callback, so a second call made before
 * that callback replaces the first call's state.
 */
package com.cyrero.music5.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.AbsMusicInformationActivity;
import com.cyrero.music5.activities.AlbumDetailActivity;
import com.cyrero.music5.activities.MusicInformationActivity;
import com.cyrero.music5.activities.MusicPlayerActivity;
import com.cyrero.music5.activities.QueueListenerActivity;
import com.cyrero.music5.activities.RemoteMusicInformationActivity;
import com.cyrero.music5.activities.SingerDetailActivity;
import com.cyrero.music5.adapters.DeezerSearchAdapter;
import com.cyrero.music5.adapters.GlobalSearchAdapter;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.adapters.SimplePlaylistChooserAdapter;
import com.cyrero.music5.bean.LiveMusicSearchMatchSongBean;
import com.cyrero.music5.bean.LiveMusicSinger;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.database.RecentlyPlayedManager;
import com.cyrero.music5.loaders.DeezerMediaLoader;
import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.network.LiveMusicMatchSongByKeywordTask;
import com.cyrero.music5.network.LiveMusicSearchSingerByKeywordTask;
import com.cyrero.music5.objects.DeezerPlayList;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.objects.QueueAndPlaylistManager;
import com.cyrero.music5.providers.MediaContentProvider;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there is no instance state. The static fields below act as hand-off
 * slots between a menu action and the handler or listener that finishes it later.
 */
public final class LibraryNavigationUtil {

    private static final String TAG = LibraryNavigationUtil.class.getSimpleName();
    /**
     * Volume name passed to MediaStore.Files.getContentUri in getFilesContentUri, so getBucketID
     * queries the external files table.
     */
    private static final String EXTERNAL_MEDIA = "external";

    /**
     * Extra keys read by SingerDetailActivity. findOnlineArtistID fills ARTIST_ID and ARTIST_NAME
     * from the matched search result and always sends 0 for both counts.
     */
    public static final String ARTIST_ID = "artistId";
    public static final String ARTIST_NAME = "artistName";
    public static final String ARTIST_SONG_COUNT = "artistSongCount";
    public static final String ARTIST_ALBUM_COUNT = "artistAlbumCount";
    /**
     * Extra keys for AlbumDetailActivity. findOnlineAlbumID fills the id and name from the first
     * matched song and always sends a song count of 1.
     */
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_NAME = "album_name";
    public static final String ALBUM_SONG_COUNT = "album_song_count";
    /**
     * Context of the most recent Deezer-playlist action or multi-item playlist add. mHandler,
     * showProgressDialog, mGetUserPlaylistHandler and dismissDialog all read it later, and
     * dismissDialog casts it to Activity, so it must hold an Activity whenever those run.
     */
    private static Context mContext;
    /**
     * Title of the track chosen for a Deezer playlist add. It is stored before the playlist load
     * starts and read by mGetUserPlaylistHandler when the playlists arrive.
     */
    private static String mTitle;
    /**
     * Track id for the Deezer playlist dialog, paired with mTitle. A cursor row supplies it from
     * audio_id; a MediaInfo supplies it from the numeric part of mvUniqueId.
     */
    private static long mTrackId;
    /**
     * Loading dialog shown by getDeezerMediaLoader. mGetUserPlaylistHandler dismisses it on both
     * the failure message (-1) and the success message (0).
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Kind of library item a call acts on. Each switch in the class handles its own subset:
     * goTo(MediaInfo) returns false for SINGLE_MEDIA, ALL_MEDIA, GENRE, FOLDER and both REMOTE
     * values, and removeFrom returns false for any type other than ARTIST, ALBUM, PLAYLIST,
     * SINGLE_MEDIA and REMOTE_MEDIA.
     */
    public enum ItemMediaType {
        SINGLE_MEDIA,
        ALL_MEDIA,
        FAVORITE,
        RECORDS,
        LASTADD,
        HIDDEN,
        ARTIST,
        ALBUM,
        GENRE,
        PLAYLIST,
        REMOTE_FOLDER,
        REMOTE_MEDIA,
        FOLDER
    }
      /**
       * Created with the no-argument Handler constructor, so it is bound to the looper of the
       * thread that initialises the class. It receives the message posted by the worker thread in
       * the list form of addToPlaylist, whose obj is the chosen playlist's name, and finishes the
       * batch on that looper.
       */
      static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String playlistName = (String) msg.obj;
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.song_had_been_added_to_playlist,
                            playlistName), Toast.LENGTH_LONG).show();
            // Closes the dialog that showProgressDialog opened just before the worker thread
            // started. If another batch opened a newer dialog in between, the field holds that
            // newer dialog instead.
            progressDialog.dismiss();
        }

    };
    /**
     * A single worker thread runs every queue change, playlist import and live-song import task
     * submitted here, one at a time and in submission order. For example, clearQueue followed by
     * addToQueue always empties the queue before appending. A task that submits another task from
     * inside doInBackground puts that task behind itself.
     */
    public static ExecutorService queueChangeExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Search callback kept in a static field while the network task runs. Each findOnlineArtistID
     * or findOnlineAlbumID call replaces it.
     */
    private static ILoadData mListener;
    /**
     * Opens RemoteMusicInformationActivity for a remote item. Only the REMOTE_FOLDER case creates
     * the intent that the steps after the switch fill in and start, and the method returns true
     * once startActivity has been called.
     */
    public static boolean goTo(ItemMediaType section, Context context, RemoteMediaDesc info,
                               DjMixRemoteMedia.RemoteServices service) {
        String title = null;
        String subtitle = null;
        String artwork = null;
        Intent activityDetailsIntent = null;

        switch (section) {
            case REMOTE_FOLDER:
                activityDetailsIntent = new Intent(context, RemoteMusicInformationActivity.class);
                // The service enum travels as its toString text under "remote_service", so the
                // receiving screen gets a String extra, not the enum.
                activityDetailsIntent.putExtra("remote_service", service.toString());
                activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_INFO, info);
                title = info.getName();
                // Artwork and subtitle come from the descriptor's "artworkUrl" and "artist"
                // properties. When "artist" is absent, the subtitle extra is simply not added (see
                // the null check below), while the artwork extra is always put, possibly as null.
                artwork = info.getProperty("artworkUrl");
                subtitle = info.getProperty("artist");
                break;
            default:
                break;
        }

        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, title);
        if (subtitle != null) {
            activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SUBTITLE_INTENT_KEY, subtitle);
        }
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ARTWORK_BIG_PATH_INTENT_KEY, artwork);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_TYPE, section.toString());
        context.startActivity(activityDetailsIntent);
        return true;
    }

    /**
     * Same as the four-argument form with a header song number of 0.
     */
    public static boolean goTo(ItemMediaType section, Context context, MediaInfo info) {
        return goTo(section, context, info, 0);
    }

    /**
     * Builds three things for MusicInformationActivity: a LocalQueryMediaInfo (content URI,
     * columns, selection, arguments, sort order) that decides which rows the screen lists; the
     * header title, subtitle and artwork; and a new MediaInfo holding only the fields the screen
     * needs. Automatic playlists use Id 0, artist and album use -1, and a playlist keeps its own
     * Id. Any other section returns false without launching anything.
     */
    public static boolean goTo(ItemMediaType section, Context context, MediaInfo info, int songNum) {
        String title = null;
        String subtitle = null;
        String artwork = null;

        LocalQueryMediaInfo localQueryMediaInfo = null;
        MediaInfo itemInfoToGoTo = new MediaInfo();
        switch (section) {
            case FAVORITE:

                NLog.d(TAG, "goTo FAVORITE");
                itemInfoToGoTo.Id = 0;

                title = context.getString(R.string.my_favorite);
                subtitle = context.getString(R.string.automatic_playlist);
                artwork = null;
                // Favorites are the media rows whose favorite column is positive, listed in
                // title_key order. No selection arguments are needed.
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "favorite > 0",
                        null,
                        "title_key");
                break;

            case RECORDS:

                NLog.d(TAG, "goTo RECORDS");
                itemInfoToGoTo.Id = 0;

                title = context.getString(R.string.my_records);
                subtitle = context.getString(R.string.automatic_playlist);
                artwork = null;
                // Records are the rows whose source_type is exactly 1, passed as the bound string
                // "1".
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns,
                        "source_type = ?",
                        new String[]{
                                String.valueOf(1)},
                        "title_key");
                break;

            case LASTADD:

                NLog.d(TAG, "goTo LASTADD");
                itemInfoToGoTo.Id = 0;

                title = context.getString(R.string.last_added);
                subtitle = context.getString(R.string.automatic_playlist);
                artwork = null;
                // Cutoff in seconds: current time divided by 1000 minus 86400 times the numdays
                // resource. With now = 1,000,000,000 s and numdays = 7, the cutoff is
                // 1,000,000,000 − 604,800 = 999,395,200. Rows with a later date_add are listed
                // newest first because of "date_add DESC".
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "date_add > ?",
                        new String[]{String.valueOf((System.currentTimeMillis() / 1000)
                                - (86400 * context.getResources().getInteger(R.integer.numdays)))},
                        "date_add DESC ");
                break;

            case HIDDEN:

                NLog.d(TAG, "goTo HIDDEN");
                itemInfoToGoTo.Id = 0;

                title = context.getString(R.string.hidden_playlist);
                subtitle = context.getString(R.string.automatic_playlist);
                artwork = null;
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "hidden > 0",
                        null,
                        "title_key");
                break;

            case ARTIST:

                NLog.d(TAG, "goTo ARTIST");
                // Artist and album use Id -1 because no single row stands for them. The screen
                // gets the artist name, artist id and portrait copied below instead.
                itemInfoToGoTo.Id = -1;
                itemInfoToGoTo.artistPortraitPath = info.artistPortraitPath;

                artwork = info.artworkPath;
                title = info.artist;
                itemInfoToGoTo.artist = title;
                itemInfoToGoTo.artistId = info.artistId;
                // Matches the artist by name, not by id, and keeps only source_type 0 and 1 (below
                // 2). Rows are sorted by album key and then track number. The cursor form of goTo
                // matches by artist_id instead.
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns,
                        "artist = ? AND source_type < 2 ",
                        new String[]{info.artist},
                        "album_key,album_track");
                break;

            case ALBUM:

                NLog.d(TAG, "goTo ALBUM");
                itemInfoToGoTo.Id = -1;

                title = info.album;
                itemInfoToGoTo.album = title;
                artwork = info.artworkPath;
                subtitle = info.artist;
                itemInfoToGoTo.artist = subtitle;
                itemInfoToGoTo.albumId = info.albumId;
                itemInfoToGoTo.artworkPath = artwork;
                itemInfoToGoTo.artistPortraitPath = info.artistPortraitPath;
                // Matches by album title alone, so every row with that title and a source_type
                // below 2 is listed, whatever its artist. Rows are ordered by album_track.
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns,
                        "album = ? AND source_type < 2 ",
                        new String[]{info.album},
                        "album_track");
                break;

            case PLAYLIST:

                NLog.d(TAG, "goTo PLAYLIST");
                title = info.title;
                subtitle = info.description;
                artwork = null;
                itemInfoToGoTo.title = title;
                itemInfoToGoTo.Id = info.Id;
                itemInfoToGoTo.description = info.description;
                // A playlist lists its PlaylistSongs rows with the playlist-song columns, filtered
                // by playlist_id and kept in play_order, so the screen shows the user's own
                // ordering.
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI,
                        MediaContentProvider.defaultPlaylistSongsColumns,
                        "playlist_id = ?",
                        new String[]{String.valueOf(info.Id)},
                        "play_order");
                break;

            default:
                return false;
        }

        // Every section that reaches this point launches the same activity.
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MusicInformationActivity
        // in the task instead of stacking a second copy.
        Intent activityDetailsIntent = new Intent(context, MusicInformationActivity.class);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.QUERY_INFO_INTENT_KEY, localQueryMediaInfo);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, title);
        if (subtitle != null) {
            activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SUBTITLE_INTENT_KEY, subtitle);
        }
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ARTWORK_BIG_PATH_INTENT_KEY, artwork);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_TYPE, section.toString());
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_INFO, itemInfoToGoTo);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SONG_NUMBER, songNum);
        activityDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When launched from MusicPlayerActivity, the screen is started for a result with request
        // code 110 and told to enter multi-select mode, so the player receives the outcome. Any
        // other context starts it normally and gets no result.
        if (context instanceof MusicPlayerActivity) {
            activityDetailsIntent.putExtra("need_enter_multi_mode", true);
            MusicPlayerActivity activity = (MusicPlayerActivity) context;
            activity.startActivityForResult(activityDetailsIntent, 110);
        } else {
            context.startActivity(activityDetailsIntent);
        }
        return true;
    }

    /**
     * Same as the four-argument cursor form with a header song number of 0.
     */
    public static boolean goTo(ItemMediaType section, Context context, Cursor c) {
        return goTo(section, context, c, 0);
    }

    /**
     * Reads the row the cursor is currently positioned on, so the caller must move it to the
     * chosen row first. Artist, album and genre ids come from artist_id, album_id or genre_id,
     * falling back to _id when the cursor lists those entities directly, and the queries below
     * select by that id rather than by name. SINGLE_MEDIA and ALL_MEDIA return false. Sections
     * that reach default still launch the screen, with a null query and null title.
     */
    public static boolean goTo(ItemMediaType section, Context context, Cursor c, int songNum) {
        String title = null;
        String subtitle = null;
        String artwork = null;
        LocalQueryMediaInfo localQueryMediaInfo = null;
        MediaInfo info = new MediaInfo();
        switch (section) {
            case FAVORITE:
                info.Id = 0;

                // The favorite header title here comes from R.string.favorite_playlist, while the
                // MediaInfo form uses R.string.my_favorite.
                title = context.getString(R.string.favorite_playlist);
                subtitle = context.getString(R.string.automatic_playlist);
                artwork = null;
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "favorite > 0",
                        null,
                        "title_key");
                break;

            case RECORDS:
                info.Id = 0;

                title = context.getString(R.string.my_records);
                subtitle = context.getString(R.string.automatic_playlist);
                artwork = null;
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns,
                        "source_type = ?",
                        new String[]{
                                String.valueOf(1)},
                        "title_key");
                break;

            case LASTADD:
                info.Id = 0;

                title = context.getString(R.string.last_added);
                subtitle = context.getString(R.string.automatic_playlist);
                artwork = null;
                // Same cutoff arithmetic as the MediaInfo form, but sorted by ascending date_add,
                // so this screen lists the oldest recent additions first.
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "date_add > ?",
                        new String[]{String.valueOf((System.currentTimeMillis() / 1000)
                                - (86400 * context.getResources().getInteger(R.integer.numdays)))},
                        "date_add");
                break;

            case HIDDEN:
                info.Id = 0;

                title = context.getString(R.string.hidden_playlist);
                subtitle = context.getString(R.string.automatic_playlist);
                artwork = null;
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "hidden > 0",
                        null,
                        "title_key");
                break;

            case ARTIST:
                // getColumnIndex returns -1 when the column is missing. The fallback to _id uses
                // getColumnIndexOrThrow, so a cursor with neither column throws
                // IllegalArgumentException here.
                int artist_id_index = c.getColumnIndex("artist_id");
                if (artist_id_index < 0) // can't find proper key in given cursor
                    // we suppose we have the artistId
                    artist_id_index = c.getColumnIndexOrThrow("_id");

                long artist_id = c.getLong(artist_id_index);
                info.Id = artist_id;

                title = c.getString(c.getColumnIndexOrThrow("artist"));
                info.artistId = c.getLong(artist_id_index);
                info.artist = title;
                artwork = c.getString(c.getColumnIndexOrThrow("artist_portrait"));
                info.artistPortraitPath = artwork;
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "artist_id = ?",
                        new String[]{String.valueOf(artist_id)}, "album_key,album_track");
                break;

            case ALBUM:

                NLog.d(TAG, "onclick ALBUM");
                int album_id_index = c.getColumnIndex("album_id");
                if (album_id_index < 0) // can't find proper key in given cursor
                    // we suppose we have the albumId
                    album_id_index = c.getColumnIndexOrThrow("_id");

                long album_id = c.getLong(album_id_index);
                info.Id = album_id;

                title = c.getString(c.getColumnIndexOrThrow("album"));
                info.albumId = c.getLong(album_id_index);
                info.album = title;
                // artist_id is read without a fallback, so an album cursor must carry an artist_id
                // column, unlike the album id, which can fall back to _id.
                info.artistId = c.getLong(c.getColumnIndex("artist_id"));
                subtitle = c.getString(c.getColumnIndexOrThrow("artist"));
                info.artist = subtitle;
                artwork = c.getString(c.getColumnIndexOrThrow("artwork"));
                info.artistPortraitPath = c.getString(c
                        .getColumnIndexOrThrow("artist_portrait"));
                info.artworkPath = artwork;
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "album_id = ?",
                        new String[]{String.valueOf(album_id)}, "album_track");
                break;

            case PLAYLIST:

                NLog.d(TAG, "onclick PLAYLIST");
                long playlist_id = c.getLong(c.getColumnIndexOrThrow("_id"));
                title = c.getString(c.getColumnIndexOrThrow("name"));
                subtitle = c.getString(c.getColumnIndexOrThrow("description"));
                artwork = null;
                info.title = title;
                info.Id = playlist_id;
                info.description = subtitle;
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI,
                        MediaContentProvider.defaultPlaylistSongsColumns,
                        "playlist_id = ?",
                        new String[]{String.valueOf(playlist_id)},
                        "play_order");
                break;

            case SINGLE_MEDIA:
            case ALL_MEDIA:
                return false;
            // A folder is identified by its folder_name text; its query uses a null sort order, so
            // the rows come back in the provider's default order.
            case FOLDER: {
                int folder_list_index = c.getColumnIndex("folder_name");
                String folderName = c.getString(c
                        .getColumnIndexOrThrow("folder_name"));
                // The header song number for folders is replaced by the folderNum of the freshly
                // created MediaInfo, so the songNum argument passed by the caller is not used for
                // this section.
                songNum = info.folderNum;
                Log.v("ysh", "folderName: " + folderName + " folderNum: " + info.folderNum + " columnFolderIndex: " + folder_list_index);
                info.folderName = folderName;

                title = folderName;

                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "folder_name = ?",
                        new String[]{folderName}, null);
                Log.v("ysh", "localQueryMediaInfo: " + localQueryMediaInfo);
                break;
            }
            case GENRE:

                NLog.d(TAG, "onclick GENRE");
                // Genres use the same id fallback as artists and albums, and list their songs in
                // title_key order.
                int genre_id_index = c.getColumnIndex("genre_id");
                if (genre_id_index < 0) // can't find proper key in given cursor
                    // we suppose we have the genreId
                    genre_id_index = c.getColumnIndexOrThrow("_id");

                long genre_id = c.getLong(genre_id_index);
                title = c.getString(c.getColumnIndexOrThrow("genre"));
                artwork = null;
                info.Id = genre_id;
                info.genreId = c.getLong(genre_id_index);
                info.genre = title;
                localQueryMediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, "genre_id = ?",
                        new String[]{String.valueOf(genre_id)}, "title_key");
                break;
            default:
                break;
        }

        Intent activityDetailsIntent = new Intent(context, MusicInformationActivity.class);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.QUERY_INFO_INTENT_KEY,
                localQueryMediaInfo);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, title);
        if (subtitle != null) {
            activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SUBTITLE_INTENT_KEY, subtitle);
        }
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ARTWORK_BIG_PATH_INTENT_KEY, artwork);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_TYPE, section.toString());
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.ITEM_INFO, info);
        activityDetailsIntent.putExtra(AbsMusicInformationActivity.HEADER_SONG_NUMBER, songNum);
        activityDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (context instanceof MusicPlayerActivity) {
            activityDetailsIntent.putExtra("need_enter_multi_mode", true);
            MusicPlayerActivity activity = (MusicPlayerActivity) context;
            activity.startActivityForResult(activityDetailsIntent, 110);
        } else {
            context.startActivity(activityDetailsIntent);
        }

        return true;
    }

    /**
     * Copies the current row into a new MediaInfo by column name. Every column listed must exist
     * in the cursor, because the plain getColumnIndex calls return -1 for a missing one. Favorite
     * becomes true for any nonzero value, and duration is read as a double.
     */
    public static MediaInfo getMediaInfoFromCursor(Cursor c) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.Id = c.getLong(c.getColumnIndex("_id"));
        mediaInfo.mvUniqueId = c.getString(c.getColumnIndex("audio_id"));
        mediaInfo.filePath = c.getString(c.getColumnIndex("path"));
        mediaInfo.title = c.getString(c.getColumnIndex("title"));
        mediaInfo.artist = c.getString(c.getColumnIndex("artist"));
        mediaInfo.album = c.getString(c.getColumnIndex("album"));
        mediaInfo.durationMs = c.getDouble(c.getColumnIndex("duration"));
        mediaInfo.Favorite = (c.getInt(c.getColumnIndex("favorite"))) != 0;
        mediaInfo.Bpm = (c.getLong(c.getColumnIndex("bpm")));
        mediaInfo.Key = c.getString(c.getColumnIndex("harmonic_key"));
        mediaInfo.sourceType = c.getInt(c.getColumnIndex("source_type"));
        return mediaInfo;
    }


    /**
     * Deletes the item in the current row through removeFromFolder, using its _id and the name
     * from retrieveItemNameFrom. It returns true whatever the outcome; removeFromFolder reports a
     * failure with its own toast.
     */
    public static Boolean delete_All_Folder(ItemMediaType section, Context context, Cursor itemCursor) {
        NLog.d(TAG, "action_remove section = " + section);
        String colName = "_id";
        long itemId = itemCursor.getLong(itemCursor.getColumnIndex(colName));
        removeFromFolder(context, itemId, retrieveItemNameFrom(context, section, itemCursor),
                section, itemCursor);
        return true;
    }

    /**
     * Folder deletion keyed by folder_name. removeFromFolder2 deletes the files under the row's
     * folder_path and then the media rows with that folder name. The return value is always true.
     */
    public static Boolean delete_All_Folder2(ItemMediaType section, Context context, Cursor itemCursor) {
        NLog.d(TAG, "action_remove section = " + section);
        String folderName = itemCursor.getString(itemCursor.getColumnIndexOrThrow("folder_name"));

        removeFromFolder2(context, folderName, retrieveItemNameFrom(context, section, itemCursor),
                section, itemCursor);
        return true;
    }

    /**
     * Adds a whole list of parameters through the playlist chooser. The list form of addToPlaylist
     * runs the inserts on a background thread behind a progress dialog.
     */
    public static void add_All_To_Playlist(Context context,
                                           List<PlaylistManager.AddPlaylistParameter> addPlaylistParameters) {

        NLog.d(TAG, "addToPlaylist");
        addToPlaylist(context, addPlaylistParameters, R.string.add_to_playlist);
    }

    /**
     * Adds the single item in the cursor's current row through the chooser. The parameter comes
     * from retrieveAddPlaylistParameter, so the section decides which id column is read.
     */
    public static void add_All_To_Playlist2(ItemMediaType section, Context context, Cursor itemCursor) {

        NLog.d(TAG, "addToPlaylist");
        addToPlaylist(context, retrieveAddPlaylistParameter(section, itemCursor),
                retrieveItemNameFrom(context, section, itemCursor), R.string.add_to_playlist);
    }

    /**
     * Handles a popup-menu choice for the item in the cursor's current row. It returns false for a
     * null or closed cursor and for any menu id not listed. Most actions start a dialog or an
     * AsyncTask and return true before the work finishes, so the result only means the action was
     * started, not that it succeeded.
     */
    public static boolean manageMenuItem(ItemMediaType section, MenuItem item, Context context, Cursor itemCursor) {
        boolean result = false;
        if (itemCursor == null || itemCursor.isClosed())
            return result;

        boolean isRdioTrack = false;
        switch (item.getItemId()) {

            case R.id.action_add_to_deezer_playlist:
                NLog.d(TAG, "action_add_to_deezer_playlist");
                // The context, audio_id and title are saved in static fields before the playlist
                // load starts, because mGetUserPlaylistHandler needs them when the playlists
                // arrive. A second request before then overwrites them.
                mContext = context;
                mTrackId = itemCursor.getLong(itemCursor.getColumnIndexOrThrow("audio_id"));
                mTitle = itemCursor.getString(itemCursor.getColumnIndexOrThrow("title"));
                getDeezerMediaLoader(mGetUserPlaylistHandler, context).getUserPlaylists();
                result = true;
                break;

            case R.id.action_as_ringtone:
                NLog.d(TAG, "action_as_ringtone");
                // Ringtones use android_audio_id, the MediaStore row id, which useAsRingtone
                // appends to the external audio content URI.
                result = useAsRingtone(itemCursor.getLong(itemCursor.getColumnIndex("android_audio_id")),
                        itemCursor.getString(itemCursor.getColumnIndex("title")), context);
                break;

            case R.id.action_play_next:
                NLog.d(TAG, "action_play_next");

                // The queue insertion runs later on the queue executor; result is true once it has
                // been submitted.
                result = addAndPlayNext(retrieveAddPlaylistParameter(section, itemCursor), context,
                        MediaQueue.QueueMode.NORMAL);

                break;

            case R.id.action_add_to_queue:
                NLog.d(TAG, "action_add_to_queue");
                result = addToQueue(retrieveAddPlaylistParameter(section, itemCursor),
                        retrieveItemNameFrom(context, section, itemCursor), context, MediaQueue.QueueMode.NORMAL);
                break;

            case R.id.action_shuffle:
                NLog.d(TAG, "action_shuffle");

                // Shuffle replaces the queue contents and starts playback from position 0 in
                // SHUFFLE mode, through the two-argument addAndPlayNow overload.
                result = addAndPlayNow(retrieveAddPlaylistParameter(section, itemCursor), context,
                        MediaQueue.QueueMode.SHUFFLE);
                break;

            case R.id.action_add_to_playlist:
                NLog.d(TAG, "addToPlaylist");
                result = (itemCursor != null && !itemCursor.isClosed())
                        && addToPlaylist(context, retrieveAddPlaylistParameter(section, itemCursor),
                        retrieveItemNameFrom(context, section, itemCursor), R.string.add_to_playlist);
                break;
            case R.id.favorite_playlist:
                NLog.d("yshpop", "favorite_playlist");
                // Favorites skip the chooser dialog and add straight to the favorite playlist URI.
                result = addToFavoritePlaylist(context, retrieveAddPlaylistParameter(section, itemCursor),
                        retrieveItemNameFrom(context, section, itemCursor), R.string.add_to_playlist);
                break;
            case R.id.action_remove:
                NLog.d(TAG, "action_remove section = " + section);
                String colName = "_id";
                if (itemCursor == null || itemCursor.isClosed())
                    return false;

                // For a single song, source_type 3 or above means the row lives only in the app's
                // media table, so it is removed there by _id as REMOTE_MEDIA. Lower types use
                // android_audio_id, so removeFrom targets the MediaStore row and deletes the file.
                // For example, a row with source_type 1 and android_audio_id 42 leads to
                // MediaStore row 42.
                if (section == ItemMediaType.SINGLE_MEDIA) {
                    isRdioTrack = itemCursor.getInt(itemCursor.getColumnIndex("source_type")) >= 3;
                    //remove from RemoteMedia only if it's a rdio track
                    if (isRdioTrack) {
                        colName = "_id";
                        section = ItemMediaType.REMOTE_MEDIA;
                    } else {
                        colName = "android_audio_id";
                    }
                    NLog.d(TAG, "action_remove isRdioTrack = " + isRdioTrack + ", colName = "
                            + colName + ", section = "
                            + section + " ,title = " + retrieveItemNameFrom(context, section, itemCursor));
                }
                // Every section other than SINGLE_MEDIA removes by the row's _id, which removeFrom
                // reads as an artist, album or playlist id depending on the section.
                long itemId = itemCursor.getLong(itemCursor.getColumnIndex(colName));
                result = manageRemove(context, retrieveItemNameFrom(context, section, itemCursor), itemId, section,
                        itemCursor);
                break;

            // Playlist editing strips the stored name's suffix with MixUtil before showing it.
            // This branch returns the dialog helper's result directly instead of falling through
            // to the shared return.
            case R.id.action_edit:
                String title = itemCursor.getString(itemCursor
                        .getColumnIndexOrThrow("name"));
                title = MixUtil.getSongNameWithNoSuffix(title);

                NLog.d(TAG, "action_edit title = " + title);
                String description = itemCursor.getString(itemCursor
                        .getColumnIndexOrThrow("description"));
                long itemid = itemCursor.getLong(itemCursor.getColumnIndex("_id"));
                return DialogMenuUtils.displayEditPlaylistDialog(context, title, description, itemid, section,
                        R.string.edit, null, null, null);

            case R.id.action_change_hide:

                NLog.d(TAG, "action_change_hide");
                // Rows from playlist-song views carry the media row id in media_id; rows from the
                // media table itself only have _id. The first column found is used as the media id
                // to hide.
                int mediaIdx = itemCursor.getColumnIndex("media_id");
                long mHideId;
                if (mediaIdx >= 0) {
                    mHideId = itemCursor.getLong(mediaIdx);
                } else {
                    mHideId = itemCursor.getLong(itemCursor.getColumnIndex("_id"));
                }
                result = updateTrackHidden(mHideId, context, true);
                break;
            case R.id.action_change_unhide:
                NLog.d(TAG, "action_change_unhide");
                int mMediaUnhideId = itemCursor.getColumnIndex("media_id");
                long mUnhideId;
                if (mMediaUnhideId >= 0) {
                    mUnhideId = itemCursor.getLong(mMediaUnhideId);
                } else {
                    mUnhideId = itemCursor.getLong(itemCursor.getColumnIndex("_id"));
                }

                result = updateTrackHidden(mUnhideId, context, false);
                break;
            case R.id.action_change_edit:
                NLog.d(TAG, "action_change_edit");
                result = DialogMenuUtils.displayEditDialog(context, section, itemCursor);

                break;
            case R.id.action_go_to_artist:
                NLog.d(TAG, "action_go_to_artist");
                // Searches online by the artist name. The answer, a singer screen or a "no
                // results" toast, arrives later in findOnlineArtistID's listener, so result is set
                // to true right away.
                String artistkey = itemCursor
                        .getString(itemCursor.getColumnIndexOrThrow("artist"));
                findOnlineArtistID(context, artistkey);
                result = true;
                break;

            case R.id.action_go_to_album:
                NLog.d(TAG, "action_go_to_album");
                String song_name = itemCursor.getString(itemCursor.getColumnIndexOrThrow("title"));
                String album_name = itemCursor.getString(itemCursor.getColumnIndexOrThrow("album"));
                String artist_name = itemCursor.getString(itemCursor.getColumnIndexOrThrow("artist"));
                // Text after the last dot is cut from each of the three names, for example
                // "song.mp3" becomes "song" and "a.b.c" becomes "a.b". Null names and names
                // without a dot are left unchanged.
                if (song_name != null && song_name.contains(".")) {
                    song_name = song_name.substring(0, song_name.lastIndexOf('.'));
                }
                if (album_name != null && album_name.contains(".")) {
                    album_name = album_name.substring(0, album_name.lastIndexOf('.'));
                }
                if (artist_name != null && artist_name.contains(".")) {
                    artist_name = artist_name.substring(0, artist_name.lastIndexOf('.'));
                }

                // The keys are fixed non-null strings and the values are strings or null, so the
                // JSONException is not expected, and an exception would be ignored anyway.
                JSONObject object = new JSONObject();
                try {
                    object.put("song_name", song_name);
                    object.put("album_name", album_name);
                    object.put("artist_name", artist_name);
                } catch (JSONException e1) {

                }

                // The list's toString joins each JSONObject's JSON text inside square brackets,
                // for example [{"song_name":"x",...}]. findOnlineAlbumID sends that string as the
                // search key.
                List<JSONObject> songs = new ArrayList<JSONObject>();
                songs.add(object);

                findOnlineAlbumID(context, songs.toString());
                result = true;
                break;
        }
        return result;

    }

    /**
     * Menu handling for a whole collection header, with the number of songs it holds. Play next
     * and add to queue show the empty-list toast and return false when songNum is 0 or negative.
     * Removing a PLAYLIST goes through manageRemovePlaylist for its own confirmation text. Unlike
     * the four-argument form, there is no null or closed check before the play and queue actions.
     */
    public static boolean manageMenuItem(ItemMediaType section, MenuItem item, Context context, Cursor itemCursor,
                                         int songNum) {
        boolean result = false;
        switch (item.getItemId()) {

            case R.id.action_play_next:
                NLog.d(TAG, "action_play_next");
                if (songNum > 0) {
                    result = addAndPlayNext(retrieveAddPlaylistParameter(section, itemCursor), context,
                            MediaQueue.QueueMode.NORMAL);
                } else {
                    Toast.makeText(context, context.getString(R.string.song_list_empty_please_add),
                            Toast.LENGTH_LONG).show();
                    result = false;
                }
                break;

            case R.id.action_add_to_queue:
                NLog.d(TAG, "action_add_to_queue");
                if (songNum > 0) {
                    result = addToQueue(retrieveAddPlaylistParameter(section, itemCursor),
                            retrieveItemNameFrom(context, section, itemCursor), context, MediaQueue.QueueMode.NORMAL);
                } else {
                    Toast.makeText(context, context.getString(R.string.song_list_empty_please_add),
                            Toast.LENGTH_LONG).show();
                    result = false;
                }
                break;

            case R.id.action_remove:
                NLog.d(TAG, "action_remove");
                String colName = "_id";
                boolean isRdioTrack = false;

                if (section == ItemMediaType.SINGLE_MEDIA) {
                    isRdioTrack = itemCursor.getInt(itemCursor.getColumnIndex("source_type")) >= 3;
                    //remove from RemoteMedia only if it's a rdio track
                    if (isRdioTrack) {
                        colName = "_id";
                        section = ItemMediaType.REMOTE_MEDIA;
                    } else {
                        colName = "android_audio_id";
                    }
                } else if (section == ItemMediaType.PLAYLIST) {
                    // colName is still "_id" on this path, so the playlist's own row id is
                    // removed. The break skips the generic manageRemove call below.
                    result = (itemCursor != null && !itemCursor.isClosed())
                            && manageRemovePlaylist(context, retrieveItemNameFrom(context, section, itemCursor),
                            itemCursor.getLong(itemCursor.getColumnIndex(colName)), section, itemCursor);
                    break;
                }
                result = manageRemove(context, retrieveItemNameFrom(context, section, itemCursor),
                        itemCursor.getLong(itemCursor.getColumnIndex(colName)), section, itemCursor);
                break;

            case R.id.action_edit:
                NLog.d(TAG, "action_edit");
                if (itemCursor.isClosed())
                    return false;
                String title = itemCursor.getString(itemCursor
                        .getColumnIndexOrThrow("name"));
                String description = itemCursor.getString(itemCursor
                        .getColumnIndexOrThrow("description"));
                long itemid = itemCursor.getLong(itemCursor.getColumnIndex("_id"));
                return DialogMenuUtils.displayEditPlaylistDialog(context, title, description, itemid, section,
                        R.string.edit, null, null, null);
            default:
                break;
        }
        return result;

    }

    /**
     * Search-result menu. Editing a playlist passes the GlobalSearchAdapter so the search list can
     * refresh, and removal uses manageRemoveWithAdapter for the same reason. All other items go to
     * manageMenuItem, whose result is not kept, so this method returns false for them.
     */
    public static boolean manageSearchMenuItem(ItemMediaType section, MenuItem item, Context context,
                                               Cursor itemCursor, GlobalSearchAdapter gsa) {
        boolean result = false;
        if (section == ItemMediaType.PLAYLIST && item.getItemId() == R.id.action_edit) {

            String title = itemCursor.getString(itemCursor
                    .getColumnIndexOrThrow("name"));
            title = MixUtil.getSongNameWithNoSuffix(title);
            String description = itemCursor.getString(itemCursor
                    .getColumnIndexOrThrow("description"));
            long itemid = itemCursor.getLong(itemCursor.getColumnIndex("_id"));
            return DialogMenuUtils.displayEditPlaylistDialog(context, title, description, itemid,
                    ItemMediaType.PLAYLIST, R.string.edit, null, gsa, null);
        } else if (item.getItemId() == R.id.action_remove) {

            String colName = "_id";
            boolean isRdioTrack = false;
            if (section == ItemMediaType.SINGLE_MEDIA) {
                isRdioTrack = itemCursor.getInt(itemCursor.getColumnIndex("source_type")) >= 3;
                //remove from RemoteMedia only if it's a rdio track
                if (isRdioTrack) {
                    colName = "_id";
                    section = ItemMediaType.REMOTE_MEDIA;
                } else {
                    colName = "android_audio_id";
                }
            }
            result = manageRemoveWithAdapter(context, retrieveItemNameFrom(context, section, itemCursor),
                    itemCursor.getLong(itemCursor.getColumnIndex(colName)), section, gsa);
        }

        else {
            manageMenuItem(section, item, context, itemCursor);
        }
        return result;

    }

    /**
     * Shows a confirmation and returns true as soon as it is displayed. Only the positive button
     * removes the item. The cursor argument to removeFrom is null, so a SINGLE_MEDIA removal skips
     * the title and artist matching step. The search adapter is then told to reload its playlist
     * data.
     */
    private static boolean manageRemoveWithAdapter(final Context context, final String title,
                                                   final long itemId, final ItemMediaType itemType, final GlobalSearchAdapter gsa) {


        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        NLog.d(TAG, "itemId === > " + itemId + "  title ====>" + title + "  itemType is ===> " + String.valueOf(itemType));
                        removeFrom(context, itemId, title, itemType, null);
                        // A removed collection's own detail screen is closed. A single song is
                        // removed from inside the list, so the screen stays open.
                        if (context instanceof MusicInformationActivity
                                && itemType != ItemMediaType.SINGLE_MEDIA) {
                            ((Activity) context).finish();
                        }
                        gsa.notifyEditPlaylistData();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };

        DialogMenuUtils
                .displaySimpleConfirmDialog(context, context.getString(R.string.confirmation_remove, title), onClick);

        return true;
    }

    /**
     * Opens the playlist chooser. The add happens inside the choice callback, on the thread that
     * delivers it, followed by a toast naming the chosen playlist. The return value is whatever
     * the dialog helper reports.
     */
    public static boolean addToPlaylist(final Context context,
                                        final PlaylistManager.AddPlaylistParameter addPlaylistParameter,
                                        final String itemName, int titleResId) {
        SimplePlaylistChooserAdapter.OnPlaylistChoiceListener onPlaylistChoiceListener =
                new SimplePlaylistChooserAdapter.OnPlaylistChoiceListener() {
            @Override
            public void onPlaylistChosen(Uri playlistUri, String playlistName) {
                MediaPlaylist playlist = new MediaPlaylist(context, playlistUri);
                playlist.add(addPlaylistParameter);
                NLog.d(TAG, " playlistUri=" + playlistUri);
                Toast.makeText(context,
                        context.getString(R.string.song_had_been_added_to_playlist, playlistName), Toast.LENGTH_LONG)
                        .show();
            }
        };
        return DialogMenuUtils.displayAddToPlaylistDialog(context, onPlaylistChoiceListener, titleResId);
    }

    /**
     * Adds directly to the favorite playlist on the calling thread, shows the confirmation toast
     * and always returns true.
     */
    public static boolean addToFavoritePlaylist(final Context context,
                                                final PlaylistManager.AddPlaylistParameter addPlaylistParameter,
                                                final String itemName, int titleResId) {
        MediaPlaylist playlist = new MediaPlaylist(context, MusicMediaDatabaseHelper.Playlists.FAVORITE_URI);
        playlist.add(addPlaylistParameter);
        Toast.makeText(context,
                context.getString(R.string.song_had_been_added_to_favouriteList), Toast.LENGTH_LONG)
                .show();
        return true;
    }

    /**
     * Batch form of the chooser add. mContext is stored first because showProgressDialog and
     * mHandler read it. After a choice, a non-cancelable spinner appears, a worker thread adds
     * every parameter in list order, and it then posts message 0 with the playlist name, so the
     * toast and dismissal happen on mHandler's looper.
     */
    public static boolean addToPlaylist(final Context context,
                                        final List<PlaylistManager.AddPlaylistParameter> addPlaylistParameters,
                                        int titleResId) {
        mContext = context;
        SimplePlaylistChooserAdapter.OnPlaylistChoiceListener onPlaylistChoiceListener =
                new SimplePlaylistChooserAdapter.OnPlaylistChoiceListener() {
            @Override
            public void onPlaylistChosen(final Uri playlistUri, final String playlistName) {
                NLog.d(TAG, " playlistUri=" + playlistUri);
                showProgressDialog();

                // A plain thread rather than queueChangeExecutorService, so these inserts do not
                // wait behind queued playback tasks and may run alongside them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlaylist playlist = new MediaPlaylist(context, playlistUri);
                        for (int i = 0; i < addPlaylistParameters.size(); i++) {
                            playlist.add(addPlaylistParameters.get(i));
                        }
                        mHandler.obtainMessage(0, playlistName).sendToTarget();

                    }

                }).start();
            }
        };
        return DialogMenuUtils.displayAddToPlaylistDialog(context, onPlaylistChoiceListener, titleResId);
    }
    /**
     * Spinner for the batch playlist add. It is separate from mProgressDialog, which belongs to
     * the Deezer flow, and each call to showProgressDialog replaces it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Must run on the UI thread with mContext set to an Activity context, because the dialog needs
     * that activity's window. Cancel and outside-touch are both disabled, so only mHandler closes
     * it.
     */
    private static void showProgressDialog() {
        progressDialog = new ProgressDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(mContext.getResources().getString(R.string.batch_operate_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    /**
     * Chooser add for a MediaInfo. When the chosen URI's text equals FAVORITE_URI and the item has
     * sourceType 5, the item is flagged Favorite and stored through saveToFavouriteOnlyIfExist;
     * every other case does a normal playlist add. The same toast is shown either way.
     */
    public static boolean addToPlaylist(final Context context,
                                        final PlaylistManager.AddPlaylistParameter addPlaylistParameter,
                                        int titleResId, final MediaInfo mediaInfo) {
        SimplePlaylistChooserAdapter.OnPlaylistChoiceListener onPlaylistChoiceListener =
                new SimplePlaylistChooserAdapter.OnPlaylistChoiceListener() {
            @Override
            public void onPlaylistChosen(Uri playlistUri, String playlistName) {
                MediaPlaylist playlist = new MediaPlaylist(context, playlistUri);

                if (playlistUri.toString().equals(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI.toString())
                        && mediaInfo.sourceType == 5) {
                    mediaInfo.Favorite = true;
                    MediaPlaylist.saveToFavouriteOnlyIfExist(context, mediaInfo);
                } else {
                    playlist.add(addPlaylistParameter);
                }
                Toast.makeText(
                        context,
                        context.getString(R.string.song_had_been_added_to_playlist, playlistName),
                        Toast.LENGTH_LONG).show();
            }
        };
        return DialogMenuUtils.displayAddToPlaylistDialog(context, onPlaylistChoiceListener, titleResId);
    }

    /**
     * Display name for confirmations and toasts. The four automatic playlists get their localized
     * names; other sections use the matching MediaInfo field, and PLAYLIST, REMOTE and FOLDER fall
     * to the default branch and use title. A null element yields a null name, except for the
     * automatic playlists.
     */
    public static String retrieveItemNameFrom(Context context, ItemMediaType itemType, MediaInfo element) {
        String title = null;
        switch (itemType) {
            case FAVORITE:
                title = context.getResources().getString(R.string.favorite_playlist);
                break;
            case RECORDS:
                title = context.getResources().getString(R.string.my_records);
                break;
            case LASTADD:
                title = context.getResources().getString(R.string.last_added);
                break;
            case HIDDEN:
                title = context.getResources().getString(R.string.hidden_playlist);
                break;
            case ARTIST:
                if (element != null)
                    title = element.artist;
                break;
            case ALBUM:
                if (element != null)
                    title = element.album;
                break;
            case GENRE:
                if (element != null)
                    title = element.genre;
                break;
            case SINGLE_MEDIA:
                if (element != null)
                    title = element.title;
                break;
            default:
                if (element != null)
                    title = element.title;
                break;
        }
        return title;
    }

    /**
     * Cursor form of the name lookup. It reads the current row by column name, so the section's
     * column must exist. A playlist stored with the literal name "Last added" is shown under the
     * localized last_added string.
     */
    private static String retrieveItemNameFrom(Context context, ItemMediaType itemType, Cursor element) {
        String title = null;
        switch (itemType) {
            case FAVORITE:
                title = context.getResources().getString(R.string.favorite_playlist);
                break;
            case RECORDS:
                title = context.getResources().getString(R.string.my_records);
                break;
            case LASTADD:
                title = context.getResources().getString(R.string.last_added);
                break;
            case HIDDEN:
                title = context.getResources().getString(R.string.hidden_playlist);
                break;
            case ARTIST:
                title = element.getString(element.getColumnIndex("artist"));
                break;
            case ALBUM:
                title = element.getString(element.getColumnIndex("album"));
                break;
            case GENRE:
                title = element.getString(element.getColumnIndex("genre"));
                break;
            case PLAYLIST:
                title = element.getString(element.getColumnIndex("name"));
                if ("Last added".equals(title)) {
                    title = context.getString(R.string.last_added);
                }
                break;
            case SINGLE_MEDIA:
                title = element.getString(element.getColumnIndex("title"));
                break;
            case FOLDER:
                title = element.getString(element.getColumnIndex("folder_name"));
                break;
            default:
                title = element.getString(element.getColumnIndex("title"));
                break;
        }
        return title;
    }

    /**
     * Same as the five-argument form without a details-adapter wrapper.
     */
    public static boolean manageMenuItem(ItemMediaType section, MenuItem item, Context context, MediaInfo mediaInfo) {
        return manageMenuItem(section, item, context, mediaInfo, null);
    }

    /**
     * MediaInfo form of the menu dispatch. mvUniqueId is expected to hold a numeric id, a '-', and
     * a suffix; the ringtone and local-removal paths use the part before the last '-' as the
     * MediaStore id. A passed wrapper is handed only to the edit dialog.
     */
    public static boolean manageMenuItem(ItemMediaType section, MenuItem item, Context context, MediaInfo mediaInfo,
                                         MediaDetailsAdapterWrapper wrapper) {
        boolean result = false;
        switch (item.getItemId()) {

            case R.id.action_play_next:
                result = addAndPlayNext(retrieveAddPlaylistParameter(section, mediaInfo), context,
                        MediaQueue.QueueMode.NORMAL);
                break;

            case R.id.action_add_to_queue:
                result = addToQueue(retrieveAddPlaylistParameter(section, mediaInfo),
                        retrieveItemNameFrom(context, section, mediaInfo), context, MediaQueue.QueueMode.NORMAL);
                break;
            case R.id.action_as_ringtone:
                if (mediaInfo == null)
                    return false;
                // For mvUniqueId "1234-1" the prefix is "1234", which passes the digit check and
                // becomes 1234. A prefix with other characters shows the ringtone error toast and
                // returns false.
                String idNoSource = mediaInfo.mvUniqueId.substring(0, mediaInfo.mvUniqueId.lastIndexOf("-"));

                if (TextUtils.isDigitsOnly(idNoSource)) {
                    long idValue = Long.parseLong(idNoSource);
                    result = useAsRingtone(idValue, mediaInfo.title, context);
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.issue_when_setting_ringtone, mediaInfo.title), Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }
                break;

            case R.id.action_add_to_deezer_playlist:
                mContext = context;
                if (mediaInfo == null)
                    return false;
                // Accepts the id with or without the suffix: "98765-3" gives 98765 and "98765"
                // gives 98765. The value is parsed with Long.parseLong.
                if (mediaInfo.mvUniqueId.contains("-")) {
                    String audioIdWithNoSourceType = mediaInfo.mvUniqueId.substring(0,
                            mediaInfo.mvUniqueId.lastIndexOf("-"));
                    mTrackId = Long.parseLong(audioIdWithNoSourceType);
                } else {
                    mTrackId = Long.parseLong(mediaInfo.mvUniqueId);
                }
                mTitle = mediaInfo.title;
                getDeezerMediaLoader(mGetUserPlaylistHandler, context).getUserPlaylists();
                result = true;
                break;

            case R.id.action_add_to_playlist:
                NLog.d(TAG, "action_add_to_playlist");
                result = addToPlaylist(context, retrieveAddPlaylistParameter(section, mediaInfo),
                        R.string.add_to_playlist, mediaInfo);
                break;

            case R.id.action_remove:
                switch (section) {
                    case SINGLE_MEDIA:
                        if (mediaInfo == null) {
                            return false;
                        }
                        // sourceType 3 or above removes the app media row by Id as REMOTE_MEDIA.
                        // Lower types take the MediaStore id from the mvUniqueId prefix, as for
                        // ringtones. Both calls pass a null cursor, so removeFrom does not search
                        // for duplicates by title and artist.
                        if (mediaInfo.sourceType >= 3) {
                            result = manageRemove(context, mediaInfo.title, mediaInfo.Id,
                                    ItemMediaType.REMOTE_MEDIA, null);
                        } else {
                            String tidNoSource = mediaInfo.mvUniqueId.substring(0, mediaInfo.mvUniqueId.lastIndexOf("-"));
                            if (TextUtils.isDigitsOnly(tidNoSource)) {
                                long tidValue = Long.parseLong(tidNoSource);
                                result = manageRemove(context, mediaInfo.title, tidValue, section, null);
                            } else {
                                Toast.makeText(context,
                                        context.getString(R.string.error_remove_library, mediaInfo.title),
                                        Toast.LENGTH_SHORT).show();
                                result = false;
                            }
                        }
                        break;
                    default:
                        if (mediaInfo == null) {
                            return false;
                        }
                        NLog.d(TAG, "delete section is ===> " + section);

                        // Artist, album and playlist removals use mediaInfo.Id, which removeFrom
                        // reads as artist_id, album_id or the playlist row id according to the
                        // section.
                        result = manageRemove(context, retrieveItemNameFrom(context, section, mediaInfo), mediaInfo.Id,
                                section, null);
                        break;
                }
                break;

            case R.id.action_shuffle:

                result = addAndPlayNow(retrieveAddPlaylistParameter(section, mediaInfo), context,
                        MediaQueue.QueueMode.SHUFFLE);
                break;

            case R.id.favorite_playlist:
                NLog.d("yshpop", "favorite_playlist");
                result = addToFavoritePlaylist(context, retrieveAddPlaylistParameter(section, mediaInfo),
                        retrieveItemNameFrom(context, section, mediaInfo), R.string.add_to_playlist);
                break;

            case R.id.action_change_edit:
                // The wrapper lets the edit dialog refresh the details list after saving.
                return DialogMenuUtils.displayEditDialog(context, section, mediaInfo, wrapper);

            case R.id.action_change_hide:
                if (mediaInfo == null) {
                    return false;
                }
                // mediaInfo.Id is used as the media row id directly, without the media_id lookup
                // that the cursor form does.
                return updateTrackHidden(mediaInfo.Id, context, true);

            case R.id.action_go_to_album:
                if (mediaInfo == null) {
                    return false;
                }

                String song_name = mediaInfo.title;
                String album_name = mediaInfo.album;
                String artist_name = mediaInfo.artist;
                if (song_name != null && song_name.contains(".")) {
                    song_name = song_name.substring(0, song_name.lastIndexOf('.'));
                }
                if (album_name != null && album_name.contains(".")) {
                    album_name = album_name.substring(0, album_name.lastIndexOf('.'));
                }
                if (artist_name != null && artist_name.contains(".")) {
                    artist_name = artist_name.substring(0, artist_name.lastIndexOf('.'));
                }

                JSONObject object = new JSONObject();
                try {
                    object.put("song_name", song_name);
                    object.put("album_name", album_name);
                    object.put("artist_name", artist_name);
                } catch (JSONException e) {

                }

                List<JSONObject> songs = new ArrayList<JSONObject>();
                songs.add(object);

                findOnlineAlbumID(context, songs.toString());
                return true;
            case R.id.action_go_to_artist:
                if (mediaInfo == null) {
                    return false;
                }

                String artistName = mediaInfo.artist;
                findOnlineArtistID(context, artistName);
                return true;

        }
        return result;
    }

    /**
     * Collection-header variant that only handles play next and add to queue. When numSongs is
     * below 1 it shows the empty-list toast and returns false; every other menu id returns false.
     */
    public static boolean manageMenuItem(ItemMediaType section, MenuItem item, Context context, MediaInfo mediaInfo,
                                         int numSongs) {
        boolean result = false;
        switch (item.getItemId()) {

            case R.id.action_play_next:
                if (numSongs < 1) {
                    Toast.makeText(context, context.getString(R.string.song_list_empty_please_add),
                            Toast.LENGTH_LONG).show();
                } else
                    result = addAndPlayNext(retrieveAddPlaylistParameter(section, mediaInfo), context,
                            MediaQueue.QueueMode.NORMAL);
                break;

            case R.id.action_add_to_queue:
                if (numSongs < 1) {
                    Toast.makeText(context, context.getString(R.string.song_list_empty_please_add),
                            Toast.LENGTH_LONG).show();
                } else
                    result = addToQueue(retrieveAddPlaylistParameter(section, mediaInfo),
                            retrieveItemNameFrom(context, section, mediaInfo), context, MediaQueue.QueueMode.NORMAL);
                break;
        }
        return result;
    }

    /**
     * Sets the hidden flag on the media row at CONTENT_URI/id. With show_hidden_tracks turned on,
     * hiding still writes the flag but warns that the track stays visible. After a successful
     * update, a hide notifies a QueueListenerActivity, and when the preference is off every queue
     * entry with that media id is removed on the queue executor. The result is true when at least
     * one row changed.
     */
    private static boolean updateTrackHidden(long id, Context context, boolean isHidden) {

        boolean showHiddenTracks = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("show_hidden_tracks", false);

        if (isHidden && showHiddenTracks) {
            String message = context.getString(R.string.hide_track_while_pref_forcing_visibility);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        ContentValues hideValue = new ContentValues();
        hideValue.put("hidden", isHidden);

        Uri mediaUriWithId = MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon().appendPath(String.valueOf(id))
                .build();

        int numRows = context.getContentResolver().update(mediaUriWithId, hideValue, null, null);
        if (numRows > 0) {
            if (isHidden && context instanceof QueueListenerActivity) {
                ((QueueListenerActivity) context).hideSuccess(mediaUriWithId);
            }
            // This queue cleanup runs for hiding and unhiding alike whenever the preference is
            // off; it is keyed only on the preference and the update count.
            if (!showHiddenTracks) {
                AsyncTask<Long, Void, Void> removeQueueTracks = new AsyncTask<Long, Void, Void>() {
                    @Override
                    protected Void doInBackground(Long... params) {
                        if (MediaQueue.getInstance() != null) {
                            MediaQueue.getInstance().removeAllTracksWithMediaId(params[0]);
                        }
                        return null;
                    }
                };
                // Runs on the shared queue executor, so the removal is ordered against any adds or
                // clears already submitted.
                removeQueueTracks.executeOnExecutor(queueChangeExecutorService, id);
            }
        }

        // Same as numRows > 0.
        return !(numRows <= 0);

    }

    /**
     * Asks for confirmation and returns true once the dialog is shown, not when the removal
     * finishes. On the positive button, removeFrom runs on the UI thread, including its provider
     * queries and file deletions. The item's detail screen is then closed unless a single song was
     * removed.
     */
    private static boolean manageRemove(Context context, String title, long itemId, ItemMediaType itemType,
                                        Cursor cursor) {
        NLog.d(TAG, "manageRemove title = " + title + ", itemId = " + itemId + ", itemType = " + itemType);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        removeFrom(context, itemId, title, itemType, cursor);
                        if (context instanceof MusicInformationActivity
                                && itemType != ItemMediaType.SINGLE_MEDIA) {
                            ((Activity) context).finish();
                        }
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        DialogMenuUtils.displaySimpleConfirmDialog(context,
                context.getString(R.string.confirmation_remove, title),
                onClick);

        return true;
    }

    /**
     * Same flow as manageRemove, with the playlist-specific confirmation text
     * R.string.confirmation_remove_playlist.
     */
    private static boolean manageRemovePlaylist(Context context, String title, long itemId, ItemMediaType itemType,
                                                Cursor cursor) {
        NLog.d(TAG, "manageRemove title = " + title + ", itemId = " + itemId + ", itemType = " + itemType);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        removeFrom(context, itemId, title, itemType, cursor);
                        if (context instanceof MusicInformationActivity
                                && itemType != ItemMediaType.SINGLE_MEDIA) {
                            ((Activity) context).finish();
                        }
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        DialogMenuUtils.displaySimpleConfirmDialog(context,
                context.getString(R.string.confirmation_remove_playlist, title), onClick);

        return true;
    }

    /**
     * cardNum is the number of active subscriptions and whichSim is the zero-based slot of the
     * first one. Two SIMs give cardNum 2 and the default RINGTONE setting; a single SIM in slot 0
     * also uses RINGTONE. The MediaStore row is then flagged as ringtone and alarm. A failed
     * setting write returns false with no toast; the row update decides the success or error
     * toast.
     */
    private static boolean useAsRingtone(long itemId, String itemName, Context context) {

        int cardNum = 0;
        int whichSim = 0;
        List<SubscriptionInfo> mSubscriptionInfos = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if (mSubscriptionInfos != null && !mSubscriptionInfos.isEmpty() && mSubscriptionInfos.get(0) != null) {
            cardNum = mSubscriptionInfos.size();
            whichSim = mSubscriptionInfos.get(0).getSimSlotIndex();
        }
        Log.d("useAsRingtone", "cardNum = " + cardNum + " whichSim =  " + whichSim);
        ContentValues contentValues = new ContentValues();
        boolean result = false;
        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
        contentValues.put(MediaStore.Audio.Media.IS_ALARM, "1");
        // MediaStore row URI built from the external audio content URI and the id, so itemId must
        // be a MediaStore audio _id, not an app media id.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, itemId);

        // a single card in the second slot uses the second ringtone setting
        if (cardNum == 1 && whichSim == 1) {
            result = Settings.System.putString(context.getContentResolver(), "ringtone_2", uri
                    .toString());
        } else {
            result = Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, uri
                    .toString());
        }

        if (!result) {
            return false;
        } else {
            int i = context.getContentResolver().update(uri, contentValues, null, null);
            if (i > 0) {

                String str = context.getString(R.string.set_ringtone_success, itemName);
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                return true;
            } else {


                String message = context.getString(R.string.issue_when_setting_ringtone, itemName);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

    }

    /**
     * Column index lookup with a fallback to _id. For a cursor without artist_id but with _id, the
     * _id index is returned; when neither column exists, the result is -1.
     */
    public static int getColumnIdIndex(Cursor c, String columnIdIndexName) {
        int columnIdIndex = c.getColumnIndex(columnIdIndexName);
        if (columnIdIndex < 0) // fall back to the row id
            columnIdIndex = c.getColumnIndex("_id");
        return columnIdIndex;
    }

    /**
     * Asks for a name for a finished recording. The default name is the file name up to its last
     * dot, so "rec_01.wav" becomes "rec_01"; the file name must contain a dot. The negative button
     * deletes the recording file.
     */
    public static boolean displaySaveRecordAs(Context context, final File fileToSave) {

        final String defaultFileName = fileToSave.getName().substring(0, fileToSave.getName().lastIndexOf("."));
        final String filePath = fileToSave.getParent();

        final EditText fileNameEditText = new EditText(context);
        fileNameEditText.setText(defaultFileName);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String newFileName = fileNameEditText.getText().toString();
                        if (!TextUtils.isEmpty(newFileName)) {
                            // SessionManager.getInstance must return a RecentlyPlayedManager for
                            // this cast. Result -1 means the name already exists: a toast appears
                            // and a fresh dialog opens before this one is dismissed. -2 means
                            // saving failed. Any other value means success.
                            int result = ((RecentlyPlayedManager) SessionManager.getInstance(context))
                                    .manageTrackInsertion(filePath, defaultFileName, newFileName);
                            if (result == -1) {
                                Toast.makeText(context, R.string.name_already_exists, Toast.LENGTH_SHORT).show();
                                displaySaveRecordAs(context, fileToSave);
                                break;
                            } else if (result == -2) {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(R.string.issue_when_saving_file, newFileName),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            } else {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.success_record, newFileName),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                        } else {
                            // An empty name returns before the dismiss call. Every other path of
                            // the positive case ends in break, so the positive case never falls
                            // through into the negative case that deletes the file.
                            return;
                        }

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Declining the save deletes the recording that was just made.
                        fileToSave.delete();
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        DialogMenuUtils.displayCreateNewItemDialog(context, R.string.save_record_as, onClick, fileNameEditText);
        return true;
    }

    /**
     * Names a newly recorded sample pad. The default name is padFileName up to its last dot.
     * renamePad returns a pair whose second element is checked first. If it is false and the name
     * was changed, the "already exists" toast shows. If it is true with first equal to
     * "ErrnoException", the save-error toast shows. Anything else counts as success, including
     * false with the name unchanged: keeping "kick" as "kick" shows success.
     */
    public static boolean displaySaveSampleRecordAs(Context context, final String bankName,
                                                    final String padFileName, final int padIdx) {

        final String defaultFileName = padFileName.substring(0, padFileName.lastIndexOf("."));

        final EditText fileNameEditText = new EditText(context);
        fileNameEditText.setText(defaultFileName);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String newFileName = fileNameEditText.getText().toString();
                        if (!TextUtils.isEmpty(newFileName)) {
                            Pair<String, Boolean> results =
                                    MixSession.getInstance().samplesManager(0).renamePad(bankName, newFileName,
                                            padIdx);
                            if (results.second == false && TextUtils.equals(newFileName, defaultFileName) != true) {
                                Toast.makeText(context, R.string.name_already_exists,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            } else {
                                if (results.second == true && TextUtils.equals(results.first, "ErrnoException")) {
                                    Toast.makeText(
                                            context,
                                            context.getResources().getString(R.string.issue_when_saving_file, newFileName),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context,
                                            context.getResources().getString(R.string.success_record, newFileName),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        } else {
                            return;
                        }

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Declining discards the recording through deleteSampleAndUnload, with the
                        // same bank and pad index that the rename would have used.
                        MixSession.getInstance().samplesManager(0).deleteSampleAndUnload(0, padIdx, bankName);
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        DialogMenuUtils.displayCreateNewItemDialog(context, R.string.record_sample_title, onClick,
                fileNameEditText);
        return true;
    }

    /**
     * Builds the queue or playlist parameter from the cursor's current row. The section sets
     * addType and picks the id column, falling back to _id. The four automatic playlists return at
     * once with id 0 and never read the cursor. Sections not listed leave the index at -1 for the
     * getLong that follows.
     */
    public static PlaylistManager.AddPlaylistParameter retrieveAddPlaylistParameter(ItemMediaType section, Cursor c) {
        int columnIdIndex = -1;
        PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
        switch (section) {
            case ARTIST:
                columnIdIndex = getColumnIdIndex(c, "artist_id");
                parameter.addType = PlaylistManager.AddTypes.ARTIST;
                break;

            case ALBUM:
                columnIdIndex = getColumnIdIndex(c, "album_id");
                parameter.addType = PlaylistManager.AddTypes.ALBUM;
                break;

            case FAVORITE:
                parameter.id = 0;
                parameter.addType = PlaylistManager.AddTypes.FAVORITE;
                return parameter;

            case RECORDS:
                parameter.id = 0;
                parameter.addType = PlaylistManager.AddTypes.RECORDS;
                return parameter;

            case LASTADD:
                parameter.id = 0;
                parameter.addType = PlaylistManager.AddTypes.LASTADD;
                return parameter;

            case HIDDEN:
                parameter.id = 0;
                parameter.addType = PlaylistManager.AddTypes.HIDDEN;
                return parameter;

            case PLAYLIST:
                columnIdIndex = getColumnIdIndex(c, "playlist_id");
                parameter.addType = PlaylistManager.AddTypes.PLAYLIST;
                break;

            case SINGLE_MEDIA:
                columnIdIndex = getColumnIdIndex(c, "media_id");
                parameter.addType = PlaylistManager.AddTypes.MEDIA;
                break;
            case FOLDER:
                // For a folder, the id is whatever the folder_name (or _id) column yields as a
                // long. The folder itself is identified by the path and folder_name fields set
                // here.
                columnIdIndex = getColumnIdIndex(c, "folder_name");
                parameter.path = c.getString(c.getColumnIndexOrThrow("folder_path"));
                parameter.folder_name = c.getString(c.getColumnIndexOrThrow("folder_name"));
                parameter.addType = PlaylistManager.AddTypes.FOLDER;
                break;

            case GENRE:
                columnIdIndex = getColumnIdIndex(c, "genre_id");
                parameter.addType = PlaylistManager.AddTypes.GENRE;
                break;

            case ALL_MEDIA:
                columnIdIndex = getColumnIdIndex(c, "_id");
                parameter.addType = PlaylistManager.AddTypes.ALL;
                break;
        }
        // Shared by every section that used break: the id is read from the column chosen above, in
        // the current row.
        parameter.id = c.getLong(columnIdIndex);
        return parameter;
    }

    /**
     * MediaInfo form. Only addType depends on the section, and the id is always info.Id. Unlike
     * the cursor form, REMOTE_MEDIA is mapped here, while FOLDER is not and gets no path or folder
     * name. A null info only logs a warning, and the parameter keeps its default id.
     */
    public static PlaylistManager.AddPlaylistParameter retrieveAddPlaylistParameter(ItemMediaType section,
                                                                                    MediaInfo info) {
        PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
        switch (section) {
            case ARTIST:
                parameter.addType = PlaylistManager.AddTypes.ARTIST;
                break;

            case ALBUM:
                parameter.addType = PlaylistManager.AddTypes.ALBUM;
                break;

            case FAVORITE:
                parameter.addType = PlaylistManager.AddTypes.FAVORITE;
                break;

            case RECORDS:
                parameter.addType = PlaylistManager.AddTypes.RECORDS;
                break;

            case LASTADD:
                parameter.addType = PlaylistManager.AddTypes.LASTADD;
                break;

            case HIDDEN:
                parameter.addType = PlaylistManager.AddTypes.HIDDEN;
                break;

            case PLAYLIST:
                parameter.addType = PlaylistManager.AddTypes.PLAYLIST;
                break;

            case SINGLE_MEDIA:
                parameter.addType = PlaylistManager.AddTypes.MEDIA;
                break;
            case ALL_MEDIA:
                parameter.addType = PlaylistManager.AddTypes.ALL;
                break;
            case GENRE:
                parameter.addType = PlaylistManager.AddTypes.GENRE;
                break;
            case REMOTE_MEDIA:
                parameter.addType = PlaylistManager.AddTypes.REMOTE_MEDIA;
                break;
        }
        if (info != null) {
            parameter.id = info.Id;
        } else {
            NLog.w(TAG, "info==null");
        }
        return parameter;
    }

    /**
     * Two removal strategies. ARTIST, ALBUM and SINGLE_MEDIA select MediaStore audio rows. For
     * each listed file that still exists, the MediaStore row for that path is deleted and then the
     * file, stopping at the first failure. PLAYLIST and REMOTE_MEDIA delete rows from the app's
     * provider in one call. A toast reports the outcome, and the return value matches it.
     */
    private static boolean removeFrom(Context context, long itemId, String itemName, ItemMediaType itemType,
                                      Cursor curosr) {

        NLog.d(TAG, "enter removeFrom method");
        Uri mediaStoreUri = null;
        String selection = null;
        String[] selectionArgs = null;
        boolean shouldRemoveFromAndroid = true;
        switch (itemType) {
            case ARTIST:
                mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selection = "artist_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                break;
            case ALBUM:
                mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selection = "album_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                break;
            case PLAYLIST:
                mediaStoreUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI;
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                shouldRemoveFromAndroid = false;
                break;
            case SINGLE_MEDIA:
                mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                NLog.d(TAG, "mediaStoreUri is ====>" + mediaStoreUri);
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                NLog.d(TAG, "selection is ===>" + selection + " itemId===>" + itemId);
                // With a usable cursor, app media rows with the same title and artist are checked
                // first. Rows with an empty path are removed from the media table, and rows whose
                // path equals this row's path are removed from the queue and then from the media
                // table. A null title or artist returns false before anything is deleted and
                // without a toast.
                if (curosr != null && !curosr.isClosed()) {

                    long _Id = curosr.getLong(curosr.getColumnIndex("_id"));
                    String title = curosr.getString(curosr.getColumnIndex("title"));
                    String artist = curosr.getString(curosr.getColumnIndex("artist"));
                    String path = curosr.getString(curosr.getColumnIndex("path"));
                    NLog.d(TAG,
                            "onPopupMenuItemSelected media _Id = " + _Id + ", title = " + title + ", artist = "
                                    + artist + "  path =" + path);
                    if (artist != null && title != null) {
                        ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(context, title, artist);
                        NLog.d(TAG, "onPopupMenuItemSelected find beans in media = " + beans);
                        for (MediaInfo bean : beans) {
                            String song_path = bean.filePath;
                            if (TextUtils.isEmpty(song_path)) {
                                removeFromMedia(context, bean.Id);
                            }
                            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(song_path) && path.equals(song_path)) {
                                removeFromQueue(bean.Id);
                                removeFromMedia(context, bean.Id);
                            }
                        }
                    } else {
                        return false;
                    }
                }
                break;
            case REMOTE_MEDIA:
                mediaStoreUri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                shouldRemoveFromAndroid = false;
                break;

            default:
                return false;

        }
        boolean result = true;
        NLog.d(TAG, "shouldRemoveFromAndroid.....= " + shouldRemoveFromAndroid);
        if (shouldRemoveFromAndroid) {
            // The projection holds only the DATA column, so getString(0) below is the file path of
            // each matched MediaStore row.
            Cursor c = context.getContentResolver().query(mediaStoreUri, new String[]{MediaStore.Audio.Media.DATA},
                    selection, selectionArgs, null);
            NLog.d(TAG, "shouldRemoveFromAndroid.....");
            if (c == null) {
                NLog.d(TAG, "Cursor is null");
                return false;
            }

            // result starts false and only becomes true after a file deletion succeeds. If no
            // listed file exists on disk, the error toast is shown. For example, an album whose
            // single file is already missing reports failure even though nothing remained to
            // delete.
            result = false;
            while (c.moveToNext()) {
                String path = c.getString(0);
                NLog.d(TAG, "delete local file path=....." + path + " file is exists ===>" + fileIsExists(path));
                if (fileIsExists(path)) {
                    // This file's MediaStore row is deleted before the file. If no row is deleted, the
                    // file is kept and result stays false.
                    if (context.getContentResolver().delete(mediaStoreUri, MediaStore.Audio.Media.DATA + " = ?",
                            new String[]{path}) < 1) {
                        break;
                    }
                    File fileToRemove = new File(path);
                    NLog.d(TAG, "delete local file path=....." + path);
                    result = fileToRemove.delete();
                    if (!result) {
                        break;
                    }
                }

            }
            c.close();
        } else {
            // Direct row deletion for playlists and app-only media. Success means at least one row
            // was deleted.
            if (context.getContentResolver().delete(mediaStoreUri, selection, selectionArgs) < 1) {
                result = false;
            }
        }

        if (result) {
            if (itemType == ItemMediaType.PLAYLIST) {
                Toast.makeText(context, context.getString(R.string.success_delete_playlist, itemName),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.success_delete_library, itemName),
                        Toast.LENGTH_LONG).show();
            }

            NLog.d(TAG, "delete local file path success.");
        } else {
            Toast.makeText(context, context.getString(R.string.error_remove_library, itemName), Toast.LENGTH_LONG)
                    .show();
            NLog.d(TAG, "delete local file path failed.");
        }

        return result;
    }

    /**
     * Folder-page variant of removeFrom. It deletes every existing file first and only then
     * deletes all matched rows in one provider call, so one failed file deletion keeps every row
     * while the files already deleted stay gone. There is no success toast. For SINGLE_MEDIA with
     * a cursor, rows with the same title and artist are removed from the queue before the files.
     */
    private static boolean removeFromFolder(Context context, long itemId, String itemName, ItemMediaType itemType,
                                            Cursor curosr) {
        Uri mediaStoreUri = null;
        String selection = null;
        String[] selectionArgs = null;
        boolean shouldRemoveFromAndroid = true;
        switch (itemType) {
            case ARTIST:
                mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selection = "artist_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                break;
            case ALBUM:
                mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selection = "album_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                break;
            case PLAYLIST:
                mediaStoreUri = MusicMediaDatabaseHelper.Playlists.CONTENT_URI;
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                shouldRemoveFromAndroid = false;
                break;
            case SINGLE_MEDIA:
                mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                shouldRemoveFromAndroid = true;
                if (curosr != null) {
                    long _Id = curosr.getLong(curosr.getColumnIndex("_id"));
                    String title = curosr.getString(curosr.getColumnIndex("title"));
                    String artist = curosr.getString(curosr.getColumnIndex("artist"));
                    NLog.d(TAG,
                            "onPopupMenuItemSelected media _Id = " + _Id + ", title = " + title + ", artist = "
                                    + artist);
                    ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(context, title, artist);
                    NLog.d(TAG, "onPopupMenuItemSelected find beans in media = " + beans);
                    for (MediaInfo bean : beans) {
                        removeFromQueue(bean.Id);
                    }
                }
                break;
            case FOLDER:
                mediaStoreUri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
                selection = "folder_name = ?";
                // FOLDER selects by itemName, the folder name that retrieveItemNameFrom read from
                // the cursor; itemId plays no part for this section.
                selectionArgs = new String[]{itemName};
                break;

            case REMOTE_MEDIA:
                mediaStoreUri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
                selection = "_id = ?";
                selectionArgs = new String[]{String.valueOf(itemId)};
                shouldRemoveFromAndroid = false;
                break;

            default:
                return false;

        }
        boolean result = true;
        if (shouldRemoveFromAndroid) {
            Cursor c = context.getContentResolver().query(mediaStoreUri, new String[]{MediaStore.Audio.Media.DATA},
                    selection, selectionArgs, null);
            NLog.d(TAG, "shouldRemoveFromAndroid.....");
            if (c == null) {
                return false;
            }

            result = false;
            while (c.moveToNext()) {
                String path = c.getString(0);

                if (fileIsExists(path)) {
                    File fileToRemove = new File(path);

                    result = fileToRemove.delete();
                    if (!result) {
                        break;
                    }
                }

            }
            c.close();
        }

        if (result) {
            // The row deletion's count is not checked; only the file-deletion result decides what
            // is returned.
            context.getContentResolver().delete(mediaStoreUri, selection, selectionArgs);

            NLog.d(TAG, "delete local file path success.");
        } else {
            Toast.makeText(context, context.getString(R.string.error_remove_library, itemName), Toast.LENGTH_LONG)
                    .show();
            NLog.d(TAG, "delete local file path failed.");
        }

        return result;
    }

    /**
     * Deletes a folder's files and then its media rows. Each path is folder_path from the caller's
     * cursor plus the value at index 3 of the defaultMediaColumns projection, joined with no
     * separator: "/storage/Music/" and "a.mp3" give "/storage/Music/a.mp3". Only FOLDER is
     * handled; other types return false.
     */
    private static boolean removeFromFolder2(Context context, String itemId, String itemName, ItemMediaType itemType,
                                             Cursor curosr) {
        // folder_path is read before the switch, so the caller's cursor must have that column for
        // any item type.
        String folders = curosr.getString(curosr.getColumnIndexOrThrow("folder_path"));
        boolean result = true;

        switch (itemType) {
            case FOLDER:
                Uri mediaStoreUri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
                String selection = "folder_name = ?";
                String[] selectionArgs = {itemId};
                boolean shouldRemoveFromAndroid = true;
                if (shouldRemoveFromAndroid) {
                    Cursor c = context.getContentResolver().query(mediaStoreUri, MediaContentProvider.defaultMediaColumns, selection,
                            selectionArgs, null);
                    if (c == null) {
                        return false;
                    }

                    result = false;
                    // As in the other removal helpers, result only turns true after a successful
                    // file delete, and the first failure stops the loop and keeps every row.
                    while (c.moveToNext()) {
                        String str = c.getString(3);
                        String path = folders + str;
                        if (fileIsExists(path)) {
                            File fileToRemove = new File(path);
                            result = fileToRemove.delete();
                            if (!result) {
                                break;
                            }
                        }
                    }
                    c.close();
                }

                if (result) {
                    context.getContentResolver().delete(mediaStoreUri, selection, selectionArgs);

                    NLog.d(TAG, "delete local file path success.");
                } else {
                    Toast.makeText(context, context.getString(R.string.error_remove_library, itemName), Toast.LENGTH_LONG)
                            .show();
                    NLog.d(TAG, "delete local file path failed.");
                }
                break;
            default:
                return false;
        }
        return result;
    }


    /**
     * Returns false for a missing file and for any exception while checking. For example, a null
     * path makes new File throw NullPointerException, which is caught and returns false.
     */
    public static boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Deletes one song file and its MediaStore row without asking. The id comes from _id when
     * source_type is 3 or above and from android_audio_id otherwise, but the MediaStore external
     * audio table is queried either way. Queue entries whose title and artist match are removed
     * first, even if the file deletion later fails.
     */
    public static boolean deleteAll(Context context, Cursor curosr) {
        int source_type_index = curosr.getColumnIndex("source_type");
        boolean isRdioTrack = curosr.getInt(source_type_index) >= 3;
        String android_audio_id = "android_audio_id";
        String colName = android_audio_id;
        if (isRdioTrack) {
            colName = "_id";
        } else {
            colName = android_audio_id;
        }
        long itemId = curosr.getLong(curosr.getColumnIndex(colName));

        Uri mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(itemId)};

        boolean shouldRemoveFromAndroid = true;
        if (curosr != null) {
            long _Id = curosr.getLong(curosr.getColumnIndex("_id"));
            String title = curosr.getString(curosr.getColumnIndex("title"));
            String artist = curosr.getString(curosr.getColumnIndex("artist"));
            NLog.d(TAG, "onPopupMenuItemSelected media _Id = " + _Id + ", title = " + title + ", artist = " + artist);
            ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(context, title, artist);
            NLog.d(TAG, "onPopupMenuItemSelected find beans in media = " + beans);
            for (MediaInfo bean : beans) {
                removeFromQueue(bean.Id);
            }
        }
        boolean result = true;
        if (shouldRemoveFromAndroid) {
            Cursor c = context.getContentResolver().query(mediaStoreUri, new String[]{MediaStore.Audio.Media.DATA},
                    selection, selectionArgs, null);
            NLog.d(TAG, "shouldRemoveFromAndroid.....");
            if (c == null) {
                return false;
            }

            result = false;
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (fileIsExists(path)) {
                    File fileToRemove = new File(path);
                    NLog.d(TAG, "delete local file path=....." + path);
                    result = fileToRemove.delete();
                    if (!result) {
                        break;
                    }
                }
            }
            c.close();
        }

        // The MediaStore row is deleted only after the file deletion succeeded, the reverse of the
        // order used in removeFrom.
        if (result) {
            context.getContentResolver().delete(mediaStoreUri, selection, selectionArgs);
        }
        return result;
    }


    /**
     * Clears the favorite flag of the media row whose _id is in the cursor's current row, writing
     * the string "0".
     */
    public static void removeFromFavorite(Context context, Cursor curosr) {
        ContentResolver resolver = context.getContentResolver();
        String mSelection = "";
        long _id = curosr.getLong(curosr.getColumnIndex("_id"));
        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite", 0 + "");
        mSelection = mSelection + "_id = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(_id)};
        resolver.update(MusicMediaDatabaseHelper.Media.CONTENT_URI, contentValues, mSelection, selectionArgs);
    }
    /**
     * Clears the favorite flag on every media row whose title, artist and album all equal the
     * given ones, so duplicate rows sharing those three values are all cleared.
     */
    public static void removeFromFavorite(Context context, MediaInfo info) {
        ContentResolver resolver = context.getContentResolver();
        String mSelection = "";
        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite", 0 + "");
        mSelection = mSelection + "title = ?  AND artist = ?  AND album = ? ";
        String[] selectionArgs = new String[]{info.title, info.artist,
                info.album};
        resolver.update(MusicMediaDatabaseHelper.Media.CONTENT_URI, contentValues, mSelection,
                selectionArgs);
    }

    /**
     * Delegates to MediaPlaylist bound to the media table, so the row is removed through the
     * playlist layer rather than by a direct provider delete.
     */
    public static boolean removeFromMedia(Context context, long id) {

        MediaPlaylist playlist = new MediaPlaylist(context, MusicMediaDatabaseHelper.Media.CONTENT_URI);

        return playlist.removeMedia(id);

    }

    /**
     * Builds a selection such as "media_id IN (42 )" and has the queue remove the matching
     * entries. It returns false when no MediaQueue instance exists.
     */
    public static boolean removeFromQueue(long id) {

        NLog.d(TAG, "enter removeFromQueue method and id = " + id);
        StringBuilder idsToDelete = new StringBuilder("media_id").append(" IN ");
        idsToDelete.append("(");
        idsToDelete.append(id).append(" )");
        String selection = idsToDelete.toString();

        NLog.d(TAG, "selection is ===> " + selection);
        boolean result = false;
        MediaQueue instance = MediaQueue.getInstance();
        if (instance != null) {
            result = instance.removeMediaWithSelection(selection, null);
        }

        NLog.e(TAG, "removeFromPlayList" + "   Id = " + id + ", result = " + result);
        return result;
    }

    /**
     * Removes one item from the given playlist and shows a success or error toast naming it.
     */
    public static boolean removeFromPlayList(Context context, Uri playlistUri, long itemId, String itemName) {

        NLog.e(TAG, "removeFromPlayList itemId = " + itemId);

        MediaPlaylist playlist = new MediaPlaylist(context, playlistUri);

        boolean result = playlist.removeMedia(itemId);

        if (result) {
            Toast.makeText(context, context.getString(R.string.success_remove_playlist, itemName),
                    Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(context, context.getString(R.string.error_remove_playlist, itemName), Toast.LENGTH_LONG)
                    .show();
        }
        return result;
    }

    /**
     * Same removal as removeFromPlayList, without any toast.
     */
    public static boolean removeAllFromPlayList(Context context, Uri playlistUri, long itemId) {

        NLog.e(TAG, "removeFromPlayList itemId = " + itemId);

        MediaPlaylist playlist = new MediaPlaylist(context, playlistUri);

        return playlist.removeMedia(itemId);
    }

    /**
     * Inserts after the current queue item on the queue executor. The notification is published at
     * once, before the insert has run, and the toast in onPostExecute appears even when no queue
     * instance existed. Always returns true.
     */
    public static boolean addAndPlayNext(final PlaylistManager.AddPlaylistParameter parameters, final Context context,
                                         final MediaQueue.QueueMode mode) {
        AsyncTask<Void, Void, Void> addNext = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MediaQueue mediaQueue = MediaQueue.getInstance();
                if (mediaQueue != null) {
                    mediaQueue.addNext(parameters, mode);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                Toast.makeText(context, context.getString(R.string.set_as_play_next),
                        Toast.LENGTH_LONG).show();
            }
        };
        addNext.executeOnExecutor(queueChangeExecutorService);
        NotificationCenter.defaultCenter().publish("PlayMusicButton", "click_to_play_at_next");
        return true;
    }

    /**
     * Starts playback from queue position 0.
     */
    private static boolean addAndPlayNow(PlaylistManager.AddPlaylistParameter parameters, Context context,
                                         MediaQueue.QueueMode mode) {
        return addAndPlayNow(parameters, 0, context, mode);
    }

    /**
     * Resets the queue on the shared executor, so the reset is ordered against pending adds;
     * nothing happens if no queue instance exists.
     */
    public static void clearQueue() {
        AsyncTask<Void, Void, Void> clearQueueAsync = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MediaQueue mediaQueue = MediaQueue.getInstance();
                if (mediaQueue != null) {
                    mediaQueue.reset();
                }
                return null;
            }
        };
        clearQueueAsync.executeOnExecutor(queueChangeExecutorService);
    }

    /**
     * The most recent add-and-play task. A new addAndPlayNow calls cancel(false) on it, which does
     * not interrupt a running doInBackground; a cancelled task gets onCancelled instead of
     * onPostExecute, so its start-position change is skipped.
     */
    public static AddAsyncTask addAsyncTask;

    public static boolean addAndPlayNow(final PlaylistManager.AddPlaylistParameter addParameters,
                                        int positionToStartPlaying,
                                        final Context context, final MediaQueue.QueueMode mode) {
        NLog.d(TAG, "addAndPlayNow addParameters = " + addParameters);
        return addAndPlayNow(addParameters, positionToStartPlaying, context, mode, true);
    }

    /**
     * Returns false only when MixSession or its media loader is missing; the busy check only logs.
     * Otherwise the previous task is cancelled, autoAdded is written into the caller's parameter
     * object, and a new AddAsyncTask is queued with the start position and mode.
     */
    public static boolean addAndPlayNow(final PlaylistManager.AddPlaylistParameter addParameters,
                                        int positionToStartPlaying,
                                        final Context context, final MediaQueue.QueueMode mode, boolean autoAdded) {

        boolean result = true;

        if (MixSession.getInstance() == null || MixSession.getInstance().mediaLoader() == null) {
            Log.d(TAG, "Exception:MixSession or MixMediaLoader is null!");
            result = false;
        } else {
            if (MixSession.getInstance().mediaLoader().isBusy()) {
                Log.i(TAG, "Mix--addAndPlayNow DB isBusy: true");
            } else {
                Log.i(TAG, "Mix--addAndPlayNow DB isBusy: false");
            }

            if (addAsyncTask != null) {
                addAsyncTask.cancel(false);
            }

            // The flag is set only in NORMAL mode, and before the background add can run.
            if (MixSession.getCurrentMode() == MixSession.Mode.NORMAL) {
                Utils.isFromAddAndPlayNow = true;
            }

            // The queue is fetched with the context-taking getInstance here, while the other
            // helpers call the no-argument form and skip their work when it returns null.
            addAsyncTask = new AddAsyncTask(MediaQueue.getInstance(context), positionToStartPlaying, mode);
            addParameters.autoAdded = autoAdded;
            addAsyncTask.executeOnExecutor(queueChangeExecutorService, addParameters);
        }


        return result;
    }

    /**
     * Appends to the end of the queue on the shared executor and shows the toast when done, even
     * if no queue instance existed. Always returns true.
     */
    public static boolean addToQueue(final PlaylistManager.AddPlaylistParameter parameters, final String itemName,
                                     final Context context, final MediaQueue.QueueMode mode) {

        AsyncTask<Void, Void, Void> addToQueue = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MediaQueue mediaQueue = MediaQueue.getInstance();
                if (mediaQueue != null) {
                    mediaQueue.addAtEnd(parameters, mode);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                Toast.makeText(context, context.getString(R.string.song_has_been_added_to_queue),
                        Toast.LENGTH_LONG).show();
            }
        };
        addToQueue.executeOnExecutor(queueChangeExecutorService);
        return true;
    }

    public static boolean manageDeezerSearchMenuItem(ItemMediaType section, MenuItem item, Context context,
                                                     Object object, DeezerSearchAdapter adapter) {

        return false;

    }

    /**
     * Receives the result of the Deezer playlist load. what -1 only closes the loading dialog.
     * what 0 carries RemoteMediaDesc playlists and keeps those that are not loved tracks and were
     * created by the logged-in user, with newlines removed from titles. The dialog is then closed
     * and the chooser opened for mTrackId and mTitle.
     */
    private static Handler mGetUserPlaylistHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    dismissDialog(mProgressDialog);
                    break;

                case 0:
                    ArrayList<DeezerPlayList> deezerPlayLists = new ArrayList<DeezerPlayList>();
                    ArrayList<RemoteMediaDesc> tmpPlayLists = (ArrayList<RemoteMediaDesc>) msg.obj;
                    for (RemoteMediaDesc tmpPlaylist : tmpPlayLists) {
                        DeezerPlayList deezerPlayList = new DeezerPlayList();
                        String title = tmpPlaylist.getName().replaceAll("\n", "");
                        // Boolean.valueOf returns false for null or any text other than "true"
                        // (ignoring case). A playlist with "false" and "true" is kept; one missing
                        // isCreateByLoginUser is dropped.
                        boolean isLovedTracks = Boolean.valueOf(tmpPlaylist.getProperty("isLovedTracks"));
                        boolean isCreateByLoginUser = Boolean.valueOf(tmpPlaylist.getProperty("isCreateByLoginUser"));
                        if (!isLovedTracks && isCreateByLoginUser) {
                            // The playlist id is parsed from the descriptor's track unique id with
                            // Long.parseLong, so it must be numeric.
                            deezerPlayList.setId(Long.parseLong(tmpPlaylist.getTrackUniqueID()));
                            deezerPlayList.setTitle(title);
                            deezerPlayLists.add(deezerPlayList);
                        }
                    }

                    dismissDialog(mProgressDialog);

                    DialogMenuUtils.displayAddToDeezerPlaylistDialog(mContext, deezerPlayLists, mTrackId,
                            mTitle);

                    break;

            }
        }

    };

    /**
     * Creates the Deezer connection and a loader that reports to the given handler, then shows the
     * loading dialog in mProgressDialog. It must run on the UI thread. The caller starts the
     * actual load with getUserPlaylists.
     */
    private static DeezerMediaLoader getDeezerMediaLoader(Handler handler, Context context) {

        DeezerConnect deezerConnect = new DeezerConnect(context, "YOUR_DEEZER_APP_ID");
        DeezerMediaLoader deezerMediaLoader = new DeezerMediaLoader(context, 11007, deezerConnect, handler);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getText(R.string.loading_));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        return deezerMediaLoader;
    }

    /**
     * Skips the dismiss when the dialog is null or already hidden, or when the activity in
     * mContext has been destroyed, so no call is made on a dialog whose window has gone.
     */
    private static void dismissDialog(Dialog dialog) {
        Activity activity = (Activity) mContext;
        if (null == dialog || !dialog.isShowing() || activity.isDestroyed()) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Clears the queue and inserts new items at its start in the background, then starts playback
     * on the UI thread. The queue is held through a WeakReference so the task does not keep it
     * alive; if it has been collected, doInBackground returns false and nothing plays.
     */
    public static class AddAsyncTask extends AsyncTask<PlaylistManager.AddPlaylistParameter, Void, Boolean> {

        private WeakReference<MediaQueue> mMediaQueueInstance = new WeakReference<MediaQueue>(null);
        private MediaQueue.QueueMode mQueueMode;
        private int mPositionToStart;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes the background write
         * visible to onPostExecute.
         */
        private PlaylistManager.AddPlaylistParameter parameters = null;

        public AddAsyncTask(MediaQueue mediaQueue, int positionToStart, MediaQueue.QueueMode mode) {
            mMediaQueueInstance = new WeakReference<MediaQueue>(mediaQueue);
            mQueueMode = mode;
            mPositionToStart = positionToStart;
        }

        @Override
        protected Boolean doInBackground(PlaylistManager.AddPlaylistParameter... params) {
            MediaQueue mediaQueue = mMediaQueueInstance.get();
            if (mediaQueue == null)
                return false;

            // A task cancelled before it got here does nothing. Once past this check, it completes
            // its queue changes even if cancelled later.
            if (this.isCancelled()) {
                return false;
            }

            parameters = params[0];
            // This runs before addAtStart, so the new items go into whatever queue state it leaves.
            mediaQueue.callSpecificAction(parameters.clearQueue
                ? QueueAndPlaylistManager.ACTION_REMOVE_ALL
                : QueueAndPlaylistManager.ACTION_REMOVE_AUTO_ADDED, null);
            // An exception from addAtStart is only logged; the task still returns true, so
            // onPostExecute moves the queue position anyway.
            try {
                mediaQueue.addAtStart(parameters, mQueueMode);
            } catch (Exception e) {
                Log.e("LibraryNavigationUtil", "MSG : " + e.getMessage());
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                MediaQueue mediaQueue = mMediaQueueInstance.get();
                if (mediaQueue != null) {

                    long mediaId = parameters.id;

                    // In SHUFFELIZE_QUEUE mode, or for DOWNLOADED items, the requested position is
                    // replaced by the queue index of parameters.id, or 0 if the id is not found.
                    // For example, a request for 3 whose media was shuffled to index 7 starts at
                    // 7. Other modes start at the position given.
                    if (mQueueMode == MediaQueue.QueueMode.SHUFFELIZE_QUEUE
                            || parameters.addType == PlaylistManager.AddTypes.DOWNLOADED) {
                        int newPositionToStart = mediaQueue.getIndexInQueuebyMediaId(mediaId, false);
                        if (newPositionToStart != -1) {
                            mPositionToStart = newPositionToStart;
                        } else {
                            mPositionToStart = 0;
                        }
                    }
                    mediaQueue.changeQueuePositonAndStart(mPositionToStart);

                }
            }
        }
    }

    /**
     * Imports online songs into the app's media table through getMediaInfoBySongDetail, then plays
     * the clicked one. On a first click, every song is imported with one shared transition id and
     * the clicked song's parameter clears the queue unless sourceType is 5. Otherwise only the
     * clicked song is imported and nothing is cleared. Playback is queued from onPostExecute, on
     * the UI thread, behind this task on the same executor.
     */
    public static void playLiveNow(Context context, List<SongDetailBean> songs,
                                   int clickPosition, boolean firstClick, int sourceType,
                                   PlaylistManager.AddTypes addType) {

        if (songs != null && songs.size() != 0) {
            AsyncTask<Void, Void, PlaylistManager.AddPlaylistParameter> playTask = new AsyncTask<Void, Void,
                    PlaylistManager.AddPlaylistParameter>() {

                @Override
                protected PlaylistManager.AddPlaylistParameter doInBackground(Void... params) {
                    MediaInfo mediaInfo = null;
                    // The background loop works on a copy, so later changes to the caller's list
                    // do not affect it.
                    List<SongDetailBean> mSongList = new ArrayList<>(songs);
                    if (firstClick) {

                        int totalSize = mSongList.size();
                        // Util.getTransionId is called once, so every song imported in this batch
                        // gets the same transition value.
                        int transitionId = Util.getTransionId();
                        // For source type 5 the queue gets ACTION_REMOVE_AUTO_ADDED before the rows
                        // are written. An exception from that call is logged and the writes continue.
                        if (sourceType == 5) {
                            try {
                                MediaQueue mediaQueue = MediaQueue.getInstance();
                                if (mediaQueue != null) {
                                    mediaQueue.callSpecificAction(
                                        QueueAndPlaylistManager.ACTION_REMOVE_AUTO_ADDED, null);
                                }
                            } catch (Exception e) {
                                NLog.e(TAG, e.toString());
                            }
                        }
                        // When clickPosition is outside the list, mediaInfo stays null, null is
                        // returned, and onPostExecute starts nothing.
                        for (int i = 0; i < totalSize; i++) {
                            if (i == clickPosition) {
                                mediaInfo = getMediaInfoBySongDetail(context,
                                        mSongList.get(clickPosition), clickPosition, transitionId, sourceType, true);
                            } else {
                                getMediaInfoBySongDetail(context, mSongList.get(i), i, transitionId, sourceType, true);
                            }
                        }
                        if (mediaInfo != null) {
                            PlaylistManager.AddPlaylistParameter addPlaylistParameter =
                                    new PlaylistManager.AddPlaylistParameter();
                            addPlaylistParameter.id = mediaInfo.Id;
                            addPlaylistParameter.transitionId = mediaInfo.transitionId;
                            addPlaylistParameter.addType = addType;
                            addPlaylistParameter.path = mediaInfo.filePath;
                            // Type 5 sources keep the existing queue apart from the auto-added
                            // entries removed above. Other sources clear it completely in
                            // AddAsyncTask.
                            addPlaylistParameter.clearQueue = (mediaInfo.sourceType != 5);
                            return addPlaylistParameter;
                        }
                    } else {
                        int transitionId = Util.getTransionId();
                        if (clickPosition < mSongList.size()) {
                            mediaInfo = getMediaInfoBySongDetail(context, mSongList.get(clickPosition),
                                    clickPosition, transitionId, sourceType, false);
                        }
                        if (mediaInfo != null) {
                            PlaylistManager.AddPlaylistParameter addPlaylistParameter =
                                    new PlaylistManager.AddPlaylistParameter();
                            addPlaylistParameter.id = mediaInfo.Id;
                            addPlaylistParameter.transitionId = mediaInfo.transitionId;
                            addPlaylistParameter.addType = addType;
                            addPlaylistParameter.path = mediaInfo.filePath;
                            addPlaylistParameter.clearQueue = false;
                            return addPlaylistParameter;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(PlaylistManager.AddPlaylistParameter parameters) {
                    super.onPostExecute(parameters);
                    if (parameters != null) {
                        addAndPlayNow(parameters, clickPosition, context, MediaQueue.QueueMode.NORMAL, true);
                    }
                }
            };

            playTask.executeOnExecutor(queueChangeExecutorService);
        } else {
            NLog.w("LibraryNavigationUtil", "playLiveNow--lack of song inf");
        }

    }

    /**
     * Like playLiveNow, but every path clears the queue, passes autoAdded false, and imports the
     * clicked song after all the others. Later clicks with a current queue item reuse that item's
     * transition id and import only songs from index queueCount onward: a queue of 20 and a list
     * of 50 imports 20 to 49 plus the clicked song. Without a current item, the first-click path
     * repeats. addAndPlayNow is called from doInBackground, and its task waits behind this one on
     * the same executor.
     */
    public static void playLiveSongNow(Context context, List<SongDetailBean> songs,
                                       int clickPosition, boolean firstClick, int sourceType,
                                       PlaylistManager.AddTypes addType) {

        if (songs != null && songs.size() != 0) {
            AsyncTask<Void, Void, Boolean> playTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    MediaInfo mediaInfo = null;
                    List<SongDetailBean> mSongList = new ArrayList<>(songs);

                    if (firstClick) {

                        int totalSize = mSongList.size();
                        int transitionId = Util.getTransionId();
                        for (int i = 0; i < totalSize; i++) {
                            if (i != clickPosition) {
                                getMediaInfoBySongDetail(context, mSongList.get(i), i, transitionId, sourceType, true);
                            }
                        }
                        if (clickPosition < totalSize) {
                            mediaInfo = getMediaInfoBySongDetail(context, mSongList.get(clickPosition), clickPosition,
                                    transitionId, sourceType, true);
                        }
                        if (mediaInfo != null) {
                            PlaylistManager.AddPlaylistParameter addPlaylistParameter =
                                    new PlaylistManager.AddPlaylistParameter();
                            addPlaylistParameter.id = mediaInfo.Id;
                            addPlaylistParameter.transitionId = mediaInfo.transitionId;
                            addPlaylistParameter.addType = addType;
                            addPlaylistParameter.path = mediaInfo.filePath;
                            addPlaylistParameter.clearQueue = true;
                            addAndPlayNow(addPlaylistParameter, clickPosition, context, MediaQueue.QueueMode.NORMAL,
                                    false);
                        }
                    } else {
                        MediaQueue queueInstance = MediaQueue.getInstance();
                        if (queueInstance != null) {
                            MediaInfo currentMediaInfo = queueInstance.getCurrent();
                            if (currentMediaInfo != null) {
                                int transitionId = currentMediaInfo.transitionId;
                                int queueCount = queueInstance.getCount();
                                int totalSize = mSongList.size();
                                NLog.i(TAG, "not first click--queue count=" + queueCount + ", totalSize=" + totalSize
                                        + ",clickPosition=" + clickPosition);
                                for (int i = queueCount; i < totalSize; i++) {
                                    if (i != clickPosition && i < totalSize) {
                                        getMediaInfoBySongDetail(context, mSongList.get(i), i, transitionId, sourceType,
                                                true);
                                    }
                                }
                                if (clickPosition < totalSize) {
                                    mediaInfo = getMediaInfoBySongDetail(context, mSongList.get(clickPosition),
                                            clickPosition, transitionId, sourceType, true);
                                }
                                if (mediaInfo != null) {
                                    PlaylistManager.AddPlaylistParameter addPlaylistParameter =
                                            new PlaylistManager.AddPlaylistParameter();
                                    addPlaylistParameter.id = mediaInfo.Id;
                                    addPlaylistParameter.transitionId = mediaInfo.transitionId;
                                    addPlaylistParameter.addType = addType;
                                    addPlaylistParameter.path = mediaInfo.filePath;
                                    addPlaylistParameter.clearQueue = true;
                                    addAndPlayNow(addPlaylistParameter, clickPosition, context,
                                            MediaQueue.QueueMode.NORMAL, false);
                                }
                            } else {

                                int totalSize = mSongList.size();
                                int transitionId = Util.getTransionId();
                                for (int i = 0; i < totalSize; i++) {
                                    if (i != clickPosition && i < totalSize) {

                                        getMediaInfoBySongDetail(context, mSongList.get(i), i, transitionId, sourceType, true);
                                    }
                                }
                                if (clickPosition < totalSize) {
                                    mediaInfo = getMediaInfoBySongDetail(context, mSongList.get(clickPosition), clickPosition,
                                            transitionId, sourceType, true);
                                }
                                if (mediaInfo != null) {
                                    PlaylistManager.AddPlaylistParameter addPlaylistParameter =
                                            new PlaylistManager.AddPlaylistParameter();
                                    addPlaylistParameter.id = mediaInfo.Id;
                                    addPlaylistParameter.transitionId = mediaInfo.transitionId;
                                    addPlaylistParameter.addType = addType;
                                    addPlaylistParameter.path = mediaInfo.filePath;
                                    addPlaylistParameter.clearQueue = true;
                                    addAndPlayNow(addPlaylistParameter, clickPosition, context, MediaQueue.QueueMode.NORMAL, false);
                                }
                            }
                        }
                    }
                    // The Boolean result is always null and there is no onPostExecute, so the
                    // caller gets no feedback from this task.
                    return null;
                }
            };

            playTask.executeOnExecutor(queueChangeExecutorService);
        } else {
            NLog.w("LibraryNavigationUtil", "playLiveNow--lack of song inf");
        }

    }

    /**
     * Imports one song at position 0 without replacing its transition id, then adds it after the
     * current queue item. The provider query and insert run on the calling thread; only the queue
     * insertion is deferred.
     */
    public static void playLiveAtNext(final Context context, SongDetailBean song, int sourceType) {
        if (song == null) {
            NLog.w("LibraryNavigationUtil", "playLiveAtNext--lack of song inf");
            return;
        }

        int transitionId = Util.getTransionId();
        MediaInfo mediaInfo = getMediaInfoBySongDetail(context, song, 0, transitionId, sourceType, false);
        if (mediaInfo != null) {
            PlaylistManager.AddPlaylistParameter addPlaylistParameter = new PlaylistManager.AddPlaylistParameter();
            addPlaylistParameter.id = mediaInfo.Id;
            addPlaylistParameter.transitionId = mediaInfo.transitionId;
            addPlaylistParameter.addType = PlaylistManager.AddTypes.MEDIA;
            addPlaylistParameter.path = mediaInfo.filePath;
            addPlaylistParameter.autoAdded = false;
            addPlaylistParameter.clearQueue = false;
            addAndPlayNext(addPlaylistParameter, context, MediaQueue.QueueMode.NORMAL);
        }
    }

    /**
     * Imports and appends each song on the queue executor, one add per song, in list order. Songs
     * that fail to import are skipped. The toast appears only when at least one song was added,
     * and the task returns false when no queue instance exists.
     */
    public static void playLiveAtEnd(final Context context, List<SongDetailBean> songs, int sourceType) {
        final int totalSize = songs != null ? songs.size() : 0;
        if (totalSize > 0) {
            AsyncTask<Void, Void, Boolean> addToQueue = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    MediaQueue instance = MediaQueue.getInstance();
                    List<SongDetailBean> mSongList = new ArrayList<>(songs);
                    boolean haveValidData = false;
                    if (instance == null) {
                        haveValidData = false;
                    } else {
                        int queueSize = 0;
                        int transitionId = Util.getTransionId();
                        for (int i = 0; i < totalSize; i++) {
                            MediaInfo mediaInfo = getMediaInfoBySongDetail(context, mSongList.get(i), i, transitionId,
                                    sourceType, false);
                            if (mediaInfo != null) {
                                PlaylistManager.AddPlaylistParameter addPlaylistParameter =
                                        new PlaylistManager.AddPlaylistParameter();
                                addPlaylistParameter.id = mediaInfo.Id;
                                addPlaylistParameter.transitionId = mediaInfo.transitionId;
                                addPlaylistParameter.addType = PlaylistManager.AddTypes.MEDIA;
                                addPlaylistParameter.path = mediaInfo.filePath;
                                addPlaylistParameter.autoAdded = false;
                                addPlaylistParameter.clearQueue = false;
                                instance.addAtEnd(addPlaylistParameter, MediaQueue.QueueMode.NORMAL);
                                queueSize++;
                            }
                        }
                        if (queueSize > 0) {
                            haveValidData = true;
                        }
                    }
                    return haveValidData;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    if (result) {
                        Toast.makeText(context, context.getString(R.string.song_has_been_added_to_queue),
                                Toast.LENGTH_LONG).show();
                    }
                }
            };
            addToQueue.executeOnExecutor(queueChangeExecutorService);
        }
    }

    /**
     * Importing the song is a side effect: the row is inserted or updated before favorites are
     * checked. The song counts as saved when a favorite row has the song name trimmed (" Hello "
     * matches "Hello") and exactly the same artist name, which is not trimmed.
     */
    public static boolean isLLiveSongSaved(Context context, SongDetailBean song, int sourceType) {
        boolean hasSaved = false;

        int transitionId = Util.getTransionId();
        MediaInfo mediaInfo = getMediaInfoBySongDetail(context, song, 0, transitionId, sourceType, false);
        if (mediaInfo != null) {
            Cursor cursor = context.getContentResolver().query(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI,
                    new String[]{
                            "artist", "title",
                            "album",}, null, null, null);
            if (cursor.getCount() == 0) {
                hasSaved = false;
            } else {
                while (cursor.moveToNext()) {
                    if (song.song_name.trim().equals(cursor.getString(1)) && song.artist_name.equals(cursor.getString(0))) {
                        hasSaved = true;
                        break;
                    }
                }
            }
            cursor.close();
        }
        return hasSaved;
    }

    /**
     * Hands a reduced copy with Favorite false to saveToFavouriteOnlyIfExist, after showing the
     * cancel_favorite toast.
     */
    public static void saveFavourite(Context context, MediaInfo mediaInfo) {
        Toast.makeText(context, R.string.cancel_favorite, Toast.LENGTH_SHORT)
                .show();
        PlaylistManager.AddPlaylistParameter addPlaylistParameter = new PlaylistManager.AddPlaylistParameter();
        addPlaylistParameter.addType = PlaylistManager.AddTypes.MEDIA;
        addPlaylistParameter.id = mediaInfo.Id;
        MediaInfo mInfo = new MediaInfo();
        mInfo.Id = mediaInfo.Id;
        mInfo.title = mediaInfo.title;
        mInfo.artist = mediaInfo.artist;
        mInfo.Favorite = false;
        mInfo.sourceType = mediaInfo.sourceType;
        MediaPlaylist.saveToFavouriteOnlyIfExist(context, mInfo);
    }

    /**
     * Imports the song and adds it to the favorite playlist on the calling thread, then shows the
     * toast. Nothing happens when the import returns null.
     */
    public static void save2Favourite(Context context, SongDetailBean song, int sourceType) {
        if (song == null) {
            NLog.w("LibraryNavigationUtil", "save2Favourite--lack of song inf");
            return;
        }

        int transitionId = Util.getTransionId();
        MediaInfo mediaInfo = getMediaInfoBySongDetail(context, song, 0, transitionId, sourceType, false);
        if (mediaInfo != null) {
            PlaylistManager.AddPlaylistParameter addPlaylistParameter = new PlaylistManager.AddPlaylistParameter();
            addPlaylistParameter.id = mediaInfo.Id;
            addPlaylistParameter.transitionId = mediaInfo.transitionId;
            addPlaylistParameter.addType = PlaylistManager.AddTypes.MEDIA;
            addPlaylistParameter.path = mediaInfo.filePath;
            addPlaylistParameter.autoAdded = false;
            addPlaylistParameter.clearQueue = false;
            MediaPlaylist playlist = new MediaPlaylist(context, MusicMediaDatabaseHelper.Playlists.FAVORITE_URI);
            playlist.add(addPlaylistParameter);
            Toast.makeText(context,
                    context.getString(R.string.song_had_been_added_to_favouriteList), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Opens the playlist chooser for online songs. After a choice, each song is imported and added
     * on the queue executor. Adding a type 5 song to the favorite playlist goes through
     * saveToFavouriteOnlyIfExist instead of a plain add. The toast appears only when at least one
     * song was added.
     */
    public static void addToSongList(final Context context, final List<SongDetailBean> songs, final int sourceType) {

        if (songs != null && songs.size() != 0) {
            SimplePlaylistChooserAdapter.OnPlaylistChoiceListener onPlaylistChoiceListener =
                    new SimplePlaylistChooserAdapter.OnPlaylistChoiceListener() {
                @Override
                public void onPlaylistChosen(final Uri playUri, final String playName) {
                    AsyncTask<Void, Void, Boolean> addToPlaylistTask = new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            boolean haveValidData = false;

                            List<SongDetailBean> mSongList = new ArrayList<>(songs);
                            int transitionId = Util.getTransionId();
                            int totalSize = mSongList.size();
                            int addSize = 0;
                            MediaPlaylist playlist = new MediaPlaylist(context, playUri);
                            for (int i = 0; i < totalSize; i++) {
                                MediaInfo mediaInfo = getMediaInfoBySongDetail(context, mSongList.get(i), i,
                                        transitionId, sourceType, false);
                                if (mediaInfo != null) {
                                    PlaylistManager.AddPlaylistParameter addPlaylistParameter =
                                            new PlaylistManager.AddPlaylistParameter();
                                    addPlaylistParameter.id = mediaInfo.Id;
                                    addPlaylistParameter.transitionId = mediaInfo.transitionId;
                                    addPlaylistParameter.addType = PlaylistManager.AddTypes.MEDIA;
                                    addPlaylistParameter.path = mediaInfo.filePath;
                                    addPlaylistParameter.autoAdded = false;
                                    addPlaylistParameter.clearQueue = false;
                                    if (playUri.toString().equals(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI.toString())
                                            && mediaInfo.sourceType == 5) {
                                        mediaInfo.Favorite = true;
                                        MediaPlaylist.saveToFavouriteOnlyIfExist(context, mediaInfo);
                                    } else {
                                        playlist.add(addPlaylistParameter);
                                    }
                                    addSize++;
                                }
                            }
                            if (addSize > 0) {
                                haveValidData = true;
                            }
                            return haveValidData;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            NLog.d(TAG, "onPlaylistChoiceListener result = " + result + ", playName = " + playName);
                            if (result) {
                                Toast.makeText(context, context.getString(R.string.song_had_been_added_to_playlist, playName), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    addToPlaylistTask.executeOnExecutor(queueChangeExecutorService);
                }
            };
            DialogMenuUtils.displayAddToPlaylistDialog(context, onPlaylistChoiceListener, R.string.song_list);

        } else {
            NLog.w(TAG, "save2Favourite--lack of song inf");
        }
    }

    /**
     * Finds or creates the app media row for an online song, keyed by audio_id and source_type,
     * and returns it with Id and transitionId filled in. An existing row gets new path, import
     * path and duration, plus the transition and position when needReplaceTransitionId is set. A
     * new row is inserted with all fields. Type 5 rows are also placed in the queue. The result is
     * null for a null song or context, or when the insert fails.
     */
    public static MediaInfo getMediaInfoBySongDetail(Context context, SongDetailBean song, int position, int
            transitionId, int sourceType, boolean needReplaceTransitionId) {
        if (song == null || context == null) {
            return null;
        }

        MediaInfo mediaInfo;
        NLog.d(TAG, "testInfo--song.name=" + song.song_name + ",song.id=" + song.song_id +
                ",song.track=" + song.track + ",song.artist=" + song.artist_name +
                ",song.album=" + song.album_name);
        mediaInfo = new MediaInfo();
        if (sourceType == 5) {
            // For type 5 the unique id is the MediaStore _id of the song's file path, and is null
            // when MediaStore has no row for that path. Other types build it from the song's name,
            // artist, album and id.
            mediaInfo.mvUniqueId = getUniqueMediaId(context, song);
        } else {
            mediaInfo.mvUniqueId = Util.getUniqueMediaId(song.song_name, song.artist_name, song.album_name, song.song_id);
        }
        mediaInfo.album = song.album_name;
        mediaInfo.artist = song.artist_name;
        mediaInfo.title = song.song_name;

        mediaInfo.sourceType = sourceType;
        mediaInfo.artworkPath = song.album_logo;
        mediaInfo.artistPortraitPath = song.artist_logo;
        mediaInfo.filePath = song.listen_file;
        // length is multiplied by 1000 to give durationMs; a length of 215 becomes 215000.
        mediaInfo.durationMs = song.length * 1000;

        Cursor cur = null;
        boolean hasSong = false;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            if (contentResolver != null) {
                cur = contentResolver.query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{
                        "_id",
                        "transition"}, "audio_id = ? AND source_type = ?", new String[]{
                        mediaInfo.mvUniqueId, String.valueOf(mediaInfo.sourceType)}, null);

            }
        } catch (IllegalArgumentException e) {
            // A query rejected with IllegalArgumentException leaves cur null, so the song is
            // treated as new and the insert branch runs.
            e.printStackTrace();
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                mediaInfo.Id = cur.getLong(0);
                mediaInfo.transitionId = cur.getInt(1);
                hasSong = true;
            }
            cur.close();
        }

        if (hasSong) {
            NLog.d(TAG, "update row ");
            try {
                ContentValues values = new ContentValues();
                values.put("path", mediaInfo.filePath);
                values.put("remote_import_path", mediaInfo.filePath);
                values.put("duration", mediaInfo.durationMs);
                if (needReplaceTransitionId) {
                    values.put("transition", transitionId);
                    // android_audio_id keeps the song's position in the list as text, for example
                    // "3", not a MediaStore id.
                    values.put("android_audio_id", String.valueOf(position));
                    mediaInfo.transitionId = transitionId;
                }
                context.getContentResolver().update(MusicMediaDatabaseHelper.Media.CONTENT_URI, values,
                        "_id = ?", new String[]{String.valueOf(mediaInfo.Id)});
            } catch (Exception e) {
                NLog.i(TAG, e.toString());
            }
            if (mediaInfo.sourceType == 5) {
                MediaPlaylist.insertDownloadedIntoQueue(contentResolver, mediaInfo);
            }
        } else {
            NLog.d(TAG, "insert row ");
            String lastPathSegment = null;
            Uri uri = null;
            try {
                ContentValues dbMap = new ContentValues();
                // A null title makes trim throw; the catch below logs the exception, uri stays
                // null, and the method returns null.
                dbMap.put("title", mediaInfo.title.trim());
                dbMap.put("title_key", MediaStore.Audio.keyFor(mediaInfo.title));
                dbMap.put("album", mediaInfo.album);
                dbMap.put("artist", mediaInfo.artist);
                dbMap.put("artist_key", MediaStore.Audio.keyFor(mediaInfo.artist));
                dbMap.put("artist_portrait", mediaInfo.artistPortraitPath);
                dbMap.put("artwork", mediaInfo.artworkPath);
                dbMap.put("audio_id", mediaInfo.mvUniqueId);

                dbMap.put("android_audio_id", String.valueOf(position));
                dbMap.put("source_type", mediaInfo.sourceType);
                dbMap.put("path", mediaInfo.filePath);
                dbMap.put("remote_import_path", mediaInfo.filePath);
                dbMap.put("duration", mediaInfo.durationMs);
                dbMap.put("transition", transitionId);
                dbMap.put("song_remote_id", song.song_id);
                uri = context.getContentResolver().insert(MusicMediaDatabaseHelper.Media.CONTENT_URI, dbMap);
            } catch (Exception e) {
                NLog.i("--LibraryNavigationUtil--", e.toString());
            }

            if (uri == null) {
                return null;
            }

            lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment == null) {
                return null;
            }
            // The new row id is the last segment of the returned URI, for example a URI ending in
            // "/57" gives Id 57. A non-numeric segment returns null.
            if (TextUtils.isDigitsOnly(lastPathSegment)) {
                mediaInfo.Id = Long.parseLong(lastPathSegment);
                mediaInfo.transitionId = transitionId;

                //queue here
                if (mediaInfo.sourceType == 5) {
                    MediaPlaylist.insertDownloadedIntoQueue(contentResolver, mediaInfo);
                }
            } else {
                return null;
            }
        }
        return mediaInfo;
    }

    /**
     * Looks up the external MediaStore audio row whose DATA column equals the song's listen_file
     * and returns its _id as text, or null when no row matches or the resolver is null. The cursor
     * is closed on both branches.
     */
    public static String getUniqueMediaId(Context context, SongDetailBean song) {
        if (song == null) {
            return null;
        }

        Cursor cur = null;
        String mediaId = null;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            cur = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?", new String[]{
                    song.listen_file}, null);
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                mediaId = cur.getString(0);
                cur.close();
            } else {
                cur.close();
                cur = null;
            }
        }
        return mediaId;
    }

    /**
     * Same find-or-create logic as getMediaInfoBySongDetail, with three differences: the unique id
     * always comes from Util.getUniqueMediaId, query exceptions are not caught, and type 5 rows
     * are never placed in the queue.
     */
    public static MediaInfo getMediaInfoBySong(Context context, SongDetailBean song, int position,
                                               int transitionId, int sourceType, boolean needUpdateTransitionId) {
        MediaInfo mediaInfo;
        if (song == null || context == null) {
            return null;
        }

        NLog.d(TAG, "testInfo--song.name=" + song.song_name + ",song.id=" + song.song_id +
                ",song.track=" + song.track + ",song.artist=" + song.artist_name +
                ",song.album=" + song.album_name);
        mediaInfo = new MediaInfo();
        mediaInfo.mvUniqueId = Util.getUniqueMediaId(song.song_name, song.artist_name, song.album_name, song.song_id);
        mediaInfo.album = song.album_name;
        mediaInfo.artist = song.artist_name;
        mediaInfo.title = song.song_name;

        mediaInfo.sourceType = sourceType;
        mediaInfo.artworkPath = song.album_logo;
        mediaInfo.artistPortraitPath = song.artist_logo;
        mediaInfo.filePath = song.listen_file;
        mediaInfo.durationMs = song.length * 1000;

        Cursor cur = null;
        boolean hasSong = false;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            cur = contentResolver.query(MusicMediaDatabaseHelper.Media.CONTENT_URI, new String[]{
                    "_id", "transition"}, "audio_id = ? AND source_type = ?", new String[]{
                    mediaInfo.mvUniqueId, String.valueOf(mediaInfo.sourceType)}, null);
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                mediaInfo.Id = cur.getLong(0);
                mediaInfo.transitionId = cur.getInt(1);
                hasSong = true;
            }
            cur.close();
        }

        if (hasSong) {
            NLog.d(TAG, "update row ");
            try {
                ContentValues values = new ContentValues();
                values.put("path", mediaInfo.filePath);
                values.put("remote_import_path", mediaInfo.filePath);
                values.put("duration", mediaInfo.durationMs);
                if (needUpdateTransitionId) {
                    values.put("transition", transitionId);
                    values.put("android_audio_id", String.valueOf(position));
                    mediaInfo.transitionId = transitionId;
                }
                context.getContentResolver().update(MusicMediaDatabaseHelper.Media.CONTENT_URI, values,
                        "_id = ?", new String[]{String.valueOf(mediaInfo.Id)});
            } catch (Exception e) {
                NLog.i(TAG, e.toString());
            }
        } else {
            NLog.d(TAG, "insert row ");
            String lastPathSegment = null;
            Uri uri = null;
            try {
                ContentValues dbMap = new ContentValues();
                dbMap.put("title", mediaInfo.title.trim());
                dbMap.put("title_key", MediaStore.Audio.keyFor(mediaInfo.title));
                dbMap.put("album", mediaInfo.album);
                dbMap.put("artist", mediaInfo.artist);
                dbMap.put("artist_key", MediaStore.Audio.keyFor(mediaInfo.artist));
                dbMap.put("artist_portrait", mediaInfo.artistPortraitPath);
                dbMap.put("artwork", mediaInfo.artworkPath);
                dbMap.put("audio_id", mediaInfo.mvUniqueId);

                dbMap.put("android_audio_id", String.valueOf(position));
                dbMap.put("source_type", mediaInfo.sourceType);
                dbMap.put("path", mediaInfo.filePath);
                dbMap.put("remote_import_path", mediaInfo.filePath);
                dbMap.put("duration", mediaInfo.durationMs);
                dbMap.put("transition", transitionId);
                dbMap.put("song_remote_id", song.song_id);
                uri = context.getContentResolver().insert(MusicMediaDatabaseHelper.Media.CONTENT_URI, dbMap);
            } catch (Exception e) {
                NLog.i("--LibraryNavigationUtil--", e.toString());
            }

            if (uri == null) {
                return null;
            }

            lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment == null) {
                return null;
            }
            if (TextUtils.isDigitsOnly(lastPathSegment)) {
                mediaInfo.Id = Long.parseLong(lastPathSegment);
                mediaInfo.transitionId = transitionId;
            } else {
                return null;
            }

        }
        return mediaInfo;
    }

    /**
     * Deletes the app media rows whose audio_id equals the song's generated unique id and whose
     * source_type is 5. Any exception is logged and ignored.
     */
    public static void removeMediaInfo(Context context, SongDetailBean song) {
        if (song != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String selection = "audio_id = ? AND source_type = ?";
                String[] selectionArg = new String[2];
                selectionArg[0] = Util.getUniqueMediaId(song.song_name, song.artist_name, song.album_name, song.song_id);
                selectionArg[1] = String.valueOf(5);
                contentResolver.delete(MusicMediaDatabaseHelper.Media.CONTENT_URI, selection, selectionArg);
            } catch (Exception e) {
                NLog.i("--LibraryNavigationUtil--", e.toString());
            }
        }
    }

    /**
     * Files table of the "external" volume, which holds a BUCKET_ID for each row.
     */
    private static Uri getFilesContentUri() {
        return MediaStore.Files.getContentUri(
                EXTERNAL_MEDIA);
    }
    public static String getBucketID(final Context context, final String songID) {
        // look up the bucket_id of the given row in the external files table
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        if (resolver != null) {
            cursor = resolver.query(getFilesContentUri(), new String[]{MediaStore.Audio.Media.BUCKET_ID},
                    "_id = ?", new String[]{songID}, null);
        }
        // The finally block closes the cursor on both the found and not-found paths. The result is
        // null when the resolver is null or no row has that _id.
        try {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Searches online for the artist and replaces mListener. The first result's artists are
     * scanned for an exact, case-sensitive name match: a search for "Alpha" returning "ALPHA" and
     * "Alpha" opens the second. A failed search or no match shows the "no results" toast.
     */
    public static void findOnlineArtistID(final Context context, final String artist) {
        mListener = new ILoadData() {
            @Override
            public void onLoadSuccess(int dataType,
                                      @SuppressWarnings("rawtypes") List datas) {
                boolean flag = false;
                if (null != datas && datas.size() > 0) {
                    @SuppressWarnings("unchecked")
                    LiveMusicSinger bean = (LiveMusicSinger) datas.get(0);

                    if (bean != null) {
                        if (bean.artists != null) {
                            if (bean.artists.size() > 0) {
                                for (int i = 0; i < bean.artists.size(); i++) {
                                    if (artist.equals(bean.artists.get(i).artist_name)) {
                                        Intent intent_singer = new Intent(context, SingerDetailActivity.class);
                                        intent_singer.putExtra(ARTIST_ID, bean.artists.get(i).artist_id);
                                        intent_singer.putExtra(ARTIST_NAME, bean.artists.get(i).artist_name);
                                        intent_singer.putExtra(ARTIST_SONG_COUNT, 0);
                                        intent_singer.putExtra(ARTIST_ALBUM_COUNT, 0);
                                        context.startActivity(intent_singer);
                                        flag = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!flag) {
                    Toast.makeText(context, context.getString(R.string.no_results_found), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLoadFail(int dataType, String msg) {


                Toast.makeText(context, context.getString(R.string.no_results_found), Toast.LENGTH_LONG).show();
            }
        };
        new LiveMusicSearchSingerByKeywordTask(context, mListener, artist, "1").executeMultiTask();
    }

    /**
     * Searches for the song described by skey and replaces mListener. The album of the first
     * matched song is opened without comparing names, and an empty or failed search shows the "no
     * results" toast.
     */
    public static void findOnlineAlbumID(final Context context, final String skey) {
        mListener = new ILoadData() {
            @Override
            public void onLoadSuccess(int dataType,
                                      @SuppressWarnings("rawtypes") List datas) {
                boolean flag = false;
                if (null != datas && datas.size() > 0) {
                    @SuppressWarnings("unchecked")
                    final LiveMusicSearchMatchSongBean bean = (LiveMusicSearchMatchSongBean) datas.get(0);

                    if (bean != null) {
                        if (bean.songs != null) {
                            if (bean.songs.size() > 0) {
                                Intent intent_album = new Intent(context, AlbumDetailActivity.class);
                                intent_album.putExtra(ALBUM_ID, bean.songs.get(0).album_id);
                                intent_album.putExtra(ALBUM_NAME, bean.songs.get(0).album_name);
                                intent_album.putExtra(ALBUM_SONG_COUNT, 1);
                                context.startActivity(intent_album);
                                flag = true;
                            }
                        }
                    }
                }
                if (!flag) {
                    Toast.makeText(context, context.getString(R.string.no_results_found), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLoadFail(int dataType, String msg) {


                Toast.makeText(context, context.getString(R.string.no_results_found), Toast.LENGTH_LONG).show();
            }
        };
        new LiveMusicMatchSongByKeywordTask(context, mListener, skey).executeMultiTask();
    }
}
