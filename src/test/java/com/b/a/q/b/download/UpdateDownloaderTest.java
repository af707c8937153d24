package com.b.a.q.b.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.b.a.q.a.CheckParams;
import com.b.a.update.ui.UpdateChecker;
import com.b.a.update.ui.UpdateDialogFactory;
import com.b.a.update.ui.UpdateRunner;
import com.drasator.core.TaskQueue;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest {
    private final int[] apkStatus = {200};
    private final TaskQueue queue = new TaskQueue();

    @Test
    public void updateButtonOfANonMarketStoreDownloadsTheApkForTheInstaller() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            boolean apk = exchange.getRequestURI().getPath().equals("/app.apk");
            byte[] body = (apk ? "PK apk bytes" : "{\"package\":\"app.browser\",\"versionName\":\"9.0\",\"versionCode\":999,"
                    + "\"detailUri\":\"http://" + host + "/detail\",\"downloadUri\":\"http://" + host + "/app.apk\",\"message\":{}}").getBytes();
            exchange.sendResponseHeaders(apk ? apkStatus[0] : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AlertDialog progress = pressUpdate(activity, host, null);
            LocalServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://app.browser.updates/updates/app.browser-v999.apk", install.getDataString());
            assertEquals("PK apk bytes", new Scanner(activity.getContentResolver().openInputStream(install.getData())).nextLine());

            apkStatus[0] = 404;
            AlertDialog error = awaitNewDialog(pressUpdate(activity, host, progress));
            assertEquals("The update could not be downloaded.", shadowOf(error).getMessage().toString());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    /** Runs a check as DefaultUpdateChecker does for a non-market store, presses Update, returns the progress dialog. */
    private AlertDialog pressUpdate(Activity activity, String host, AlertDialog previous) throws Exception {
        UpdateRunner runner = new UpdateRunner(queue, UpdateDialogFactory.StoreType.NoraApp, null, new UpdateDownloader(activity, null));
        runner.runCheck(UpdateChecker.createWithCallback(activity, new CheckParams().withHost(host).withSecure(false), runner.getCallback()), true);
        awaitNewDialog(previous).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog awaitNewDialog(AlertDialog previous) throws Exception {
        LocalServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
