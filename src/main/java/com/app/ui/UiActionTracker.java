/*
 * Shared entry point that logs a UI action by creating a fresh AnalyticsTracker for the given
 * context on each call.
 */
package com.app.ui;

import android.content.Context;

public class UiActionTracker {
    private static UiActionTracker instance = new UiActionTracker();

    public static UiActionTracker getInstance() {
        return instance;
    }

    public void trackUiAction(Context appContext, String action) {
        AnalyticsTracker.create(appContext).trackUiAction(action);
    }
}
