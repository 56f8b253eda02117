/*
 * Maps the objects of one class to the rows of an SQLite table by reflection. The constructor
 * picks the storable fields, shares one open helper per database name and creates the table. The
 * public calls then either build ContentValues from the fields (toValues) or fill new instances
 * from cursor rows (fromCursor), each under the instance lock. Selector supplies the where clause,
 * its arguments and the order for the filtered finders.
 */
package com.ralsadex.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.log.NLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects of one class in an SQLite table named after the class. Each instance field that
 * is neither static nor transient and holds a String, a number or a boolean is a column; one of
 * them is the primary key.
 */
public class EntityManager<T> {

    private static final String TAG = "EntityManager";
    /**
     * Shared by all managers in the process and keyed by database file name, so several entity
     * classes kept in one file reuse one SQLiteOpenHelper.
     */
    private static final Map<String, Helper> sHelpers = new HashMap<String, Helper>();

    private final Class<T> mType;
    private final String mTable;
    private final String mIdColumn;
    /**
     * Columns in declaration order. The same list drives table creation, writes and reads, so all
     * three use the same column set.
     */
    private final List<Field> mFields = new ArrayList<Field>();
    private final Helper mHelper;

    public EntityManager(Context context, Class<T> type, String idColumn, String dbName) {
        mType = type;
        mTable = type.getSimpleName();
        mIdColumn = idColumn;
        for (Field f : type.getDeclaredFields()) {
            int mod = f.getModifiers();
            // Fields of any other type, such as char, byte or object references, are skipped and
            // are neither stored nor read back.
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null) {
                continue;
            }
            f.setAccessible(true);
            mFields.add(f);
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (sHelpers) {
            // One helper per database file and application.
            Helper helper = sHelpers.get(dbName);
            // A helper made for a different application context is replaced, so the cached helper
            // always matches the context of the newest manager.
            if (helper == null || helper.mContext != app) {
                helper = new Helper(app, dbName);
                sHelpers.put(dbName, helper);
            }
            mHelper = helper;
        }
        // Runs on the constructing thread and opens the database if it is not yet open, so
        // building a manager does disk work.
        createTable();
    }

    public synchronized void saveOrUpdate(T entity) {
        // CONFLICT_REPLACE removes any row with the same primary key and inserts the new one, so
        // saving an existing id rewrites every column, including ones now null. If no field is
        // named idColumn, the table has no primary key and each save adds a row.
        db().insertWithOnConflict(mTable, null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized T findById(Object id) {
        // The id is bound as text. For example, findById(7) binds "7" with limit 1, and SQLite
        // converts it to a number when comparing it with an INTEGER column.
        List<T> list = query(mIdColumn + " = ?", new String[]{String.valueOf(id)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<T> findAll() {
        return query(null, null, null, null);
    }

    public synchronized List<T> findAll(Selector selector) {
        // A Selector with no conditions yields a null where clause and null args, which select all
        // rows.
        return query(selector.getWhere(), selector.getWhereArgs(), selector.getOrderBy(), null);
    }

    public synchronized T findFirst(Selector selector) {
        List<T> list = query(selector.getWhere(), selector.getWhereArgs(), selector.getOrderBy(), "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void deleteById(Object id) {
        db().delete(mTable, mIdColumn + " = ?", new String[]{String.valueOf(id)});
    }

    private SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    private void createTable() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTable).append(" (");
        for (int i = 0; i < mFields.size(); i++) {
            Field f = mFields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
            // Only the field whose name equals idColumn exactly (the match is case-sensitive) gets
            // PRIMARY KEY.
            if (f.getName().equals(mIdColumn)) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        // IF NOT EXISTS leaves an existing table untouched, so its columns stay those the class
        // had when the table was first made.
        db().execSQL(sql.toString());
    }

    private List<T> query(String where, String[] args, String orderBy, String limit) {
        List<T> result = new ArrayList<T>();
        Cursor c = db().query(mTable, null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : mFields) {
                Object v = f.get(entity);
                String name = f.getName();
                // A null wrapper value writes SQL NULL. fromCursor then skips that column, leaving
                // the field at its constructor value.
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else if (v instanceof Boolean) {
                    // Booleans are stored as 1 or 0, matching the INTEGER column and the getInt(i)
                    // != 0 read.
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    // The values left here are Integer, Long or Short, all widened to long; for
                    // example, a Short 5 is stored as 5L.
                    values.put(name, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private T fromCursor(Cursor c) {
        try {
            // Needs a no-argument constructor that newInstance can call. Fields whose column is
            // missing or NULL keep whatever that constructor set.
            T entity = mType.newInstance();
            for (Field f : mFields) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(entity, c.getString(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, c.getInt(i) != 0);
                } else if (t == int.class || t == Integer.class) {
                    f.set(entity, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(entity, c.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(entity, c.getShort(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(entity, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, c.getDouble(i));
                }
            }
            return entity;
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context mContext;

        Helper(Context context, String name) {
            // Version 1 with an empty onUpgrade means no migration runs here. Tables come only
            // from createTable.
            super(context, name, null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            NLog.i(TAG, "database created: " + getDatabaseName());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
