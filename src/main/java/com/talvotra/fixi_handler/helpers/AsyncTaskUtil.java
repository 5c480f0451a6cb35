package com.talvotra.fixi_handler.helpers;

import android.os.AsyncTask;

public class AsyncTaskUtil {

	/**
	 * Runs the task on the thread pool, so that tasks don't wait for each other.
	 */
	@SafeVarargs
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
