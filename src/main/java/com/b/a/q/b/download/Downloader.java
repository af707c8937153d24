package com.b.a.q.b.download;

import android.net.Uri;

import java.io.OutputStream;

/**
 * Implements a component that can download the content of a URI.
 */
public interface Downloader {
	/**
	 * Downloads the resource object identified by the specified {@code uri} to the given {@code out} stream.
	 *
	 * @param uri       The uri of the resource to download.
	 * @param out       An output stream that the contents of the resource will be written to.
	 * @param listener  A progress listener that will be notified of events during the download.
	 * @return          A handle that can be used to cancel the download.
	 */
	DownloadHandle download(Uri uri, OutputStream out, ProgressListener listener);

	/**
	 * A handle to a download operation returned by {@link #download(android.net.Uri, java.io.OutputStream, ProgressListener)}.
	 */
	public interface DownloadHandle {
		/**
		 * Cancels the download operation.
		 */
		void cancel();
	}

	/**
	 * Progress listener interface for downloads.
	 */
	public interface ProgressListener {
		/**
		 * Invoked when progress has been made by the download.
		 *
		 * @param current   The number of bytes read so far.
		 * @param total     The maximum number of bytes we're expecting. If this is negative, the total is currently
		 *                  unknown.
		 */
		void onProgress(long current, long total);

		/**
		 * Invoked when the download completed successfully.
		 */
		void onSuccess();

		/**
		 * Invoked when we couldn't download the file.
		 */
		void onFailure();
	}
}
