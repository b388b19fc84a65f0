/*
 * Stores, per template id, the last catalog id and file id in the SQLite table "serial", through a
 * lazily created singleton built on BaseSqlDao. The constructor creates the table if it is
 * missing. getSerialInfo reads one row synchronously by templateId. saveSerialInfo writes its row
 * on a TaskExecutor thread, so a read made right after a save may still see the older row. Only
 * three of the table's thirteen columns are read or written here.
 */
package com.yunos.tv.edu.bundle.detail.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yunos.tv.edu.bundle.detail.model.SerialLastData;
import com.yunos.tv.edu.dao.sql.BaseSqlDao;
import com.yunos.tv.edu.manager.TaskExecutor;

public class SqlSerialDao extends BaseSqlDao<SerialLastData> {
    public static final String TAG = "SqlSerialDao";
    public static final String TABLE_NAME = "serial";
    /**
     * Runs once, when Holder is first touched, so the first getSqlSerialDao call opens the
     * writable database and creates the table on the calling thread.
     */
    private SqlSerialDao() {
        super(TABLE_NAME);
        createTable(getDBHelper().getWritableDatabase());
        if (getDBHelper().IS_UPGRADED) {
        }
    }

    /**
     * Holder idiom: the JVM initialises instance only on first use and under class-initialisation
     * locking, so concurrent first callers still share one DAO.
     */
    private static final class Holder {
        private static final SqlSerialDao instance = new SqlSerialDao();
    }

    public static SqlSerialDao getSqlSerialDao() {
        return Holder.instance;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. Because templateId is the primary key, each
     * template holds at most one row.
     */
    public static void createTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' (" +
                "'templateId' TEXT PRIMARY KEY," +
                "'catalogId' TEXT," +
                "'fileId' TEXT," +
                "'prepare1' TEXT," +
                "'prepare2' TEXT," +
                "'prepare3' TEXT," +
                "'prepare4' TEXT,"+
                "'prepare5' TEXT,"+
                "'prepare6' TEXT,"+
                "'prepare7' TEXT,"+
                "'prepare8' TEXT,"+
                "'prepare9' TEXT,"+
                "'prepare10' TEXT"+
                " );";
        database.execSQL(sql);
        Log.d(TAG, "createTable sql:" + sql + " name=" + TABLE_NAME);
    }

    @Override
    public SerialLastData cursorRowToObject(Cursor c) {
        // Maps only the three used columns. getColumnIndex returns -1 for a column the cursor
        // lacks, so the query must select these three; a null projection selects all of them.
        SerialLastData data = new SerialLastData();
        data.templateId = c.getString(c.getColumnIndex("templateId"));
        data.catalogId = c.getString(c.getColumnIndex("catalogId"));
        data.fileId = c.getString(c.getColumnIndex("fileId"));
        return data;
    }

    public static SerialLastData getSerialInfo(final String templateId){
        // A null column list selects every column. What comes back when no row matches is decided
        // by BaseSqlDao.queryForObject.
        return getSqlSerialDao().queryForObject(null,"templateId=?",new String[]{templateId},null,null,null);
    }

    public static void saveSerialInfo(final SerialLastData serialLastData){
        // A null argument is ignored. The write runs asynchronously, so the caller returns before
        // the row exists.
        if (serialLastData != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("templateId",serialLastData.templateId);
                    values.put("catalogId",serialLastData.catalogId);
                    values.put("fileId",serialLastData.fileId);
                    // replace overwrites any row with the same templateId, so repeated saves for
                    // one template keep only the latest catalogId and fileId.
                    getSqlSerialDao().replace(values);
                }
            });
        }
    }
}
