// Stand-in for the AdColony 2.x SDK's static API (a vendor jar, not served here): only the members the
// app calls. It keeps the configuration and listeners; no video is ever available.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class AdColony {
    private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<>();
    private static String appId;
    private static boolean paused;

    private AdColony() {
    }

    public static synchronized void configure(Activity activity, String options, String appId, String... zoneIds) {
        AdColony.appId = appId;
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        if (!v4vcListeners.contains(listener)) {
            v4vcListeners.add(listener);
        }
    }

    public static synchronized void pause() {
        paused = true;
    }

    public static synchronized void resume(Activity activity) {
        paused = false;
    }
}
