package com.bravavo.mercury.utils;

import android.os.AsyncTask;

/**
 * Runs tasks on the shared thread pool, so that one slow task does not hold up the others.
 */
public class AsyncExecutor {

    @SafeVarargs
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
