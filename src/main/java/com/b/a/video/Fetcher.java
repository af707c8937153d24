package com.b.a.video;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.mirezo.core.http.HttpRequest;
import com.mirezo.core.http.StreamingRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Asynchronous GET of a whole body; the callback runs on the main thread with the bytes of a 200
 * response or null, and not at all after cancel.
 */
public class Fetcher {

	public static class Builder {
		private final Uri uri;

		public Builder(Uri uri) {
			this.uri = uri;
		}

		public Request build(ValueCallback<byte[]> callback) {
			return new Request(uri, callback);
		}
	}

	public static class Request implements StreamingRequest.CompletionCallback {
		private final StreamingRequest request;
		private final ValueCallback<byte[]> callback;
		/**
		 * Checked in onCompleted so the callback is skipped after cancel.
		 */
		private boolean cancelled;

		Request(Uri uri, ValueCallback<byte[]> callback) {
			this.callback = callback;
			this.request = new StreamingRequest(new HttpRequest.RequestBuilder().withClient(HttpHelper.newClient()),
					new HttpGet(uri.toString()), this) {
				@Override
				protected boolean shouldAccept(HttpResponse response) {
					// Any status but 200 is refused, which the callback sees as null.
					return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
				}
			};
		}

		public void start() {
			request.start();
		}

		public void cancel() {
			cancelled = true;
			request.cancel();
		}

		@Override
		public void onCompleted(StreamingRequest r, boolean complete) {
			if (!cancelled) {
				// An incomplete body is passed as null, never in part.
				callback.onReceiveValue(complete ? r.toByteArray() : null);
			}
		}
	}
}
