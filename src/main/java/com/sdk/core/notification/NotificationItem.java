/*
 * Read-only view of a fetched notification: its sequence, target URI and display texts.
 */
package com.sdk.core.notification;

import android.net.Uri;

public interface NotificationItem {
	long getSequence();

	Uri getUri();

	String getMessage();

	String getOkButton();

	String getCancelButton();
}
