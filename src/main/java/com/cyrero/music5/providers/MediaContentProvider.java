/*
 * Exposes the app's music SQLite tables (Media, Albums, Artists, Folders, Genres, Playlists,
 * PlaylistSongs, Queue and Searchhistory) through a ContentProvider whose URIs are mapped to
 * integer codes by one static UriMatcher. Query, update and delete first call getQueryParameters,
 * which turns a URI into a table, a selection and its arguments; query then joins Queue and
 * PlaylistSongs rows to Media and filters hidden tracks. Group inserts into Queue or a playlist
 * run as INSERT ... SELECT statements built in insertInPlaylist, after which play orders are
 * shifted so the new rows sit at the requested position. Deleting from Queue renumbers both
 * play_order and random_play_order into unbroken runs, and moves rewrite orders inside one
 * transaction. Changes are announced through notifyChange on the content resolver.
 */
package com.cyrero.music5.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.objects.QueueAndPlaylistManager;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

public class MediaContentProvider extends ContentProvider {
	
	public static final String TAG = MediaContentProvider.class.getSimpleName();
	
	public static final String AUTHORITY = "com.cyrero.music5.providers.MediaContentProvider";
	
	/**
	 * Codes returned by sUriMatcher for each URI pattern; the switches over sUriMatcher.match
	 * branch on them, so a new pattern needs a code here, a registration in the static block and a
	 * case in each switch that should accept it.
	 */
	private static final int MEDIA = 1;
	private static final int MEDIA_ID = 2;
	private static final int FAVORITE = 3;
	private static final int FAVORITE_ADD = 4;
	private static final int RECORDS = 5;
	private static final int ALBUMS = 6;
	private static final int ALBUMS_ID = 7;
	private static final int ARTISTS = 8;
	private static final int ARTISTS_ID = 9;
	private static final int GENRES = 10;
	private static final int GENRES_ID = 11;
	private static final int PLAYLISTS = 12;
	private static final int PLAYLISTS_SONGS_FROM_PLAYLIST_ID = 13;
	private static final int PLAYLISTS_SONGS_FROM_PLAYLIST_ID_WITH_ROW_ID = 14;
	private static final int PLAYLISTS_ADD = 15;
	private static final int PLAYLISTS_SONGS = 16;
	private static final int PLAYLISTS_SONGS_ID = 17;
	private static final int QUEUE = 18;
	private static final int QUEUE_ID = 19;
	private static final int QUEUE_ADD = 20;
	private static final int HIDDEN = 21;
	private static final int HIDDEN_ADD = 22;
	private static final int LAST_ADD = 23;
	private static final int FOLDERS = 24;
	private static final int FOLDERS_ID = 25;
	private static final int HISTORY = 100;

	public static final String[] defaultMediaColumns = {
			"_id",
			"android_audio_id",
			"audio_id",
			"title",
			"artist",
			"artist_id",
			"artist_portrait",
			"duration",
			"favorite",
			"bpm",
			"harmonic_key",
			"source_type",
			"path",
			"album_id",
			"album",
			"genre",
			"remote_import_path",
			"artwork",
			"hidden",
            "folder_name",
            "folder_path",
            "folder_name",
            "date_add",
			"song_remote_id"
	};
	public static final String[] defaultPlaylistColumns = { "_id",
			"name", "description",
			"type", "artwork", "path" };

	public static final String[] defaultAlbumColumns = { "_id",
			"album", "artist", "artist_id",
			"artwork", "artist_portrait", "number_of_tracks" };

	public static final String[] defaultArtistColumns = { "_id",
			"artist", "artist_portrait", "number_of_albums",
			"number_of_tracks" };

    public static final String[] defaultFolderColumns = { "_id",
            "folder_name", "folder_path", "folder_number"};

	public static final String[] defaultGenreColumns = { "_id",
			"genre", "number_of_tracks" };

	/**
	 * Default projection query uses for Queue URIs when the caller passes none; its _id is
	 * rewritten to Queue._id, so it names the queue entry rather than the joined Media row.
	 */
	public static final String[] defaultQueueColumns = { "_id",
			"media_id", "play_order",
			"random_play_order", "audio_id",
			"title", "artist", "artist_id",
			"artist_portrait", "duration", "favorite",
			"bpm", "harmonic_key",
			"source_type", "path", "album_id",
			"album", "artwork", "hidden", "song_remote_id" };
	public static final String[] MEDIA_FAVORITE = new String[] {
			"_id", "audio_id", "song_remote_id",
			"source_type", "title", "artist",
			"artist_portrait", "favorite", "source_type", "downloaded" , "album" };
	/**
	 * Default projection query uses for PlaylistSongs URIs when the caller passes none; as with
	 * the queue list, _id is read from PlaylistSongs, not from Media.
	 */
	public static final String[] defaultPlaylistSongsColumns = {
			"_id",
			"media_id",
			"play_order",
			"android_audio_id",
			"audio_id",
			"title",
			"artist",
			"artist_id",
			"artist_portrait",
			"duration",
			"favorite",
			"bpm",
			"harmonic_key",
			"source_type",
			"path",
			"album_id",
			"album",
			"genre",
			"artwork",
			"hidden",
			"song_remote_id"
	};

	/**
	 * Maps provider URIs to the codes above; '#' in a pattern matches only a numeric segment, so
	 * 'Media/Favorite', 'Media/Hidden' and 'Queue/Add' never collide with 'Media/#' or 'Queue/#'.
	 */
	private static final UriMatcher sUriMatcher;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "Media", MEDIA);
		sUriMatcher.addURI(AUTHORITY, "Media/#", MEDIA_ID);
		sUriMatcher.addURI(AUTHORITY, "Media/Favorite",
				FAVORITE);
		sUriMatcher.addURI(AUTHORITY, "Media/Favorite/Add", FAVORITE_ADD);
		sUriMatcher.addURI(AUTHORITY, "Media/Records",
				RECORDS);
		sUriMatcher.addURI(AUTHORITY, "Albums", ALBUMS);
		sUriMatcher.addURI(AUTHORITY, "Albums/#", ALBUMS_ID);
		sUriMatcher.addURI(AUTHORITY, "Artists", ARTISTS);
		sUriMatcher.addURI(AUTHORITY, "Artists/#", ARTISTS_ID);
        sUriMatcher.addURI(AUTHORITY, "Folders", FOLDERS);
        sUriMatcher.addURI(AUTHORITY, "Folders/#", FOLDERS_ID);
		sUriMatcher.addURI(AUTHORITY, "Genres", GENRES);
		sUriMatcher.addURI(AUTHORITY, "Genres/#", GENRES_ID);
		sUriMatcher.addURI(AUTHORITY, "Playlists", PLAYLISTS);
		sUriMatcher.addURI(AUTHORITY, "Playlists/#",
				PLAYLISTS_SONGS_FROM_PLAYLIST_ID);
		sUriMatcher.addURI(AUTHORITY, "Playlists/#/#",
				PLAYLISTS_SONGS_FROM_PLAYLIST_ID_WITH_ROW_ID);
		sUriMatcher.addURI(AUTHORITY, "Playlists/#/Add", PLAYLISTS_ADD);
		sUriMatcher.addURI(AUTHORITY, "PlaylistSongs",
				PLAYLISTS_SONGS);
		sUriMatcher.addURI(AUTHORITY, "PlaylistSongs/#",
				PLAYLISTS_SONGS_ID);
		sUriMatcher.addURI(AUTHORITY, "Queue", QUEUE);
		sUriMatcher.addURI(AUTHORITY, "Queue/#", QUEUE_ID);
		sUriMatcher.addURI(AUTHORITY, "Queue/Add",
				QUEUE_ADD);
		sUriMatcher.addURI(AUTHORITY,
				"Media/Hidden", HIDDEN);
		sUriMatcher.addURI(AUTHORITY, "Media/Hidden/Add", HIDDEN_ADD);
		sUriMatcher.addURI(AUTHORITY, "Media/LastAdd", LAST_ADD);
		sUriMatcher.addURI(AUTHORITY, "Searchhistory",
				HISTORY);
	}

	/**
	 * Created in onCreate; every operation takes its readable or writable database from this
	 * helper.
	 */
	private MusicMediaDatabaseHelper musicDbHelper;

	/**
	 * Resolves a URI to the table, selection and arguments used by query, update and delete,
	 * throwing IllegalArgumentException for URIs it does not know. The id cases set an id filter
	 * and then fall through to the list case that names the table. The caller's selection comes
	 * first and the URI filter is appended as 'userWhere AND (where)', while combine puts the path
	 * value after the caller's arguments so the placeholders line up: Media/42 with 'title LIKE ?'
	 * and ['a%'] gives 'title LIKE ? AND (_id =?)' with ['a%', '42'].
	 */
	private GetQueryParameters getQueryParameters(Uri uri, String userWhere,
			String[] whereArgs) {
		GetQueryParameters queryParams = new GetQueryParameters();
		queryParams.whereArgs = whereArgs;
		String where = null;

		switch (sUriMatcher.match(uri)) {
		case MEDIA_ID:
			where = "_id =?";
			queryParams.whereArgs = combine(whereArgs, uri.getLastPathSegment());
		case MEDIA:
			queryParams.table = "Media";
			break;
		case FAVORITE:
			queryParams.table = "Media";
			where = "favorite = 1";
			break;
		case RECORDS:
			queryParams.table = "Media";
			where = "source_type = 1";
			break;
		case ALBUMS_ID:
			where = "_id =?";
			queryParams.whereArgs = combine(whereArgs, uri.getLastPathSegment());
		case ALBUMS:
			queryParams.table = "Albums";
			break;
		case ARTISTS_ID:
			where = "_id =?";
			queryParams.whereArgs = combine(whereArgs, uri.getLastPathSegment());
		case ARTISTS:
			queryParams.table = "Artists";
			break;
        case FOLDERS_ID:
            Log.v("ysh","MediaContentProvider中获取FOLDERS_ID" );
            where = "_id =?";
            queryParams.whereArgs = combine(whereArgs, uri.getLastPathSegment());
            Log.v("ysh", "FOLDERS_ID------>getQueryParameters.whereArgs:" + queryParams.whereArgs);
        case FOLDERS:
            queryParams.table = "Folders";
            break;
		case GENRES_ID:
			where = "_id =?";
			queryParams.whereArgs = combine(whereArgs, uri.getLastPathSegment());
		case GENRES:
			queryParams.table = "Genres";
			break;
		case PLAYLISTS:
			queryParams.table = "Playlists";
			break;
		case PLAYLISTS_SONGS_FROM_PLAYLIST_ID:
			where = "playlist_id =?";
			queryParams.whereArgs = combine(whereArgs, uri.getLastPathSegment());
			queryParams.table = "PlaylistSongs";
			break;
		// The path is Playlists/<playlist id>/<row id>; segment 1 fills the playlist_id
		// placeholder and segment 2 the PlaylistSongs._id one, in that order.
		case PLAYLISTS_SONGS_FROM_PLAYLIST_ID_WITH_ROW_ID:
			where = "playlist_id =? AND PlaylistSongs._id = ?";
			List<String> segments = uri.getPathSegments();
			queryParams.whereArgs = combine(whereArgs, segments.get(1));
			queryParams.whereArgs = combine(queryParams.whereArgs,
					segments.get(2));
			queryParams.table = "PlaylistSongs";
			break;
		// The number in PlaylistSongs/# is matched against playlist_id, not against the row's own
		// _id.
		case PLAYLISTS_SONGS_ID:
			where = "playlist_id =?";
			queryParams.whereArgs = combine(whereArgs, uri.getLastPathSegment());
		case PLAYLISTS_SONGS:
			queryParams.table = "PlaylistSongs";
			break;
		case QUEUE_ID:
			where = "Queue._id =?";
			queryParams.whereArgs = combine(whereArgs, uri.getLastPathSegment());
		case QUEUE:
			queryParams.table = "Queue";
			break;
		case HIDDEN:
			queryParams.table = "Media";
			where = "hidden = 1";
			break;
		// Keeps tracks whose date_add, in epoch seconds, is newer than numdays days ago; with
		// numdays 7 the cutoff is now minus 604800 seconds. The cutoff is computed on each call,
		// so the same URI gives a moving window.
		case LAST_ADD:
			queryParams.table = "Media";
			long ts = System.currentTimeMillis() / 1000
					- 60 * 60 * 24
					* getContext().getResources().getInteger(R.integer.numdays);
			where = "date_add > " + ts;
			break;
		case HISTORY:
			queryParams.table = "Searchhistory";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// With no caller selection the URI filter is used alone, and it may itself be null,
		// meaning every row of the table.
		if (!TextUtils.isEmpty(userWhere)) {
			if (!TextUtils.isEmpty(where)) {
				queryParams.where = userWhere + " AND (" + where + ")";
			} else {
				queryParams.where = userWhere;
			}
		} else {
			queryParams.where = where;
		}
		return queryParams;
	}

	/**
	 * Only builds the helper; the database is opened lazily by the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	@Override
	public boolean onCreate() {
		musicDbHelper = new MusicMediaDatabaseHelper(getContext());
		return true;
	}

	/**
	 * Answers reads for every URI getQueryParameters accepts. Queue and PlaylistSongs entries are
	 * joined with Media so each one carries its track's columns, and Media rows lose hidden tracks
	 * unless the show_hidden_tracks preference or a showHidden query parameter allows them. The
	 * cursor is registered for notifications on the requested URI, so the notifyChange calls in
	 * this provider make it refresh.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		boolean showHiddenTrack = prefs.getBoolean(
				"show_hidden_tracks", false);
		// The showHidden URI parameter wins over the stored preference, which only supplies the
		// default.
		showHiddenTrack = uri.getBooleanQueryParameter("showHidden",
				showHiddenTrack);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = musicDbHelper.getReadableDatabase();
		GetQueryParameters queryParams = getQueryParameters(uri, selection,
				selectionArgs);

		if (queryParams.table.equals("Queue")
				|| queryParams.table.equals("PlaylistSongs")) {
            if (projection == null) {
                if (queryParams.table.equals("PlaylistSongs")) {
                    projection = defaultPlaylistSongsColumns;
                } else {
                    projection = defaultQueueColumns;
                }
            }

            // _id exists in both joined tables and would be ambiguous, so it and transition are
            // read from the entry table and aliased back to their plain names, e.g. 'Queue._id AS
            // _id', keeping the cursor's column names unchanged.
            int pLength = projection.length;
            String[] newProjection = new String[projection.length];
            for (int i = 0; i < pLength; i++) {
                newProjection[i] = projection[i];
                if (projection[i].equals("_id")
                        || projection[i].equals("transition")) {
                    newProjection[i] = queryParams.table + "."
                            + projection[i] + " AS " + projection[i];
                }
            }
            projection = newProjection;
            // Implicit join: the appended condition ties each entry to its Media row, and the
            // builder ANDs it with the selection from getQueryParameters.
            qb.setTables(queryParams.table + ",Media");
            qb.appendWhere("Media._id = media_id");
            // Hidden tracks are dropped from playlists but kept in the queue, because the queue
            // branch never adds this condition.
            if (!showHiddenTrack && !queryParams.table.equals("Queue"))
                qb.appendWhere(" AND hidden != 1");
        } else {
            qb.setTables(queryParams.table);
        }

		// The mere presence of a distinct parameter, whatever its value, turns on SELECT DISTINCT.
		qb.setDistinct(uri.getQueryParameter("distinct") != null);

		// Plain Media lists, including favorites, records and last-added, lose hidden rows here;
		// for the HIDDEN URI its hidden = 1 filter is ANDed with hidden != 1, so it returns rows
		// only when showHidden or the preference is on.
		if (!showHiddenTrack && queryParams.table.equals("Media"))
			qb.appendWhere("hidden != 1");

		Cursor c = qb.query(db, projection, queryParams.where,
				queryParams.whereArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Only the listed URIs have a MIME type; id URIs such as Media/# and the Albums, Artists,
	 * Genres and Folders lists throw IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
		case RECORDS:
		case HIDDEN:
		case LAST_ADD:
		case PLAYLISTS_SONGS_FROM_PLAYLIST_ID:
			type = "vnd.android.cursor.dir/vnd.evlevan.playlisttracks";
			break;
		case MEDIA:
			type = "vnd.android.cursor.dir/vnd.evlevan.medias";
			break;
		case PLAYLISTS:
			type = "vnd.android.cursor.dir/vnd.evlevan.medias";
			break;
		case PLAYLISTS_SONGS:
			type = "vnd.android.cursor.dir/vnd.evlevan.medias";
			break;
		case QUEUE:
			type = "vnd.android.cursor.dir/vnd.evlevan.medias";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	/**
	 * Inserts all values into the table behind MEDIA, PLAYLISTS, PLAYLISTS_SONGS, HISTORY or QUEUE
	 * inside one non-exclusive transaction, so if an insert throws, the finally block ends the
	 * transaction without success and none of the rows stay. The value returned is values.length
	 * once committed, not a per-row success count.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		NLog.d(TAG, "bulkInsert uri = " + uri);
		int table = sUriMatcher.match(uri);
		String tableName;

		switch (table) {
		case MEDIA:
			tableName = "Media";
			break;
		case PLAYLISTS:
			tableName = "Playlists";
			break;
		case PLAYLISTS_SONGS:
			tableName = "PlaylistSongs";
			break;
		case HISTORY:
			tableName = "Searchhistory";
			break;
		case QUEUE:
			tableName = "Queue";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = musicDbHelper.getWritableDatabase();
		int numInserted = 0;
		int numValues = values.length;

		db.beginTransactionNonExclusive();
		try {
			for (int i = 0; i < numValues; i++) {
				// A duplicate replaces the existing row.
				db.insertWithOnConflict(tableName, null, values[i], SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();

			// Observers get '<uri>/Added' with the number of values, e.g.
			// 'Media/Added?numTracks=250' for 250 values, rather than the request URI itself.
			Uri notifyUri = uri.buildUpon().appendPath("Added")
					.appendQueryParameter("numTracks", String.valueOf(numValues))
					.build();
			getContext().getContentResolver().notifyChange(notifyUri, null);
			numInserted = numValues;
		} finally {
			db.endTransaction();
		}

		return numInserted;
	}

	/**
	 * Backs the add_to_last_added call: upserts every value into Media with CONFLICT_REPLACE in
	 * one transaction, in two loops (the first up to 100 values, then the rest) that insert the
	 * same way, and announces Media's CONTENT_URI with '/Added?numTracks=N'.
	 */
	private void addNewTracksToDB(ContentValues[] values) {
		SQLiteDatabase db = musicDbHelper.getWritableDatabase();
		int numValues = values.length;
		db.beginTransactionNonExclusive();
		try {
			int first100 = Math.min(numValues, 100);
			int i = 0;
			for (; i < first100; i++)
				if(db.insertWithOnConflict("Media", null, values[i], SQLiteDatabase.CONFLICT_REPLACE) >= 0){
				}
			for (int j = i ; j < numValues; j++)
				db.insertWithOnConflict("Media", null, values[j], SQLiteDatabase.CONFLICT_REPLACE);
			Uri notifyUri = MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon()
					.appendPath("Added")
					.appendQueryParameter("numTracks", String.valueOf(numValues))
					.build();
			getContext().getContentResolver().notifyChange(notifyUri, null);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Applies values[i] to the row whose key equals mediaIds.get(i): Media rows match on audio_id,
	 * Playlists on _id, PlaylistSongs and Queue on media_id. The two collections are paired by
	 * index, so mediaIds needs at least values.length entries or get throws. All updates share one
	 * transaction and no change is notified here.
	 */
	private void bulkUpdateWithId(Uri uri, ContentValues[] values, List<String> mediaIds){
		int table = sUriMatcher.match(uri);
		String tableName;
		String whereString;

		switch (table) {
			case MEDIA:
				tableName = "Media";
				whereString = "audio_id =?";
				break;
			case PLAYLISTS:
				tableName = "Playlists";
				whereString = "_id =?";
				break;
			case PLAYLISTS_SONGS:
				tableName = "PlaylistSongs";
				whereString = "media_id =?";
				break;
			case QUEUE:
				tableName = "Queue";
				whereString = "media_id =?";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = musicDbHelper.getWritableDatabase();
		int numValues = values.length;
		String[] whereArgs = new String[1];

		db.beginTransactionNonExclusive();
		try {
			for (int i = 0; i < numValues; i++){
				whereArgs[0] = mediaIds.get(i);
				db.update(tableName, values[i], whereString, whereArgs);

			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Stores a shuffled order: the value at list index i becomes random_play_order of the Queue
	 * row whose play_order is i+1, so [3, 1, 2] gives play_order 1 the value 3, play_order 2 the
	 * value 1 and play_order 3 the value 2. It relies on play_order running 1..n without gaps,
	 * which the queue compaction in delete keeps; rows beyond the list size keep their old value.
	 */
	private void bulkRandomize(List<Integer> randomPlayOrder){
		SQLiteDatabase db = musicDbHelper.getWritableDatabase();

		db.beginTransactionNonExclusive();
		try {
			ContentValues cv;
			int numValues = randomPlayOrder.size();
			String[] whereArgs = new String[1];
			for (int i = 0; i < numValues; i++){
				cv = new ContentValues();
				cv.put("random_play_order", randomPlayOrder.get(i));
				whereArgs[0] = String.valueOf(i + 1);
				db.update("Queue", cv, "play_order = ?", whereArgs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Dispatches three methods by name, reading their input from extras: bulk_update_with_id uses
	 * Uri, ContentValues and Ids, randomize uses randomNumbers, add_to_last_added uses
	 * ContentValues. A null extras bundle throws NullPointerException for each of them.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		NLog.d(TAG, "MediaContentProvider call method = " + method + ", arg = " + arg);
		if ("bulk_update_with_id".equals(method)){
			Uri uri = Uri.parse(extras.getString("Uri"));
			ContentValues[] values = (ContentValues[]) extras.getParcelableArray("ContentValues");
			List<String> mediaIds = extras.getStringArrayList("Ids");

			bulkUpdateWithId(uri, values, mediaIds);
			return null;
		} else if ("randomize".equals(method)){
			List<Integer> randomPlayOrder = extras.getIntegerArrayList("randomNumbers");
			bulkRandomize(randomPlayOrder);
		} else if ("add_to_last_added".equals(method)){
			ContentValues[] values = (ContentValues[]) extras.getParcelableArray("ContentValues");
			addNewTracksToDB(values);
		}
		// Only bulk_update_with_id returns directly; randomize, add_to_last_added and unknown
		// names all end here and return whatever ContentProvider.call gives.
		return super.call(method, arg, extras);
	}

	/**
	 * Handles single inserts. FAVORITE and HIDDEN and their Add forms add no rows but set favorite
	 * or hidden on Media rows through updateEspecailUri, and QUEUE_ADD and PLAYLISTS_ADD copy a
	 * selection of tracks with insertInPlaylist. Only when a table name is set is a row inserted
	 * with insertOrThrow, which throws SQLException on failure; the URI returned and notified then
	 * has the new id appended, e.g. Queue with id 17 becomes Queue/17. The other branches return
	 * the request URI, possibly with added query parameters.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName = null;
		NLog.i(TAG, "--insert--uri ="+uri.toString()+", values="+values);
		SQLiteDatabase db = musicDbHelper.getWritableDatabase();
		int tableIndex = sUriMatcher.match(uri);
		NLog.d(TAG, "--insert--tableIndex="+tableIndex+",uri="+uri);
		long _id = -1;
		switch (tableIndex) {
		// The ItemId comes from the values' media_id, and AddType MEDIA makes updateEspecailUri
		// flag that single Media row.
		case FAVORITE:
		case HIDDEN:
			uri = updateEspecailUri(uri.buildUpon().appendQueryParameter(
					"AddType", PlaylistManager.AddTypes.MEDIA.toString())
					.appendQueryParameter("ItemId",
							values.getAsString("media_id"))
					.build(), db, false, tableIndex);
			break;
		case FAVORITE_ADD:
		case HIDDEN_ADD:
			uri = updateEspecailUri(uri, db, false, tableIndex);
			break;

		case PLAYLISTS_SONGS:
			tableName = "PlaylistSongs";
			break;
		case MEDIA:
			tableName = "Media";
			break;
		case PLAYLISTS:
			tableName = "Playlists";
			break;
		case QUEUE:
			tableName = "Queue";
			break;
		case HISTORY:
			tableName = "Searchhistory";
			break;
		// Playlists/<id> supplies playlist_id from its last segment unless values already carries
		// one; this writes into the caller's ContentValues.
		case PLAYLISTS_SONGS_FROM_PLAYLIST_ID:
			tableName = "PlaylistSongs";
			if (!values.containsKey("playlist_id")) {
				values.put("playlist_id",
						Long.parseLong(uri.getLastPathSegment()));
			}
			break;
		case QUEUE_ADD:
			insertInPlaylist(uri, "Queue", db);
			break;
		case PLAYLISTS_ADD:
			insertInPlaylist(uri, "PlaylistSongs", db);
			// Observers of the general PlaylistSongs URI are told as well, besides the
			// notification insertInPlaylist sends for the Add URI.
			getContext().getContentResolver().notifyChange(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (tableName != null) {
			_id = db.insertOrThrow(tableName, null, values);
			if (_id > 0) {
				Uri mediaInsertedUri = ContentUris.withAppendedId(uri, _id);
				getContext().getContentResolver().notifyChange(
						ContentUris.withAppendedId(uri, _id), null);
				uri = mediaInsertedUri;
			}
		}
		return uri;
	}

	/**
	 * Sets favorite, or hidden when tableId is HIDDEN or HIDDEN_ADD, on the Media rows picked by
	 * the URI's AddType and ItemId, to 0 when isRemoveFrom and to 1 otherwise; both calls in this
	 * class pass false. AddType must name a PlaylistManager.AddTypes constant or valueOf throws,
	 * and types without a case return the URI with nothing updated.
	 */
	private Uri updateEspecailUri(Uri uri, SQLiteDatabase db,
			boolean isRemoveFrom, int tableId) {
		String where;
		String[] whereArgs = null;
		ContentValues cv = new ContentValues();

		String addType = uri
				.getQueryParameter("AddType");
		PlaylistManager.AddTypes addTypes = PlaylistManager.AddTypes
				.valueOf(addType);
		String ItemId = uri.getQueryParameter("ItemId");
		whereArgs = new String[] { ItemId };
		switch (addTypes) {
		// QUEUE picks every Media row that has an entry in Queue, so ItemId is ignored and the
		// arguments are dropped.
		case QUEUE:
			where = " EXISTS (SELECT * FROM Queue WHERE Queue.media_id = Media._id)";
			whereArgs = null;
			break;
		case MEDIA:
			where = "_id = ?";
			break;
		case ALBUM:
			where = "album_id = ? ";
			break;
		case ARTIST:
			where = "artist_id = ? ";
			break;
		case GENRE:
			where = "genre_id = ? ";
			break;
		case RECORDS:
			where = "source_type = ? ";
			// RECORDS and HIDDEN ignore ItemId and bind the constant 1 instead.
			whereArgs = new String[] { String.valueOf(1) };
			break;
		case LASTADD:
			where = "date_add > ? ";
			long ts = System.currentTimeMillis() / 1000
					- 60 * 60 * 24
					* getContext().getResources().getInteger(R.integer.numdays);
			whereArgs = new String[] { String.valueOf(ts) };
			break;
		case HIDDEN:
			where = "hidden = ? ";
			whereArgs = new String[] { String.valueOf(1) };
			break;
		case PLAYLIST:
			where = "_id IN (SELECT media_id FROM PlaylistSongs WHERE playlist_id = ? )";
			break;
		default:
			return uri;
		}
		// The column is chosen from the caller's match code, not from AddType, so the same AddType
		// can set either flag.
		String columnName = "favorite";
		if (tableId == HIDDEN
				|| tableId == HIDDEN_ADD)
			columnName = "hidden";

		cv.put(columnName, isRemoveFrom ? 0 : 1);
		db.update("Media", cv, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	/**
	 * Appends a group of tracks to Queue or to one playlist with a single INSERT ... SELECT, then
	 * moves them to the requested position. AddType picks the source rows; ItemId, Path and
	 * folder_name narrow them; Random and Descendant set the order; Limit caps the count (0 or
	 * less means no cap); Position is where the block goes, and a negative one skips reordering;
	 * AutoAdded fills auto_added. Position and Limit must be present integers or parseInt throws
	 * NumberFormatException.
	 */
	private void insertInPlaylist(Uri uri, String tableName, SQLiteDatabase db) {

		String where = null;
		String order = null;
		String selectColumns = "_id";
		String selectFrom = "Media";
		String whereCountRows = "";

		String addType = uri
				.getQueryParameter("AddType");
		PlaylistManager.AddTypes addTypes = PlaylistManager.AddTypes
				.valueOf(addType);
		String ItemId = uri.getQueryParameter("ItemId");
		String folderStr = uri.getQueryParameter("folder_name");
        Log.v("sdh", "folderStr: " + folderStr);
		boolean isRandom = uri.getBooleanQueryParameter("Random", false);
		boolean isDescendant = uri.getBooleanQueryParameter(
				"Descendant", false);
        boolean isAutoAdded = uri.getBooleanQueryParameter("AutoAdded", false);
		int playOrderPosition = Integer.parseInt(uri
				.getQueryParameter("Position"));
		int limit = Integer.parseInt(uri
				.getQueryParameter("Limit"));
		String path = uri.getQueryParameter("Path");
		String transitionByUri = uri.getQueryParameter("Transition");

		// Each case sets the source table, the filter and the ordering; ItemId and Transition
		// values pass through toSqlInteger and text values through sqlEscapeString before being
		// spliced into the SQL. Types without a case return without inserting or notifying.
		switch (addTypes) {
		case QUEUE:
			selectColumns = "media_id";
			selectFrom = "Queue";
			where = "";
			order = " ORDER BY play_order";
			break;
		case MEDIA:
			where = " WHERE _id = " + toSqlInteger(ItemId);
			order = " ORDER BY title_key";
			break;
		case ALBUM:
			where = " WHERE album_id = " + toSqlInteger(ItemId);
			order = " ORDER BY album_track";
			break;
		case ARTIST:
			where = " WHERE artist_id = " + toSqlInteger(ItemId);
			order = " ORDER BY album_key,album_track";
			break;
		case DEEZER:
			where = " WHERE (source_type = 3 OR source_type = 4) ";
			if (transitionByUri != null && !transitionByUri.equals("0"))
				where += " AND transition = " + toSqlInteger(transitionByUri);
			order = " ORDER BY android_audio_id";
			break;
		case GENRE:
			where = " WHERE genre_id = " + toSqlInteger(ItemId);
			order = " ORDER BY title_key";
			break;
		case DEEZER_FAVORITE:
			where = " WHERE ((source_type = 3 OR source_type = 4) AND favorite > 0)";
			order = " ORDER BY _id";
			break;
		case DOWNLOADED:
			where = null;
			order = null;
			break;
		case RECORDS:
			where = " WHERE source_type = 1";
			order = " ORDER BY title_key";
			break;
		// Newest first: LASTADD forces Descendant, so with Limit 50 it copies the 50 most recent
		// tracks of the numdays window.
		case LASTADD:
			where = " WHERE date_add > " + (System.currentTimeMillis() / 1000
					- 60 * 60 * 24 * getContext().getResources().getInteger(R.integer.numdays));
			order = " ORDER BY date_add";
			isDescendant = true;
			break;
		case HIDDEN:
			where = " WHERE hidden > 0";
			order = " ORDER BY title_key";
			break;
		case PLAYLIST:
			selectColumns = "media_id";
			selectFrom = "PlaylistSongs";
			where = " WHERE playlist_id = " + toSqlInteger(ItemId);
			order = " ORDER BY play_order";
			break;
		case ALL:
			where = " WHERE NOT (source_type > 1 AND favorite = 0 ) ";
			order = " ORDER BY title_key";
			break;
		case ALL_LOCAL:
			where = " WHERE source_type < 2";
			order = " ORDER BY title_key";
			break;
		case ALL_ONLINE:
			where = " WHERE source_type = 2";
			order = " ORDER BY title_key";
			break;
		case FAVORITE:
			where = " WHERE favorite > 0";
			order = " ORDER BY title_key";
			break;
        case FOLDER:
            where = " WHERE folder_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(folderStr));
            order = " ORDER BY folder_name";
            break;
		case REMOTE_FOLDER:
			where = " WHERE remote_import_path = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(path));
			order = " ORDER BY album_track";
			break;
		default:
			return;
		}
		// Random replaces the type's ordering, so a Limit then takes a random subset.
		if (isRandom)
			order = " ORDER BY RANDOM()";

		// The flag is fixed to false, so the hidden filter below is applied on every call.
		boolean showHiddenTrack = false;
		NLog.i(TAG, "-insertintoplaylist-showHiddenTrack="+showHiddenTrack);
		if (!showHiddenTrack) {
			if (TextUtils.equals("Media", selectFrom)) {
				where = TextUtils.isEmpty(where) ? (" WHERE ")
						: (where + " AND ");
				where += "hidden != 1";
			} else {
				where = TextUtils.isEmpty(where) ? (" WHERE ")
						: (where + " AND ");
				// hidden lives in Media, so it is checked through a subquery
				where += "media_id IN ( SELECT ";
				where += "_id FROM Media WHERE hidden != 1 )";
			}
		}

		// Target columns depend on the table: playlist rows get the playlist id from path segment
		// 1 as a literal in the SELECT list, and whereCountRows later limits counting and
		// renumbering to that playlist; queue rows copy transition from the source, and auto_added
		// is written as the literal 1 or 0.
		String columnsName = "";
		if (tableName.equals("PlaylistSongs")) {
			String playlistId = uri.getPathSegments().get(1);
			columnsName = "media_id, playlist_id";
			selectColumns += ", " + playlistId;
			whereCountRows = " WHERE playlist_id = " + playlistId;
		} else if (tableName.equals("Queue")) {
			columnsName = "media_id, transition, auto_added";
			selectColumns += ", transition, "
					+ (isAutoAdded ? "1" : "0");
		} else {
			columnsName = "media_id, auto_added";
			selectColumns += ", "+(isAutoAdded ? "1" : "0");
		}

		String orderFlag = "";
		if (isDescendant) {
			orderFlag = " DESC ";
		}

		orderFlag += (limit > 0 ? (" LIMIT " + limit) : "");
		order += orderFlag;

		// Example: AddType ALBUM, ItemId 12, target Queue, no Random, Limit 0 gives 'INSERT INTO
		// Queue (media_id, transition, auto_added)  SELECT _id, transition, 0 FROM Media WHERE
		// album_id = 12 AND hidden != 1 ORDER BY album_track'.
		String sqlRequest = "INSERT INTO " + tableName
				+ " (" + columnsName + ") ";
		sqlRequest += " SELECT " + selectColumns + " FROM " + selectFrom
				+ where + order;
		NLog.i(TAG, "sql:" + sqlRequest);
		
		// For DOWNLOADED no statement is run; the rows already in the target are treated as the
		// inserted block below. SQL errors from the insert are only logged, and the reordering
		// still runs.
		if(addTypes != PlaylistManager.AddTypes.DOWNLOADED){
			try {
				db.execSQL(sqlRequest);
			} catch (SQLException e) {
				NLog.e(TAG, e.toString());
			}
		}

		// count the rows in the table and the inserted rows to shift play orders
		int countInserted = 0;
		int numRows = 0;

		// Both counts are taken after the insert: numRows is the target's size (for a playlist,
		// just that playlist) and countInserted re-runs the source filter without ORDER BY or
		// LIMIT.
		if (playOrderPosition >= 0) {

			Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tableName
					+ whereCountRows, null);
			NLog.i(TAG, "sql:SELECT COUNT(*) FROM " + tableName
					+ whereCountRows);

			if (c == null) {
				return;
			} else if (!c.moveToFirst()) {
				c.close();
				return;
			} else
				numRows = c.getInt(0);
			c.close();

			c = db.rawQuery(" SELECT COUNT(*) FROM " + selectFrom + where, null);
			NLog.i(TAG, "sql: SELECT COUNT(*) FROM " + selectFrom + where);
			if (c == null) {
				return;
			} else if (!c.moveToFirst()) {
				c.close();
				return;
			} else
				countInserted = c.getInt(0);
			c.close();

			// With Limit 20 and 35 matching tracks only 20 rows were inserted, so the count is cut
			// to 20; a Limit of 0 or less leaves it as counted.
			if (countInserted > limit && limit > 0)
				countInserted = limit;
			
			// For DOWNLOADED the whole target counts as new, so updatePlayOrderAfterInsertion sees
			// zero old rows and adds Position to every order above 0.
			if(addTypes == PlaylistManager.AddTypes.DOWNLOADED)
				countInserted = numRows;
			
			// Shifts play_order so the new block starts right after Position; for a playlist the
			// shift is limited to that playlist by whereCountRows.
			updatePlayOrderAfterInsertion(tableName, db,
					"play_order", playOrderPosition,
					numRows, countInserted, whereCountRows);

			// Queue also keeps a shuffle ordering, which is shifted the same way; no condition is
			// passed because the queue is one group.
			if (tableName.equals("Queue")) {
				updatePlayOrderAfterInsertion(tableName, db,
						"random_play_order", playOrderPosition,
						numRows, countInserted, null);
			}

		}
		
		// countInserted stays 0 when Position is negative, since the counts are only taken in that
		// branch; MediaQueue may not exist, and when it does it receives the URI and that count.
		if (tableName.equals("Queue")) {
			NLog.i(TAG, "-insertintoplaylist-tableName.equals(Queue.TABLE_NAME)");
			MediaQueue mediaQueueInstance = MediaQueue.getInstance();
			if(mediaQueueInstance != null)
				mediaQueueInstance.notifyMediaHasBeenAddedToQueue(uri, countInserted);
		}else{
			NLog.i(TAG, "-insertintoplaylist-tableName not equals(Queue.TABLE_NAME)");
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Turns an id into a SQL integer literal: null becomes NULL, and anything else must parse as a
	 * long after trimming or NumberFormatException is thrown, so ' 12 ' becomes 12 and only a
	 * number is spliced into the SQL.
	 */
	private static String toSqlInteger(String value) {
		if (value == null)
			return "NULL";
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Treats every order above rowsCount - countInserted as a newly appended row. Example: orders
	 * 1 to 5 plus new rows 6 and 7 at position 2: the old count is 5, new rows become 6-3=3 and
	 * 7-3=4, old rows 3, 4, 5 become 5, 6, 7, and rows 1 and 2 stay.
	 */
	private void updatePlayOrderAfterInsertion(String tableName,
	    SQLiteDatabase db, String playOrderColumnName,
	    int playOrderPosition, int rowsCount, int countInserted,
	    String whereCondition) {

		int oldRowsCount = rowsCount - countInserted;

		// Moves the new rows to the insertion position and shifts the old rows after it.
		StringBuilder sqlRequest = new StringBuilder("UPDATE ").append(tableName)
		    .append(" SET ").append(playOrderColumnName)
		    .append(" =  CASE WHEN ")
		    .append(playOrderColumnName).append(" > ")
		    .append(oldRowsCount).append(" THEN ")
		    .append(playOrderColumnName).append(" -  ")
		    .append(String.valueOf((oldRowsCount - playOrderPosition)))
		    .append(" WHEN ").append(playOrderColumnName)
		    .append(" > ").append(playOrderPosition)
		    .append(" THEN ").append(playOrderColumnName)
		    .append(" + ").append(countInserted)
		    .append(" ELSE ").append(playOrderColumnName).append(" END ");

		// whereCondition, when given, must begin with ' WHERE' because it is appended as it is,
		// like whereCountRows.
		if (!TextUtils.isEmpty(whereCondition))
			sqlRequest.append(whereCondition);

		NLog.i(TAG,"poupdatePlayOrder:"+sqlRequest.toString()+", position="+playOrderPosition);
		db.execSQL(sqlRequest.toString());
	}

	/**
	 * Deletes rows from the table getQueryParameters resolves, with extra steps per table. For
	 * PlaylistSongs the play_order of the first matching row is read first, so observers get the
	 * PlaylistSongs URI with Position = play_order - 1. For Media each matched track is first
	 * removed from PlaylistSongs and Queue by recursive delete calls, so the queue deletions go
	 * through the compaction below and both send their own notifications. The value returned is
	 * the count from the final delete on this URI's table.
	 */
	@Override
	public int delete(Uri uri, String userWhere, String[] whereArgs) {
		SQLiteDatabase db = musicDbHelper.getWritableDatabase();
		int count = 0;
		GetQueryParameters queryParams = getQueryParameters(uri, userWhere,
				whereArgs);
		Uri notifyUri = uri;
		
		if (queryParams.table.equals("PlaylistSongs")) {
			// Going through the resolver runs this provider's query, so the row is read before the
			// delete below removes it.
			Cursor c = getContext().getContentResolver().query(uri, new String[] { "play_order" },
			    userWhere, whereArgs, null);
			if (c == null) {
				return 0;

			} else if (c.moveToFirst()) {
				int position = c.getInt(0);
				int index = position - 1;
				notifyUri = MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI
				    .buildUpon()
				    .appendQueryParameter("Position",
				        String.valueOf(index)).build();
			}
			c.close();
		}else if (queryParams.table.equals("Media")) {
			Cursor c = db.query(queryParams.table, new String[] { "_id" },
			    queryParams.where, queryParams.whereArgs, null, null, null);
			while (c.moveToNext()) {
				String mediaId = c.getString(0);
				boolean isDeleteDeezer = uri.getBooleanQueryParameter("deezer", false);
				Uri notify = MusicMediaDatabaseHelper.Queue.CONTENT_URI;
				if (isDeleteDeezer) {
					notify = MusicMediaDatabaseHelper.Queue.CONTENT_URI.buildUpon()
					    .appendQueryParameter("deezer", String.valueOf(true))
					    .build();
				}
				count += delete(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI, "media_id = ? ",
				    new String[] { mediaId });
				count += delete(notify, "media_id = ? ",
				    new String[] { mediaId });
			}
			c.close();
			getContext().getContentResolver().notifyChange(MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI, null);
		}
		
		count = db.delete(queryParams.table, queryParams.where, queryParams.whereArgs);
		
		// If we are deleting something in the queue, we have to make sure all
		// items have still increasing PLAY_ORDER (0 - 1 - 2 -3...)
		if (queryParams.table == "Queue" && count > 0) {
			
			String order = "play_order";
			String alternateOrder = "random_play_order";
			// The active ordering comes from QueueAndPlaylistManager; its gaps become the deleted
			// intervals handed to MediaQueue, while the other ordering is only compacted.
			boolean isRandomized = QueueAndPlaylistManager.getInstance(getContext()).isRandomized();
			if (isRandomized) {
				order = "random_play_order";
				alternateOrder = "play_order";
			}
			
			// number of rows left in the queue
			int queueSizeBeforeAction = -1;
			Cursor c = db.query(false, "Queue", new String[]{"Count(*)"}, null, null, null, null, null, null, null);
			if(c != null){
				if(c.moveToFirst()){
					queueSizeBeforeAction = c.getInt(0);
				}
				c.close();
			}
			List<Pair<Integer, Integer>> listOfDeletedElements = null;
			
			// Rebuilds the size before the delete: 5 rows left after removing 4 gives 9; a failed
			// count stays -1, so decreaseQueue adds no trailing interval.
			queueSizeBeforeAction = queueSizeBeforeAction >= 0 ? queueSizeBeforeAction + count : -1;
			listOfDeletedElements = decreaseQueue(db, order, queueSizeBeforeAction);
			decreaseQueue(db, alternateOrder, queueSizeBeforeAction);
			
			if (queryParams.table == "Queue" && count > 0) {
				MediaQueue mediaQueueInstance = MediaQueue.getInstance();
				boolean isDeleteDeezer = uri.getBooleanQueryParameter( "deezer", false);
				if(mediaQueueInstance != null && !isDeleteDeezer) 
					mediaQueueInstance.notifyMediaHasBeenRemovedFromQueue(uri, listOfDeletedElements);
			}
		}
		
		// The request URI, or for PlaylistSongs the Position-tagged URI, is notified even when
		// nothing was deleted.
		getContext().getContentResolver().notifyChange(notifyUri, null);
		return count;
	}

	/**
	 * Closes the gaps left in one ordering column of Queue and returns them as zero-based index
	 * intervals. Each run starting above 1 is shifted down by its start minus 1 minus the size of
	 * earlier runs, all in one CASE UPDATE. Example: orders 1, 2, 5, 6, 9 give runs (1,2), (5,6),
	 * (9,9); 5 and 6 become 3 and 4, 9 becomes 5, and the intervals are (2,3) and (6,7), matching
	 * the removed orders 3, 4, 7, 8.
	 */
	private List<Pair<Integer, Integer>> decreaseQueue(SQLiteDatabase db, String order, int maxOrderValue){
		
		List<Pair<Integer, Integer>> listOfDeletedElements = new ArrayList<>();
		// Finds each run of consecutive play orders (its first and last value)
		// so that the following rows can be shifted down to close the gaps.
		Cursor c = db.query(false, "Queue as t1", 
				new String[]{order+" as groupedPlayOrder", "(SELECT MAX("+order+") FROM Queue as t3 "
				+ "WHERE  t3." + order + " - t1." + order + " + 1 = "
					+ "(SELECT COUNT(*) FROM Queue as t4 WHERE t4." + order + " BETWEEN t1."+ order +" AND "+"t3."+ order +") ) as LastPlayOrder"}, 
					"NOT EXISTS (SELECT 1 From Queue as t2 WHERE  t2." + order + "= t1." + order + " - 1)",
				null, null, null, order, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				StringBuilder sqlRequest = new StringBuilder("UPDATE ");
				sqlRequest.append("Queue").append(" SET ").append(order).append(" =  CASE ");
				int adjustOrderIncrement = 0;
				int lastIndex = 0;
				while(c.moveToNext()){
					// A run starting at 1 needs no shift; any other start means orders lastIndex+1
					// to start-1 are missing, recorded as the zero-based pair (lastIndex, start -
					// 2).
					if (c.getInt(0) > 1) {
						Pair<Integer, Integer> interval = new Pair<Integer, Integer>(lastIndex, c.getInt(0) - 2);
						listOfDeletedElements.add(interval);
						sqlRequest.append(" WHEN ").append(order).append(" >= ").append(c.getString(0)).append(" AND ")
						.append(order).append(" <= ").append(c.getString(1)).append(" THEN ").append(order).append(" - ").append(String.valueOf(Math.max(1, c.getInt(0) -1) - adjustOrderIncrement));
					}
					lastIndex = (c.getInt(1));
					// After this, adjustOrderIncrement counts the rows in runs already seen, so
					// the next run's new first order is adjustOrderIncrement + 1.
					adjustOrderIncrement += (c.getInt(1) - c.getInt(0)) + 1;
				}
				sqlRequest.append(" ELSE ").append(order).append(" END");
				// No UPDATE runs when the only run starts at 1, meaning the column had no leading
				// or inner gap.
				if (!listOfDeletedElements.isEmpty())
					db.execSQL(sqlRequest.toString());
				// Rows deleted from the end leave no run after them, so they are added from
				// maxOrderValue: orders 1 to 6 minus 5 and 6 give last 4 and the interval (4, 5).
				if (lastIndex <= maxOrderValue - 1) {
					Pair<Integer, Integer> interval = new Pair<Integer, Integer>(lastIndex, maxOrderValue - 1);
					listOfDeletedElements.add(interval);
				}
			}
			c.close();
		}
		return listOfDeletedElements;
	}
	
	/**
	 * With a move query parameter, relocates one Queue or playlist entry: the old position comes
	 * from the path, the new one from cv under the column named by column_name, and that column is
	 * the order being rewritten. Otherwise it is a plain update through getQueryParameters. A
	 * Media/# update touching hidden also notifies PlaylistSongs/<session id>, with the id from
	 * SessionManager.
	 */
	@Override
	public int update(Uri uri, ContentValues cv, String userWhere,
	    String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = musicDbHelper.getWritableDatabase();

		GetQueryParameters queryParams = getQueryParameters(uri, userWhere,
		    whereArgs);
		int match = sUriMatcher.match(uri);
		String param = uri.getQueryParameter("move");

		if (param != null) {
			String column_name = uri.getQueryParameter("column_name");

			// cv.getAsInteger returns null for a missing key and unboxing would then throw, so a
			// missing column is rejected up front.
			if (!cv.containsKey(column_name))
				throw new IllegalArgumentException("Need to specify "
				    + column_name + " when using 'move' parameter");
			int newpos = cv.getAsInteger(column_name);

			List<String> segments = uri.getPathSegments();
			int oldpos;
			Uri notifyUri;
			String table;
			String where = null;
			String[] args = null;
			// Playlists/<playlist id>/<old position> limits the move to that playlist; any other
			// URI is read as Queue/<old position>. Positions are zero-based offsets in the sorted
			// order, not stored order values.
			if (match == PLAYLISTS_SONGS_FROM_PLAYLIST_ID_WITH_ROW_ID) {
				String playlist_id = segments.get(1);
				table = "PlaylistSongs";
				oldpos = Integer.valueOf(segments.get(2));
				where = "playlist_id=?";
				args = new String[] { playlist_id };
				notifyUri = MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI;
			} else {
				table = "Queue";
				oldpos = Integer.valueOf(segments.get(1));
				notifyUri = MusicMediaDatabaseHelper.Queue.CONTENT_URI;
			}
			count = movePlaylistEntry(notifyUri, db, table, where, args,
			    column_name, oldpos, newpos);
		} else {
			count = db.update(queryParams.table, cv, queryParams.where,
			    queryParams.whereArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			if(match == MEDIA_ID && cv.containsKey("hidden")){
				long sessionId = SessionManager.getInstance(getContext()).getSessionId();
				getContext().getContentResolver().notifyChange(
						MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI.buildUpon()
								.appendPath(String.valueOf(sessionId))
								.build(), null);
			}
		}
		return count;
	}

	/**
	 * Moves the entry at zero-based offset playOrderPosition to offset newPosition within the rows
	 * matched by where, inside one transaction. The order value at each offset is read with LIMIT
	 * offset,1; the moving row is parked at -1, the rows between shift one step toward the gap,
	 * and the parked row takes the target value. Example: orders 1 to 5, moving offset 1 to offset
	 * 3: 2 becomes -1, 3 and 4 become 2 and 3, then -1 becomes 4, and 3 is returned.
	 */
	private int movePlaylistEntry(Uri uri, SQLiteDatabase db, String table,
	    String where, String[] whereArgs, String playOrderColumn,
	    int playOrderPosition, int newPosition) {

		// Equal positions change nothing and return 0 without opening a transaction or notifying.
		if (playOrderPosition == newPosition)
			return 0;

		int count = 0;
		db.beginTransaction();
		Cursor c = null;
		try {
			// get the play_order targeted by playOrderPosition
			c = db.query(table, new String[] { playOrderColumn }, where,
			    whereArgs, null, null, playOrderColumn, playOrderPosition
			        + ",1");
			c.moveToFirst();
			int playOrderFrom = c.getInt(0);
			c.close();

			// get the play_order targeted by newPosition
			c = db.query(table, new String[] { playOrderColumn }, where,
			    whereArgs, null, null, playOrderColumn, newPosition + ",1");
			c.moveToFirst();
			int playOrderTo = c.getInt(0);
			c.close();

			// set the wanted play_order to -1
			String sql = "UPDATE " + table + " SET " + playOrderColumn + "=-1"
			    + " WHERE " + playOrderColumn + "=" + playOrderFrom
			    + (where != null ? " AND " + where : "");

			// where carries one placeholder when given, so the same arguments fit every statement;
			// for the queue both are null and execSQL runs without bindings.
			if (whereArgs == null)
				db.execSQL(sql);
			else
				db.execSQL(sql, whereArgs);

			// now update all the  play_order
			if (playOrderPosition < newPosition) {
				sql = "UPDATE " + table + " SET " + playOrderColumn + " = " + playOrderColumn + " -1" +
						" WHERE " + playOrderColumn + " <=" + playOrderTo +
						" AND " + playOrderColumn + " >" + playOrderFrom +
						(where != null ? " AND " + where : "");
				if (whereArgs == null)
					db.execSQL(sql);
				else
					db.execSQL(sql, whereArgs);

				// The count is the number of entries whose order changed, the moved one included.
				count = newPosition - playOrderPosition + 1;

			} else {
				// Moving toward the front: rows from the target order up to just below the source
				// move back by one, e.g. moving offset 3 to offset 1 in orders 1 to 5 turns 2 and
				// 3 into 3 and 4, and 4 takes 2.
				sql = "UPDATE " + table + " SET " + playOrderColumn + " = " + playOrderColumn + " +1" +
						" WHERE " + playOrderColumn + " >=" + playOrderTo +
						" AND " + playOrderColumn + " <" + playOrderFrom +
						(where != null ? " AND " + where : "");
				if (whereArgs == null) {
					db.execSQL(sql);
				} else {
					db.execSQL(sql, whereArgs);
				}

				count = playOrderPosition - newPosition + 1;
			}

			sql = "UPDATE " + table + " SET " + playOrderColumn + " = "
			    + playOrderTo + " WHERE "
			    + playOrderColumn + " = -1 "
			    + (where != null ? " AND " + where : "");

			if (whereArgs == null) {
				db.execSQL(sql);
			} else
				db.execSQL(sql, whereArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any failure, such as an offset past the end making getInt throw on an empty cursor,
			// is printed and the transaction rolls back because setTransactionSuccessful was not
			// reached; observers are still notified and count keeps the value it had.
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			 db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Returns a new array with the caller's arguments followed by append; null userArgs yields a
	 * one-element array, so combine(null, "42") is ["42"].
	 */
	public static String[] combine(String[] userArgs, String append) {
		int usersize = userArgs != null ? userArgs.length : 0;
		String[] combined = new String[usersize + 1];
		for (int i = 0; i < usersize; i++) {
			combined[i] = userArgs[i];
		}
		combined[combined.length - 1] = append;
		return combined;
	}

	/**
	 * Result of getQueryParameters: the table name, the combined selection (null when neither side
	 * gave one) and its arguments (null when neither the caller nor the URI supplied any).
	 */
	private static final class GetQueryParameters {
		public String where;
		public String[] whereArgs;
		public String table;
	}

}
