package com.app.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ui.res.AppResources;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {

	@Test
	public void listShowsRowsAndContextMenuOpensAndDeletes() throws Exception {
		// Downloads are written to external storage, which must report mounted.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		DownloadServiceTest.resetManager();
		// Port 0 picks a free port; it is read back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v/clip.mp4", exchange -> {
			// 2048 bytes is shown as "2.0 KB".
			exchange.sendResponseHeaders(200, 2048);
			try (OutputStream out = exchange.getResponseBody()) { out.write(new byte[2048]); }
		});
		server.start();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		DownloadManager manager = new DownloadManager(activity).setSettings(new DownloadServiceTest.Settings()).setScanOnComplete(false);
		DownloadServiceTest.load(manager);
		Download d = new Download(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/v/clip.mp4"),
				null, "Movies", null, "video/mp4");
		manager.startDownload(d);
		manager.pollQueue().start();
		DownloadServiceTest.waitFor(d);
		server.stop(0);

		DownloadListFragment fragment = new DownloadListFragment();
		// commitNow builds the fragment's view before the list is read.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ShadowLooper.idleMainLooper();
		ListView list = fragment.getListView();
		View row = list.getChildAt(0);
		assertEquals("clip.mp4", ((TextView) row.findViewById(AppResources.ViewIds.filename)).getText().toString());
		assertEquals("Completed (2.0 KB)", ((TextView) row.findViewById(AppResources.ViewIds.status)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("video/mp4", open.getType());
		// A file: uri may leave the app only below API 24 (FileUriExposedException from there on).
		assertEquals("file", open.getData().getScheme());
		assertTrue(activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);

		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 0, 0);
		final List<String> titles = new ArrayList<>();
		// Records the title of each add(groupId, itemId, order, title) call. A title is either a
		// string resource id or text.
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ContextMenu.class},
				(proxy, method, args) -> {
					if (method.getName().equals("add")) {
						Object title = args[3];
						titles.add(title instanceof Integer ? activity.getString((Integer) title) : title.toString());
					}
					return null;
				});
		fragment.onCreateContextMenu(menu, list, info);
		assertEquals("[Play, Delete, Info]", titles.toString());

		// Answers item id 4 and the row's menu info; id 4 selects Delete here.
		MenuItem delete = (MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MenuItem.class},
				(proxy, method, args) -> method.getName().equals("getItemId") ? (Object) 4
						: method.getName().equals("getMenuInfo") ? info : null);
		fragment.onContextItemSelected(delete);
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());
		// With no rows left, the empty indicator shows.
		assertEquals(View.VISIBLE, fragment.getView().findViewById(AppResources.ViewIds.empty_indicator).getVisibility());
	}
}
