package com.b.a.util;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

/**
 * Utils related to {@link android.os.AsyncTask}.
 */
public class AsyncTaskUtils {
	/**
	 * A compatibility method on {@link android.os.AsyncTask#execute} to allow starting tasks on
	 * any thread-pool. On API level 11 and above, if an Executor is specified, it is used, and otherwise
	 * this defaults to the legacy {@link android.os.AsyncTask#execute} method.
	 *
	 * @param e The Executor to use, if applicable. On older platforms, this argument is ignored. Specify
	 *          {@code null} to use the default.
	 * @param t The task to execute.
	 * @param args Arguments to send to the task.
	 * @param <A> The type of the arguments passed to the task.
	 * @return The task, for convenience.
	 */
	public static <A> AsyncTask<A, ?, ?> executeTask(Executor e, AsyncTask<A, ?, ?> t, A... args) {
		// An executor is used only on API 11 and above and only if it is non-null. In every other
		// case the plain execute is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && e != null) {
			return t.executeOnExecutor(e, args);
		} else {
			return t.execute(args);
		}
	}
}
