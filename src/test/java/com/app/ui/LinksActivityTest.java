package com.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.app.downloads.Download;
import com.app.downloads.DownloadManager;
import com.app.downloads.DownloadServiceTest;
import com.app.ui.res.AppResources;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class LinksActivityTest {

	@Test
	public void findsThePageMediaAndDownloadsTheChosenOne() throws Exception {
		// The download at the end of this test needs external storage to report as mounted.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		final byte[] png = new byte[20000];
		// Only the first 8 bytes form the PNG signature. The URL path has no extension, yet the
		// file is expected to be saved as photo.png, so the type must come from the content.
		System.arraycopy(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, png, 0, 8);
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", exchange -> {
			// Paths ending in "photo" get the 20000-byte PNG and every other path gets 500 bytes.
			// The expected rows list the photo and leave out the small icon.
			byte[] body = exchange.getRequestURI().getPath().endsWith("photo") ? png : new byte[500];
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			if (head) exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			// For HEAD, Content-Length is set by hand, and -1 tells the server that no body
			// follows.
			exchange.sendResponseHeaders(200, head ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) { if (!head) out.write(body); }
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The fragment link, the YouTube link, the mp4 link and the anchor inside the script
		// string must all stay out of the expected rows.
		String html = "<html><head><title>Page</title></head><body>"
				+ "<a href='docs/manual.pdf'>The <b>manual</b></a> <a href='#top'>top</a>"
				+ "<img src='/img/photo' alt='Photo'><img src=\"/img/icon.gif\">"
				+ "<a href=\"https://www.youtube.com/watch?v=abcdefghijk&amp;t=1\">clip</a> <a href='/v/clip.mp4'>clip</a>"
				+ "<script>var s = '<a href=\"x.pdf\">';</script></body></html>";

		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = LinksActivity.newIntentToExtractDocument(parent, html, Uri.parse(base + "/pages/index.html"));
		LinksActivity links = Robolectric.buildActivity(LinksActivity.class, intent).setup().get();
		ListView list = links.findViewById(android.R.id.list);
		// Waits up to 500 × 10 ms = 5 s for the extraction, idling the main looper so its results
		// get posted.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }

		// unlicensed: no video section; the 500-byte image is left out
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Any item that is not a String is a section header.
			rows.add(item instanceof String ? (String) item : "header");
		}
		assertEquals("[header, Photo, header, The manual]", rows.toString());

		// Position 1 is the "Photo" row; position 0 is its header.
		shadowOf(list).performItemClick(1);
		links.findViewById(AppResources.ViewIds.downloadButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(links).getResultCode());
		ArrayList<MediaSource> chosen = LinksActivity.extractInterestingItemsFromResultData(shadowOf(links).getResultIntent());
		assertEquals(1, chosen.size());

		DownloadServiceTest.resetManager();
		DownloadManager manager = new DownloadManager(links).setSettings(new DownloadServiceTest.Settings()).setScanOnComplete(false);
		DownloadServiceTest.load(manager);
		Download d = chosen.get(0).createDownload(links);
		manager.startDownload(d);
		manager.pollQueue().start();
		DownloadServiceTest.waitFor(d);
		server.stop(0);
		// Only the parent folder and the file name are compared, not the full storage path.
		assertEquals("Pictures/photo.png", d.getSavedFile().getParentFile().getName() + "/" + d.getSavedFile().getName());
		assertArrayEquals(png, Files.readAllBytes(d.getSavedFile().toPath()));
	}

	@Test
	public void videoOnlySelectionListsNothingWhileVideosAreLocked() throws Exception {
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(parent).edit().putStringSet("interestingItemTypes",
				new HashSet<>(Arrays.asList(parent.getString(AppResources.StringIds.prefval_interesting_item_type_video)))).commit();
		Intent intent = LinksActivity.newIntentToExtractDocument(parent,
				"<a href='/a.pdf'>a</a><a href='/b.mp4'>b</a>", Uri.parse("http://127.0.0.1:9/page"));
		LinksActivity links = Robolectric.buildActivity(LinksActivity.class, intent).setup().get();
		ListView list = links.findViewById(android.R.id.list);
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
		assertEquals(0, list.getAdapter().getCount());
	}
}
