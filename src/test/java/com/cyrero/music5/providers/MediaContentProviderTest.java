/*
 * Registers MediaStoreProvider with Robolectric and syncs its tracks into the app's database
 * through DatabaseSyncRegister before each test. Tests then read and change the library through
 * the content resolver with MusicMediaDatabaseHelper's URIs. They cover the album, artist, genre
 * and folder tables derived from the tracks, the favourite, hidden, last-added and records lists,
 * a user playlist's order, search history, bulk insert and distinct queries. The static rows
 * helper returns each row as its requested columns joined by "|".
 */
package com.cyrero.music5.providers;

import static com.cyrero.music5.PlaylistLibrary.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.media.MediaPlaylist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The library as the screens read and change it through MediaContentProvider, after a sync from
 * the media store's stand-in (Morning Light and Night Drive by Ada Rivers on "First Steps", Pop;
 * Blue Hour by Ben Stone on "Low Roads", Jazz).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaContentProviderTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        resolver = context.getContentResolver();
        // The sync runs after the provider is registered, since it reads the tracks from that
        // authority.
        new DatabaseSyncRegister(context).syncDatabaseDefault();
    }

    private List<String> titles(Uri uri, String order) {
        return rows(uri, new String[]{"title"}, null, null, order);
    }

    /**
     * Takes the first matching row's _id; with no match, get(0) throws.
     */
    private long id(Uri uri, String column, String value) {
        return Long.parseLong(rows(uri, new String[]{"_id"}, column + " = ?", new String[]{value}, null).get(0));
    }

    /**
     * Builds a parameter that adds one item of the given type and id; positionOffset is left unset
     * here.
     */
    private static PlaylistManager.AddPlaylistParameter add(PlaylistManager.AddTypes type, long id) {
        PlaylistManager.AddPlaylistParameter parameter = new PlaylistManager.AddPlaylistParameter();
        parameter.addType = type;
        parameter.id = id;
        return parameter;
    }

    @Test
    public void songsAlbumsArtistsGenresAndFoldersAreListedFromTheTracks() {
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Night Drive"),
                titles(MusicMediaDatabaseHelper.Media.CONTENT_URI, "title_key"));
        // number_of_tracks counts an album's tracks: First Steps holds Morning Light and Night
        // Drive, giving 2.
        assertEquals(Arrays.asList("First Steps|Ada Rivers|2", "Low Roads|Ben Stone|1"),
                rows(MusicMediaDatabaseHelper.Albums.CONTENT_URI, new String[]{"album", "artist", "number_of_tracks"},
                        null, null, "album_key"));
        // Ada Rivers has one album with two tracks, Ben Stone one album with one.
        assertEquals(Arrays.asList("Ada Rivers|1|2", "Ben Stone|1|1"),
                rows(MusicMediaDatabaseHelper.Artists.CONTENT_URI,
                        new String[]{"artist", "number_of_albums", "number_of_tracks"}, null, null, "artist_key"));
        assertEquals(Arrays.asList("Jazz|1", "Pop|2"), rows(MusicMediaDatabaseHelper.Genres.CONTENT_URI,
                new String[]{"genre", "number_of_tracks"}, null, null, "genre"));
        assertEquals(Arrays.asList("First Steps|2", "Low Roads|1"), rows(MusicMediaDatabaseHelper.Folders.CONTENT_URI,
                new String[]{"folder_name", "folder_number"}, null, null, "folder_name"));

        long album = id(MusicMediaDatabaseHelper.Albums.CONTENT_URI, "album", "First Steps");
        // Selecting by the album's _id and ordering by album_track lists that album's tracks in
        // their album order.
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), rows(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                new String[]{"title"}, "album_id = ?", new String[]{String.valueOf(album)}, "album_track"));
    }

    @Test
    public void favouritesHiddenLastAddedAndRecordsFollowTheTrackFlags() {
        Uri media = MusicMediaDatabaseHelper.Media.CONTENT_URI;
        long morning = id(media, "title", "Morning Light");
        long night = id(media, "title", "Night Drive");

        // Favourites are a MediaPlaylist over FAVORITE_URI, so adding a track id is the same call
        // as for any playlist.
        MediaPlaylist favorites = new MediaPlaylist(context, MusicMediaDatabaseHelper.Playlists.FAVORITE_URI);
        favorites.add(add(PlaylistManager.AddTypes.MEDIA, morning));
        assertEquals(Arrays.asList("Morning Light"), titles(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI, null));

        new MediaPlaylist(context, MusicMediaDatabaseHelper.Playlists.HIDDEN_URI).add(add(PlaylistManager.AddTypes.MEDIA, night));
        // Once Night Drive is hidden, the plain media list leaves it out.
        assertEquals(Arrays.asList("Blue Hour", "Morning Light"), titles(media, "title_key"));
        // The HIDDEN_URI read below comes after show_hidden_tracks is turned on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_hidden_tracks", true).commit();
        assertEquals(Arrays.asList("Night Drive"), titles(MusicMediaDatabaseHelper.Playlists.HIDDEN_URI, null));

        // Both removals are asserted true and leave both lists empty.
        assertTrue(favorites.removeMedia(morning));
        assertTrue(new MediaPlaylist(context, MusicMediaDatabaseHelper.Playlists.HIDDEN_URI).removeMedia(night));
        assertEquals(0, titles(MusicMediaDatabaseHelper.Playlists.FAVORITE_URI, null).size());
        assertEquals(0, titles(MusicMediaDatabaseHelper.Playlists.HIDDEN_URI, null).size());

        // All three synced tracks appear in the last-added list.
        assertEquals(3, titles(MusicMediaDatabaseHelper.Playlists.LAST_ADD_URI, null).size());
        ContentValues record = new ContentValues();
        // Setting source_type to 1 on Night Drive alone is what puts it in the records list.
        record.put("source_type", 1);
        resolver.update(media, record, "_id = ?", new String[]{String.valueOf(night)});
        assertEquals(Arrays.asList("Night Drive"), titles(MusicMediaDatabaseHelper.Playlists.RECORDS_URI, null));
    }

    @Test
    public void aPlaylistTakesSongsInOrderMovesAndRemovesThem() {
        ContentValues values = new ContentValues();
        values.put("name", "Road trip");
        // insert returns the new playlist's URI, which both MediaPlaylist and the row queries use.
        Uri playlistUri = resolver.insert(MusicMediaDatabaseHelper.Playlists.CONTENT_URI, values);
        MediaPlaylist playlist = new MediaPlaylist(context, playlistUri);

        // Adding the album appends its two tracks in album order.
        playlist.add(add(PlaylistManager.AddTypes.ALBUM, id(MusicMediaDatabaseHelper.Albums.CONTENT_URI, "album", "First Steps")));
        PlaylistManager.AddPlaylistParameter first = add(PlaylistManager.AddTypes.MEDIA,
                id(MusicMediaDatabaseHelper.Media.CONTENT_URI, "title", "Blue Hour"));
        // positionOffset 0 puts Blue Hour before the album's tracks, so play_order runs 1 to 3
        // with Blue Hour first.
        first.positionOffset = 0;
        playlist.add(first);
        assertEquals(Arrays.asList("Blue Hour|1", "Morning Light|2", "Night Drive|3"),
                rows(playlistUri, new String[]{"title", "play_order"}, null, null, "play_order"));

        // move(0, 2) takes Blue Hour from first to third (Morning Light, Night Drive, Blue Hour);
        // removing Night Drive then leaves play_order 1 and 2.
        playlist.move(0, 2);
        assertTrue(playlist.removeMedia(id(MusicMediaDatabaseHelper.Media.CONTENT_URI, "title", "Night Drive")));
        assertEquals(Arrays.asList("Morning Light|1", "Blue Hour|2"),
                rows(playlistUri, new String[]{"title", "play_order"}, null, null, "play_order"));
        assertEquals(2, playlist.getCount());
        assertEquals(Arrays.asList("Road trip"), rows(MusicMediaDatabaseHelper.Playlists.CONTENT_URI,
                new String[]{"name"}, "_id != ?", new String[]{"2"}, null));
    }

    @Test
    public void searchHistoryKeepsTheLatestWordsOnce() {
        Uri history = MusicMediaDatabaseHelper.History.CONTENT_URI;
        long time = 1000;
        // Each word first deletes any case-insensitive match, then is inserted with a rising time,
        // so "Jazz" at 1002 replaces "jazz" at 1000.
        for (String word : new String[]{"jazz", "rain", "Jazz"}) {
            resolver.delete(history, "searchstring = ? COLLATE NOCASE", new String[]{word});
            ContentValues values = new ContentValues(2);
            values.put("searchstring", word);
            values.put("timesearched", time++);
            resolver.insert(history, values);
        }
        // Newest first: Jazz (1002), then rain (1001).
        assertEquals(Arrays.asList("Jazz", "rain"),
                rows(history, new String[]{"searchstring"}, null, null, "timesearched DESC LIMIT 5"));
        // A null selection deletes every history row.
        resolver.delete(history, null, null);
        assertEquals(0, rows(history, new String[]{"searchstring"}, null, null, null).size());
    }

    @Test
    public void bulkInsertReplacesATrackOfTheSameSourceIdAndDistinctMergesRows() {
        ContentValues first = new ContentValues();
        first.put("audio_id", "s-1");
        first.put("source_type", 2);
        first.put("title", "Stream");
        // The copy shares audio_id and source_type with the first values, so both describe the
        // same track.
        ContentValues again = new ContentValues(first);
        again.put("title", "Stream (edit)");
        // bulkInsert reports both values even though only one row stays, with the later title
        // replacing the earlier.
        assertEquals(2, resolver.bulkInsert(MusicMediaDatabaseHelper.Media.CONTENT_URI, new ContentValues[]{first, again}));
        assertEquals(Arrays.asList("Stream (edit)"), rows(MusicMediaDatabaseHelper.Media.CONTENT_URI,
                new String[]{"title"}, "source_type = ?", new String[]{"2"}, null));

        // With distinct=true, the three synced tracks (source_type 0) give two album names instead
        // of three rows.
        Uri distinct = MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();
        assertEquals(Arrays.asList("First Steps", "Low Roads"),
                rows(distinct, new String[]{"album"}, "source_type = ?", new String[]{"0"}, "album"));
    }
}
