/*
 * Fetches one ad over HTTP on a background AsyncTask and reports it to a listener on the UI
 * thread. The constructor builds the request URL once. Each load starts a FetchTask that downloads
 * a JSON array, picks one entry at random, downloads and decodes its image, and returns a Runnable
 * that calls onAdLoaded or onAdFailed. That Runnable runs in onPostExecute, so the listener is
 * called on the UI thread. A cancelled task reports nothing. The task object is also the AdRequest
 * handle that cancel expects.
 */
package com.ads.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpAdLoader implements AdLoader {

	public static final Uri ENDPOINT = Uri
			.parse("http://adserver.example/bfad/v1/get");

	private Context context;
	private Uri requestUri;
	private Random random;

	private static String packageNameOf(Context context) {
		return context.getPackageName();
	}

	private static String defaultLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * Appends clientid, pkgid, locale and platform in that order. When a bundle key is missing it
	 * falls back to the app package name, the default locale string (such as en_US), or android.
	 */
	private Uri buildUrl(Uri uri, String clientId, Bundle bundle) {
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("clientid", clientId);

		if (bundle.containsKey("pkgid")) {
			builder.appendQueryParameter("pkgid", bundle.getString("pkgid"));
		} else {
			builder.appendQueryParameter("pkgid", packageNameOf(context));
		}

		if (bundle.containsKey("locale")) {
			builder.appendQueryParameter("locale", bundle.getString("locale"));
		} else {
			builder.appendQueryParameter("locale", defaultLocale());
		}

		if (bundle.containsKey("platform")) {
			builder.appendQueryParameter("platform",
					bundle.getString("platform"));
		} else {
			builder.appendQueryParameter("platform", "android");
		}

		return builder.build();
	}

	@SuppressWarnings("unused")
	private HttpAdLoader() {
	}

	public HttpAdLoader(Context context, String clientId, Bundle bundle,
			Uri uri) {
		this.context = context;
		// The URL is fixed here, so every load from this instance sends the same query.
		this.requestUri = buildUrl(uri, clientId, bundle);
		this.random = new Random();
	}

	@Override
	public AdRequest load(LoadListener listener) {
		// Each call starts a new task. AsyncTask.execute has to be called on the UI thread.
		FetchTask task = new FetchTask(listener);
		task.execute();
		return task;
	}

	@Override
	public boolean cancel(AdRequest request) {
		// Only a handle returned by this class's load works here; any other AdRequest fails the
		// cast with ClassCastException. Passing true lets a running download thread be
		// interrupted.
		FetchTask task = (FetchTask) request;
		return task.cancel(true);
	}

	/**
	 * The result type is a Runnable, so the background thread decides the outcome and the UI
	 * thread only runs it. A null result means cancelled.
	 */
	private final class FetchTask extends AsyncTask<Void, Void, Runnable>
			implements AdRequest {

		private LoadListener listener;

		FetchTask(LoadListener listener) {
			this.listener = listener;
		}

		private AdRequest asRequest() {
			return this;
		}

		@Override
		protected Runnable doInBackground(Void... params) {
			return fetchAd();
		}

		/**
		 * Any exception that fetchAdItem does not catch itself, such as a runtime error, becomes
		 * an onAdFailed report instead of escaping the background thread.
		 */
		protected Runnable fetchAd() {
			Runnable action;
			try {
				action = fetchAdItem();
			} catch (Exception e) {
				action = errorRunnable(new AdErrorImpl(e));
			}
			return action;
		}

		private Runnable fetchAdItem() {
			String jsonText;
			try {
				// A non-200 status or a missing body gives zero bytes, which become an empty
				// string and then the unexpected response error below.
				jsonText = new String(download(requestUri.toString()), "UTF-8");
			} catch (IOException e) {
				return errorRunnable(new AdErrorImpl(e));
			}

			// This check comes before the empty-text test because a cancelled read also returns
			// zero bytes, and that case must not be reported as an error.
			if (isCancelled()) {
				return nothing();
			}
			if (TextUtils.isEmpty(jsonText)) {
				return errorRunnable(new AdErrorImpl("unexpected response"));
			}

			final Advertisement item;
			try {
				JSONArray jsonObj = new JSONArray(jsonText);
				int len = jsonObj.length();
				if (len == 0) {
					return errorRunnable(new AdErrorImpl(
							"no advertisements available"));
				}
				// Picks one entry uniformly; for a 3-element array, index is 0, 1 or 2.
				int index = random.nextInt(len);
				JSONObject json = jsonObj.getJSONObject(index);
				// A missing link or img key throws JSONException, which the outer catch reports.
				String link = json.getString("link");
				String img = json.getString("img");

				if (isCancelled()) {
					return nothing();
				}

				Drawable drawable;
				try {
					drawable = decodeImage(img);
				} catch (Exception e) {
					return errorRunnable(new AdErrorImpl(e));
				}

				// This check comes before the null check because decodeImage also returns null
				// when the task is cancelled, and that case must stay silent.
				if (isCancelled()) {
					return nothing();
				}
				if (drawable == null) {
					return errorRunnable(new AdErrorImpl(
							"failed to decode image "
									+ "data (maybe due to a "
									+ "network error, "
									+ "or corrupted data)"));
				}

				item = new AdvertisementImpl(link, drawable);
			} catch (JSONException e) {
				return errorRunnable(new AdErrorImpl(e));
			}

			return successRunnable(item);
		}

		/**
		 * Returns null when the task is cancelled, or when the bytes are not a decodable image.
		 * This includes the zero bytes from a non-200 response.
		 */
		private Drawable decodeImage(String imageUrl) throws IOException {
			byte[] data = download(imageUrl);

			if (isCancelled()) {
				return null;
			}

			BitmapDrawable drawable = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = 0;
			Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
			if (image != null) {
				drawable = new BitmapDrawable(context.getResources(), image);
			}

			return drawable;
		}

		@Override
		protected void onPostExecute(Runnable action) {
			// AsyncTask calls this only for a task that was not cancelled. So action is never the
			// null that nothing() returns.
			deliver(action);
		}

		protected void deliver(Runnable action) {
			action.run();
		}

		/**
		 * Left empty, so a cancelled request gets neither onAdLoaded nor onAdFailed.
		 */
		@Override
		protected void onCancelled() {
		}

		private Runnable successRunnable(final Advertisement item) {
			return new Runnable() {
				@Override
				public void run() {
					// asRequest passes the task itself, so the listener can match it against the
					// handle that load returned.
					listener.onAdLoaded(asRequest(), item);
				}
			};
		}

		private Runnable errorRunnable(final AdError error) {
			return new Runnable() {
				@Override
				public void run() {
					listener.onAdFailed(asRequest(), error);
				}
			};
		}

		private Runnable nothing() {
			return null;
		}

		private byte[] download(String url) throws IOException {
			HttpGet request = new HttpGet(url);
			HttpResponse response = new DefaultHttpClient().execute(request);

			// A non-200 status is not thrown as an error here; it becomes an empty result that the
			// callers turn into a failure.
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				return new byte[0];
			}

			return readResponse(response);
		}

		private byte[] readResponse(HttpResponse response) throws IOException {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return new byte[0];
			}
			return readStream(entity.getContent());
		}

		/**
		 * Fills a 4096-byte buffer over several reads, flushes it when it is full or at end of
		 * stream, and checks for cancellation before each read. Example: reads of 3000 and 1096
		 * bytes fill the buffer, which is flushed and pos goes back to 0; a following -1 returns
		 * everything written so far. A cancel partway through returns zero bytes rather than a
		 * partial body.
		 */
		private byte[] readStream(InputStream inputStream) throws IOException {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int pos = 0;

			for (;;) {
				if (isCancelled()) {
					return new byte[0];
				}

				int nbytes = inputStream.read(bytes, pos, bytes.length - pos);
				if (nbytes > 0) {
					pos += nbytes;
				}

				assert pos >= 0 && pos <= bytes.length;
				// A full buffer has to be flushed before the next read, because the read length
				// bytes.length - pos would then be 0 and the loop could never reach end of stream.
				if ((nbytes == -1 && pos > 0) || pos == bytes.length) {
					// only the filled part of the buffer holds data
					outputStream.write(bytes, 0, pos);
					pos = 0;
				}
				if (nbytes == -1) {
					return outputStream.toByteArray();
				}
			}
		}

	}

	private static final class AdvertisementImpl implements Advertisement {

		private String link;
		private Drawable image;

		@SuppressWarnings("unused")
		private AdvertisementImpl() {
		}

		AdvertisementImpl(String link, Drawable image) {
			this.link = link;
			this.image = image;
		}

		@Override
		public Drawable getImage() {
			return image;
		}

		@Override
		public String getLink() {
			return link;
		}

	}

	private static final class AdErrorImpl implements AdError {

		private String message;
		private Exception cause;

		@SuppressWarnings("unused")
		private AdErrorImpl() {
		}

		AdErrorImpl(String message) {
			this(message, null);
		}

		AdErrorImpl(Exception e) {
			// The message is taken from the exception and may be null.
			this(e.getMessage(), e);
		}

		AdErrorImpl(String message, Exception cause) {
			this.message = message;
			this.cause = cause;
		}

		@Override
		public String getMessage() {
			return message;
		}

	}

}
