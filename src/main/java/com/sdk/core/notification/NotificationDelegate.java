/*
 * Callbacks that receive a fetched item on success or a numeric status on failure.
 */
package com.sdk.core.notification;

public interface NotificationDelegate {
	void onSuccess(NotificationClient client, NotificationItem result);

	void onError(NotificationClient client, int error);
}
