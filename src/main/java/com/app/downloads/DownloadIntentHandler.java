/*
 * Turns incoming intents into downloads that start on a DownloadManager. handleIntent dispatches
 * on the action: "DOWNLOAD_MULTIPLE_ITEMS" starts a ready-made list of Download objects taken from
 * ObjectRegistry, and "DOWNLOAD" builds one Download from the intent's data URI and extras. A
 * single download takes one of two paths: a media resolver path or a plain file path. The
 * ErrorCallback is invoked only when "finder" mode is requested and no resolver matches the URI.
 */
package com.app.downloads;

import android.content.Intent;
import android.net.Uri;

import com.app.ui.DownloadOptions;
import com.drasator.core.ObjectRegistry;
import com.b.a.video.MediaRegistry;
import com.b.a.video.RequestOptions;

import java.io.File;
import java.util.List;

public class DownloadIntentHandler {

	public enum IntentError {
		NoFinderAvailable
	}
	public interface ErrorCallback {

		void onError(IntentError error);
	}


	private DownloadManager manager;

	private ErrorCallback callback;

	public DownloadIntentHandler(DownloadManager manager, ErrorCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	protected DownloadManager getManager() {
		return this.manager;
	}

	private DownloadSettings getSettings() {
		return getManager().getSettings();
	};

	/**
	 * Returns true only when the action matched. Clearing the action afterwards makes a repeated
	 * call with the same Intent return false and start nothing.
	 */
	public boolean handleIntent(Intent i) {
		boolean ret = true;
		if ("DOWNLOAD_MULTIPLE_ITEMS".equals(i.getAction())) {
			handleMultipleDownloads(i);
			i.setAction(null);
		}
		else if ("DOWNLOAD".equals(i.getAction())) {
			handleSingleDownload(i);
			i.setAction(null);
		}
		else {
			ret = false;
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	private void handleMultipleDownloads(Intent i) {
		// get the list of Download objects from the object registry and start them all
		Object data = ObjectRegistry.getInstance().getFromIntent(i, "DOWNLOADS_OBJECT_MAP_ID");
		// Nothing starts when the registry has no entry for the key. The cast assumes the stored
		// object is a list of Download.
		if (data != null) {
			List<Download> dlist = (List<Download>) data;
			for (Download d : dlist) {
				getManager().startDownload(d);
			}
		}
	}

	private void handleSingleDownload(Intent i) {
		Uri uri = i.getData();
		if (uri != null) {
			String type = i.getType();
			// The data URI is cleared before handling, so handling the same Intent again finds a
			// null URI and does nothing.
			i.setData(null);
			String name = i.getStringExtra("NAME");
			String category = i.getStringExtra("TYPE");
			Uri referer = (Uri) i.getParcelableExtra("REL_ITEM_PAGE_URI");
			// Empty strings from the extras count as absent, so the defaults below apply to them.
			if ("".equals(name)) name = null;
			if ("".equals(category)) category = null;
			if ("".equals(type)) type = null;
			String mode = i.getStringExtra("MODE");
			// "direct" mode skips the resolver lookup entirely. Any other mode, including null,
			// asks the registry for a resolver matching the URI.
			MediaRegistry.DeprecatedResolver videoResolver = "direct".equals(mode) ? null : MediaRegistry.getInstance().findDeprecatedResolver(uri);
			// The resolver path runs when the mode is "finder" or when a resolver was found. In
			// "finder" mode with no resolver, the callback gets NoFinderAvailable and no download
			// starts.
			if ("finder".equals(mode) || videoResolver != null) {
				if (videoResolver == null) {
					callback.onError(IntentError.NoFinderAvailable);
					return;
				}
				category = category != null ? category : "Movies";
				String key = i.getStringExtra("OPTIONS");
				key = key != null ? key : "";
				RequestOptions options = new DownloadOptions().withKey(key).build(videoResolver);
				Download download = new Download(uri, null, category, options, videoResolver);
				getManager().startDownload(download);
			}
			else {
				// For example, a URI ending in "/files/b.zip" gives the name "b.zip". File.getName
				// also strips directories from a NAME extra such as "dir/b.zip".
				name = name != null ? name : uri.getLastPathSegment();
				if (name != null) {
					name = new File(name).getName(); // extract filename from pathname
				}
				category = category != null ? category : "Downloads";
				enqueue(uri, name, category, type, referer);
			}
		}
	}

	private void enqueue(Uri uri, String name, String category, String mimeType, Uri referer) {
		// The category is normalised with "Downloads" as the fallback folder, and the user agent
		// comes from the manager's settings.
		category = Download.resolveFolderName(category, "Downloads");
		Download download = new Download(uri, name, category, getSettings().getUserAgent(), mimeType, referer);
		getManager().startDownload(download);
	}

}
