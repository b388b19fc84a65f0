/*
 * Loads the kindergarten grade list and per-grade schedules over the network on AsyncLoadTask
 * background tasks. Results are cached in memory, and registered listeners are told when each load
 * finishes. A caller of getGradeData or getScheduleData gets the cached value at once. On a cache
 * miss a task is started, null is returned, and the result arrives later through the
 * KindergartenDataListener callbacks. Listeners are held weakly in a SparseArray keyed by
 * hashCode. The static helpers read the stored grade pick from KgPrefs and look up grades by age
 * or by id.
 */
package com.yunos.tv.edu.bundle.detail.manager;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.bundle.detail.model.KGScheduleData;
import com.yunos.tv.edu.bundle.detail.model.KGScheduleResponse;
import com.yunos.tv.edu.bundle.detail.model.KindergartenGradeData;
import com.yunos.tv.edu.bundle.detail.model.KindergartenGradeDataResult;
import com.yunos.tv.edu.bundle.detail.model.KindergartenGradeRequest;
import com.yunos.tv.edu.bundle.detail.player.KGScheduleRequest;
import com.yunos.tv.edu.entity.GradeInfo;
import com.yunos.tv.edu.manager.BirthInfoManager;
import com.yunos.tv.edu.mtopresponse.BaseResponse;
import com.yunos.tv.edu.utils.JsonUtils;
import com.yunos.tv.edu.utils.KgPrefs;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class KindergartenDataMgr {
    /**
     * Created by the first getInstance call and then kept in this static field. The null check in
     * getInstance is not synchronized.
     */
    protected static KindergartenDataMgr instance = null;

    private static final String TAG = KindergartenDataMgr.class.getSimpleName();

    /**
     * Keyed by grade id. A failed load stores null for its id, and getScheduleData treats that as
     * a miss and loads again.
     */
    protected Map<Integer, KGScheduleData> scheduleDataCache = new HashMap<>();

    /**
     * Null until a load returns a non-empty grade list. A failed load or clearGradeData sets it
     * back to null.
     */
    protected KindergartenGradeDataResult gradeResult;

    public static KindergartenDataMgr getInstance(){
        if(instance == null){
            instance = new KindergartenDataMgr();
        }
        return instance;
    }

    /**
     * Keyed by listener.hashCode(), so two listeners with equal hash codes share one slot. A slot
     * whose reference is still live is never replaced.
     */
    protected SparseArray<WeakReference<KindergartenDataListener>> listeners
            = new SparseArray<WeakReference<KindergartenDataListener>>();

    /**
     * Each flag allows one load of its kind at a time: compareAndSet claims it and handleResult
     * releases it. If grade B is requested while grade A loads, no task starts, and listeners hear
     * only about A.
     */
    protected AtomicBoolean gradeTaskRunning = new AtomicBoolean(false);
    protected AtomicBoolean scheduleTaskRunning = new AtomicBoolean(false);

    public void clearScheduleData(){
        // The next getScheduleData for each grade then goes to the network.
        scheduleDataCache.clear();
    }

    public KindergartenGradeDataResult getGradeData(KindergartenDataListener listener){
        // A null listener only reads the cache and never starts a load.
        if(listener == null){
            return gradeResult;
        }

        if (listener != null) {
            // The listener is registered even when a cached result is returned, so it also hears
            // every later grade load until removed.
            WeakReference<KindergartenDataListener> listenerRef = listeners.get(listener.hashCode());
            if (listenerRef == null || listenerRef.get() == null) {
                listeners.append(listener.hashCode(), new WeakReference<KindergartenDataListener>(listener));
            }
        }

        if(gradeResult != null){
            return gradeResult;
        } else {
            // Only the caller that flips the flag starts a task; other callers get null and wait
            // for the callback. Grades load on the thread pool, while schedules use the serial
            // executor.
            if (gradeTaskRunning.compareAndSet(false, true)) {
                GradeTask gradeTask = new KindergartenDataMgr.GradeTask();
                gradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Log.e(TAG, "misGradeTaskRunning :" + gradeTaskRunning.get());
            }
            return null;
        }
    }

    public void clearGradeData(){
        // The next getGradeData call with a listener reloads from the network.
        gradeResult = null;
    }

    public void resetScheduleData(){
        scheduleDataCache.clear();
    }

    public KGScheduleData getScheduleData(int gradeId, KindergartenDataListener listener, Activity activity){
        Log.d(TAG, "getScheduleData gradeId:" + gradeId + " listener:" + listener);

        // Unlike in getGradeData, the listener is registered before the cache check.
        if (listener != null) {
            WeakReference<KindergartenDataListener> listenerRef = listeners.get(listener.hashCode());
            if (listenerRef == null || listenerRef.get() == null) {
                listeners.append(listener.hashCode(), new WeakReference<KindergartenDataListener>(listener));
            }
        }


        KGScheduleData data = scheduleDataCache.get(gradeId);

        // A cached entry counts only when its getResult() is non-null. Any other entry is
        // reloaded, but only when a listener exists to receive it.
        if(data != null && data.getResult() != null){
            Log.d(TAG, "getScheduleData get gradeId" + gradeId + " data:" + data);
            return data;
        } else if (listener == null){
            Log.e(TAG, "getScheduleData listener null");
            return null;
        } else {

            Log.d(TAG, "misScheduleTaskRunning:" + scheduleTaskRunning);
            if (scheduleTaskRunning.compareAndSet(false, true)) {
                ScheduleTask scheduleTask = new KindergartenDataMgr.ScheduleTask(gradeId, activity);
                scheduleTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                Log.e(TAG, "misScheduleTaskRunning false:" + scheduleTaskRunning);
            }
            return null;
        }
    }

    /**
     * Deletes by hash code, so it clears whichever listener occupies that slot.
     */
    public void removeListener(KindergartenDataListener listener){
        if (listener != null) {
            listeners.delete(listener.hashCode());
        }
    }

    protected void notifyGradeListeners(){
        SparseArray<WeakReference<KindergartenDataListener>> listenersCopy;
        synchronized (this) {
            // The copy is taken under this object's lock, and callbacks run outside it, so a
            // listener can register or remove listeners from its callback without disturbing the
            // walk. Cleared references are skipped but stay in the array.
            listenersCopy = listeners.clone();
        }
        if (listenersCopy != null) {
            for (int i = listenersCopy.size() - 1; i >= 0; --i) {
                WeakReference<KindergartenDataListener> listenerRef = listenersCopy.valueAt(i);
                KindergartenDataListener listener = null;
                if (listenerRef != null) {
                    listener = listenerRef.get();
                }
                if (listener != null) {
                    listener.onLoadGradeDataComplete(gradeResult);
                }
            }
        }
    }

    /**
     * scheduleData may be null after a failed load, so listeners must handle null.
     */
    protected void notifyScheduleListeners(int gradeId, KGScheduleData scheduleData){
        SparseArray<WeakReference<KindergartenDataListener>> listenersCopy;
        synchronized (this) {
            listenersCopy = listeners.clone();
        }
        if(listenersCopy != null){
            for (int i = listenersCopy.size() - 1; i >= 0; --i) {
                KindergartenDataListener listener = listenersCopy.valueAt(i).get();
                if (listener != null) {
                    listener.onLoadScheduleDataComplete(gradeId, scheduleData);
                }
            }
        }
    }

    public static GradeInfo getSelectedGrade(){
        GradeInfo selected = null;
        // Returns null when nothing is stored or the stored JSON cannot be decoded. Decode errors
        // are swallowed.
        String selectedGrade = KgPrefs.readUserSelectedGrade();
        if(selectedGrade != null) {
            Log.d(TAG, "readUserSelectedGrade:" + selectedGrade);
            try {
                selected = JsonUtils.decode(selectedGrade, GradeInfo.class);
            } catch (Exception e) {
            }
        }
        return selected;
    }

    /**
     * Returns 0 for an empty list or when there is no valid birth info.
     */
    public static int getBestMatchGradeByAge(List<GradeInfo> gradeList) {
        Log.d(TAG, "getBestMatchGradeByAge gradeList=" + gradeList);
        int index = 0;
        if (ListUtils.isListEmpty(gradeList)) {
            return index;
        }
        if (!BirthInfoManager.instance().hasValidBirthInfo()) {
            Log.d(TAG, "getBestMatchGradeByAge no valid birth info");
            return index;
        }
        int age = BirthInfoManager.instance().getAgeMonth();
        Log.d(TAG, "birth info ageMonth=" + age);
        // first check for strict match
        for (index = 0; index < gradeList.size(); index++) {
            GradeInfo grade = gradeList.get(index);
            Log.d(TAG, "grade " + index + " =" + grade);
            if (grade.ageMonthMin <= 0) {
                if (age <= grade.ageMonthMax) {
                    break;
                }
            } else if (grade.ageMonthMax <= 0) {
                if (age >= grade.ageMonthMin) {
                    break;
                }
            } else if (age >= grade.ageMonthMin && age <= grade.ageMonthMax) {
                break;
            }
        }
        // When the loop ends without a break, the index is marked as no match.
        if (index >= gradeList.size()) {
            index = -1;
        }
        // if no match, we get the best one
        if (index < 0) {
            Log.d(TAG, "no match age, find near match");
            // Picks the grade whose nearer bound is closest to the age; the strict < keeps the
            // earliest grade on ties. Example: age 30 with ranges 36–47 and 48–59 gives distances
            // 6 and 18, so index 0.
            int deltaMin = Integer.MAX_VALUE;
            for (int i = 0; i < gradeList.size(); i++) {
                GradeInfo grade = gradeList.get(i);
                int distanceToMin = Math.abs(grade.ageMonthMin - age);
                int distanceToMax = Math.abs(grade.ageMonthMax - age);
                int delta = Math.min(distanceToMin, distanceToMax);
                if (delta < deltaMin) {
                    deltaMin = delta;
                    index = i;
                }
            }
            if (index < 0) {
                Log.d(TAG, "this should not happen");
                index = 0;
            }
        }
        Log.d(TAG, "best match index=" + index + " grade=" + gradeList.get(index));
        return index;
    }

    /**
     * Matches gradeId exactly and case-sensitively, and returns the first hit. Returns -1 for a
     * null grade, a null gradeId, an empty list or no match.
     */
    public static int indexOfGrade(List<GradeInfo> gradeList, GradeInfo gradeInfo) {
        if (gradeInfo == null || ListUtils.isListEmpty(gradeList)) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < gradeList.size(); i++) {
            GradeInfo grade = gradeList.get(i);
            if (gradeInfo.gradeId != null && gradeInfo.gradeId.equals(grade.gradeId)) {
                index = i;
                break;
            }
        }
        if (index < 0 || index >= gradeList.size()) {
            return -1;
        }
        return index;
    }

    /**
     * Returns the first grade whose id equals gradeId, or null when gradeId is null, the list is
     * empty or nothing matches.
     */
    public static GradeInfo getGradeById(List<GradeInfo> gradeList, String gradeId) {
        Log.d(TAG, "getGradeById " + gradeId);
        if (gradeId == null || ListUtils.isListEmpty(gradeList)) {
            return null;
        }
        GradeInfo gradeInfo = null;
        for (int i = 0; i < gradeList.size(); i++) {
            GradeInfo grade = gradeList.get(i);
            if (gradeId.equals(grade.gradeId)) {
                gradeInfo = gradeList.get(i);
                break;
            }
        }
        return gradeInfo;
    }

    /**
     * Each callback is called after every load of its kind, whether it succeeded or not, and a
     * null argument means that load produced nothing.
     */
    public interface KindergartenDataListener{
        void onLoadGradeDataComplete(KindergartenGradeDataResult gradeDataResult);
        void onLoadScheduleDataComplete(int gradeId, KGScheduleData scheduleData);
    }

    /**
     * Uses the application context, so the load is not tied to any Activity. onPost, onError and
     * onCancel all end in handleResult, which is the only place gradeTaskRunning is released.
     */
    protected class GradeTask extends AsyncLoadTask<Object> {

        public GradeTask(){
            super(EduApplication.getApplication().getApplicationContext());
        }
        
        @Override
        public Object doProgress() throws Exception {
            return loadGrades();
        }

        @Override
        public void onPost(boolean isSuccess, Object object) throws Exception {
            handleResult(isSuccess, (KindergartenGradeDataResult) object);
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            try {
                handleResult(false, null);
            } catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }

        @Override
        public void onCancel(boolean isManual) {
            super.onCancel(isManual);
            try {
                handleResult(false, null);
            } catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }

        /**
         * Yields null unless the response holds a result with at least one grade. Request
         * exceptions are printed and turned into null rather than thrown.
         */
        public KindergartenGradeDataResult loadGrades() throws Exception {
            Log.d(TAG, "GradeGetTask doProgress");
            KindergartenGradeRequest kindergartenGradeRequest = new KindergartenGradeRequest();
            try {
                BaseResponse<KindergartenGradeData> baseResponse = kindergartenGradeRequest.doRequest();
                if(baseResponse != null && baseResponse.getData() != null){
                    KindergartenGradeData data = baseResponse.getData();
                    KindergartenGradeDataResult result = data.getResult();
                    if(result != null && !ListUtils.isListEmpty(result.grades)){
                        return result;
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void handleResult(boolean isSuccess, KindergartenGradeDataResult kindergartenDataResult) throws Exception {
            super.onPost(isSuccess, kindergartenDataResult);
            Log.d(TAG, "GradeGetTask onPostExecute kindergartenGradeDataResult:" + kindergartenDataResult);
            // The outcome is stored even when it is null, so a failed load also wipes an earlier
            // result.
            gradeResult = kindergartenDataResult;
            // The flag is released before listeners are notified, so a listener may start a new
            // load from its callback.
            gradeTaskRunning.set(false);
            notifyGradeListeners();
        }
        
    }

    /**
     * Bound to the caller's Activity, unlike GradeTask. scheduleGradeId decides which cache entry
     * and which notification the result goes to.
     */
    protected class ScheduleTask extends AsyncLoadTask<Object> {
        int scheduleGradeId = 0;
        
        public ScheduleTask(int gradeId, Activity activity){
            super(activity);
            this.scheduleGradeId = gradeId;
        }

        @Override
        public Object doProgress() throws Exception {
            return loadSchedule();
        }

        @Override
        public void onPost(boolean isSuccess, Object result) throws Exception {
            handleResult(isSuccess, (KGScheduleData) result);
        }

        @Override
        public void onError(Exception exception) {
            Log.d(TAG, "ScheduleGetTask onError");
            super.onError(exception);
            try {
                handleResult(false, null);
            } catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }

        @Override
        public void onCancel(boolean isManual) {
            Log.d(TAG, "ScheduleGetTask onCancel");
            super.onCancel(isManual);
            try {
                handleResult(false, null);
            } catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }

        /**
         * Returns the response's data as is, possibly null. Request exceptions are printed and
         * mapped to null.
         */
        public KGScheduleData loadSchedule() throws Exception {
            Log.d(TAG, "ScheduleGetTask doProgress");
            KGScheduleData kgScheduleData = null;
            KGScheduleRequest kgScheduleRequest = new KGScheduleRequest(scheduleGradeId);
            try {
                KGScheduleResponse kgScheduleResponse = kgScheduleRequest.doRequest();
                if (kgScheduleResponse == null) {
                    return null;
                } else {
                    kgScheduleData = kgScheduleResponse.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                kgScheduleData = null;
            }
            return kgScheduleData;
        }

        public void handleResult(boolean isSuccess, KGScheduleData scheduleData) throws Exception {
            Log.d(TAG, "ScheduleGetTask onPost isSuccess;" + isSuccess + " scheduleData:" + scheduleData);
            // Null is cached too, and getScheduleData treats it as a miss. Releasing the flag
            // before notifying lets a listener request another grade from its callback.
            scheduleDataCache.put(scheduleGradeId, scheduleData);
            scheduleTaskRunning.set(false);
            notifyScheduleListeners(scheduleGradeId, scheduleData);
        }
        
    }
}
