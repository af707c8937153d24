/*
 * Fetches a JSON notification spec over HTTP on an AsyncTask and reports it to the delegate.
 * executeWithSettings checks state, fills defaults on a private copy of the settings, builds the
 * spec URI and starts the task. The background step downloads and parses the JSON into a
 * ParsedNotification, and the main-thread callbacks pass it to deliverResult, which calls onError
 * for a nonzero status and onSuccess otherwise. The running flag allows one fetch at a time, and
 * setDelegate must come before execute.
 */
package com.sdk.core.notification.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.core.notification.NotificationClient;
import com.sdk.core.notification.NotificationDelegate;
import com.sdk.core.notification.NotificationOptions;
import com.b.a.util.AsyncTaskUtils;
import com.b.a.util.PackageNameUtils;
import com.b.a.util.StreamUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpNotificationClient implements NotificationClient {
	private boolean running;
	private NotificationDelegate delegate;

	private Context context;
	private FetchTask pendingResult;

	public HttpNotificationClient(Context context) {
		this.context = context;
	}

	@Override
	public void setDelegate(NotificationDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void execute(NotificationOptions settings) {
		execute(null, settings);
	}

	public void execute(Executor executor, NotificationOptions options) {
		// The options must be a ClientSettings, or the cast throws.
		ClientSettings settings = (ClientSettings) options;
		executeWithSettings(executor, settings);
	}
	
	public void executeWithSettings(Executor executor, ClientSettings settings) {
		// All checks run before anything is copied or started, so a failed call leaves the client
		// unchanged.
		if (running)
			throw new IllegalStateException("already running");
		if (settings.sequence == null)
			throw new IllegalStateException("current sequence is not given");
		if (delegate == null)
			throw new IllegalStateException("delegate is null");

		// Defaults go on a copy so the caller's settings object stays unmodified.
		settings = new ClientSettings(settings);

		if (settings.packageName == null)
			settings.withPackageName(context.getPackageName());
		// Company is derived from the package name, which is why packageName is defaulted first.
		if (settings.company == null)
			settings.withCompany(PackageNameUtils
					.reversePackageSegments(settings.packageName));
		if (settings.locale == null)
			settings.withLocale(Locale.getDefault());
		// Milliseconds, used as both connect and read timeout in downloadBytes.
		if (settings.timeout == null)
			settings.timeout = 10000;

		// An explicit uri skips all host, platform and package-based URL building.
		Uri spec = settings.uri;
		if (spec == null) {
			String host = settings.buildHost();
			if (TextUtils.isEmpty(host))
				throw new IllegalStateException("host/company is empty");

			// The http scheme only lets Uri.parse split out the host and is replaced below.
			// Example: host h, package p, sequence 5 and secure null give https with path
			// /notification/android/p/spec.json and query sequence=5.
			spec = Uri.parse("http://" + host + "/notification/")
					.buildUpon()
					.appendPath(settings.platform)
					.appendPath(settings.packageName)
					.appendEncodedPath("spec.json")
					.appendQueryParameter("sequence",
							"" + settings.sequence)
					.scheme(settings.isSecure() ? "https" : "http")
					.build();
		}

		// Set before starting, so a second execute throws until deliverResult clears it.
		this.running = true;
		this.pendingResult = startFetch(executor, spec, settings);
	}

	private FetchTask startFetch(Executor executor, Uri uri,
			final ClientSettings settings) {
		FetchTask fetchTask = new FetchTask() {
			@Override
			protected ParsedNotification doInBackground(Uri... params) {
				return fetchResult(params);
			}

			@Override
			protected void onPostExecute(ParsedNotification tmpResult) {
				postResult(tmpResult);
			}

			protected ParsedNotification fetchResult(Uri... params) {
				// Runs off the main thread; a null spec covers download, HTTP status and parse
				// failures alike.
				JSONObject spec = fetchJson(params[0], settings.timeout.intValue());

				// status 3: the spec could not be fetched or parsed
				return spec == null ? new ParsedNotification(
						3) : new ParsedNotification(spec,
						settings);
			}

			@Override
			protected void onCancelled() {
				// status 2: the task was cancelled
				deliverResult(this, new ParsedNotification(2));
			}

			protected void postResult(ParsedNotification tmpResult) {
				ParsedNotification result = tmpResult;
				if (result == null) {
					// status 1: no result was produced
					result = new ParsedNotification(1);
				} else {
					// Gives the item the requested locale so its text getters pick entries for it.
					result.setLocale(settings.locale);
				}
				deliverResult(this, result);
			}
		};
		AsyncTaskUtils.executeTask(executor, fetchTask, new Uri[] { uri });
		return fetchTask;
	}

	/**
	 * Logs the cause of any download or parse failure and returns null, so callers only test for
	 * null.
	 */
	private JSONObject fetchJson(Uri uri, int timeout) {
		Log.d("NotificationClient", "fetch " + uri.toString());
		
		byte[] bytes = null;
		try {
			bytes = downloadBytes(uri, timeout);
		} catch (IllegalStateException ex) {
			Log.w("NotificationClient", ex);
		} catch (IOException ex) {
			Log.w("NotificationClient", ex);
		}

		JSONObject map = null;
		if (bytes != null) {
			try {
				// Decodes with the platform default charset; a top-level value that is not a JSON
				// object fails the cast and leaves map null.
				Object mapJson = new JSONTokener(new String(bytes))
						.nextValue();
				map = ((JSONObject) mapJson);
			} catch (Exception ex) {
				Log.w("NotificationClient", ex);
			}
		}

		return map;
	}

	private byte[] downloadBytes(Uri uri, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.connect();

		byte[] bytes = null;

		// Any status other than 200 yields null bytes.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.w("NotificationClient", "unexpected status code: " + conn.getResponseCode());
		} else {
			long maxBytes = getMaxBytes();
			bytes = StreamUtils.readBytesLimited(conn.getInputStream(),
					maxBytes);
		}
		return bytes;
	}

	/**
	 * 1024*1024 = 1048576 bytes, the cap handed to readBytesLimited; public, so a subclass can
	 * override it.
	 */
	public long getMaxBytes() {
		return 1024*1024;
	}

	private void deliverResult(FetchTask task, ParsedNotification result) {
		// Cleared first so the delegate may start another fetch from inside its callback.
		running = false;
		if (result.isError())
			delegate.onError(this, result.getStatus());
		else
			delegate.onSuccess(this, result);
	}

	private abstract static class FetchTask extends
			AsyncTask<Uri, Void, ParsedNotification> {
	}
}
