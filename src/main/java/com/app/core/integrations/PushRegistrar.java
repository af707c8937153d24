/*
 * Registers for push messages only when a non-empty sender id is stored under
 * "push_notification_sender_id"; otherwise it does nothing. The application context is used for
 * both steps, and the token receiver is registered before PushNotification is initialized.
 */
package com.app.core.integrations;

import android.content.Context;
import android.text.TextUtils;

import app.PushTokenRegisteredBroadcastReceiver;

import com.drasator.core.app.PreferenceStore;

import common.push.PushNotification;

public class PushRegistrar {

    public static void register(Context context) {
        Context app = context.getApplicationContext();
        String senderId = PreferenceStore.getString(app, "push_notification_sender_id", null);
        if (!TextUtils.isEmpty(senderId)) {
            PushTokenRegisteredBroadcastReceiver.register(app);
            PushNotification.initialize(app, senderId);
        }
    }

}
