package com.yunos.tv.edu.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The local playlist ("my playlist"): a table in the app's database, one row per item, read back in
 * the order the items were inserted.
 */
public class PlayListManager {

    private static final String DB_NAME = "playlist.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "playlist";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ITEM = "item";

    /** Opens the table; each call closes the helper when it is done. */
    private static SQLiteOpenHelper openHelper() {
        return new SQLiteOpenHelper(EduApplication.getApplication(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_ITEM + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static int getPlaylistCount() {
        SQLiteOpenHelper helper = openHelper();
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            helper.close();
        }
    }

    /** The items in the order they were inserted. */
    public static List<PlayListItem> getPlayList() {
        List<PlayListItem> items = new ArrayList<PlayListItem>();
        SQLiteOpenHelper helper = openHelper();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_ITEM}, null, null, null, null,
                COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                items.add(JsonUtils.<PlayListItem>decode(cursor.getString(0), PlayListItem.class));
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return items;
    }

    /**
     * Appends the items, each stamped with the insert time and the signed-in account (null for a
     * guest). The callers' flag does not change how the local table stores them.
     */
    public static void insertPlayListItem(List<PlayListItem> items, boolean flag) {
        String accountId = LoginManager.instance().isLogin() ? LoginManager.instance().getAccountId() : null;
        SQLiteOpenHelper helper = openHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (PlayListItem item : items) {
                item.setInsertTime(System.currentTimeMillis());
                item.setAccountId(accountId);
                ContentValues values = new ContentValues();
                values.put(COLUMN_ITEM, JsonUtils.encode(item));
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }
}
