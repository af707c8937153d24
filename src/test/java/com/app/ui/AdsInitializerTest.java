package com.app.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.b.a.video.MediaRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsInitializerTest {
    @Test
    public void youtubeResolverStaysOutWhileLocked() {
        // While locked, no resolver named youtube is registered and youtube links cannot be
        // resolved.
        new AdsInitializer().initialize(RuntimeEnvironment.getApplication());
        assertNull(MediaRegistry.getInstance().findResolverByName("youtube"));
        assertTrue(!MediaRegistry.getInstance().canResolve(Uri.parse("https://www.youtube.com/watch?v=abc")));
    }
}
