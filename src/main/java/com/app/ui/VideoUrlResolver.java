/*
 * Turns a YouTube page URI into a playable stream URL for PlayerRegistry. URIs with no extractable
 * video id are answered at once with null values. Otherwise a Playback is returned, and its
 * start() runs a background resolve through a YouTubeSource, passing the format preference list as
 * given. The listener then gets the resolved URL, typed as video/mp4, on the UI thread.
 */
package com.app.ui;

import android.net.Uri;
import android.os.AsyncTask;

import com.a.a.player.Playback;
import com.a.a.player.PlayerRegistry.UrlListener;
import com.b.a.video.RequestOptions;
import com.b.a.video.ResolveResult;
import com.b.a.video.YouTubeSource;

public class VideoUrlResolver {
	private static VideoUrlResolver instance = new VideoUrlResolver();

	private static Uri videoApiUri = Uri.parse("http://gdata.youtube.com/feeds/api/videos?v=2&alt=jsonc");
	private YouTubeSource client;

	public VideoUrlResolver() {
		client = new YouTubeSource();
	}

	/**
	 * When no video id can be extracted, the listener is called synchronously with nulls and this
	 * method returns null. Callers must handle the null Playback.
	 */
	public Playback resolveVideo(Uri uri, final UrlListener listener) {
		if (client.extractVideoId(uri) == null) {
			listener.onUrlResolved(null, null);
		} else {
			return startFetch(uri, listener);
		}
		return null;
	}

	private Playback startFetch(final Uri uri,
	                            final UrlListener listener) {
		final RequestOptions options = new DownloadOptions()
		        .putOption("youtube_pref_fmts", "18,36,17,22")
		        .build(client);
		// One AsyncTask per Playback. AsyncTask.execute can run only once, so calling start()
		// twice throws IllegalStateException.
		final AsyncTask task = new AsyncTask<Void, Void, ResolveResult>() {
			@Override
			protected ResolveResult doInBackground(Void... params) {
				return client.resolve(uri, options);
			}

			@Override
			protected void onPostExecute(ResolveResult result) {
				// A cancelled task reports nothing. A result without a URI is reported as null,
				// null.
				if (!isCancelled()) {
					Uri uri = result.getUri();
					if (uri == null) {
						listener.onUrlResolved(null, null);
					} else {
						listener.onUrlResolved(uri.toString(), "video/mp4");
					}
				}
			}
		};
		return new Playback() {
			@Override
			public void start() {
				task.execute(new Void[0]);
			}

			@Override
			public boolean isReady() {
				return false;
			}

			@Override
			public void release() {
			}
		};
	}
}
