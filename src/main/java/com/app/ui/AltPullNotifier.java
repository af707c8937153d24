/*
 * Counts pull events down from an initial value (5 by default) and asks PullNotificationManager
 * for a local notification when the count reaches zero. Every step checks isEnabled, so nothing
 * changes while the V2 local-notification feature is off. The requestPending flag blocks a second
 * request until onResult arrives. A successful result restores the count. A failed one leaves it
 * at zero, so the next pull event requests again. For example, with initialCount 5, the fifth
 * onPullEvent triggers the request.
 */
package com.app.ui;

import android.content.Context;

import com.app.core.integrations.PullNotificationManager;
import com.app.core.integrations.PullNotificationManager.PullNotificationCallback;
import com.sdk.core.notification.NotificationOptions;

public class AltPullNotifier implements PullNotificationCallback {
    /**
     * Set when a request is registered and cleared in onResult. It prevents overlapping requests.
     */
    private boolean requestPending;
    private String notificationTag;
    private int initialCount;
    private int remainingCount;

    public AltPullNotifier(Context context, String notificationTag) {
        this(context, 5, notificationTag);
    }

    public AltPullNotifier(Context context, int initialCount, String notificationTag) {
        this.initialCount = initialCount;
        this.remainingCount = initialCount;
        this.notificationTag = notificationTag;
    }

    public boolean isEnabled() {
        return FeatureFlags.getInstance().isLocalNotificationV2Enabled();
    }

    public void onPullEvent(Context context) {
        decrement();
        fireIfDue(context);
    }

    public void fireIfDue(Context context) {
        if (isDue()) {
            requestNotification(context);
        }
    }

    public void decrement() {
        if (isEnabled()) {
            // Stops at zero, so extra events after the count runs out keep it at zero instead of
            // going negative.
            if (remainingCount > 0) {
                remainingCount--;
            }
        }
    }

    public boolean isDue() {
        return isEnabled() && remainingCount == 0;
    }

    public void requestNotification(Context context) {
        if (isEnabled() && !requestPending) {
            // The package name from the shared request config is overridden with notificationTag.
            NotificationOptions notificationOptions =
                    ServiceRequests
                            .buildLocalNotificationRequest(context)
                            .setPackageName(notificationTag);

            requestPending = true;
            PullNotificationManager.getInstance().register(null,
                    context.getSharedPreferences("AltPullNotification", Context.MODE_PRIVATE),
                    context, notificationOptions, this);
        }
    }

    public void resetCount() {
        remainingCount = initialCount;
    }

    @Override
    public void onResult(boolean result) {
        // Cleared on every result, success or failure, so a later event can request again.
        requestPending = false;
        if (result) {
            resetCount();
        }
    }
}
