/*
 * Singleton front for pull notifications that forwards to a pluggable provider. register fills in
 * a fresh TaskQueue, the private "PullNotification" preferences and a do-nothing callback for any
 * null argument, then hands off to the provider. With no provider set, register does nothing at
 * all and getConfig returns a no-op options object instead.
 */
package com.app.core.integrations;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasator.core.TaskQueue;
import com.sdk.core.notification.NotificationOptions;

public class PullNotificationManager {

    private static PullNotificationManager instance = new PullNotificationManager();

    public static PullNotificationManager getInstance() {
        return instance;
    }

    private PullNotificationProvider delegate;

    public void setDelegate(PullNotificationProvider delegate) {
        this.delegate = delegate;
    }

    /**
     * The options argument is passed through unchanged, even when null; only the queue,
     * preferences and callback get defaults.
     */
    public void register(TaskQueue taskQueue, SharedPreferences preferences, Context context, NotificationOptions options, PullNotificationCallback callback) {
        if (delegate != null) {
            // Defaults are built only when a provider exists, so calls made before one is
            // installed create nothing.
            if (taskQueue == null) {
                taskQueue = new TaskQueue();
            }
            if (preferences == null) {
                preferences = context.getSharedPreferences("PullNotification", Context.MODE_PRIVATE);
            }
            if (callback == null) {
                callback = new PullNotificationCallback() {
                    @Override
                    public void onResult(boolean started) {
                        // do nothing
                    }
                };
            }
            delegate.run(taskQueue, preferences, context, options, callback);
        }
    }

    /**
     * The returned object comes from the provider when one is set, so with
     * DefaultPullNotificationDelegate installed it is a ClientSettings.
     */
    public NotificationOptions getConfig() {
        if (delegate == null) {
            return new NoOpPullConfig();
        }
        return delegate.createConfig();
    }

    public interface PullNotificationProvider {

        void run(TaskQueue taskQueue, SharedPreferences preferences, Context context, NotificationOptions options, PullNotificationCallback callback);

        NotificationOptions createConfig();
    }

    public interface PullNotificationCallback {
        void onResult(boolean wasPresented);
    }

}
