// Stand-in for the Flurry Analytics SDK's FlurryAgent (a vendor jar, not served here): only the members
// the app calls. Sessions are counted and events written to the log; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static int openSessions;

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        openSessions++;
        Log.i(TAG, "session started (" + openSessions + " open)");
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        Log.i(TAG, "session ended (" + openSessions + " open)");
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        if (openSessions > 0 || apiKey != null) {
            Log.i(TAG, "event " + eventName + " " + parameters);
        }
    }
}
