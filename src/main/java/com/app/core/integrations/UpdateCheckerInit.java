/*
 * Installs DefaultUpdateChecker into the shared UpdateChecker so its checks and getChecker use
 * that factory.
 */
package com.app.core.integrations;

import android.content.Context;

public class UpdateCheckerInit {

    public static void initialize(Context context) {
        UpdateChecker.getInstance().setDelegate(new DefaultUpdateChecker());
    }

}
