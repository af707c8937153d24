package com.b.a.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resolvers read their pages through a JVM proxy on 127.0.0.1 that serves them. */
@RunWith(RobolectricTestRunner.class)
public class ResolversTest {
    private HttpServer proxy;

    @Before
    public void startProxy() throws Exception {
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            String body = null;
            if (url.equals("http://www.dailymotion.com/embed/video/x7abc")) {
                body = "<script>var playerV5 = dmp.create(document.getElementById('player'), "
                        + "{\"metadata\":{\"title\":\"Clip\",\"qualities\":{"
                        + "\"380\":[{\"type\":\"video/mp4\",\"url\":\"http://cdn.test/380.mp4\"}],"
                        + "\"720\":[{\"type\":\"video/mp4\",\"url\":\"http://cdn.test/720.mp4\"}]}}});\n</script>";
            } else if (url.equals("http://player.vimeo.com/v2/video/1234/config")) {
                body = "{\"request\":{\"files\":{\"h264\":{\"hd\":{\"url\":\"http://cdn.test/hd.mp4\"},"
                        + "\"sd\":{\"url\":\"http://cdn.test/sd.mp4\"}}}},\"video\":{\"title\":\"Vim\"}}";
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
    }

    @After
    public void stopProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        proxy.stop(0);
    }

    private ResolveResult resolve(MediaRegistry.MediaResolver resolver, String page, Bundle settings) throws Exception {
        final ResolveResult[] box = new ResolveResult[1];
        resolver.resolveAsync(Uri.parse(page), resolver.createOptions(settings), r -> box[0] = r).pause();
        for (int i = 0; i < 500 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return box[0];
    }

    @Test
    public void dailymotionPageResolvesToPreferredMp4() throws Exception {
        Bundle settings = new Bundle();
        settings.putString("dailymotion_pref_fmts", "hd,standard");
        ResolveResult result = resolve(new DailymotionHandler(), "http://www.dailymotion.com/video/x7abc", settings);
        assertEquals("http://cdn.test/720.mp4", result.getUri().toString());
        assertEquals("Clip.mp4", result.getFileName());
    }

    @Test
    public void vimeoPageResolvesThroughPlayerConfig() throws Exception {
        Bundle settings = new Bundle();
        settings.putString("vimeo.preferredQuality", "sd,hd");
        ResolveResult result = resolve(new VimeoSource(), "https://vimeo.com/1234", settings);
        assertEquals("http://cdn.test/sd.mp4", result.getUri().toString());
        assertEquals("1234.mp4", result.getDisplayName());

        // a page the server does not have gives an error result, no uri
        assertEquals(null, resolve(new VimeoSource(), "https://vimeo.com/999", new Bundle()).getUri());
    }
}
