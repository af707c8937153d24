/*
 * Serializes notification dialogs through a task queue. Each scheduled item becomes a queued task
 * that, once started, shows the dialog and keeps the queue's callback. When the user accepts or
 * declines, the callback's onDone is invoked.
 */
package com.sdk.core.notification.ui;

import com.drasator.core.TaskQueue;
import com.sdk.core.notification.NotificationItem;

import java.util.HashMap;
import java.util.Map;

public class NotificationTracker implements NotificationListener {
	private TaskQueue scheduler;
	private Map<NotificationItem, PendingNotification> pending = new HashMap<NotificationItem, PendingNotification>();

	public NotificationTracker(TaskQueue scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void onScheduled(final NotificationPresenter presenter,
			final NotificationItem result) {
		// An item enters the map only when its task starts, so this check skips items already
		// showing; keys compare by the item's equals.
		if (!pending.containsKey(result))
			scheduler.enqueue(new TaskQueue.QueueTask() {
				@Override
				public void start(TaskQueue.TaskCallback callback) {
					PendingNotification current = new PendingNotification(
							result, callback);
					pending.put(result, current);
					presenter.showFor(result);
				};
			});
	}

	@Override
	public void onStarted(NotificationPresenter presenter) {
	}

	@Override
	public void onAccepted(NotificationPresenter helper,
			final NotificationItem result) {
		cancel(result);
	}

	@Override
	public void onDeclined(NotificationPresenter helper,
			final NotificationItem result) {
		cancel(result);
	}

	private void cancel(final NotificationItem result) {
		// Removing first means a second accept or decline for the same item does not call onDone
		// again.
		PendingNotification task = pending.remove(result);
		if (task != null)
			task.handle.onDone();
	}

	private static class PendingNotification {
		private NotificationItem item;
		private TaskQueue.TaskCallback handle;

		PendingNotification(NotificationItem item, TaskQueue.TaskCallback handle) {
			this.item = item;
			this.handle = handle;
		}

	}
}
