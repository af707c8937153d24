/*
 * Process-wide holder, created by BaseApplication during onCreate, that hands out the app's
 * WebLinks and builds a tweet share URI from stored configuration values.
 */
package com.b.a.a.resources;

import android.content.Context;
import android.net.Uri;

import com.drasator.core.app.PreferenceStore;

public class AppHelper {

	private static AppHelper instance;

	private BaseApplication app;
	private WebLinks webLinks; // nullable

	/**
	 * Called from BaseApplication.onCreate; getInstance returns null until then, and a second call
	 * replaces the instance.
	 */
	static void init(BaseApplication app) {
		instance = new AppHelper(app);
	}

	public static AppHelper getInstance() {
		return instance;
	}

	private AppHelper(BaseApplication app) {
		this.app = app;
	}

	private Context getContext() {
		return app.getApplicationContext();
	}

	/**
	 * Built on the first call from the application's MediatorWebConfig and reused afterwards.
	 */
	public WebLinks getWebLinks() {
		if (webLinks == null) {
			webLinks = new WebLinks(getContext(), app.getMediatorWebConfig());
		}
		return webLinks;
	}

	private String getConfigValue(String key, String defaultValue) {
			return PreferenceStore.getString(getContext(), key, defaultValue);
	}

	/**
	 * A missing preference defaults to an empty string and still becomes an empty text, url or
	 * hashtags parameter; appendQueryParameter encodes each value.
	 */
	public Uri getTwitterShareUri() {
		String text = getConfigValue("viral_twitter_text", "");
		String url = getConfigValue("viral_twitter_url", "");
		String hashtags = getConfigValue("viral_twitter_hashtags", "");
		return Uri.parse("https://twitter.com/intent/tweet").buildUpon()
			.appendQueryParameter("text", text)
			.appendQueryParameter("url", url)
			.appendQueryParameter("hashtags", hashtags).build();
	}
}
