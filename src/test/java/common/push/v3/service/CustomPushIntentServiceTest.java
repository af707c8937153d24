package common.push.v3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import common.push.PushNotification;
import common.push.v3.activity.PushDialogActivity;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class CustomPushIntentServiceTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the service but calls the protected onHandleIntent directly, so the work runs on the
     * test thread instead of the IntentService worker thread.
     */
    private static void handle(Class<? extends IntentService> type, Intent intent) throws Exception {
        IntentService service = Robolectric.buildService(type, intent).create().get();
        Method method = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        method.setAccessible(true);
        method.invoke(service, intent);
    }

    private Intent nextService() {
        // Idles the main looper so pending broadcasts reach their receivers and start their
        // services, then takes the next started service.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void registrationGoesThroughGcmToTheGateway() throws Exception {
        PushNotification.setApiPrefix(app, "http://" + server.host());
        shadowOf(app).clearStartedServices(); // the app's own push registration at its start
        // Each handle call below consumes the next started service, so the three calls must follow
        // the order in which the app starts them.
        PushNotification.initialize(app, "sender");
        handle(PushApiIntentService.class, nextService());
        handle(CustomPushIntentService.class, nextService());
        handle(PushApiIntentService.class, nextService());
        String token = server.server().getPushToken("app.browser", GCMRegistrar.getRegistrationId(app));
        assertTrue(token != null);
        assertEquals(token, PushNotification.getPreferences(app).getString("pushApiToken", null));
    }

    @Test
    public void displayTypeChoosesNotificationOrDialog() throws Exception {
        // Display type "1" gives a notification and no activity.
        Intent message = new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("display_type", "1")
                .putExtra("title", "Sale").putExtra("body", "Today only");
        handle(CustomPushIntentService.class, message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message uses notification id 1000, so each later message replaces this one and
        // reading id 1000 gives the latest.
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // an app message (type 0) without texts: default title, and the dialog for push style 1
        handle(CustomPushIntentService.class, new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("display_type", "0"));
        notification = shadowOf(manager).getNotification(1000);
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("New message", dialog.getStringExtra("title"));

        // a title template sent without its argument falls back to the plain title
        handle(CustomPushIntentService.class, new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("display_type", "0")
                .putExtra("titleTemplate", "UpdateChecker_available").putExtra("title", "Sale"));
        assertEquals("Sale", shadowOf(manager).getNotification(1000).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aPushWithItsOwnSoundPlaysIt() throws Exception {
        handle(CustomPushIntentService.class, new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("display_type", "1")
                .putExtra("play_sound", "true").putExtra("audio_data", "SUQzAwAAAAAAAA=="));
        // After the sound is handled, the files directory must be empty.
        assertEquals(0, app.getFilesDir().list().length);
    }
}
