package com.yunos.tv.edu.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.recently.entity.DbItemProgram;
import com.yunos.tv.playvideo.entity.Program;

/**
 * The watch history and the favourites: one row per program in the app's database, holding the
 * episode and position watched last (a row written only as a favourite has no episode yet) and the
 * favourite flag, which writing the history keeps.
 */
public class DbProgramManager {

    private static final String DB_NAME = "program_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "program";
    private static final String COLUMN_ID = "program_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_FILE_NAME = "last_file_name";
    private static final String COLUMN_POSITION = "last_position";
    private static final String COLUMN_FILE_ID = "last_file_id";
    private static final String COLUMN_HUAZHI = "huazhi_index";
    private static final String COLUMN_LAST_SEQUENCE = "last_sequence";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_FAVORITE = "favorite";
    private static final String WHERE_ID = COLUMN_ID + " = ?";

    /**
     * The instance holds no state of its own. Every call opens and closes its own helper.
     */
    private static DbProgramManager sInstance;

    public static synchronized DbProgramManager getInstance() {
        if (sInstance == null) {
            sInstance = new DbProgramManager();
        }
        return sInstance;
    }

    /** Opens the table; each call closes the helper when it is done. */
    private static SQLiteOpenHelper openHelper() {
        // A new helper is made on each call, and the caller must close it; every method here does
        // so in a finally. The table is created on the first open.
        return new SQLiteOpenHelper(EduApplication.getApplication(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // program_id is the primary key, so there is one row per program. favorite
                // defaults to 0, so a row inserted by write() is not a favourite.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " TEXT PRIMARY KEY, " + COLUMN_NAME + " TEXT, "
                        + COLUMN_FILE_NAME + " TEXT, " + COLUMN_POSITION + " INTEGER, " + COLUMN_FILE_ID + " TEXT, "
                        + COLUMN_HUAZHI + " INTEGER, " + COLUMN_LAST_SEQUENCE + " INTEGER, " + COLUMN_DATE
                        + " INTEGER, " + COLUMN_FAVORITE + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Writes the program's history row now. */
    public synchronized void saveProgram(Program program) {
        write(program, System.currentTimeMillis(), true);
    }

    /**
     * Writes the program's history row now; the flag tells whether the page is leaving the episode
     * (pause, stop, completion, a new episode), which the local table stores the same way.
     */
    public synchronized void updateProgram(Program program, boolean leaving) {
        write(program, System.currentTimeMillis(), true);
    }

    /** Rewrites the row of a program that has one; a program without a row stays without. */
    public synchronized void updateProgram(Program program) {
        // A null program or id finds no row, so nothing is written.
        DbItemProgram item = getProgramRecord(program == null ? null : program.id);
        if (item != null) {
            // With create false this only updates. This method never adds a row.
            write(program, System.currentTimeMillis(), false);
        }
    }

    /** Rewrites the row of a program that has one, keeping the given write time. */
    public synchronized void updateProgramWithDate(Program program, long date) {
        DbItemProgram item = getProgramRecord(program == null ? null : program.id);
        if (item != null) {
            write(program, date, false);
        }
    }

    /** The program's row, history or favourite only, or null. */
    public synchronized DbItemProgram getProgramRecord(String programId) {
        if (programId == null) {
            return null;
        }
        SQLiteOpenHelper helper = openHelper();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, WHERE_ID, new String[]{programId}, null,
                null, null);
        try {
            // The id is the primary key, so at most one row matches.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
            helper.close();
        }
    }

    /** The program's history row, or null when none of its episodes was watched. */
    public synchronized DbItemProgram getLastPlayProgram(String programId) {
        DbItemProgram item = getProgramRecord(programId);
        // A row made by updateFavorite has no last file name, so a favourite that was never
        // watched counts as no history.
        return item == null || item.lastplayFileName == null ? null : item;
    }

    public synchronized boolean isFavorite(String programId) {
        DbItemProgram item = getProgramRecord(programId);
        return item != null && item.isFavorite;
    }

    /** Marks the program a favourite or not; a program without a row gets one without history. */
    public synchronized void updateFavorite(Program program, boolean favorite) {
        ContentValues values = new ContentValues();
        // An update sets only the flag, so an existing row's history columns stay as they were.
        values.put(COLUMN_FAVORITE, favorite ? 1 : 0);
        SQLiteOpenHelper helper = openHelper();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // 0 rows changed means the program has no row yet. It is inserted with only id, name,
            // date and the flag.
            if (db.update(TABLE, values, WHERE_ID, new String[]{program.id}) == 0) {
                values.put(COLUMN_ID, program.id);
                values.put(COLUMN_NAME, program.name);
                values.put(COLUMN_DATE, System.currentTimeMillis());
                db.insert(TABLE, null, values);
            }
        } finally {
            helper.close();
        }
    }

    /** Writes the program's history; a new row only when create is set. */
    private void write(Program program, long date, boolean create) {
        if (program == null || program.id == null) {
            return;
        }
        // The favourite column is left out of values, so rewriting the history keeps the flag. A
        // newly inserted row gets the default 0.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, program.name);
        values.put(COLUMN_FILE_NAME, program.lastplayFileName);
        values.put(COLUMN_POSITION, program.lastplayPosition);
        values.put(COLUMN_FILE_ID, program.lastFileId);
        values.put(COLUMN_HUAZHI, program.huazhiIndex);
        values.put(COLUMN_LAST_SEQUENCE, program.lastSequence);
        values.put(COLUMN_DATE, date);
        SQLiteOpenHelper helper = openHelper();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Update first, and insert only when no row changed and create is set. For example,
            // saveProgram on a new program inserts, while updateProgram(program) on it does
            // nothing.
            if (db.update(TABLE, values, WHERE_ID, new String[]{program.id}) == 0 && create) {
                values.put(COLUMN_ID, program.id);
                db.insert(TABLE, null, values);
            }
        } finally {
            helper.close();
        }
    }

    private static DbItemProgram read(Cursor cursor) {
        DbItemProgram item = new DbItemProgram();
        item.programId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID));
        item.name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
        item.lastplayFileName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE_NAME));
        item.lastplayPosition = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_POSITION));
        item.lastFileId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE_ID));
        item.huazhiIndex = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HUAZHI));
        item.lastSequence = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LAST_SEQUENCE));
        item.date = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DATE));
        // Stored as 0 or 1. Any non-zero value reads as a favourite.
        item.isFavorite = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FAVORITE)) != 0;
        return item;
    }
}
