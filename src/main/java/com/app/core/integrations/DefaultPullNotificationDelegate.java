/*
 * Default provider behind PullNotificationManager: it supplies a ClientSettings as the options
 * object and, when run, starts a NotificationPresenter backed by an HttpNotificationClient. A
 * NotificationTracker subclass turns presenter events into the manager's single boolean callback.
 */
package com.app.core.integrations;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasator.core.TaskQueue;
import com.sdk.core.notification.NotificationItem;
import com.sdk.core.notification.NotificationOptions;
import com.sdk.core.notification.http.ClientSettings;
import com.sdk.core.notification.http.HttpNotificationClient;
import com.sdk.core.notification.ui.NotificationPresenter;
import com.sdk.core.notification.ui.NotificationTracker;

class DefaultPullNotificationDelegate implements PullNotificationManager.PullNotificationProvider {

    @Override
    public NotificationOptions createConfig() {
        return new ClientSettings();
    }

    @Override
    public void run(TaskQueue taskQueue, SharedPreferences preferences, Context context,
                    NotificationOptions options, final PullNotificationManager.PullNotificationCallback callback) {
        // Each override calls super first so the base tracker's handling still runs, then reports
        // to the callback: false when the presenter starts, true once an item is accepted or
        // declined.
        NotificationTracker listener = new NotificationTracker(taskQueue) {
            @Override
            public void onStarted(NotificationPresenter presenter) {
                super.onStarted(presenter);
                callback.onResult(false);
            }

            @Override
            public void onAccepted(NotificationPresenter presenter, NotificationItem item) {
                super.onAccepted(presenter, item);
                callback.onResult(true);
            }

            @Override
            public void onDeclined(NotificationPresenter presenter, NotificationItem item) {
                super.onDeclined(presenter, item);
                callback.onResult(true);
            }
        };
        // Presentation starts right away and results come back later through the tracker above,
        // not as a return value.
        NotificationPresenter.create(context, null, listener).start(new HttpNotificationClient(context), options);
    }

}
