package com.mirezo.core.http;

import android.os.AsyncTask;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import com.b.a.util.AsyncTaskUtils;

/**
 * An <code>HttpRequest</code> uses a <code>HttpUriRequest</code> to asynchronously
 * send an Http request to remote server with a cancellable <code>AsyncTask</code>.
 * 
 * To use:
 * 
 * <pre>
 * HttpRequest request = new HttpRequest(httpGet, new RequestBuilder()
 *                 .withFailureListener(this)
 *                 .withResponseListener(this)
 *                 .withCompleteListener(this)
 *                 ...);
 * request.execute();
 * ...
 * request.cancel();
 * </pre>
 * 
 * You can use the handy <code>RequestBuilder</code> to configure a request:
 * 
 * <pre>
 * HttpRequest request = new HttpRequest(httpGet, new RequestBuilder()
 *                 .withClient(myHttpClient)
 *                 .withFailureListener(failureCallback)
 *                 .withResponseListener(responseCallback)
 *                 .withCompleteListener(completeCallback)
 *                 ...);
 * request.execute();
 * </pre>
 * 
 * @see RequestBuilder
 * @see FailureListener
 * @see HeadersListener
 * @see DataListener
 * @see CompleteListener
 */
public class HttpRequest {

	private HttpUriRequest request;
	private HttpClient client;
	/**
	 * Defaults used when no builder is given; applyTo overwrites both.
	 */
	private int bufferSize = 4096;
	private int progressThreshold = 1024;

	private FailureListener failureListener;
	private HeadersListener responseListener;
	private DataListener dataListener;
	private CompleteListener completeListener;
	private ProgressListener progressListener;

	private Executor executor;

	private RequestWorker worker;

	private boolean started = false;

	/** @see RequestBuilder */
	private HttpRequest() {
	}

	/**
	 * Instantiate a request towards the given <code>request</code> with the
	 * settings of the given <code>builder</code>.
	 * 
	 * @param request
	 *            the HttpGet/HttpPost to be performed
	 * @param builder
	 *            available builder to create a HttpRequest from
	 * 
	 * @see RequestBuilder
	 */
	public HttpRequest(HttpUriRequest request, RequestBuilder builder) {
		// A null builder leaves client null and no listeners set.
		if (request == null) {
			throw new NullPointerException();
		}

		this.request = request;

		if (builder != null) {
			builder.applyTo(this);
		}
	}

	/**
	 * Attempts to cancel execution of this request, returns failure otherwise.
	 * This attempt will fail because it has already completed, already been
	 * cancelled, or could not be cancelled for some other reason. See
	 * {@link AsyncTask#cancel(boolean)} for more details.
	 * 
	 * @return true if the request was cancelled before it completed
	 */
	public boolean cancel() {
		// After execute, cancellation goes to AsyncTask.cancel(true), which may interrupt the
		// worker thread. A cancelled worker never runs onPostExecute, so neither the complete
		// callback nor the failure callback fires.
		if (worker != null) {
			return worker.cancel(true);
		}

		// Before execute, the first call marks the request started and returns true, so a later
		// execute() does nothing. A second call returns false.
		if (started) {
			return false;
		}

		// cancel before the request ever starts
		started = true;

		return true;
	}

	/** Enqueues the request on the configured executor. */
	public void execute() {
		// Runs at most once, and never after a cancel made before start.
		if (worker != null || started) {
			return;
		}

		assert (request != null);
		assert (client != null);
		assert (bufferSize > 0);
		assert (worker == null);

		worker = new RequestWorker();

		// Upload progress is wired only for requests that carry an entity. ProgressEntities
		// reports to the worker, which throttles the reports before publishing them.
		if (progressListener != null
				&& request instanceof HttpEntityEnclosingRequestBase) {
			ProgressEntities.attach((HttpEntityEnclosingRequestBase) request,
					worker);
		}

		AsyncTaskUtils.executeTask(executor, worker, this);
	}

	/**
	 * The actual Http request thread that downloads the infomation in a
	 * background thread
	 */
	private static class RequestWorker extends
			AsyncTask<HttpRequest, Runnable, Runnable> implements
			ProgressEntities.ProgressListener {

		/**
		 * Each callback is wrapped in a Runnable. Progress ones go through publishProgress and the
		 * final one is the task result, so all listeners run on the main thread in order.
		 */
		private HttpRequest request;

		private long bytesSinceProgress;

		protected Runnable doRequest(HttpRequest... params) {

			request = params[0];

			HttpResponse response;
			try {
				response = request.client.execute(request.request);
			} catch (final Exception e) {
				return errorCallback(e);
			}

			assert (response != null);

			// Headers are published only when the task is not cancelled, and always before any
			// data chunk.
			if (isCancelled()) {
				return noop();
			}

			publishProgress(responseCallback(response));

			try {
				return readResponse(response);
			} catch (final IOException e) {
				return errorCallback(e);
			}
		}

		private Runnable readResponse(HttpResponse response) throws IOException {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return completeCallback();
			}

			InputStream in = entity.getContent();
			// The buffer is filled completely before a chunk is published. Example: a 4096-byte
			// buffer and a 10000-byte body give chunks of 4096, 4096 and 1808. An empty or null
			// entity gives no data callback, only completion.
			byte[] buffer = new byte[request.bufferSize];
			int offset = 0;
			for (;;) {
				if (isCancelled()) {
					closeQuietly(in);
					return noop();
				}

				// A read of 0 publishes nothing and simply loops again.
				int read = in.read(buffer, offset, buffer.length - offset);
				if (read > 0) {
					offset += read;
				}
				assert offset >= 0 && offset <= buffer.length;
				if ((read == -1 && offset > 0) || offset == buffer.length) {
					publishChunk(buffer, offset);
					offset = 0;
				}

				if (read == -1) {
					break;
				}
			}

			closeQuietly(in);
			return completeCallback();
		}

		private void closeQuietly(Closeable c) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}

		private void publishChunk(byte[] buffer, int count) {
			// Copied because the buffer is reused for the next chunk while the copy waits for the
			// main thread.
			byte[] copy = new byte[count];
			System.arraycopy(buffer, 0, copy, 0, count);

			publishProgress(dataCallback(copy));
		}

		@Override
		protected Runnable doInBackground(HttpRequest... params) {
			return doRequest(params);
		}

		/**
		 * Each publishProgress call passes exactly one Runnable.
		 */
		protected void dispatch(Runnable... values) {
			values[0].run();
		}

		@Override
		protected void onProgressUpdate(Runnable... values) {
			dispatch(values);
		}

		/**
		 * A null result, from a cancelled read, dispatches nothing.
		 */
		protected void dispatch(Runnable result) {
			if (result != null) {
				result.run();
			}
		}

		@Override
		protected void onPostExecute(Runnable result) {
			dispatch(result);
		}

		/**
		 * Cancellation notifies no listener.
		 */
		@Override
		protected void onCancelled() {
		}

		private Runnable errorCallback(final Exception e) {
			return new Runnable() {

				@Override
				public void run() {
					if (request.failureListener != null) {
						request.failureListener.onFailure(request, e);
					}
				}
			};
		}

		private Runnable responseCallback(final HttpResponse response) {
			return new Runnable() {

				@Override
				public void run() {
					if (request.responseListener != null) {
						request.responseListener.onResponse(request, response);
					}
				}
			};
		}

		private Runnable dataCallback(final byte[] buffer) {
			return new Runnable() {

				@Override
				public void run() {
					if (request.dataListener != null) {
						request.dataListener.onData(request, buffer);
					}
				}
			};
		}

		private Runnable noop() {
			return null;
		}

		private Runnable completeCallback() {
			return new Runnable() {

				@Override
				public void run() {
					if (request.completeListener != null) {
						request.completeListener.onComplete(request);
					}
				}
			};
		}

		@Override
		public void onProgress(long increment, long progress, long total) {
			// Increments accumulate until they reach progressThreshold, and a negative increment
			// flushes any pending bytes. Example with threshold 1024: increments of 600 and 600
			// yield one callback with 1200.
			if (increment > 0) {
				bytesSinceProgress += increment;
			}
			if ((increment < 0 && bytesSinceProgress > 0)
					|| bytesSinceProgress >= request.progressThreshold) {
				publishProgress(progressCallback(bytesSinceProgress, progress,
						total));
				bytesSinceProgress = 0;
			}
		}

		private Runnable progressCallback(final long incrementByte,
				final long progress, final long total) {
			return new Runnable() {

				@Override
				public void run() {
					if (request.progressListener != null) {
						request.progressListener.onProgress(incrementByte,
								progress, total);
					}
				}
			};
		}
	}

	/**
	 * Interface definition of a callback to be invoked when a request fails to complete
	 * successfully.
	 * 
	 * @see #onFailure(HttpRequest, Exception)
	 */
	public interface FailureListener {

		/**
		 * Called when an error is encountered after calling {@link HttpRequest#execute}.
		 * 
		 * @param request this request whose callback was invoked
		 * @param e an exception that juse caused the failure of the transaction
		 */
		void onFailure(HttpRequest request, Exception e);

	}

	/**
	 * Interface definition of a callback to be invoked when the headers of the http response have
	 * been received.
	 * 
	 * @see #onResponse(HttpRequest, HttpResponse)
	 */
	public interface HeadersListener {

		/**
		 * Called when a response is received.
		 * 
		 * @param request this request whose callback was invoked
		 * @param response the response of the http request
		 */
		void onResponse(HttpRequest request, HttpResponse response);
	}

	/**
	 * Interface definition of a callback to be invoked for a received http response.
	 * 
	 * @see #onData(HttpRequest, byte[])
	 */
	public interface DataListener {

		/**
		 * Called when data is received.
		 * 
		 * @param request this request whose callback was invoked
		 * @param data the received data as bytes
		 */
		void onData(HttpRequest request, byte[] data);
	}

	/**
	 * Interface definition of a callback to be invoked when an <code>HttpRequest</code> has
	 * finished reading the entire response correctly.
	 * 
	 * @see #onComplete(HttpRequest)
	 */
	public interface CompleteListener {

		/**
		 * Called when complete.
		 * 
		 * @param request this request whose callback was invoked
		 */
		void onComplete(HttpRequest request);
	}

	public interface ProgressListener {

		/**
		 * Called when some byte data is sent or received and equal or more data than <code>request.progresshold</code> is
		 * sent or received.
		 * 
		 * @param increment increment included in the call
		 * @param progress total bytes have been sent or received for this request
		 * @param total total bytes the request will send or receive
		 */
		void onProgress(long increment, long progress, long total);
	}

	/**
	 * Every listener except progress, for use with withListener.
	 */
	public interface ResponseListener extends FailureListener,
			CompleteListener, DataListener, HeadersListener {
	}

	/**
	 * A builder that helps build a <code>HttpRequest</code> conveniently.
	 * 
	 * @see HttpRequest
	 */
	public static class RequestBuilder {

		private HttpClient client;
		private Integer bufferSize;
		private Integer progressThreshold;
		private FailureListener failureListener;
		private HeadersListener responseListener;
		private DataListener dataListener;
		private CompleteListener completeListener;
		private ProgressListener progressListener;
		private Executor executor;

		public RequestBuilder() {
		}

		/**
		 * Copies every setting, so later changes to either builder don't affect the other. The
		 * listener objects themselves are shared.
		 */
		public RequestBuilder(RequestBuilder other) {
			client = other.client;
			bufferSize = other.bufferSize;
			failureListener = other.failureListener;
			completeListener = other.completeListener;
			responseListener = other.responseListener;
			dataListener = other.dataListener;
			progressThreshold = other.progressThreshold;
			progressListener = other.progressListener;
			executor = other.executor;
		}

		/** Specify an <code>HttpClient</code> to execute the request on. */
		public RequestBuilder withClient(HttpClient client) {
			this.client = client;
			return this;
		}

		/** @see FailureListener */
		public RequestBuilder withFailureListener(FailureListener l) {
			failureListener = l;
			return this;
		}

		/** @see CompleteListener */
		public RequestBuilder withCompleteListener(CompleteListener l) {
			completeListener = l;
			return this;
		}

		/** @see HeadersListener */
		public RequestBuilder withResponseListener(HeadersListener l) {
			responseListener = l;
			return this;
		}

		/** @see DataListener */
		public RequestBuilder withDataListener(DataListener l) {
			dataListener = l;
			return this;
		}
		
		/** @see ResponseListener */
		public RequestBuilder withListener(ResponseListener l) {
			// Registers one object for failure, completion, headers and data.
			return withFailureListener(l)
			.withCompleteListener(l)
			.withResponseListener(l)
			.withDataListener(l);
		}

		/** @see ProgressListener */
		public RequestBuilder withProgressListener(ProgressListener l) {
			progressListener = l;
			return this;
		}

		public RequestBuilder withExecutor(Executor executor) {
			this.executor = executor;
			return this;
		}

		/** Applies the values set earlier to the given <code>HttpRequest</code>. */
		private void applyTo(HttpRequest request) {
			request.client = client != null ? client : new DefaultHttpClient();
			// A missing or non-positive bufferSize falls back to 4096. progressThreshold is used
			// as given, so 0 or less publishes on every call.
			request.bufferSize = bufferSize != null && bufferSize > 0 ? bufferSize
					: 4096;

			request.failureListener = failureListener;
			request.completeListener = completeListener;
			request.responseListener = responseListener;
			request.dataListener = dataListener;
			request.progressThreshold = progressThreshold == null ? 1024
					: progressThreshold;
			request.progressListener = progressListener;

			// May be null; it is passed unchanged to AsyncTaskUtils.executeTask.
			request.executor = executor;
		}
	}
}
