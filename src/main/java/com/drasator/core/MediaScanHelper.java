/*
 * Has the media scanner scan files one after another over a single connection. Connecting triggers
 * the first scan. Each completed scan reports to the optional callback and starts the next, and
 * the connection is closed after the last path.
 */
package com.drasator.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanHelper {
	public static void scanFile(Context context, String path, String mimeType, ScanCallback callback) {
		scanFiles(context, new String[] { path }
			, new String[] { mimeType }
			, callback);
	}

	private static void scanFiles(Context context, final String[] paths, final String[] mimeTypes, final ScanCallback callback) {
		final MediaScanClient client = new MediaScanClient() {
			// Position of the next path; it advances before each scan, so the completion callback
			// moves on to the following path.
			private int index = 0;
			public void onMediaScannerConnected() {
				scanNext();
			}
			private void scanNext() {
				if (index >= paths.length) {
					connection.disconnect();
				}
				else {
					final String path = paths[index];
					// A null mimeTypes array passes null as the type for every path.
					final String mimeType = mimeTypes != null ? mimeTypes[index] : null;
					index++;
					connection.scanFile(path, mimeType);
				}
			}
			public void onScanCompleted(final String path, final Uri uri) {
				if (callback != null) {
					callback.onFileScanned(path, uri);
				}
				scanNext();
			}
		};
		MediaScannerConnection connection = new MediaScannerConnection(context, client);
		// Set before connect, so the client already has the connection when the connected callback
		// arrives.
		client.connection = connection;
		connection.connect();
	}

	public interface ScanCallback {
		void onFileScanned(final String path, final Uri uri);
	}

	private static abstract class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public MediaScannerConnection connection;
	}

}
