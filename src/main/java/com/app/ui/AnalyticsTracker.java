/*
 * Sends analytics to the shared FlurrySessionManager singleton. Session start and end are tied to
 * an Activity. Screen views and UI actions are logged as events named "screen" and "ui_action",
 * each with a single "name" parameter. Instances come only from the static create factory, and
 * every call goes straight to the shared session manager.
 */
package com.app.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drasator.framework.core.flurry.FlurrySessionManager;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    private Context appContext;

    public static AnalyticsTracker create(Context application) {
        return new AnalyticsTracker(application);
    }

    private AnalyticsTracker(Context appContext) {
        this.appContext = appContext;
    }

    public void startSession(Activity activity) {
        FlurrySessionManager.getInstance().startSession(activity);
    }

    public void stopSession(Activity activity) {
        FlurrySessionManager.getInstance().endSession(activity);
    }

    public void trackScreen(String screenName) {
        // Null or empty screen names are dropped instead of being logged, since TextUtils.isEmpty
        // is true for both.
        if (!TextUtils.isEmpty(screenName)) {
            FlurrySessionManager.getInstance().logEvent(
                    "screen",
                    new ParamBuilder()
                            .addParam("name", screenName)
                            .build()
            );
        }
    }

    public void trackUiAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            FlurrySessionManager.getInstance().logEvent(
                    "ui_action",
                    new ParamBuilder()
                            .addParam("name", action)
                            .build()
            );
        }
    }

    private static class ParamBuilder {
        private Map<String, String> params = new HashMap<String, String>();

        ParamBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Returns a copy, so adding more params to the builder afterwards does not change a map
         * already handed to logEvent.
         */
        Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
