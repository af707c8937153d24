/*
 * Stand-in for the legacy GCM client library's GCMRegistrar (gcm.jar). The GCM service no longer
 * exists: this stand-in hands out a registration id made on the device and answers through the
 * same com.google.android.c2dm.intent.REGISTRATION broadcast the real service sent, so the app's
 * receiver and intent service run as they did.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device can use this stand-in. */
    public static void checkDevice(Context context) {
    }

    /** The app must declare a receiver for the REGISTRATION broadcast. */
    public static void checkManifest(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for " + ACTION_REGISTRATION);
        }
    }

    /** Answers with a new registration id. */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The stored id, "" when not registered. */
    public static String getRegistrationId(Context context) {
        // Unlike the real library, this stub keeps a stored id after the app version changes
        // instead of returning "".
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /** Stores the id given by a REGISTRATION answer ("" clears it); called by the intent service. */
    public static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
