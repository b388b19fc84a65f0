/*
 * Sends play-error reports (program id, file id, error code) to an MTop API on a background
 * thread, but only for a fixed whitelist of codes and with at most one request in flight.
 * uploadPlayError lazily creates the static map, fills it, filters the call, sets the loading flag
 * under a lock, runs uploadMtopPlayError on the AsyncTask thread pool, and clears the flag in
 * onPostExecute or onCancelled. The map keeps each accepted code as a key and, after a successful
 * report, the file id last reported for it. Calls that arrive while a request is running are
 * dropped, not queued.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.yunos.tv.app.tools.DeviceInfo;
import com.yunos.tv.common.common.Logger;
import com.yunos.tv.edu.dao.SourceMTopDao;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.playvideo.exception.MTopException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 播放报错管理器
 */
public class ErrorUploadManager {
    private static final String TAG = "ErrorUploadManager";
    private static final int RECOMMEND_ERROR_SIZE = 30;
    private static Object mSyncPlayLoading = new Object();
    private static boolean mIsPlayLoading = false;
    private static Object mSyncItemLoading = new Object();
    private static boolean mIsItemLoading = false;
    /**
     * errorCodeMap keys are the accepted error codes. Each value starts as "" and is replaced by
     * the file id of the last successful report for that code.
     */
    private static Map<String, String> errorCodeMap, recommendErrorMap;
    /**
     * 报错上报
     */
    public static String API_PLAY_ERROR = "mtop.yunos.tvmaterial.error.program.put";

    /**
     * Fills the whitelist only while the map is empty, so it runs once per process. Later puts
     * reuse existing keys, so the size never drops back to zero.
     */
    private static void initMap() {
        if (errorCodeMap.size() <= 0) {
            Logger.d(TAG, "errorMap put");
            errorCodeMap.put("700001", "");
            errorCodeMap.put("700002", "");
            errorCodeMap.put("700005", "");
            errorCodeMap.put("700006", "");
            errorCodeMap.put("700007", "");
            errorCodeMap.put("700101", "");
            errorCodeMap.put("700102", "");
            errorCodeMap.put("700104", "");
            errorCodeMap.put("700105", "");
            errorCodeMap.put("700106", "");
            errorCodeMap.put("700107", "");
            errorCodeMap.put("700202", "");
            errorCodeMap.put("700203", "");
            errorCodeMap.put("700204", "");
            errorCodeMap.put("700206", "");
            errorCodeMap.put("700207", "");
            errorCodeMap.put("700208", "");
            errorCodeMap.put("-1007", "");
            errorCodeMap.put("-1010", "");
            errorCodeMap.put("20", "");
            errorCodeMap.put("21", "");
            errorCodeMap.put("28", "");
            errorCodeMap.put("29", "");
            errorCodeMap.put("30", "");
            errorCodeMap.put("31", "");
            errorCodeMap.put("33", "");
            errorCodeMap.put("600", "");
        }
    }

    /**
     * Must be called on a thread with a Looper (normally the main thread), because AsyncTask
     * delivers onPostExecute there. It returns at once; the outcome is only logged and recorded in
     * errorCodeMap.
     */
    public static void uploadPlayError(final String error_code, final String file_id, final String program_id) {
        if (null == errorCodeMap) {
            Logger.d(TAG, "init errorMap");
            errorCodeMap = new HashMap<String, String>();
        }
        initMap();
        // Skips unknown codes, empty file ids, and a repeat of the file id already reported for
        // this code. Example: after "700001" succeeds for file "f1", another "700001"/"f1" returns
        // here, while "700001"/"f2" goes on and later replaces the value.
        if (!errorCodeMap.containsKey(error_code) || TextUtils.isEmpty(file_id)
                || errorCodeMap.get(error_code).equals(file_id)) {
            Logger.w(TAG, "no uploadPlayError errorcode=" + error_code);
            return;
        }
        // Check and set happen under the same lock, so two callers cannot both start an upload.
        // The loser simply returns.
        synchronized (mSyncPlayLoading) {
            if (mIsPlayLoading) {
                Logger.d(TAG, "uploadPlayError -- mIsLoading return");
                return;
            }
            mIsPlayLoading = true;
        }
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                try {
                    // Any exception from the request ends as a null result, which onPostExecute
                    // treats as a failure.
                    JSONObject object = uploadMtopPlayError(program_id, file_id, error_code);
                    if (object != null) {
                        return object;
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // The flag is cleared before the result is inspected, so the next error can be
                // reported whatever this one returned.
                synchronized (mSyncPlayLoading) {
                    mIsPlayLoading = false;
                }
                // Success requires a boolean "result" field that is true. Only then is file_id
                // recorded, so a failed report for the same file can be sent again.
                if (null == result || !result.has("result") || !result.optBoolean("result")) {
                    Logger.e(TAG, "uploadPlayError reslut null=");
                } else {
                    Logger.e(TAG, "uploadPlayError reslut=" + file_id);
                    errorCodeMap.put(error_code, file_id);
                }
            }

            @Override
            protected void onCancelled() {
                // Without this reset, a cancelled task would leave the flag set and block every
                // later upload.
                synchronized (mSyncPlayLoading) {
                    mIsPlayLoading = false;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void release() {
    }

    /**
     * 上报播放错误信息
     */
    public static JSONObject uploadMtopPlayError(String program_id, String file_id, String error_code) throws Exception {
        // Builds the request body from the three ids and posts it with the device UUID. A null
        // response is returned as is, but a non-null empty JSON object is turned into an
        // MTopException with MTOP_SERVER_FAIL.
        JSONObject objectJson = new JSONObject();
        objectJson.put("program_id", program_id);
        objectJson.put("file_id", file_id);
        objectJson.put("error_code", error_code);
        Logger.d(TAG, "uploadMtopPlayError =");
        JSONObject result = SourceMTopDao.requestJSONObject(DeviceInfo.getUUID(), "", API_PLAY_ERROR, "1.0", objectJson,
                ErrorCodes.MTOP_SERVER_FAIL);
        if (result != null) {
            Logger.i(TAG, "=uploadMtopPlayError=objectJson==" + result.toString());
            if (result.length() <= 0) {
                throw new MTopException(ErrorCodes.MTOP_SERVER_FAIL);
            }
        }
        return result;
    }

}
