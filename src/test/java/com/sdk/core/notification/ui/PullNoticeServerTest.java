package com.sdk.core.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sdk.core.notification.NotificationItem;
import com.sdk.core.notification.http.ClientSettings;
import com.sdk.core.notification.http.HttpNotificationClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class PullNoticeServerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    private final NotificationItem[] scheduled = new NotificationItem[1];
    private final boolean[] started = new boolean[1];

    @Test
    public void noticeIsScheduledOncePerSequence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClientSettings settings = new ClientSettings().withHost(server.host()).withSecure(false);
        NotificationPresenter presenter = run(context, settings);
        assertEquals(3, scheduled[0].getSequence());
        assertEquals("Thanks for using the app. Rate it on the store?", scheduled[0].getMessage());
        presenter.markShown(scheduled[0]);

        scheduled[0] = null;
        run(context, settings);
        assertNull(scheduled[0]);
    }

    private NotificationPresenter run(Context context, ClientSettings settings) throws Exception {
        started[0] = false;
        NotificationPresenter presenter = NotificationPresenter.create(context, settings, new NotificationListener() {
            public void onScheduled(NotificationPresenter p, NotificationItem result) { scheduled[0] = result; }
            public void onStarted(NotificationPresenter p) { started[0] = true; }
            public void onAccepted(NotificationPresenter p, NotificationItem result) { }
            public void onDeclined(NotificationPresenter p, NotificationItem result) { }
        });
        presenter.start(new HttpNotificationClient(context), null);
        LocalServerRule.await(() -> scheduled[0] != null || started[0]);
        return presenter;
    }
}
