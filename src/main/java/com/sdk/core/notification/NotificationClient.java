/*
 * Contract for a one-shot fetch that reports its outcome to a delegate.
 */
package com.sdk.core.notification;

public interface NotificationClient {
	void setDelegate(NotificationDelegate delegate);

	void execute(NotificationOptions settings);
}
