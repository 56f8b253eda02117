/*
 * Stores a play-state integer per row in a single-table SQLite database and serves it through the
 * ContentResolver API. DatabaseHelper creates the table, and on any version change drops and
 * recreates it. query, insert, delete and update all act on the whole table whatever URI they
 * receive, and the caller's selection alone picks the rows; only getType consults the URI matcher.
 * Writes that change at least one row notify observers of VipCallItem.CONTENT_URI, while query
 * registers its cursor on the URI it was given.
 */
package com.cyrero.music5.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Provides access to a database of music5 playstate
 */
public class MusicContentProvider extends ContentProvider {
    /**
     * Gates only the logging in insert.
     */
    private boolean Debug = true;
    private static final String TAG = "MusicContentProvider";
    private static final String DATABASE_NAME = "music5playstate.db";
    private static final String PLAY_STATE_TABLE = "playing_state";

    /**
     * Shared by the URI matcher and CONTENT_URI, so both use the same authority string.
     */
    private static final String AUTOHORITY = "com.cyrero.music5.providers.MusicContentProvider";

    /**
     * Codes returned by s_urlMatcher.match; only getType switches on them.
     */
    private static final int ITEM_ALL = 1;
    private static final int ITEM_ID = 2;
    private static final UriMatcher s_urlMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this number makes onUpgrade run on existing installs, which discards every
         * stored row.
         */
        static final int DATABASE_VERSION = 2;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
			Log.d("shawtest", "DatabaseHelper oncreate");
            // With BaseColumns._ID being "_id", this builds "CREATE TABLE playing_state (_id
            // INTEGER PRIMARY KEY,state INTEGER NOT NULL DEFAULT 0);".
            final StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ");
            sb.append(PLAY_STATE_TABLE);
            sb.append(" (");
            sb.append(VipCallItem._ID);
            sb.append(" INTEGER PRIMARY KEY,");
            sb.append(VipCallItem.PLAYING_STATE);
            sb.append(" INTEGER NOT NULL DEFAULT 0");
            sb.append(");");
            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Drops rather than migrates, so the table is recreated empty after any version
            // change.
            db.execSQL("DROP TABLE IF EXISTS " + PLAY_STATE_TABLE + ";");
            this.onCreate(db);
        }
    }

    private SQLiteOpenHelper mOpenHelper;
    private ContentResolver mContentResolver;

    static {
        // match() gives ITEM_ALL for .../playing_state, ITEM_ID for .../playing_state/<id> and
        // NO_MATCH for every other URI.
        s_urlMatcher.addURI(AUTOHORITY, PLAY_STATE_TABLE, ITEM_ALL);
        s_urlMatcher.addURI(AUTOHORITY, PLAY_STATE_TABLE + "/#", ITEM_ID);
    }

    @Override
    public boolean onCreate() {

        // SQLiteOpenHelper opens or creates the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        mContentResolver = getContext().getContentResolver();
		
		Log.d("shawtest", "MusicContentProvider oncreate");
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {

        // The URI is not matched here, so a request for .../playing_state/5 is not limited to row
        // 5; selection and selectionArgs decide the rows.
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(PLAY_STATE_TABLE);
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Lets the cursor's observers hear notifyChange calls for this URI.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        return ret;
    }

    @Override
    public String getType(final Uri uri) {
        switch (s_urlMatcher.match(uri)) {
        case ITEM_ALL:
            return "vnd.android.cursor.dir/vipcalltable";
        case ITEM_ID:
            return "vnd.android.cursor.item/vipcalltable";
        default:
            // Any other path, including a non-numeric id, throws instead of returning null.
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues initialValues) {
        // Stays null when the row could not be added.
        Uri result = null;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues values;
        boolean notify = false;

        // Works on a copy, and a null argument becomes an empty set of values.
        if (initialValues != null)
            values = new ContentValues(initialValues);
        else
            values = new ContentValues();

        long rowID;
        // SQLiteDatabase.insert returns -1 on error, so the rowID > 0 check below skips the URI
        // and the notification in that case.
        rowID = db.insert(PLAY_STATE_TABLE, null, values);

        // If we successfully added the row
        if (rowID > 0) {
            // Create a URI to match the original request, with this id added to
            // the end.
            result = ContentUris.withAppendedId(VipCallItem.CONTENT_URI, rowID);
            notify = true;
        }

        if (Debug)
            Log.d(TAG, "inserted " + values.toString() + " rowID = " + rowID);

        // If we did add a row, then notify any listeners of the change
        if (notify) {
            if (Debug)
                Log.d(TAG, "inserted send notification");
            // Notifies the table URI, not the new row's URI.
            getContext().getContentResolver().notifyChange(VipCallItem.CONTENT_URI, null);
        }

        return result;
    }
    
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
       // The URI is ignored; a null where clause deletes every row in the table.
       int count = mOpenHelper.getWritableDatabase().delete(
             PLAY_STATE_TABLE,
             where,
             whereArgs);

       // Observers are told only when at least one row was removed.
       if (count > 0) {
          this.getContext().getContentResolver().notifyChange(VipCallItem.CONTENT_URI, null);
       }

       return count;
    }


    @Override
    public int update(final Uri uri, final ContentValues values, final String where, final String[] whereArgs) {
        // As with delete, the URI does not narrow the rows; where and whereArgs alone do.
        int count = mOpenHelper.getWritableDatabase().update(PLAY_STATE_TABLE, values, where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(VipCallItem.CONTENT_URI, null);
        }

        return count;

    }

    /**
     * All playing_state
     */
    public static final class VipCallItem implements BaseColumns {
        /**
         * Built from AUTOHORITY and the table name, so this is the table path the matcher accepts.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTOHORITY + "/" + PLAY_STATE_TABLE);

        /**
         * Columns
         */
        public static final String PLAYING_STATE = "state";

        public static final String DEFAULT_SORT_ORDER = "_id ASC";
    }

}
