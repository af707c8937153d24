package com.sdk.core.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.drasator.core.TaskQueue;
import com.sdk.core.notification.http.ClientSettings;
import com.sdk.core.notification.http.HttpNotificationClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationPresenterTest {

    @Test
    public void aNewSequenceShowsOnceAndNotTwice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notification/android/app.browser/spec.json", exchange -> {
            byte[] answer = ("{\"package\":\"app.browser\",\"sequence\":5,\"uri\":\"http://127.0.0.1/news\","
                    + "\"message\":{\"en\":\"News!\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        final int[] started = new int[1];
        NotificationTracker tracker = new NotificationTracker(new TaskQueue(new Handler(Looper.getMainLooper()))) {
            @Override
            public void onStarted(NotificationPresenter presenter) {
                started[0]++;
            }
        };
        ClientSettings settings = new ClientSettings().withHost("127.0.0.1:" + server.getAddress().getPort())
                .withSecure(false);
        try {
            NotificationPresenter.create(activity, null, tracker).start(new HttpNotificationClient(activity), settings);
            for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("News!", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://127.0.0.1/news", shadowOf(activity).getNextStartedActivity().getDataString());

            NotificationPresenter.create(activity, null, tracker).start(new HttpNotificationClient(activity), settings);
            for (int i = 0; i < 250 && started[0] == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        assertEquals(1, started[0]);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(5L, activity.getSharedPreferences("PullNotification", 0).getLong("sequence", 0));
    }
}
