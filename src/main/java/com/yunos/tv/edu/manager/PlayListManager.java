package com.yunos.tv.edu.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.dao.SourceMTopDao;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.utils.JsonUtils;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;
import com.yunos.tv.playvideo.exception.ErrorCodes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local playlist ("my playlist"): a table in the app's database, one row per item, read back in
 * the order the items were inserted. The last played item and, per account, whether the local list
 * has been merged into the server's copy are kept in the preferences file PREF_NAME.
 */
public class PlayListManager {

    private static final String DB_NAME = "playlist.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "playlist";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PROGRAM_ID = "program_id";
    private static final String COLUMN_FILE_NAME = "file_name";
    private static final String COLUMN_ITEM = "item";

    public static final String PREF_NAME = "playlist";
    private static final String KEY_LAST_PLAY_ITEM = "last_play_item";
    private static final String KEY_MERGED_PREFIX = "merged_";

    /** Opens the table; each call closes the helper when it is done. */
    private static SQLiteOpenHelper openHelper() {
        return new SQLiteOpenHelper(EduApplication.getApplication(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The whole item is stored as JSON in item. Program id and file name are copied
                // out for lookups and deletes. _id gives the insert order.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_PROGRAM_ID + " TEXT, " + COLUMN_FILE_NAME + " TEXT, " + COLUMN_ITEM + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static SharedPreferences prefs() {
        return EduApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getPlaylistCount() {
        SQLiteOpenHelper helper = openHelper();
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // COUNT(*) always returns one row. The 0 is only a fallback.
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
        // Sorted by _id. With AUTOINCREMENT ids are never reused, so items inserted after deletes
        // still sort last.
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
        // Read once, so every item of one call carries the same account.
        String accountId = LoginManager.instance().isLogin() ? LoginManager.instance().getAccountId() : null;
        SQLiteOpenHelper helper = openHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        // One commit covers the batch. An exception before setTransactionSuccessful rolls all of
        // them back.
        db.beginTransaction();
        try {
            for (PlayListItem item : items) {
                // The caller's objects are changed in place. Each gets its own time, so times
                // within one batch may differ by a few ms.
                item.setInsertTime(System.currentTimeMillis());
                item.setAccountId(accountId);
                ContentValues values = new ContentValues();
                values.put(COLUMN_PROGRAM_ID, item.getProgramId());
                values.put(COLUMN_FILE_NAME, item.getFileName());
                values.put(COLUMN_ITEM, JsonUtils.encode(item));
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * Appends the program's episode at index (its file id and name, subtitle and length in ms) as
     * one item.
     */
    public static void insertPlayListItem(ProgramRBO program, int index, String fileId, String fileName,
                                          String subtitle, long msec, boolean flag) {
        // The episode's thumbnail is used first. With no sequence at index, or no thumbnail, the
        // show's thumbnail is used.
        SequenceRBO sequence = program.getSequenceRBO(index);
        try {
            // provider and vFrom both take show_from. length is in whole seconds, for example
            // 1500999 ms gives 1500.
            JSONObject item = new JSONObject().put("programId", program.getProgramId())
                    .put("programName", program.getShow_showName()).put("fileName", fileName).put("fileId", fileId)
                    .put("provider", program.getShow_from()).put("vFrom", program.getShow_from())
                    .put("showType", program.getShow_showType()).put("subTitle", subtitle).put("sequence", index)
                    .put("picUrl", sequence != null && sequence.thumbUrl != null ? sequence.thumbUrl
                            : program.getShow_showThumbUrl())
                    .put("length", (int) (msec / 1000));
            List<PlayListItem> items = new ArrayList<PlayListItem>();
            // Built through JSON, so the item comes from the same decoder that reads rows back.
            items.add(JsonUtils.<PlayListItem>decode(item.toString(), PlayListItem.class));
            insertPlayListItem(items, flag);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /** Whether the list holds the program's episode with the given name; the index only describes it. */
    public static boolean isProgramExist(String programId, String fileName, int index) {
        SQLiteOpenHelper helper = openHelper();
        // Matches on program id and file name only. Any count above 0 is true.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE "
                + COLUMN_PROGRAM_ID + " = ? AND " + COLUMN_FILE_NAME + " = ?", new String[]{programId, fileName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
            helper.close();
        }
    }

    /** Removes the program's episode with the given name; the sequence and file id only describe it. */
    public static void deletePlaylistItem(String programId, String fileName, int sequence, String fileId) {
        SQLiteOpenHelper helper = openHelper();
        try {
            // Removes every row with that program id and file name, duplicates included.
            helper.getWritableDatabase().delete(TABLE, COLUMN_PROGRAM_ID + " = ? AND " + COLUMN_FILE_NAME + " = ?",
                    new String[]{programId, fileName});
        } finally {
            helper.close();
        }
    }

    /** Empties the table. */
    public static void truncateTable() {
        SQLiteOpenHelper helper = openHelper();
        try {
            helper.getWritableDatabase().delete(TABLE, null, null);
        } finally {
            helper.close();
        }
    }

    /**
     * Remembers the playlist's item for the program's episode as the last played one; nothing
     * when the list does not hold it. The index is the episode's place in its program.
     */
    public static void playItemInPlayerList(String programId, String fileName, int fileIndex) {
        // Reads the whole list and takes the first match in insert order. The stored copy carries
        // the list item's insert time and account.
        for (PlayListItem item : getPlayList()) {
            if (item.getProgramId() != null && item.getProgramId().equals(programId)
                    && item.getFileName() != null && item.getFileName().equals(fileName)) {
                // apply writes to disk in the background, but getLastPlayItem sees the value at
                // once.
                prefs().edit().putString(KEY_LAST_PLAY_ITEM, JsonUtils.encode(item)).apply();
                return;
            }
        }
    }

    /** The item played last, or null. */
    public static PlayListItem getLastPlayItem() {
        String json = prefs().getString(KEY_LAST_PLAY_ITEM, null);
        return json == null ? null : JsonUtils.<PlayListItem>decode(json, PlayListItem.class);
    }

    /** Whether the signed-in account's server playlist has received the local list. */
    public static boolean isAlreadyMergePlaylistData2Server() {
        // One key per account, merged_ plus the account id, so each account's flag is kept apart.
        return prefs().getBoolean(KEY_MERGED_PREFIX + LoginManager.instance().getAccountId(), false);
    }

    /**
     * Sends the local list to the signed-in account's server playlist, which adds the items it does
     * not hold yet, and remembers that this account has it. A failed call is retried next time.
     */
    public static void mergeLocalPlaylist2Server() {
        String accountId = LoginManager.instance().getAccountId();
        try {
            // The whole local list goes in one request as a JSON array of its items.
            JSONObject params = new JSONObject().put("accountId", accountId)
                    .put("items", new JSONArray(JsonUtils.encode(getPlayList())));
            // Only a reply with result true sets the flag. An exception or any other reply leaves
            // it unset, so the merge runs again next time.
            if (SourceMTopDao.requestJSONObject(null, "", ApiConstants.MERGE_PLAYLIST, null, params,
                    ErrorCodes.MTOP_SERVER_FAIL).optBoolean("result")) {
                // The local table is kept after the merge.
                prefs().edit().putBoolean(KEY_MERGED_PREFIX + accountId, true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
