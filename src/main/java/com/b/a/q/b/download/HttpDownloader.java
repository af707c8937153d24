/*
 * Downloads a URI with an HTTP GET and passes its progress and outcome to a
 * Downloader.ProgressListener. download builds a DownloadResponseHandler that writes into the
 * caller's OutputStream and starts it. It then returns a handle whose cancel cancels that request.
 * The handler reports byte counts as data arrives, and a completion callback decides between
 * success and failure.
 */
package com.b.a.q.b.download;

import android.net.Uri;

import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import com.mirezo.core.http.HttpRequest;
import com.mirezo.core.http.StreamingRequest;

/**
 * Default downloader implementation that uses the Apache HTTP Components.
 */
public class HttpDownloader implements Downloader {
	/**
	 * Only this initializer sets the field, so every download passes -1 to setMaxBytes.
	 */
	private long resumeFrom = -1;

	@Override
	public DownloadHandle download(Uri uri, OutputStream out, final ProgressListener listener) {
		HttpUriRequest request = new HttpGet(uri.toString());

		StreamingRequest.CompletionCallback completion = new StreamingRequest.CompletionCallback() {
			@Override
			public void onCompleted(StreamingRequest streamingRequest, boolean success) {
				HttpResponse response = streamingRequest.getResponse();
				// Success needs a successful request, a non-null response and status 200; a null
				// response or a status such as 404 calls onFailure.
				if(success && response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					listener.onSuccess();
				} else {
					listener.onFailure();
				}
			}
		};

		DownloadResponseHandler handler = new DownloadResponseHandler(listener, request, completion);
		handler.setOutput(out);
		handler.setMaxBytes(resumeFrom);
		handler.start();

		return new HttpDownloadHandle(handler);
	}

	public static class HttpDownloadHandle implements DownloadHandle {
		private final StreamingRequest handle;

		private HttpDownloadHandle(StreamingRequest handle) {
			this.handle = handle;
		}

		@Override
		public void cancel() {
			handle.cancel();
		}
	}

	static class DownloadResponseHandler extends StreamingRequest {
		private long contentLength = -1;
		private long bytesRead = 0;
		private final ProgressListener listener;

		public DownloadResponseHandler(ProgressListener listener, HttpUriRequest request, CompletionCallback callback) {
			super(request, callback);
			this.listener = listener;
		}

		@Override
		protected boolean shouldAccept(HttpResponse response) {
			// Only status 200 is accepted.
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		}

		@Override
		public void onResponse(HttpRequest request, HttpResponse response) {
			super.onResponse(request, response);

			HttpEntity entity = response.getEntity();
			// A missing entity, or one whose length is unknown, gives a negative total, which the
			// listener reads as unknown.
			contentLength = entity != null ? entity.getContentLength() : -1;
			listener.onProgress(0, contentLength);
		}

		@Override
		public void onData(HttpRequest request, byte[] data) {
			super.onData(request, data);
			// This is a running total for this handler: chunks of 1024 and then 512 bytes report
			// 1024 and then 1536 against the same total.
			bytesRead += data.length;
			listener.onProgress(bytesRead, contentLength);
		}
	}
}
