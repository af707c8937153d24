/*
 * Inert NotificationOptions returned by PullNotificationManager when no delegate is set: every
 * method ignores its argument and returns this, so chained configuration calls succeed and change
 * nothing.
 */
package com.app.core.integrations;

import com.sdk.core.notification.NotificationOptions;

class NoOpPullConfig implements NotificationOptions {

    @Override
    public NotificationOptions setHost(String host) {
        return this;
    }

    @Override
    public NotificationOptions setPackageName(String packageName) {
        return this;
    }

    @Override
    public NotificationOptions setSecure(Boolean secure) {
        return this;
    }

    @Override
    public NotificationOptions setSequence(long sequence) {
        return this;
    }

    @Override
    public NotificationOptions copy() {
        return this;
    }
}
