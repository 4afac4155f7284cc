/*
 * Starts an AsyncTask on the shared thread pool, so tasks run in parallel rather than one at a
 * time.
 */
package com.renralia.joshige.tenka.en.task;

import android.os.AsyncTask;

public class TaskExecutor {
    public static <Param, Progress, Result> void execute(final AsyncTask<Param, Progress, Result> task, final Param...params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
