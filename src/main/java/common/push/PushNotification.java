/*
 * Static helpers for push setup. They start registration through an intent service, register with
 * GCM directly, and read and write the push display style and API prefix in one private
 * preferences file. The setters use commit(), so each value is saved before the call returns.
 */
package common.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;

import common.push.v3.Consts;
import common.push.v3.service.PushApiIntentService;

public class PushNotification {
    private static final String TAG = PushNotification.class.getSimpleName();

    /**
     * Holds the outcome of registerToGCM: result is one of the two constants, and registrationId
     * is set only when the device was already registered.
     */
    public static class GCMRegisterResult {
        public static final int RESULT_REGISTERING = 1;
        public static final int RESULT_ALREADY_REGISTERED = 2;

        public boolean isResultRegistering() {
            return result == RESULT_REGISTERING;
        }

        public boolean isResultAlreadyRegistered() {
            return result == RESULT_ALREADY_REGISTERED;
        }
        /**
         * Registration result.
         */
        public int result;
        /**
         * Registration id.
         */
        public String registrationId;
    }

    public static int getPushStyle(Context context) {
        // Falls back to the dialog style when no style has been saved.
        return getPreferences(context).getInt(Consts.PREF_KEY_PUSH_STYLE, Consts.PUSH_STYLE_DIALOG);
    }

    public static void initialize(Context context, String senderId) {
        // The work runs in PushApiIntentService, which gets the ACTION_REGISTER action and the
        // sender id as an extra; startService only hands it off and returns.
        Intent intent = new Intent(context, PushApiIntentService.class);
        intent.setAction(Consts.ACTION_REGISTER);
        intent.putExtra(Consts.EXTRA_KEY_SENDER_ID, senderId);
        context.startService(intent);
    }

    public static void initialize(Context context, String apiKey, String senderId) {
        // The API key is ignored; only the sender id is passed on.
        initialize(context, senderId);
    }

    public static GCMRegisterResult registerToGCM(Context context, String senderId) {
        // Both checks run before any registration state is read, so an unsupported device or an
        // incomplete manifest fails here.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        GCMRegisterResult result = new GCMRegisterResult();
        if (GCMRegistrar.isRegistered(context)) {
            result.result = GCMRegisterResult.RESULT_ALREADY_REGISTERED;
            result.registrationId = GCMRegistrar.getRegistrationId(context);
        } else {
            // Registration finishes later, so a REGISTERING result carries no registration id.
            GCMRegistrar.register(context, senderId);
            result.result = GCMRegisterResult.RESULT_REGISTERING;
        }
        return result;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Consts.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setPushStyle(Context context, int style) {
        getPreferences(context).edit().putInt(Consts.PREF_KEY_PUSH_STYLE, style).commit();
    }

    public static void unregister(Context context) {
        GCMRegistrar.unregister(context);
    }

    public static String getApiPrefix(Context context) {
        // Returns null until setApiPrefix has stored a value.
        return getPreferences(context).getString(Consts.PREF_KEY_API_PREFIX, null);
    }

    public static void setApiPrefix(Context context, String prefix) {
        getPreferences(context).edit().putString(Consts.PREF_KEY_API_PREFIX, prefix).commit();
    }
}
