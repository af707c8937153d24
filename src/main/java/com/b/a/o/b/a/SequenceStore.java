/*
 * Stores the highest notification sequence number seen so far in private shared preferences.
 * Fetches stamp the request options with that stored value, and saves only ever raise it.
 */
package com.b.a.o.b.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.core.notification.NotificationItem;
import com.sdk.core.notification.NotificationOptions;
import com.sdk.core.notification.ui.NotificationScheduler;

public class SequenceStore implements NotificationScheduler {
    private Context context;
    private SharedPreferences prefs;

    public SequenceStore(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPrefs() {
        if (prefs == null) {
            // The preferences file is opened on first access and cached for later calls.
            prefs = getContext().getSharedPreferences("PullNotification", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    @Override
    public void fetchNotification(NotificationOptions options) {
        options.setSequence(getLastSequence());
    }

    @Override
    public void saveNotification(NotificationItem item) {
        long sequence = item.getSequence();
        // An item whose sequence is equal to or lower than the stored one is ignored, so the
        // stored value never decreases.
        if (getLastSequence() < sequence) {
            getPrefs().edit().putLong("sequence", sequence).commit();
        }
    }

    @Override
    public long getLastSequence() {
        // Returns 0 until a sequence has been saved.
        return getPrefs().getLong("sequence", 0);
    }
}
