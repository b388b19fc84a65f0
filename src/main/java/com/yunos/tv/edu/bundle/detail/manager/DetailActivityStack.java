/*
 * Keeps one shared first-in, first-out queue of weak references to detail activities, so the
 * oldest ones can be finished once too many are open. Callers add each activity at the tail with
 * pushActivity. finishOverflowActivities then takes entries from the head until fewer than the
 * configured limit remain. Weak references let a destroyed activity be collected while it is still
 * queued.
 */
package com.yunos.tv.edu.bundle.detail.manager;

import android.app.Activity;
import android.util.Log;

import com.yunos.tv.edu.AppSettings;

import java.lang.ref.WeakReference;
import java.util.Deque;
import java.util.LinkedList;

public class DetailActivityStack {
    private final String logTag = "YDAM";
    private static DetailActivityStack instance = null;
    private Deque<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();

    private DetailActivityStack() {
    }

    public static DetailActivityStack getInstance() {
        if (instance == null) {
            synchronized (DetailActivityStack.class) {
                if (instance == null) {
                    instance = new DetailActivityStack();
                }
            }
        }
        return instance;
    }

    public boolean pushActivity(WeakReference<Activity> activity) {
        return activities.offer(activity);
    }

    public WeakReference<Activity> pollActivity() {
        return activities.poll();
    }

    /**
     * Removes the most recently pushed entry from the tail, the opposite end from pollActivity.
     */
    public WeakReference<Activity> pollLastActivity() {
        return activities.pollLast();
    }

    public WeakReference<Activity> peekLastActivity() {
        return activities.peekLast();
    }

    public int size() {
        return activities.size();
    }

    public void finishOverflowActivities() {
        // Loops until the size drops below the limit. For example, a limit of 3 with 4 entries
        // removes two and leaves 2. If the limit is zero or less, the size() > 0 guard stops the
        // loop once the queue is empty.
        while (size() > 0 && size() >= AppSettings.getDetailActivityNumbers()) {
            Log.d(logTag, "队列detailactivity超过" + AppSettings.getDetailActivityNumbers() + "个，size()=" + size());
            WeakReference<Activity> weakRef = pollActivity();
            if (weakRef != null && weakRef.get() != null) {
                Log.d(logTag, "队列detailactivity超过" + AppSettings.getDetailActivityNumbers() + "个，结束第1个detailactivity!!!" + weakRef.get());
                weakRef.get().finish();
            } else {
                // A reference whose activity was already collected is still removed and still
                // shrinks the queue, but nothing is finished.
                Log.d(logTag, "队列detailactivity超过" + AppSettings.getDetailActivityNumbers() + "个，bug no one finished!!!");
            }
        }
    }
}
