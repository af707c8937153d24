package com.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.app.downloads.Download;
import com.app.downloads.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageMediaScannerTest {

	@Test
	public void findsThePageMediaAndDownloadsTheChosenOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		com.app.downloads.DownloadServiceTest.resetManager();
		final byte[] png = new byte[20000];
		png[0] = (byte) 0x89; png[1] = 'P'; png[2] = 'N'; png[3] = 'G'; png[4] = '\r'; png[5] = '\n'; png[6] = 0x1A; png[7] = '\n';
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith("photo") ? png : new byte[500];
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			if (head) exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(200, head ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) { if (!head) out.write(body); }
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String html = "<html><head><title>Page</title></head><body>"
				+ "<a href='docs/manual.pdf'>The <b>manual</b></a> <a href='#top'>top</a>"
				+ "<img src='/img/photo' alt='Photo'><img src=\"/img/icon.gif\">"
				+ "<a href=\"https://www.youtube.com/watch?v=abcdefghijk&amp;t=1\">clip</a>"
				+ "<script>var s = '<a href=\"x.pdf\">';</script></body></html>";

		Context context = RuntimeEnvironment.getApplication();
		MediaSourceRegistry.getInstance().register(new YouTubeMediaScanner.YouTubeSourceFactory(false));
		final LinkCollector collector = new LinkCollector.DefaultLinkCollector();
		final boolean[] finished = new boolean[1];
		PageMediaScanner scanner = MediaSourceRegistry.getInstance().createScanner(
				new PageParser(html, Uri.parse(base + "/pages/index.html")), new PageMediaScanner.ScanListener() {
					@Override public void onScanFinished() { finished[0] = true; }
					@Override public void onMediaFound(MediaSource item) { collector.collect(item); }
				});
		scanner.setAllowedTypes(new HashSet<>(Arrays.asList(2, 3)));
		scanner.setFilter(uri -> uri.getHost().endsWith("youtube.com"));
		scanner.start();
		for (int i = 0; i < 500 && !finished[0]; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }

		LinkCollector.LinkSection[] sections = collector.getSections();
		assertEquals(0, sections[0].getItems().size());
		List<String> found = new ArrayList<>();
		for (MediaSource item : sections[1].getItems()) found.add(item.getTitle() + " " + item.getUri());
		for (MediaSource item : sections[2].getItems()) found.add(item.getTitle() + " " + item.getUri());
		assertEquals("[Photo " + base + "/img/photo, The manual " + base + "/pages/docs/manual.pdf]", found.toString());
		assertEquals("1 media links of this page are not listed.", scanner.describe(context));

		DownloadManager manager = new DownloadManager(context).setSettings(new com.app.downloads.DownloadServiceTest.Settings()).setScanOnComplete(false);
		manager.load();
		Download d = sections[1].getItems().get(0).createPlayer(context);
		manager.startDownload(d);
		manager.pollQueue().start();
		com.app.downloads.DownloadServiceTest.waitFor(d);
		server.stop(0);
		assertEquals(4, d.getStatus());
		assertEquals("photo.png", d.getSavedFile().getName());
		assertEquals("Pictures", d.getSavedFile().getParentFile().getName());
		assertArrayEquals(png, Files.readAllBytes(d.getSavedFile().toPath()));
	}
}
