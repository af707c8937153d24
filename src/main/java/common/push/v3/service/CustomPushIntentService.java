/*
 * Handles GCM callbacks for incoming messages, registration, unregistration and errors. Messages
 * with a display type of 1 to 15 are ad messages, and their bits choose a notification, a dialog
 * and the main activity. Other display types go to the app: by broadcast if the app has a matching
 * receiver, otherwise as a notification plus a dialog or an activity launch depending on push
 * style. A new registration ID is handed to PushApiIntentService for gateway registration, while
 * errors and unregistration are broadcast within the package.
 */
package common.push.v3.service;

import static common.push.v3.Consts.ACTION_BROADCAST_RECEIVE;
import static common.push.v3.Consts.ACTION_BROADCAST_REGISTER_ERROR;
import static common.push.v3.Consts.ACTION_BROADCAST_UNREGISTERED;
import static common.push.v3.Consts.ACTION_REGISTER_WITH_GATEWAY;
import static common.push.v3.Consts.EXTRA_KEY_ERROR_ID;
import static common.push.v3.Consts.EXTRA_KEY_PUSH_MESSAGE;
import static common.push.v3.Consts.EXTRA_KEY_REGISTRATION_ID;
import static common.push.v3.Consts.MSG_KEY_PLAY_SOUND;
import static common.push.v3.Consts.MSG_KEY_VIBRATE;
import static common.push.v3.Consts.PREF_KEY_SENDER_ID;
import static common.push.v3.Consts.PUSH_STYLE_DIALOG;
import static common.push.v3.Consts.PUSH_STYLE_INVOKE;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import common.push.PushNotification;
import common.push.v3.util.AdPushUtil;
import common.push.v3.util.PushUtil;

import java.util.List;

public class CustomPushIntentService extends GCMBaseIntentService {

    private static final String TAG = CustomPushIntentService.class.getSimpleName();

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(TAG, "onMessage: intent=" + intent);
        if (intent != null) {
            Log.d(TAG, "onMessage: extras=" + intent.getExtras());
            // A display type of -1 drops the message without any action.
            int displayType = PushUtil.getDisplayType(intent.getExtras());
            if (displayType != -1) {
                // The range 1 to 15 fits in four bits. For example, 5 takes the ad path, while 0
                // or 16 and above take the app path.
                if (displayType > 0 && displayType < 16) {
                    handleAdMessage(context, intent.getExtras());
                } else {
                    handleAppMessage(context, intent.getExtras());
                }
            }
        }
    }

    protected void handleAdMessage(Context context, Bundle extras) {
        Log.d(TAG, "handleAdMessage:start");
        // Recomputed from the same extras that onMessage passed in, so it matches the value that
        // routed here.
        int displayType = PushUtil.getDisplayType(extras);
        // Each bit is tested on its own: 3 (0x1|0x2) shows both a notification and a dialog. Bit
        // 0x8 has no handler here, so 8 passes the range test but can only trigger sound or
        // vibration.
        if ((displayType & 0x1) > 0) {
            AdPushUtil.showNotification(context, extras);
        }
        if ((displayType & 0x2) > 0) {
            AdPushUtil.showDialog(context, extras);
        }
        if ((displayType & 0x4) > 0) {
            AdPushUtil.showMainActivity(context, extras);
        }

        // Calling equals on the literal gives false when the key is missing. Only the exact
        // lowercase "true" plays sound, so "TRUE" does not.
        boolean playSound = "true".equals(extras.getString(MSG_KEY_PLAY_SOUND));
        Log.d(TAG, "playSound=" + playSound);
        if (playSound) {
            AdPushUtil.playSound(context, extras);
        }

        boolean enableVibrate = "true".equals(extras.getString(MSG_KEY_VIBRATE));
        Log.d(TAG, MSG_KEY_VIBRATE + "=" + enableVibrate);
        if (enableVibrate) {
            AdPushUtil.vibrate(context, extras);
        }
    }

    protected void handleAppMessage(Context context, Bundle extras) {
        Log.d(TAG, "handleAppMessage:start");
        Intent intent = new Intent(ACTION_BROADCAST_RECEIVE);
        // Restricting the broadcast to this package means the receiver check below counts only
        // this app's receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KEY_PUSH_MESSAGE, extras);

        // The query uses the same intent, including its package, that would be broadcast.
        if (hasBroadcastReceiver(context, intent)) {
            context.sendBroadcast(intent);
        } else {
            int pushStyle = PushNotification.getPushStyle(context);
            Log.d(TAG, "pushStyle=" + pushStyle);

            try {
                // The notification is shown whatever the push style; the dialog or activity launch
                // is added on top of it.
                PushUtil.showNotification(context, extras);
                if (pushStyle == PUSH_STYLE_DIALOG) {
                    PushUtil.showDialog(context, extras);
                } else if (pushStyle == PUSH_STYLE_INVOKE) {
                    PushUtil.invokeActivity(context, extras);
                } else {
                    Log.d(TAG, "Unsupported pushStyle=" + pushStyle);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to show dialog or to invoke application", e);
            }
        }
    }

    protected boolean hasBroadcastReceiver(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // A null or empty result means no receiver, so the notification path is used.
        return list != null && list.size() > 0;
    }

    @Override
    protected void onError(Context context, String errorId) {
        Intent intent = new Intent(ACTION_BROADCAST_REGISTER_ERROR);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KEY_ERROR_ID, errorId);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Explicit intent to PushApiIntentService, which compares this ID with the stored one
        // before calling the gateway.
        Intent intent = new Intent(context, PushApiIntentService.class);
        intent.setAction(ACTION_REGISTER_WITH_GATEWAY);
        intent.putExtra(EXTRA_KEY_REGISTRATION_ID, registrationId);
        context.startService(intent);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Intent intent = new Intent(ACTION_BROADCAST_UNREGISTERED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KEY_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    @Override
    protected String[] getSenderIds(Context context) {
        // handleRegisterAction writes this preference, so ACTION_REGISTER must have run first;
        // otherwise this throws.
        String senderId = PushNotification.getPreferences(context).getString(PREF_KEY_SENDER_ID, null);
        if (senderId == null) {
            throw new IllegalStateException("senderId is not set in the SharedPreferences");
        }
        return new String[] { senderId };
    }

}
