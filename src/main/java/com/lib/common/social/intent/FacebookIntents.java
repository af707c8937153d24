package com.lib.common.social.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that share text through the Facebook app.
 */
public class FacebookIntents {
    private static final String PACKAGE = "com.facebook.katana";
    private static FacebookIntents instance = new FacebookIntents();

    public static FacebookIntents getInstance() {
        return instance;
    }

    public Intent createIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Limits resolution to that package. Without the app installed, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage(PACKAGE);
        return intent;
    }
}
