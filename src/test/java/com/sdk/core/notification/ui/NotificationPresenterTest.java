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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class NotificationPresenterTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void aNewSequenceShowsOnceAndNotTwice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] started = new int[1];
        NotificationTracker tracker = new NotificationTracker(new TaskQueue(new Handler(Looper.getMainLooper()))) {
            @Override
            public void onStarted(NotificationPresenter presenter) {
                started[0]++;
            }
        };
        ClientSettings settings = new ClientSettings().withHost(server.host()).withSecure(false);
        NotificationPresenter.create(activity, null, tracker).start(new HttpNotificationClient(activity), settings);
        LocalServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thanks for using the app. Rate it on the store?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=app.browser", shadowOf(activity).getNextStartedActivity().getDataString());

        NotificationPresenter.create(activity, null, tracker).start(new HttpNotificationClient(activity), settings);
        LocalServerRule.await(() -> started[0] > 0);
        assertEquals(1, started[0]);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(3L, activity.getSharedPreferences("PullNotification", 0).getLong("sequence", 0));
    }
}
