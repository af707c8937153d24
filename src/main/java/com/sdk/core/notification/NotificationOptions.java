/*
 * Settings contract whose setters return the options so calls can chain, with copy giving a
 * request its own instance.
 */
package com.sdk.core.notification;

public interface NotificationOptions {
	public NotificationOptions copy();

	public NotificationOptions setSequence(long sequence);

	public NotificationOptions setSecure(Boolean secure);

	public NotificationOptions setHost(String host);

	public NotificationOptions setPackageName(String packageName);
}
