/*
 * Runs registration and block requests one at a time on the IntentService worker thread, choosing
 * the handler by intent action. Registering stores the sender ID and registers with GCM, then
 * either waits for the GCM callback or, if already registered, moves straight to gateway
 * registration. Gateway registration reuses the stored token when the registration ID is unchanged
 * and a token exists; otherwise it calls the push gateway, saves the ID and token on success, and
 * broadcasts either registered or error. Blocking forwards a message ID to the gateway.
 */
package common.push.v3.service;

import static common.push.v3.Consts.ACTION_BLOCK;
import static common.push.v3.Consts.ACTION_BROADCAST_REGISTERED;
import static common.push.v3.Consts.ACTION_BROADCAST_REGISTER_ERROR;
import static common.push.v3.Consts.ACTION_REGISTER;
import static common.push.v3.Consts.ACTION_REGISTER_WITH_GATEWAY;
import static common.push.v3.Consts.EXTRA_KEY_ERROR_ID;
import static common.push.v3.Consts.EXTRA_KEY_NEW_PUSH_API_TOKEN;
import static common.push.v3.Consts.EXTRA_KEY_PUSH_API_TOKEN;
import static common.push.v3.Consts.EXTRA_KEY_REGISTRATION_ID;
import static common.push.v3.Consts.EXTRA_KEY_SENDER_ID;
import static common.push.v3.Consts.PREF_KEY_REFERRER;
import static common.push.v3.Consts.PREF_KEY_SENDER_ID;
import static common.push.v3.activity.PushDialogActivity.EXTRA_MESSAGE_ID;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import common.push.PushNotification;
import common.push.PushNotification.GCMRegisterResult;
import common.push.v3.Consts;
import common.push.v3.util.PushGatewayAPI;

import java.util.TimeZone;

public class PushApiIntentService extends IntentService {

    private static final String TAG = PushApiIntentService.class.getSimpleName();

    public PushApiIntentService() {
        // The name passed to IntentService labels its worker thread.
        super("PushResponseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action=" + action);
        // A RuntimeException from any handler is logged here instead of propagating out of
        // onHandleIntent.
        try {
            if (ACTION_REGISTER.equals(action)) {
                handleRegisterAction(intent);
            } else if (ACTION_REGISTER_WITH_GATEWAY.equals(action)) {
                handleRegisterWithGatewayAction(intent);
            } else if(ACTION_BLOCK.equals(action)) {
                handleBlockAction(intent);
            } else {
                Log.d(TAG, "Unsupported action:" + action);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Action " + action + " failed.", e);
        }
    }

    private void handleRegisterAction(Intent intent) {
        String senderId = intent.getStringExtra(EXTRA_KEY_SENDER_ID);
        // commit writes synchronously before registerToGCM runs, because
        // CustomPushIntentService.getSenderIds reads the sender ID back from preferences.
        PushNotification.getPreferences(this).edit().putString(PREF_KEY_SENDER_ID, senderId).commit();
        GCMRegisterResult result = PushNotification.registerToGCM(this, senderId);
        // A new registration reaches onRegistered and ACTION_REGISTER_WITH_GATEWAY later; an existing
        // one is passed on here, since no callback will come.
        if (result.isResultAlreadyRegistered()) {
            // Already registered: continue with the existing registration ID.
            Intent originalIntent = new Intent();
            // This is a fresh intent with no action; handleRegisterWithGatewayAction reads only
            // its registration ID extra.
            originalIntent.putExtra(EXTRA_KEY_REGISTRATION_ID, result.registrationId);
            handleRegisterWithGatewayAction(originalIntent);
        }
    }

    private void handleRegisterWithGatewayAction(Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_KEY_REGISTRATION_ID);
        SharedPreferences sharedPref = PushNotification.getPreferences(this);
        String pushApiToken = sharedPref.getString(Consts.PREF_KEY_PUSH_API_TOKEN, null);
        String oldRegistrationId = sharedPref.getString(Consts.PREF_KEY_REGISTRATION_ID, null);
        Intent broadcastIntent;
        // Example: with stored ID "A" and a token present, an incoming "A" reuses the token, while
        // an incoming "B" registers again. An incoming null also registers, because
        // "A".equals(null) is false.
        boolean shouldRegisterPushToken = TextUtils.isEmpty(oldRegistrationId) || TextUtils.isEmpty(pushApiToken)
                || !oldRegistrationId.equals(registrationId);
        if (shouldRegisterPushToken) {
            PushGatewayAPI.RegisterParam param = new PushGatewayAPI.RegisterParam();
            param.packageId = getPackageName();
            param.registrationId = registrationId;
            param.locale = getResources().getConfiguration().locale;
            param.tz = TimeZone.getDefault();
            // The referrer is null if it was never stored.
            param.referrer = sharedPref.getString(PREF_KEY_REFERRER, null);

            PushGatewayAPI.Result result = PushGatewayAPI.register(getApplicationContext(), param);
            if (result.isStatusOk()) {
                final String newPushApiToken = result.token;
                // The ID and token are written in one commit so the stored pair always matches
                // what the gateway returned.
                sharedPref.edit().putString(Consts.PREF_KEY_REGISTRATION_ID, registrationId)
                        .putString(Consts.PREF_KEY_PUSH_API_TOKEN, newPushApiToken).commit();
                broadcastIntent = new Intent(ACTION_BROADCAST_REGISTERED);
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra(EXTRA_KEY_REGISTRATION_ID, registrationId);
                broadcastIntent.putExtra(EXTRA_KEY_PUSH_API_TOKEN, newPushApiToken);
                broadcastIntent.putExtra(EXTRA_KEY_NEW_PUSH_API_TOKEN, true);
            } else {
                // On failure the stored ID and token are left unchanged, so the next attempt with
                // the new ID contacts the gateway again.
                broadcastIntent = new Intent(ACTION_BROADCAST_REGISTER_ERROR);
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra(EXTRA_KEY_ERROR_ID, result.message);
            }
        } else {
            broadcastIntent = new Intent(ACTION_BROADCAST_REGISTERED);
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra(EXTRA_KEY_REGISTRATION_ID, registrationId);
            broadcastIntent.putExtra(EXTRA_KEY_PUSH_API_TOKEN, pushApiToken);
            broadcastIntent.putExtra(EXTRA_KEY_NEW_PUSH_API_TOKEN, false);
        }
        // Exactly one broadcast is sent on every path: registered with a new token, registered
        // with the reused token, or error.
        sendBroadcast(broadcastIntent);
    }
    
    private void handleBlockAction(Intent intent) {
        Log.d(TAG, "Handling BLOCK action");
        // The message ID comes from the dialog's intent and may be null if that extra was never
        // set.
        PushGatewayAPI.sendBlock(this, intent.getStringExtra(EXTRA_MESSAGE_ID));
    }

}
