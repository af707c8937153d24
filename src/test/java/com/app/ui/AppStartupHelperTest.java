package com.app.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppStartupHelperTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    /**
     * Searches the view tree depth first for a TextView whose text contains the given text.
     */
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
        // update_checker_host names 127.0.0.1:18473; the JVM's proxy setting takes that request to
        // this test's server on a free port, which answers it by its path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.server().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        try {
            CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
            Robolectric.buildActivity(MainActivity.class).setup();
            // The update check runs off the main thread; waits until a dialog appears.
            LocalServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "2.0.0"));
        } finally {
            // Cleared so later tests in the same JVM connect directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }
}
