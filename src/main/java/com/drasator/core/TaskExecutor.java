/*
 * Thin entry point that hands an AsyncTask, its executor and its arguments to AsyncTaskUtils.
 */
package com.drasator.core;

import android.os.AsyncTask;

import com.b.a.util.AsyncTaskUtils;

import java.util.concurrent.Executor;

public class TaskExecutor {

	public static <A> AsyncTask<A,?,?> execute(Executor executor, AsyncTask<A, ?, ?> task, A... args) {
		return AsyncTaskUtils.executeTask(executor, task, args);
	}

}
