/*
 * Initializes MMSDK at most once per process, with a static lock guarding the flag so concurrent
 * callers cannot initialize it twice; the SDK is given the application context.
 */
package com.ads.init;

import android.content.Context;

import com.millennialmedia.android.MMSDK;

public class MMSDKInitializer {
    private static boolean initialized = false;
    private static byte[] lock = new byte[0];

    public static void initialize(final Context context) {
        synchronized (lock) {
            if (!initialized) {
                MMSDK.initialize(context.getApplicationContext());
                initialized = true;
            }
        }
    }
}
