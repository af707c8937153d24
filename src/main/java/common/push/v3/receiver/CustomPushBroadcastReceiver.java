/*
 * Points the GCM base receiver at CustomPushIntentService by returning that class's name, so
 * incoming GCM intents are handled there.
 */
package common.push.v3.receiver;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import common.push.v3.service.CustomPushIntentService;

public class CustomPushBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return CustomPushIntentService.class.getCanonicalName();
    }

}
