// Stand-in for the Millennial Media SDK's initializer (a vendor jar, not served here): it only records
// that it ran.
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {
    private static boolean initialized;

    private MMSDK() {
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }
}
