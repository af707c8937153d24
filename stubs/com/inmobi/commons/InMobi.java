// Stand-in for the InMobi SDK's initializer (a vendor jar, not served here): it only keeps the
// property id.
package com.inmobi.commons;

import android.content.Context;

public final class InMobi {
    private static String propertyId;

    private InMobi() {
    }

    public static synchronized void initialize(Context context, String propertyId) {
        InMobi.propertyId = propertyId;
    }
}
