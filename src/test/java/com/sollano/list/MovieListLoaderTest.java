package com.sollano.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MovieListLoaderTest {
	private static final String LIST = "{\"meta\":{\"updated\":\"2026-01-02T03:04:05Z\"},\"response\":{"
			+ "\"feature\":[{\"url\":\"http://v.example/f\",\"site\":\"s\",\"title\":\"Featured\",\"thumbnail\":\"http://v.example/f.jpg\"}],"
			+ "\"new\":[{\"url\":\"http://v.example/n\",\"site\":\"s\",\"title\":\"New\",\"thumbnail\":\"\"}],"
			+ "\"popular\":[{\"url\":\"http://v.example/p1\",\"site\":\"s\",\"title\":\"Pop1\",\"thumbnail\":\"\"},"
			+ "{\"url\":\"http://v.example/p2\",\"site\":\"s\",\"title\":\"Pop2\",\"thumbnail\":\"\"}]}}";

	@Test
	public void loadsFeaturedNewAndPopularFromTheListServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/vlist.php", exchange -> {
			byte[] body = LIST.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/vlist.php?package=p&lang=en";
			MovieListLoader loader = new MovieListLoader(context, Volley.newRequestQueue(context), () -> url);
			final MovieListResponse[] result = new MovieListResponse[1];
			loader.load(response -> result[0] = response);
			for (int i = 0; i < 500 && result[0] == null; i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			assertEquals("Featured", result[0].featured.get(0).title);
			assertEquals("New", result[0].newMovies.get(0).title);
			assertEquals("Pop2", result[0].popular.get(1).title);
			assertSame(result[0], loader.getUrl());
		} finally {
			server.stop(0);
		}
	}
}
