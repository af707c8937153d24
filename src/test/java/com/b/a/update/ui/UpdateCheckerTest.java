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

import com.b.a.q.PendingCheck;
import com.b.a.q.UpdateInfo;
import com.b.a.q.UpdateListener;
import com.b.a.q.a.CheckParams;

import java.util.concurrent.Executor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void newerVersionShowsTheDialogAndDefersTheNextCheck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        // as the app asks it: sgapi_use_ssl is false, for the plain-HTTP replacement server
        CheckParams params = new CheckParams().withHost(server.host()).withSecure(false);
        UpdateChecker checker = UpdateChecker.createWithCallback(activity, params, callback);
        assertTrue(checker.checkIfDue());
        LocalServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 2.0.0 is available: faster page scans and a new download list.", shadowOf(dialog).getMessage().toString());
        assertFalse(UpdateChecker.createWithCallback(activity, params, callback).checkIfDue());

        // a store outside the market: Detail (no download link, so the positive button) keeps the dialog up
        checker.showDialog(activity, UpdateDialogFactory.StoreType.NoraApp, found[0]);
        AlertDialog nora = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        nora.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(nora.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=app.browser", opened.getDataString());
    }

    @Test
    public void withoutTheSecureOptionTheSpecIsNotFetchedOverCleartext() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] outcome = new Object[1];
        new com.b.a.q.a.UpdateChecker(activity, new UpdateListener() {
            public void onUpdate(PendingCheck update, UpdateInfo info) { outcome[0] = info; }

            public void onError(PendingCheck update, int status) { outcome[0] = status; }
        }).check((Executor) null, new CheckParams().withHost(server.host()));
        LocalServerRule.await(() -> outcome[0] != null);
        // the plain-HTTP server cannot answer an https request
        assertEquals(3, outcome[0]);
    }
}
