/*
 * Builds http URIs on a configured host for the help, about and more-link pages and for arbitrary
 * paths, filling in the app and publisher codes from a WebConfig.
 */
package com.b.a.a.resources;

import android.content.Context;
import android.net.Uri;

public class WebLinks {

	private WebLinks() {
		// hidden
	}

	public WebLinks(Context context, WebConfig config) {
		this.context = context;
		this.config = config;
	}

	private Context context;
	private WebConfig config; // nullable.

	private WebConfig getConfig() {
		return config;
	}

	public String getHost() {
		return getConfig().host;
	}

	public String getAppCode() {
		return getConfig().appCode;
	}

	public String getPublisherCode() {
		return getConfig().publisherCode;
	}


	public Uri getBaseUri() {
		return Uri.parse("http://" + getHost());
	}

	public Uri getUriForPath(String path) {
		String resolved = path.replace("@appcode@", getAppCode());
		return getBaseUri().buildUpon().encodedPath(resolved).build();
	}

	/**
	 * Yields /page/<pageName>/<appCode>; appendPath encodes each segment.
	 */
	private Uri getPageUri(String pageName) {
		return getBaseUri().buildUpon().appendPath("page").appendPath(pageName)
			.appendPath(getAppCode()).build();
	}

	public Uri getHelpUri() {
		return getPageUri("help").buildUpon().build();
	}

	public Uri getAboutUri() {
		return getPageUri("about");
	}

	/**
	 * The publisher code comes before the fixed morelink segment: /page/<publisherCode>/morelink.
	 */
	public Uri getMoreLinkUri() {
		return getBaseUri().buildUpon()
			.appendPath("page").appendPath(getPublisherCode()).appendPath("morelink")
			.build();
	}

	public static class WebConfig {
		public String host;
		public String appCode;
		public String publisherCode;
	}

}
