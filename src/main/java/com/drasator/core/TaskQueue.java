/*
 * Runs asynchronous tasks strictly one at a time, in enqueue order, on the handler's thread. A
 * task counts as running until it calls its TaskCallback, which clears the current slot and
 * schedules the next task.
 */
package com.drasator.core;

import android.os.Handler;

import java.util.ArrayList;

public class TaskQueue {

	private ArrayList<QueueTask> pending = new ArrayList<QueueTask>();
	private Handler handler;
	private QueueTask current;
	private byte[] lock = new byte[0];

	public TaskQueue(Handler handler) {
		this.handler = handler;
	}

	public TaskQueue() {
		// new Handler() binds to the calling thread's Looper, so this constructor needs a thread
		// that has one.
		this(new Handler());
	}

	public void enqueue(final QueueTask task) {
		synchronized(lock) {
			pending.add(task);
			// Each enqueue posts a drain; extra posts find a task running or the list empty and do
			// nothing.
			scheduleDrain();
		}
	}

	private void scheduleDrain() {
		handler.post(new Runnable() {
			public void run() {
				runNext();
			}
		});
	}

	private void runNext() {
		synchronized(lock) {
			if (current == null && !pending.isEmpty()) {
				final QueueTask task = pending.remove(0);
				current = task;
				task.start(new TaskCallback() {
					public void onDone() {
						onTaskFinished(task);
					}
				});
			}
		}
	}

	private void onTaskFinished(QueueTask task) {
		synchronized(lock) {
			// A callback for a task that is not current throws, and so does a second onDone from
			// the same task.
			if (task != current) {
				throw new IllegalArgumentException("unexpected task finished.");
			}
			current = null;
	 		scheduleDrain();
		}
	}

	public interface QueueTask {
		void start(TaskCallback callback);
	}

	public interface TaskCallback {
		void onDone();
	}

}
