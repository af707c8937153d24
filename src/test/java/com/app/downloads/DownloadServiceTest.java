package com.app.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.ui.DownloadNotifier;
import com.dalbetix.resolver.IntentHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * The agent string is checked against the request header. The history keeps up to 10 rows.
	 */
	public static class Settings implements DownloadSettings {
		@Override public IntentHandler getMediaHandler() { return new IntentHandler.DefaultIntentHandler(); }
		@Override public String getUserAgent() { return "TestAgent/1.0"; }
		@Override public int getHistoryCapacity() { return 10; }
		@Override public boolean postsDownloadDidFinishNotification() { return true; }
	}

	private HttpServer server;
	/**
	 * Filled with i mod 256 so truncated or reordered bytes fail the compare.
	 */
	private final byte[] body = new byte[100000];
	private final List<String> agents = new ArrayList<>();
	/**
	 * release holds back the slow response. slowArrived marks that the request reached the server,
	 * and slowDone marks that the handler finished.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final CountDownLatch slowArrived = new CountDownLatch(1);
	private final CountDownLatch slowDone = new CountDownLatch(1);
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		resetManager();
		for (int i = 0; i < body.length; i++) body[i] = (byte) i;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/clip.bin", exchange -> {
			agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.createContext("/files/slow.bin", exchange -> {
			try {
				slowArrived.countDown();
				// Bounded so the handler thread cannot hang if release never comes.
				release.await(10, TimeUnit.SECONDS);
				exchange.sendResponseHeaders(200, 3);
				try (OutputStream out = exchange.getResponseBody()) { out.write(new byte[] {1, 2, 3}); }
			} catch (InterruptedException ignored) {
			} finally {
				slowDone.countDown();
			}
		});
		// A pool keeps the held slow request from blocking other handlers. The default executor
		// runs them on a single thread.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** DownloadManager keeps its first instance in a static field; each test starts without one. */
	public static void resetManager() throws Exception {
		// Found by field name; renaming sInstance breaks this.
		java.lang.reflect.Field f = DownloadManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static Download download(DownloadManager manager, Intent intent) {
		// Any reported error fails the test.
		new DownloadIntentHandler(manager, error -> { throw new AssertionError(error); }).handleIntent(intent);
		List<Download> all = manager.getDownloads();
		// A new download is appended last.
		return all.get(all.size() - 1);
	}

	/** Loads the history on the manager's own thread and waits until whenLoaded reports it. */
	public static void load(DownloadManager manager) throws InterruptedException {
		manager.load();
		final boolean[] loaded = {false};
		// Only state 0 counts as loaded.
		manager.whenLoaded(state -> loaded[0] = state == 0);
		// Up to 500 rounds of 10 ms (about 5 s), then it returns without asserting.
		for (int i = 0; i < 500 && !loaded[0]; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	public static void waitFor(Download d) throws InterruptedException {
		// Up to 1000 rounds of 10 ms (about 10 s), with no assert; callers check the status
		// themselves.
		for (int i = 0; i < 1000 && !d.isFinished(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	private Intent intent(String path) {
		return new Intent("DOWNLOAD", Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path))
				.putExtra("MODE", "direct").putExtra("TYPE", "Downloads");
	}

	@Test
	public void downloadsThroughTheServiceAndKeepsHistory() throws Exception {
		DownloadManager manager = new DownloadManager(context).setSettings(new Settings()).setScanOnComplete(false);
		load(manager);
		final List<Integer> statuses = new ArrayList<>();
		manager.addStatusListener(d -> statuses.add(d.getStatus()));
		// The notifier service posts the finish notification asserted below.
		Robolectric.buildService(DownloadNotifier.class).create().startCommand(0, 1);

		Intent intent = intent("/files/clip.bin");
		intent.setDataAndType(intent.getData(), "application/x-clip");
		Download d = download(manager, intent);
		waitFor(d);
		assertEquals("error " + d.getErrorCode(), 4, d.getStatus());
		assertEquals("[3, 4]", statuses.toString());
		assertEquals(body.length, d.getDownloadedBytes());
		assertEquals("TestAgent/1.0", agents.get(0));
		assertEquals("application/x-clip", d.getMimeType());
		File saved = d.getSavedFile();
		// TYPE "Downloads" maps to Download/ under external storage.
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Download/clip.bin"), saved);
		assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("Download completed", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());

		// a direct download cancelled before any byte arrives stays cancelled
		Download slow = download(manager, intent("/files/slow.bin"));
		// Cancels while the server still holds the response, then releases it, so no byte arrives
		// before the cancel.
		assertTrue(slowArrived.await(10, TimeUnit.SECONDS));
		slow.cancel();
		release.countDown();
		assertTrue(slowDone.await(10, TimeUnit.SECONDS));
		waitFor(slow);
		// Lets late callbacks run before the final state is read.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(5, slow.getStatus());
		assertEquals(3, slow.getErrorCode());
		assertNull(slow.getSavedFile());

		// the history survives a restart, once per row
		DownloadManager restarted = new DownloadManager(context).setSettings(new Settings());
		// A fresh manager reads the persisted history; each row must appear once.
		load(restarted);
		assertEquals(2, restarted.getDownloads().size());
		assertEquals("clip.bin", restarted.getDownloads().get(0).getDisplayName());

		restarted.removeDownload(restarted.getDownloads().get(0));
		// a download removed while still queued is never started
		Download queued = new Download(Uri.parse("http://127.0.0.1/files/clip.bin"), null, "Downloads", null, "application/x-clip");
		restarted.startDownload(queued);
		// The download is removed before pollQueue, so the queue is empty.
		restarted.removeDownload(queued);
		assertNull(restarted.pollQueue());
		DownloadManager again = new DownloadManager(context).setSettings(new Settings());
		load(again);
		// One row is left after removing the first one; the queued download was never saved.
		assertEquals(1, again.getDownloads().size());
	}
}
