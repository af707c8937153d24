/*
 * Presenter callbacks for a newer item to show, nothing to show, and the dialog's accept or
 * decline.
 */
package com.sdk.core.notification.ui;

import com.sdk.core.notification.NotificationItem;

public interface NotificationListener {
	void onScheduled(NotificationPresenter helper, NotificationItem result);

	void onStarted(NotificationPresenter helper);

	void onAccepted(NotificationPresenter helper, NotificationItem result);

	void onDeclined(NotificationPresenter helper, NotificationItem result);
}
