/*
 * Stands in for the device's media store (the system provider of authority "media" behind
 * android.provider.MediaStore), which Robolectric does not have. Register it in a test with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); it is not part of the app.
 *
 * Like the device's media scanner, it lists the audio files of the external storage's Music
 * folder: on creation it writes three WAV files there (a sine tone of 11 to 15 s each, with
 * title, artist, album, genre and track number in the RIFF INFO chunk), then reads every .wav
 * file of the folder. It answers queries, inserts, updates and deletes of external/audio/media(/#),
 * external/audio/genres(/#/members) and external/file(/#), tells observers of each change, and
 * opens the audio files for reading. Each audio file it lists is made playable by Robolectric's
 * MediaPlayer (PlayableMedia).
 */
package com.cyrero.music5.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int GENRES = 3;
    private static final int GENRE_MEMBERS = 4;
    private static final int FILES = 5;
    private static final int FILES_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/file", FILES);
        MATCHER.addURI(AUTHORITY, "external/file/#", FILES_ID);
    }

    /** The files written on creation: title, artist, album, genre, track, tone (Hz), length (ms). */
    private static final Object[][] SAMPLES = {
            {"Morning Light", "Ada Rivers", "First Steps", "Pop", 1, 440, 12000},
            {"Night Drive", "Ada Rivers", "First Steps", "Pop", 2, 523, 15000},
            {"Blue Hour", "Ben Stone", "Low Roads", "Jazz", 1, 330, 11000},
    };

    private static final int SAMPLE_RATE = 8000;

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, mime_type TEXT, _size INTEGER, title TEXT, artist TEXT,"
                + " artist_id INTEGER, album TEXT, album_id INTEGER, genre TEXT, genre_id INTEGER,"
                + " track INTEGER, duration INTEGER, date_added INTEGER, is_music INTEGER DEFAULT 1,"
                + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT)");
        mDb.execSQL("CREATE VIEW audio AS SELECT * FROM files");
        mDb.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, name TEXT)");
        mDb.execSQL("CREATE VIEW genres AS SELECT _id, name FROM names WHERE kind = 'genre'");
        mDb.execSQL("CREATE VIEW members AS SELECT _id AS audio_id, genre_id, title, artist, album,"
                + " duration, _data FROM files");
        File musicDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        try {
            writeSamples(musicDir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the sample audio files", e);
        }
        scan(musicDir);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
            case FILES_ID:
                qb.appendWhere("_id = ?");
                selectionArgs = first(ContentUris.parseId(uri), selectionArgs);
            case AUDIO:
            case FILES:
                qb.setTables("files");
                break;
            case GENRES:
                qb.setTables("genres");
                break;
            case GENRE_MEMBERS:
                qb.setTables("members");
                qb.appendWhere("genre_id = ?");
                selectionArgs = first(Long.parseLong(uri.getPathSegments().get(3)), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor c = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_ID:
                return "vnd.android.cursor.item/audio";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != AUDIO && match != FILES)
            throw new IllegalArgumentException("Unknown URI " + uri);
        ContentValues row = new ContentValues(values);
        fillIds(row);
        long id = mDb.insert("files", null, row);
        announce(id, row);
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        fillIds(row);
        int count = mDb.update("files", row, where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete("files", where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match != AUDIO_ID && match != FILES_ID)
            throw new FileNotFoundException("No file for " + uri);
        Cursor c = mDb.query("files", new String[]{"_data"}, "_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null);
        try {
            if (!c.moveToFirst() || c.getString(0) == null)
                throw new FileNotFoundException("No file for " + uri);
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    /** The selection of an audio or file URI, narrowed to its row when it names one. */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
            case FILES_ID:
                return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
            case AUDIO:
            case FILES:
                return selection;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The arguments of where(uri, selection): the row's id first when the URI names one. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        return match == AUDIO_ID || match == FILES_ID ? first(ContentUris.parseId(uri), selectionArgs) : selectionArgs;
    }

    /** selectionArgs behind value, for a selection that starts with value's "?". */
    private static String[] first(long value, String[] selectionArgs) {
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = String.valueOf(value);
        if (selectionArgs != null)
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    /** Gives the artist, album and genre names of a row their ids, as the store does. */
    private void fillIds(ContentValues row) {
        if (row.containsKey("artist"))
            row.put("artist_id", idOf("artist", row.getAsString("artist")));
        if (row.containsKey("album"))
            row.put("album_id", idOf("album", row.getAsString("album")));
        if (row.containsKey("genre"))
            row.put("genre_id", idOf("genre", row.getAsString("genre")));
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            row.put("_display_name", file.getName());
            File folder = file.getParentFile();
            if (folder != null) {
                row.put("bucket_id", folder.getPath().toLowerCase().hashCode());
                row.put("bucket_display_name", folder.getName());
            }
        }
    }

    /** Lets the player play the audio file of a new row (see PlayableMedia). */
    private static void announce(long id, ContentValues row) {
        if (id != -1 && row.getAsString("_data") != null && row.getAsLong("duration") != null)
            PlayableMedia.announce(row.getAsString("_data"),
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id),
                    row.getAsLong("duration"));
    }

    private Long idOf(String kind, String name) {
        if (name == null)
            return null;
        Cursor c = mDb.query("names", new String[]{"_id"}, "kind = ? AND name = ?", new String[]{kind, name},
                null, null, null);
        try {
            if (c.moveToFirst())
                return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("name", name);
        return mDb.insert("names", null, values);
    }

    // ------------------------------------------------------------------ the scanner

    /** Lists every .wav file under the folder with what its header and INFO chunk tell. */
    private void scan(File dir) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child);
            } else if (child.getName().toLowerCase().endsWith(".wav")) {
                try {
                    ContentValues row = readWav(child);
                    fillIds(row);
                    announce(mDb.insert("files", null, row), row);
                } catch (IOException e) {
                    // not a readable WAV file: the scanner skips it
                }
            }
        }
    }

    private static ContentValues readWav(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !"RIFF".equals(ascii(bytes, 0, 4)) || !"WAVE".equals(ascii(bytes, 8, 4)))
            throw new IOException("not a WAV file: " + file);
        Map<String, String> info = new HashMap<>();
        int byteRate = 0;
        int dataSize = -1;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            String id = ascii(bytes, pos, 4);
            int size = buf.getInt(pos + 4);
            int body = pos + 8;
            if ("fmt ".equals(id)) {
                byteRate = buf.getInt(body + 8);
            } else if ("data".equals(id)) {
                dataSize = size;
            } else if ("LIST".equals(id) && "INFO".equals(ascii(bytes, body, 4))) {
                int p = body + 4;
                while (p + 8 <= body + size) {
                    String key = ascii(bytes, p, 4);
                    int len = buf.getInt(p + 4);
                    String value = new String(bytes, p + 8, len, StandardCharsets.UTF_8).replace("\0", "");
                    info.put(key, value);
                    p += 8 + len + (len & 1);
                }
            }
            pos = body + size + (size & 1);
        }
        if (byteRate <= 0 || dataSize < 0)
            throw new IOException("no audio in " + file);
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("mime_type", "audio/x-wav");
        row.put("_size", file.length());
        row.put("title", info.containsKey("INAM") ? info.get("INAM") : name.substring(0, name.length() - 4));
        row.put("artist", info.containsKey("IART") ? info.get("IART") : "<unknown>");
        row.put("album", info.containsKey("IPRD") ? info.get("IPRD") : file.getParentFile().getName());
        if (info.containsKey("IGNR"))
            row.put("genre", info.get("IGNR"));
        row.put("track", info.containsKey("ITRK") ? Integer.parseInt(info.get("ITRK")) : 0);
        row.put("duration", dataSize * 1000L / byteRate);
        row.put("date_added", file.lastModified() / 1000);
        return row;
    }

    private static String ascii(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.US_ASCII);
    }

    // ------------------------------------------------------------------ the sample files

    private static void writeSamples(File musicDir) throws IOException {
        for (Object[] s : SAMPLES) {
            File albumDir = new File(musicDir, (String) s[2]);
            File file = new File(albumDir, String.format("%02d %s.wav", (Integer) s[4], s[0]));
            if (file.isFile())
                continue;
            if (!albumDir.isDirectory() && !albumDir.mkdirs())
                throw new IOException("cannot make " + albumDir);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(wav((String) s[0], (String) s[1], (String) s[2], (String) s[3], (Integer) s[4],
                        (Integer) s[5], (Integer) s[6]));
            } finally {
                out.close();
            }
        }
    }

    /** A mono 16-bit PCM WAV file of a sine tone, with an INFO chunk. */
    private static byte[] wav(String title, String artist, String album, String genre, int track,
                              int toneHz, int lengthMs) {
        int samples = SAMPLE_RATE * lengthMs / 1000;
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            pcm.putShort((short) (Math.sin(2 * Math.PI * toneHz * i / SAMPLE_RATE) * 8000));
        }
        ByteArrayOutputStream infoBody = new ByteArrayOutputStream();
        infoBody.write('I');
        infoBody.write('N');
        infoBody.write('F');
        infoBody.write('O');
        infoEntry(infoBody, "INAM", title);
        infoEntry(infoBody, "IART", artist);
        infoEntry(infoBody, "IPRD", album);
        infoEntry(infoBody, "IGNR", genre);
        infoEntry(infoBody, "ITRK", String.valueOf(track));
        byte[] info = infoBody.toByteArray();

        ByteBuffer out = ByteBuffer.allocate(12 + 24 + 8 + info.length + 8 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(out.capacity() - 8)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII));
        out.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        out.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(info.length).put(info);
        out.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2).put(pcm.array());
        return out.array();
    }

    private static void infoEntry(ByteArrayOutputStream out, String key, String value) {
        byte[] text = (value + "\0").getBytes(StandardCharsets.UTF_8);
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        header.put(key.getBytes(StandardCharsets.US_ASCII)).putInt(text.length);
        out.write(header.array(), 0, 8);
        out.write(text, 0, text.length);
        if ((text.length & 1) == 1)
            out.write(0);
    }
}
