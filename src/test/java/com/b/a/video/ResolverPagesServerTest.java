package com.b.a.video;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServerRule;

/** The resolvers read the pages of stubs/data/sites through the replacement server as JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public class ResolverPagesServerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String resolve(MediaRegistry.MediaResolver resolver, String page) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.server().getPort()));
        final ResolveResult[] box = new ResolveResult[1];
        resolver.resolveAsync(Uri.parse(page), resolver.createOptions(new Bundle()), r -> box[0] = r).pause();
        LocalServerRule.await(() -> box[0] != null);
        return String.valueOf(box[0].getUri());
    }

    @Test
    public void dailymotionAndVimeoPagesResolveToTheirVideoUrls() throws Exception {
        assertEquals("http://www.dailymotion.com/cdn/H264-512x384/video/x7demo1.mp4",
                resolve(new DailymotionHandler(), "http://www.dailymotion.com/video/x7demo1"));
        assertEquals("http://pdl.vimeocdn.com/1000001/sd.mp4", resolve(new VimeoSource(), "https://vimeo.com/1000001"));
    }
}
