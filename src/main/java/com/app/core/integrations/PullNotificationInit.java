/*
 * Installs DefaultPullNotificationDelegate into the shared PullNotificationManager, so its
 * register and getConfig calls reach that provider.
 */
package com.app.core.integrations;

import android.content.Context;

public class PullNotificationInit {

    public static void initialize(Context context) {
        PullNotificationManager.getInstance().setDelegate(new DefaultPullNotificationDelegate());
    }

}
