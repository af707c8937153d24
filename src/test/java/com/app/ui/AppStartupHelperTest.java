package com.app.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.LocalServerRule;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartupHelperTest {
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void topScreenAsksTheUpdateServerOfItsHostSettingAndShowsTheNewVersion() throws Exception {
        // update_checker_host names the replacement server's default port.
        ReplacementServer server = ReplacementServer.start(ReplacementServer.DEFAULT_PORT,
                new File("stubs/data"), Files.createTempDirectory("replacement-server").toFile());
        try {
            CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
            Robolectric.buildActivity(MainActivity.class).setup();
            LocalServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "2.0.0"));
        } finally {
            server.stop();
        }
    }
}
