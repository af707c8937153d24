package com.mirezo.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import com.mirezo.core.http.HttpRequest.ProgressListener;
import com.mirezo.core.http.HttpRequest.RequestBuilder;
import com.mirezo.core.http.HttpRequest.ResponseListener;

/**
 * A helper class to manage http requests which store the response data in an <code>OutputStream</code>.
 * It fails the transaction when more than a certain number of bytes are received.
 * To use:
 * <code>
 * CompletionCallback callback = ...;
 * StreamingRequest request = new StreamingRequest(httpget, maxBytes, callback);
 * request.setOutput(...);
 * request.start();
 * ...
 * request.cancel();
 * </code>
 * 
 * @see #start()
 * @see CompletionCallback
 */
public class StreamingRequest implements ResponseListener, ProgressListener {

	private HttpUriRequest request;
	private OutputStream output;
	private long maxBytes = -1;
	private long bytesReceived;

	private CompletionCallback completionListener;
	private ProgressCallback progressListener;

	private HttpRequest activeRequest;

	private HttpResponse response;
	private Exception error;

	private RequestBuilder builder;
	/**
	 * Set by cancel(); once true, start() does nothing.
	 */
	boolean aborted;

	/**
	 * @see StreamingRequest#StreamingRequest(HttpUriRequest, long,
	 *      CompletionCallback)
	 */
	private StreamingRequest() {
		this(null, null);
	}

	/**
	 * Prepare a streaming request with 4M as the max bytes to receive.
	 * 
	 * @see #StreamingRequest(HttpUriRequest, long, CompletionCallback)
	 */
	public StreamingRequest(HttpUriRequest request,
			CompletionCallback completionListener) {
		// 1 << 10 << 12 = 4,194,304 bytes (4 MiB).
		this(request, 1 << 10 << 12, completionListener);
	}

	/**
	 * Prepare a streaming request with 4M as the max bytes to receive.
	 * 
	 * @see #StreamingRequest(HttpUriRequest, long, CompletionCallback)
	 */
	public StreamingRequest(HttpRequest.RequestBuilder builder,
			HttpUriRequest request, CompletionCallback completionListener) {
		this(request, completionListener);
		// Copied so that createBuilder's listener registration doesn't change the caller's
		// builder.
		this.builder = builder == null ? null : new RequestBuilder(builder);
	}

	/**
	 * Prepare a streaming request.
	 * 
	 * @param maxBytes
	 *            the maximum bytes expected to receive, <code>-1</code> for no
	 *            limit
	 * @param completionListener
	 *            the complete callback
	 */
	public StreamingRequest(HttpUriRequest request, long maxBytes,
			CompletionCallback completionListener) {
		this(request, maxBytes, null, completionListener);
	}

	/**
	 * Prepare a streaming request.
	 * 
	 * @param maxBytes
	 *            the maximum bytes expected to receive, <code>-1</code> for no
	 *            limit
	 * @param output
	 *            the stream to store the response data, default is a
	 *            <code>ByteArrayOutputStream</code>
	 * @param completionListener
	 *            the complete callback
	 */
	public StreamingRequest(HttpUriRequest request, long maxBytes,
			OutputStream output, CompletionCallback completionListener) {
		this.request = request;
		this.maxBytes = maxBytes;
		this.output = output;
		this.completionListener = completionListener;
	}
	
	/**
	 * Returns the stream to store the data received.
	 */
	public OutputStream getOutput() {
		return output;
	}

	/**
	 * Set the stream to store the data received. Can't set after started.
	 */
	public void setOutput(OutputStream output) {
		ensureNotStarted();
		this.output = output;
	}

	/**
	 * Set the maximum bytes of data expected to receive. Can't set after
	 * started.
	 */
	public void setMaxBytes(long maxBytes) {
		ensureNotStarted();
		this.maxBytes = maxBytes;
	}

	private void ensureNotStarted() {
		// Only a successful start counts, so a request cancelled before start can still be
		// reconfigured.
		if (activeRequest != null) {
			throw new IllegalStateException("the client has been started already");
		}
	}

	/**
	 * Start the http request towards to remote server.
	 */
	public void start() {
		// Runs at most once. Without an output set, data collects in a ByteArrayOutputStream that
		// toByteArray() can read.
		if (aborted || activeRequest != null) {
			return;
		}
		if (output == null) {
			output = new ByteArrayOutputStream();
		}

		activeRequest = startRequest(request, createBuilder());
	}

	/**
	 * Abort the request as soon as possible.
	 */
	public void cancel() {
		if (aborted) {
			return;
		}
		// Cancelling notifies no callback, because HttpRequest reports neither completion nor
		// failure after a cancel.
		if (activeRequest != null) {
			activeRequest.cancel();
		}
		aborted = true;
	}

	/**
	 * Decide whether the <code>response</code> should be accepted. Subclass can
	 * override by returning false.
	 * 
	 * @param response
	 *            the response received in {@link #onResponse(HttpRequest,
	 *            HttpResponse)}
	 */
	protected boolean shouldAccept(HttpResponse response) {
		return true;
	}

	protected HttpRequest startRequest(HttpUriRequest request, RequestBuilder builder) {
		HttpRequest adRequest = new HttpRequest(request, builder);
		adRequest.execute();
		return adRequest;
	}

	protected RequestBuilder createBuilder() {
		// Reuses the stored copy, so its listeners are overwritten with this object.
		RequestBuilder builder = this.builder != null ? this.builder : new RequestBuilder();
		builder.withListener(this);
		if (progressListener != null) {
			builder.withProgressListener(this);
		}
		return builder;
	}

	public byte[] toByteArray() {
		OutputStream output = getOutput();

		// Returns an empty array, not null, when the output is not a ByteArrayOutputStream.
		return output != null && (output instanceof ByteArrayOutputStream) ? ((ByteArrayOutputStream) output)
				.toByteArray() : new byte[0];
	}

	/**
	 * Returns the response if available.
	 * 
	 * @see #shouldAccept(HttpResponse)
	 */
	public HttpResponse getResponse() {
		return response;
	}

	/**
	 * Returns the Exception that leads to a failed http transaction.
	 * 
	 * @return the exception if there is
	 */
	public Exception getError() {
		return error;
	}

	private void notifyCompletion(boolean success) {
		// completionListener must be non-null; there is no check here.
		completionListener.onCompleted(this, success);
	}

	private void writeChunk(byte[] buffer) throws IOException {
		// A negative maxBytes means no limit. The count grows before the write, so the chunk that
		// crosses the limit is not written. Example: a limit of 4096 with 4096-byte chunks accepts
		// the first chunk and rejects the second.
		if (maxBytes >= 0) {
			bytesReceived += buffer.length;
			if (bytesReceived > maxBytes) {
				throw new SizeLimitException();
			}
		}
		getOutput().write(buffer);
	}

	@Override
	public void onComplete(HttpRequest request) {
		notifyCompletion(true);
	}

	@Override
	public void onFailure(HttpRequest request, Exception e) {
		error = e;
		notifyCompletion(false);
	}

	@Override
	public void onResponse(HttpRequest request, HttpResponse response) {
		// Stored before the check so getResponse() works even for a rejected response.
		this.response = response;
		// called by request to accept this request
		if (!shouldAccept(response)) {
			request.cancel();
			notifyCompletion(false);
		}
	}

	@Override
	public void onData(HttpRequest request, byte[] data) {
		try {
			writeChunk(data);
		} catch (Exception e) {
			// size exceeded or write failed
			error = e;
			// Cancelling stops further reads, and the error stays available through getError().
			request.cancel();
			notifyCompletion(false);
		}
	}

	@Override
	public void onProgress(long increment, long progress, long total) {
		if (progressListener != null) {
			progressListener.onProgress(this, increment, progress, total);
		}
	}

	/**
	 * Interface definition of a callback to be invoked when an
	 * <code>HttpRequest</code> finishes or aborts for some reason.
	 * 
	 * @see #onCompleted(StreamingRequest, boolean)
	 */
	public interface CompletionCallback {

		/**
		 * Called when the request completes.
		 * 
		 * @param request
		 *            the request whose callback was invoked
		 */
		void onCompleted(StreamingRequest request, boolean complete);
	}

	public interface ProgressCallback {

		void onProgress(StreamingRequest request, long increment, long progress, long total);
	}

	/**
	 * A size limit of data received has been exceeded.
	 */
	public static class SizeLimitException extends RuntimeException {
	}
}
