package com.yunos.tv.edu.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small jobs (database writes and the like) one after another on a background thread.
 */
public class TaskExecutor {

    private static final TaskExecutor sInstance = new TaskExecutor();

    /**
     * One thread, so jobs run in the order they are given and never two at once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
