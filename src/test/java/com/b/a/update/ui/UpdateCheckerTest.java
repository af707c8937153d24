package com.b.a.update.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.b.a.q.UpdateInfo;
import com.b.a.q.a.CheckParams;
import com.b.a.util.PackageInfoUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void newerVersionShowsTheDialogAndDefersTheNextCheck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int installed = PackageInfoUtils.getVersionCode(activity);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version/android/app.browser/spec.json", exchange -> {
            byte[] answer = ("{\"package\":\"app.browser\",\"versionName\":\"9.9\",\"versionCode\":" + (installed + 1)
                    + ",\"detailUri\":\"http://127.0.0.1/detail\",\"downloadUri\":\"http://127.0.0.1/app.apk\","
                    + "\"message\":{}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        final UpdateInfo[] found = new UpdateInfo[1];
        UpdateChecker.Callback callback = new UpdateChecker.Callback() {
            public boolean onUpdateFound(UpdateChecker checker, UpdateInfo info) {
                found[0] = info;
                return true;
            }

            public void onCancel(UpdateChecker checker) {
            }

            public boolean onOpenUri(UpdateChecker checker, Uri uri, UpdateChecker.OpenMode mode, boolean direct) {
                return true;
            }
        };
        CheckParams params = new CheckParams().withHost("127.0.0.1:" + server.getAddress().getPort());
        UpdateChecker checker = UpdateChecker.createWithCallback(activity, params, callback);
        try {
            assertTrue(checker.checkIfDue());
            for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 9.9 is available!", shadowOf(dialog).getMessage().toString());
        assertFalse(UpdateChecker.createWithCallback(activity, params, callback).checkIfDue());

        // a store outside the market: Detail opens its page and keeps the dialog up
        checker.showDialog(activity, UpdateDialogFactory.StoreType.NoraApp, found[0]);
        AlertDialog nora = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        nora.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(nora.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/detail", opened.getDataString());
    }
}
