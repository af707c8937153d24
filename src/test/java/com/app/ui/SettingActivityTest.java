package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.webkit.CookieSyncManager;

import com.app.ui.res.AppResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import app.WatchVideoAdActivity;
import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    /** The top screen starts, the browser's menu opens the settings, and a preference is tapped. */
    private Intent tapInSettingsFromTheTopScreen(String key) {
        // Points must be set up, and the cookie manager created, before the top screen is built.
        CookieSyncManager.createInstance(setUpPoints());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search switches to the browser fragment, whose menu item 5 starts the settings
        // screen.
        main.search(null);
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().findFragmentById(AppResources.ViewIds.fragmentContainer)
                .onOptionsItemSelected(new RoboMenuItem(5));
        // Built from the intent the top screen started, so it gets the same extras.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Preference preference = settings.findPreference(key);
        // The listener is called directly; a missing key or listener gives a NullPointerException
        // here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // The intent the preference started, or null if it started none.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void watchingAVideoForPointsTellsThatNoVideoIsAvailable() {
        Intent video = tapInSettingsFromTheTopScreen("chargePointsWithAdColony");
        Robolectric.buildActivity(WatchVideoAdActivity.class, video).setup();
        ShadowLooper.idleMainLooper();
        String notice = RuntimeEnvironment.getApplication().getString(AppResources.StringIds.pts_ad_exhaused);
        // All shown dialogs are searched, since the notice need not be the latest. String.valueOf
        // keeps a null message from throwing.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && notice.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
    }

    @Test
    public void howToUsePointsLoadsThePointsPageOfTheMediatorHost() throws Exception {
        Intent page = tapInSettingsFromTheTopScreen("pointsUsage");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // the page the WebView would load, from the mediator host setting through the test's server
        InputStream in = new URL(shadowOf(web.getWebView()).getLastLoadedUrl()).openConnection(new Proxy(
                Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.server().getPort()))).getInputStream();
        // The "\A" delimiter reads the whole body as one token. An empty body throws
        // NoSuchElementException.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html, html.contains("<h1>How to use points</h1>"));
    }

    /** The splash screen sets the points up before any screen shows them. */
    private static ClipApplication setUpPoints() {
        ClipApplication app = (ClipApplication) RuntimeEnvironment.getApplication();
        // The callbacks do nothing; the looper idle below lets the setup finish before the app is
        // returned.
        app.setupPointManagerV2(new ClipApplication.SetupCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(boolean success, int frameworkErrorCode) {
            }
        });
        ShadowLooper.idleMainLooper();
        return app;
    }

    @Test
    public void showsTheBaseAndPointPreferencesWithTheDefaultPlaylist() {
        ClipApplication app = setUpPoints();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                app.createIntentToLaunchPreferencesActivity()).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (String key : new String[] { "downloadHQVideos", "historyCapacity", "postsNotification",
                "interestingItemTypes", "playlist.addDownloadsToPlaylist", "currentPoints", "hideAdvertisements" }) {
            assertNotNull(key, screen.findPreference(key));
        }
        ListPreference playlist = (ListPreference) screen.findPreference("playlist.defaultPlaylistId");
        assertTrue(Arrays.asList(playlist.getEntries()).contains("Default"));
        // The summary shows the entry chosen by default.
        assertEquals("Default", playlist.getSummary().toString());
    }
}
