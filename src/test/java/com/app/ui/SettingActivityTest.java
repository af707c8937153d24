package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void showsTheBaseAndPointPreferencesWithTheDefaultPlaylist() {
        ClipApplication app = (ClipApplication) RuntimeEnvironment.getApplication();
        // The splash screen sets the points up before any screen shows them.
        app.setupPointManagerV2(new ClipApplication.SetupCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(boolean success, int frameworkErrorCode) {
            }
        });
        ShadowLooper.idleMainLooper();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                app.createIntentToLaunchPreferencesActivity()).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (String key : new String[] { "downloadHQVideos", "historyCapacity", "postsNotification",
                "interestingItemTypes", "playlist.addDownloadsToPlaylist", "currentPoints", "hideAdvertisements" }) {
            assertNotNull(key, screen.findPreference(key));
        }
        ListPreference playlist = (ListPreference) screen.findPreference("playlist.defaultPlaylistId");
        assertTrue(Arrays.asList(playlist.getEntries()).contains("Default"));
        assertEquals("Default", playlist.getSummary().toString());
    }
}
