package com.b.a.video;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;

import com.app.ui.ClipApplication;
import com.app.ui.SourceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

/** The resolvers read the pages of stubs/data/sites through the replacement server as JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public class ResolversTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Before
    public void useProxy() {
        // Plain-http requests go through the local server as proxy; its port is chosen per run by
        // the rule.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.server().getPort()));
    }

    @After
    public void clearProxy() {
        // Clear both properties so later tests in the same JVM do not route through a stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private ResolveResult resolve(MediaRegistry.MediaResolver resolver, String page, Bundle settings) throws Exception {
        // One-element array so the callback lambda can store its result.
        final ResolveResult[] box = new ResolveResult[1];
        resolver.resolveAsync(Uri.parse(page), resolver.createOptions(settings), r -> box[0] = r).pause();
        // Resolution finishes asynchronously; wait until the callback has stored a result.
        LocalServerRule.await(() -> box[0] != null);
        return box[0];
    }

    @Test
    public void dailymotionPageResolvesToTheFirstPreferredFormatItHas() throws Exception {
        Bundle settings = new Bundle();
        // A preference list: the result is the first of these formats that the page actually
        // offers.
        settings.putString("dailymotion_pref_fmts", "hd,hq");
        ResolveResult result = resolve(new DailymotionHandler(), "http://www.dailymotion.com/video/x7demo1", settings);
        assertEquals("http://www.dailymotion.com/cdn/H264-848x480/video/x7demo1.mp4", result.getUri().toString());
        assertEquals("Harbour at dawn.mp4", result.getFileName());
    }

    @Test
    public void vimeoPageResolvesThroughPlayerConfig() throws Exception {
        Bundle settings = new Bundle();
        settings.putString("vimeo.preferredQuality", "hd,mobile");
        ResolveResult result = resolve(new VimeoSource(), "https://vimeo.com/1000001", settings);
        // The mobile file is returned, the second entry in the preference list.
        assertEquals("http://pdl.vimeocdn.com/1000001/mobile.mp4", result.getUri().toString());
        assertEquals("1000001.mp4", result.getDisplayName());

        // a page the server does not have gives an error result, no uri
        assertEquals(null, resolve(new VimeoSource(), "https://vimeo.com/999", new Bundle()).getUri());
    }

    @Test
    public void youtubeWatchPageResolvesThroughTheSourceTheAppRegisters() throws Exception {
        // the splash's video-source setup, with the app locked
        ((ClipApplication) RuntimeEnvironment.getApplication()).performExtraSetupForVideoSources();
        MediaRegistry.MediaResolver youtube = SourceRegistry.getInstance().resolve(Uri.parse("http://www.youtube.com/watch?v=yt7demo1"));
        Bundle settings = new Bundle();
        settings.putString("youtube_pref_fmts", "22,18");
        // itag 22's enciphered signature gets no function from the configured decryptor, so it is dropped
        ResolveResult result = resolve(youtube, "http://www.youtube.com/watch?v=yt7demo1", settings);
        // Only itag 18, the second preference, is left, carrying its plain signature.
        assertEquals("http://www.youtube.com/videoplayback?id=yt7demo1&itag=18&signature=PLAIN18", result.getUri().toString());
        assertEquals("Lighthouse in the fog.mp4", result.getFileName());

        // a page with no player config (the server's 404 text) gives an error result, no uri
        assertEquals(null, resolve(youtube, "http://www.youtube.com/v/none", new Bundle()).getUri());
    }
}
