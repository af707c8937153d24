/*
 * Storage contract the presenter uses for the last seen sequence, saving shown items and receiving
 * fetch options.
 */
package com.sdk.core.notification.ui;

import com.sdk.core.notification.NotificationItem;
import com.sdk.core.notification.NotificationOptions;

public interface NotificationScheduler {
	long getLastSequence();
	
	void saveNotification(NotificationItem notification);
	
	void fetchNotification(NotificationOptions options);
}
