package com.lib.common.social.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intents that share text through WhatsApp.
 */
public class WhatsAppIntents {
    private static final String PACKAGE = "com.whatsapp";
    private static WhatsAppIntents instance = new WhatsAppIntents();

    public static WhatsAppIntents getInstance() {
        return instance;
    }

    /**
     * Flag 0 asks for no extra info, because only whether the package exists matters.
     */
    public boolean isWhatsAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Intent createIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Limits resolution to WhatsApp. Check isWhatsAppInstalled first, as startActivity throws
        // ActivityNotFoundException when the app is absent.
        intent.setPackage(PACKAGE);
        return intent;
    }
}
