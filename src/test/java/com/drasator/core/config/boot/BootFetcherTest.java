package com.drasator.core.config.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drasator.core.config.Attachable;
import com.drasator.core.config.ConfigSetter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootFetcherTest {

    @Test
    public void aRefusalIsFalseAndAServerErrorIsCodeThree() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final List<String> queries = new ArrayList<>();
        server.createContext("/boot", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] answer = "{\"data1\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(queries.size() == 1 ? 200 : 500, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        final List<Object> results = new ArrayList<>();
        ConfigSetter setter = new ConfigSetter() {
            public void applyInt(Attachable config, int value) {
                results.add(value);
            }

            public void applyBoolean(Attachable config, boolean value) {
                results.add(value);
            }
        };
        BootFetcher fetcher = new BootFetcher(RuntimeEnvironment.getApplication());
        fetcher.setConfigSetter(setter);
        try {
            for (int round = 1; round <= 2; round++) {
                fetcher.setBuilder(new BootRequest().setHost("127.0.0.1:" + server.getAddress().getPort()));
                for (int i = 0; i < 250 && results.size() < round; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } finally {
            server.stop(0);
        }
        assertEquals(List.of(false, 3), results);
        assertEquals("bundleId=app.browser&version=" + RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("app.browser", 0).versionName, queries.get(0));
    }
}
