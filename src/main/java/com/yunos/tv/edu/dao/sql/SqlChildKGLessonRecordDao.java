/*
 * Keeps the kindergarten lesson records in a SQLite table. The single instance, built on first
 * use, makes sure the table exists. cursorRowToObject turns a row into a KGLastPlay, and
 * saveLastPlayInfo turns a KGLastPlay into column values and writes them on the task executor, off
 * the calling thread.
 */
package com.yunos.tv.edu.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yunos.tv.edu.entity.KGLastPlay;
import com.yunos.tv.edu.manager.TaskExecutor;

/**
 * DAO for the kindergarten lesson records: one row per course of a grade's day (gradeId, date,
 * courseId), with the program and position where it stopped and whether it is complete.
 */
public class SqlChildKGLessonRecordDao extends BaseSqlDao<KGLastPlay> {
    public static final String TABLE_NAME = "kg_lesson_record";

    /**
     * Runs once, through Holder, and creating the table here has no effect when it already exists
     * because of the IF NOT EXISTS clause.
     */
    private SqlChildKGLessonRecordDao() {
        super(TABLE_NAME);
        createTable(getDBHelper().getWritableDatabase());
    }

    /**
     * Java initializes Holder, and so builds the instance, only on the first call of
     * getSqlChildKGLessonRecordDao, and class initialization runs once even under concurrent
     * calls.
     */
    private static final class Holder {
        private static final SqlChildKGLessonRecordDao instance = new SqlChildKGLessonRecordDao();
    }

    public static SqlChildKGLessonRecordDao getSqlChildKGLessonRecordDao() {
        return Holder.instance;
    }

    /**
     * Static and given its database, so it can run without a DAO instance; the primary key spans
     * gradeId, date and courseId together, so one course of one grade's day is identified by all
     * three.
     */
    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' (" +
                "'gradeId' TEXT," +
                "'date' TEXT," +
                "'courseId' TEXT," +
                "'programId' TEXT," +
                "'programIndex' INTEGER," +
                "'lastPlayPosition' INTEGER," +
                "'lastPlayTime' INTEGER," +
                "'isComplete' INTEGER," +
                "PRIMARY KEY ('gradeId', 'date', 'courseId'));");
    }

    @Override
    public KGLastPlay cursorRowToObject(Cursor c) {
        KGLastPlay data = new KGLastPlay();
        data.gradeId = c.getString(c.getColumnIndex("gradeId"));
        data.date = c.getString(c.getColumnIndex("date"));
        data.courseId = c.getString(c.getColumnIndex("courseId"));
        data.programId = c.getString(c.getColumnIndex("programId"));
        data.programIndex = c.getInt(c.getColumnIndex("programIndex"));
        data.lastPlayPosition = c.getInt(c.getColumnIndex("lastPlayPosition"));
        data.lastPlayTime = c.getLong(c.getColumnIndex("lastPlayTime"));
        // saveLastPlayInfo stores isComplete as 0 or 1, and any nonzero value reads back as true.
        data.isComplete = c.getInt(c.getColumnIndex("isComplete")) != 0;
        return data;
    }

    /**
     * Writes the record on the TaskExecutor, replacing the course's earlier row. A null argument
     * is ignored.
     */
    public static void saveLastPlayInfo(final KGLastPlay lastPlay) {
        if (lastPlay != null) {
            // The runnable reads lastPlay's fields when it runs, not when it is queued, so changes
            // made to the object in between are what gets stored.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("gradeId", lastPlay.gradeId);
                    values.put("date", lastPlay.date);
                    values.put("courseId", lastPlay.courseId);
                    values.put("programId", lastPlay.programId);
                    values.put("programIndex", lastPlay.programIndex);
                    values.put("lastPlayPosition", lastPlay.lastPlayPosition);
                    values.put("lastPlayTime", lastPlay.lastPlayTime);
                    values.put("isComplete", lastPlay.isComplete ? 1 : 0);
                    getSqlChildKGLessonRecordDao().replace(values);
                }
            });
        }
    }
}
