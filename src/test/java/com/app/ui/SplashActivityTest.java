package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieSyncManager;

import com.app.ui.res.AppResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void launcherFromTheManifestStaysLockedAndOpensTheTopScreen() throws Exception {
        // features_unlock_host names 127.0.0.1:18473; the JVM's proxy setting takes the unlock
        // check to this test's server on a free port, which refuses it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.server().getPort()));
        // An empty list overrides the JVM default, which sends localhost and 127.* direct and
        // would skip the proxy.
        System.setProperty("http.nonProxyHosts", "");
        // System properties are JVM-wide, so they are cleared even when the launch fails, keeping
        // them out of later tests.
        try {
            launch();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ClipApplication);
        CookieSyncManager.createInstance(app);
        // The launcher intent from the manifest, so the test follows the same entry as a tap on
        // the icon.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Up to 500 rounds, each advancing the main looper by 100 ms and sleeping 10 ms. That is
        // about 50 s of looper time and at least 5 s of real time. The loop ends early once the
        // splash finishes.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(splash.isFinishing());
        // The unlock server refuses: the app stays locked.
        assertTrue(FeatureFlags.getInstance().isUnlicensed());

        // The next screen is read from the application's queue of started activities.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager()
                .findFragmentById(AppResources.ViewIds.fragmentContainer) instanceof TopFragment);
    }
}
