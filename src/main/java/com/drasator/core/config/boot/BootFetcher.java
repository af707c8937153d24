/*
 * Fetches a boot JSON document on an AsyncTask and reports one result to the ConfigSetter. fetch
 * fills missing request fields from the app context, builds the URI, marks the fetcher running and
 * starts the task, which downloads and parses in the background. The result goes to applyBoolean
 * with the data1 flag, or to applyInt with an error code. Code 1 means no outcome, 2 means
 * cancellation, and 3 means the download or parse failed. setConfigSetter must be called before
 * fetch or setBuilder.
 */
package com.drasator.core.config.boot;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.drasator.core.config.Attachable;
import com.drasator.core.config.ConfigBuilder;
import com.drasator.core.config.ConfigSetter;
import com.b.a.util.AsyncTaskUtils;
import com.b.a.util.PackageInfoUtils;
import com.b.a.util.PackageNameUtils;
import com.b.a.util.StreamUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BootFetcher implements Attachable {
	private static abstract class FetchTask extends AsyncTask<Uri, Void, FetchOutcome> {}
	/**
	 * isFailure reads only errorCode, so ofSuccess(false) is a success whose flag is false.
	 */
	private static class FetchOutcome {
		private final boolean success;
		// 0 means no error
		private final int errorCode;
		
		static FetchOutcome ofSuccess(boolean success) {
			return new FetchOutcome(success, 0);
		}
		
		static FetchOutcome ofFailure(int errorCode) {
			return new FetchOutcome(false, errorCode);
		}
		
		FetchOutcome(boolean success, int errorCode) {
			this.success = success;
			this.errorCode = errorCode;
		}

		boolean isFailure() {
			return this.errorCode != 0;
		}
	}

	private ConfigSetter delegate;
	private Context context;
	private FetchTask task;
	/**
	 * Set by fetch and cleared in deliverOutcome, so a second fetch throws until a result is
	 * delivered.
	 */
	private boolean running;
	
	public BootFetcher(Context context) {
		this.context = context;
	}
	
	@Override
	public void setConfigSetter(ConfigSetter delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * The builder must be a BootRequest, or the cast throws.
	 */
	@Override
	public void setBuilder(ConfigBuilder builder) {
		fetch((BootRequest)builder);
	}
	
	public void fetch(BootRequest request) {
		fetch(null, request);
	}

	/**
	 * The request is copied first, so filling defaults leaves the caller's object unchanged.
	 */
	public void fetch(Executor executor, BootRequest request) {
		if (running) {
			throw new IllegalStateException("already running");
		}
		if (delegate == null) {
			throw new IllegalStateException("delegate is null");
		}
		
		request = new BootRequest(request);
		
		if (request.bundleId == null) {
			request.setBundleId(context.getPackageName());
		}
		if (request.company == null) {
			request.setCompany(PackageNameUtils.getPackageKey(context));
		}
		if (request.version == null) {
			request.setVersion(PackageInfoUtils.getVersionName(context));
		}
		// Defaults to 10000 ms, applied as the connect timeout.
		if (request.timeout == null) {
			request.setTimeout(10000);
		}
		
		// An explicit uri is used as given. Otherwise the URI is /boot on the resolved host with
		// bundleId and version query parameters, over https only when useHttps is TRUE.
		Uri uri = request.uri;
		if (uri == null) {
			String host = request.resolveHost();
			if (TextUtils.isEmpty(host)) {
				throw new IllegalStateException("host/company is empty");
			}
			
			uri = Uri.parse("http://" + host + '/' + "boot").buildUpon()
					.appendQueryParameter("bundleId", request.bundleId)
					.appendQueryParameter("version", request.version)
					.scheme(request.useHttps() ? "https" : "http")
					.build();
		}
		
		// Set only after every check passes, so a thrown exception leaves the fetcher reusable.
		running = true;
		task = startTask(executor, uri, request);
	}
	
	private FetchTask startTask(Executor executor, Uri uri, final BootRequest request) {
		FetchTask task = new FetchTask() {
			@Override
			protected FetchOutcome doInBackground(Uri... params) {
				return loadOutcome(params);
			}
			
			@Override
			protected void onPostExecute(FetchOutcome result) {
				deliver(result);
			}
			
			protected FetchOutcome loadOutcome(Uri... params) {
				JSONObject json = fetchJson(params[0], request.timeout);
				return parseResult(json);
			}
			
			// AsyncTask skips onPostExecute for a cancelled task, so this path must clear running
			// itself.
			protected void onCancelled() {
				deliverOutcome(FetchOutcome.ofFailure(2));
			}
			
			protected void deliver(FetchOutcome outcome) {
				if (outcome == null) {
					deliverOutcome(FetchOutcome.ofFailure(1));
				} else {
					deliverOutcome(outcome);
				}
			}
		};
		AsyncTaskUtils.executeTask(executor, task, uri);
		return task;
	}
	
	/**
	 * Clears running before calling the delegate, so the delegate may start a new fetch from its
	 * callback.
	 */
	private void deliverOutcome(final FetchOutcome outcome) {
		running = false;
		if (outcome.isFailure()) {
			this.delegate.applyInt(BootFetcher.this, outcome.errorCode);
		} else {
			this.delegate.applyBoolean(BootFetcher.this, outcome.success);
		}
	}
	
	/**
	 * A missing data1 value yields false through optBoolean.
	 */
	private FetchOutcome parseResult(JSONObject json) {
		if (json == null) {
			return FetchOutcome.ofFailure(3);
		}
		
		boolean flag = json.optBoolean("data1");
		
		return FetchOutcome.ofSuccess(flag);
	}

	/**
	 * Errors are logged and turned into null, including a body whose top-level JSON value is not
	 * an object.
	 */
	private JSONObject fetchJson(Uri uri, int timeout) {
		Log.d("AccLog", "fetch " + uri.toString());
		
		byte[] contents = null;
		try {
			contents = fetchBytes(uri, timeout);
		} catch (IllegalStateException e) {
			Log.w("AccLog", e);
		} catch (IOException e) {
			Log.w("AccLog", e);
		}
		
		JSONObject result = null;
		if (contents != null) {
			try {
				JSONTokener tokener = new JSONTokener(new String(contents));
				result = (JSONObject) tokener.nextValue();
			} catch (Exception e) {
				Log.w("AccLog", e);
			}
		}
		return result;		
	}
	
	/**
	 * Any status other than 200 yields null; the body limit passed on is 256 * 1024 = 262144
	 * bytes.
	 */
	private byte[] fetchBytes(Uri uri, int timeout) throws IOException {
		URL url = new URL(uri.toString());
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(timeout);
		conn.connect();
		
		byte[] result;
		
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			Log.w("AccLog", "unexpected status code: " + conn.getResponseCode());
			result = null;
		} else {
			result = StreamUtils.readBytesLimited(conn.getInputStream(), 256 * 1024L);
		}
		
		return result;
	}
}
