package com.app.downloads;

import android.os.AsyncTask;

import com.b.a.util.AsyncTaskUtils;

import java.util.concurrent.Executor;

/**
 * Runs the download tasks on the shared AsyncTask pool, so several downloads and lookups can run
 * at once.
 */
public class TaskExecutor implements Executor {
    private static final TaskExecutor sInstance = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return sInstance;
    }

    public static TaskExecutor getExecutor() {
        // The same instance that getInstance returns.
        return sInstance;
    }

    @Override
    public void execute(Runnable command) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(command);
    }

    /**
     * Runs the task on the shared pool, not on AsyncTask's default serial executor, so tasks can
     * overlap.
     */
    public <A> AsyncTask<A, ?, ?> execute(AsyncTask<A, ?, ?> task, A... args) {
        return AsyncTaskUtils.executeTask(AsyncTask.THREAD_POOL_EXECUTOR, task, args);
    }
}
