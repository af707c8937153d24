package app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import common.push.v3.Consts;

/**
 * Hears the push gateway's answer to a registration (PushApiIntentService broadcasts it within
 * this package) and logs the outcome; the token itself is already stored by the service.
 */
public class PushTokenRegisteredBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PushToken";

    /**
     * Registers a receiver for the registered and register-error broadcasts on the application
     * context, so it lives as long as the process.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Consts.ACTION_BROADCAST_REGISTERED);
        filter.addAction(Consts.ACTION_BROADCAST_REGISTER_ERROR);
        Context app = context.getApplicationContext();
        // From API 33 the flag can be given; NOT_EXPORTED limits the receiver to broadcasts from
        // this app and the system.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(new PushTokenRegisteredBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(new PushTokenRegisteredBroadcastReceiver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Consts.ACTION_BROADCAST_REGISTERED.equals(intent.getAction())) {
            Log.i(TAG, "push token registered (new: "
                    + intent.getBooleanExtra(Consts.EXTRA_KEY_NEW_PUSH_API_TOKEN, false) + ")");
        } else {
            Log.w(TAG, "push registration failed: " + intent.getStringExtra(Consts.EXTRA_KEY_ERROR_ID));
        }
    }
}
