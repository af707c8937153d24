package com.b.a.video;

import android.net.Uri;
import android.util.Log;

import com.b.a.video.extract.WebPage;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

import java.net.ProxySelector;

/**
 * Blocking page fetches for the resolvers; runs on a worker thread.
 */
public class HttpHelper {
	private static final String TAG = "HttpHelper";

	static class Options {
		public String userAgent;

		Options() {
		}

		/**
		 * Copies every field; a new field must be copied here too.
		 */
		Options(Options copy) {
			userAgent = copy.userAgent;
		}
	}

	/**
	 * A client that goes through the proxy the system's ProxySelector names.
	 */
	public static DefaultHttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Routes each request by the default ProxySelector, so system proxy settings apply.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}

	static Options defaultOptions() {
		return new Options();
	}

	static HttpGet newGet(Uri uri, Options options) {
		HttpGet get = new HttpGet(uri.toString());
		if (options.userAgent != null) {
			get.setHeader("User-Agent", options.userAgent);
		}
		return get;
	}

	/**
	 * Returns the body of a 200 response, else "".
	 */
	static String fetchString(HttpGet get) {
		try {
			// A new client per call, so no connection is reused between fetches.
			HttpResponse response = newClient().execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return WebPage.readBody(response.getEntity());
			}
		} catch (Exception e) {
			Log.w(TAG, "fetch failed: " + get.getURI(), e);
		}
		// Non-200 answers and failures both give "", which callers cannot tell apart.
		return "";
	}
}
