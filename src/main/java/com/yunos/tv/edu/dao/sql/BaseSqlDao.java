package com.yunos.tv.edu.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.yunos.tv.edu.EduApplication;

/**
 * Reads and writes one table of the app's database ("edu.db"). Each subclass creates its table
 * and turns a row into its object.
 */
public abstract class BaseSqlDao<T> {

    private static final String TAG = "BaseSqlDao";
    private static final String DB_NAME = "edu.db";
    /**
     * Raising this makes the next open call onUpgrade, which only sets IS_UPGRADED and leaves
     * tables and rows as they are.
     */
    private static final int DB_VERSION = 1;

    /** The app's database; the tables are created by their DAOs. */
    public static class DBHelper extends SQLiteOpenHelper {

        /** Whether opening the database upgraded it from an older version. */
        public boolean IS_UPGRADED;

        DBHelper() {
            // Uses the application as its Context, so it needs EduApplication.onCreate to have
            // run.
            super(EduApplication.getApplication(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only records that an upgrade happened; no table is altered or dropped.
            IS_UPGRADED = true;
        }
    }

    private static DBHelper sHelper;
    private final String mTable;

    public BaseSqlDao(String table) {
        mTable = table;
    }

    /**
     * Synchronized, so all threads share one helper and one connection.
     */
    public static synchronized DBHelper getDBHelper() {
        if (sHelper == null) {
            sHelper = new DBHelper();
        }
        return sHelper;
    }

    public abstract T cursorRowToObject(Cursor cursor);

    /** The first row that matches, or null (also when the query cannot run). */
    public T queryForObject(String[] columns, String selection, String[] selectionArgs, String groupBy,
                            String having, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = getDBHelper().getReadableDatabase().query(mTable, columns, selection, selectionArgs, groupBy,
                    having, orderBy, "1");
            return cursor.moveToFirst() ? cursorRowToObject(cursor) : null;
        } catch (Exception e) {
            Log.w(TAG, "query on " + mTable + " failed", e);
            return null;
        } finally {
            // Closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Inserts the row, replacing the one with the same key. */
    public long replace(ContentValues values) {
        // A row that clashes on the key or a unique column is deleted first. The result is the new
        // row id, or -1 when the write fails; failures are not thrown.
        return getDBHelper().getWritableDatabase().replace(mTable, null, values);
    }
}
