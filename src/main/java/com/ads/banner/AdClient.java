/*
 * Builds ad loaders after checking that the requested version is 1. Each createLoader call copies
 * the non-null optional fields of AdParams into a Bundle and passes it, with the client id and
 * base uri, to a new HttpAdLoader. The version is checked in the constructor, so an instance never
 * holds a version other than 1.
 */
package com.ads.banner;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class AdClient {

	private Context context;
	private int version;

	public AdClient(Context context) {
		this(context, defaultVersion(context));
	}

	public AdClient(Context context, int version) {
		validateVersion(version);
		this.context = context;
		this.version = version;
	}

	public static int defaultVersion(Context context) {
		return 1;
	}

	public static void checkVersion(int version) {
		validateVersion(version);
	}

	/**
	 * Only 1 is accepted; any other value, such as 0 or 2, throws IllegalArgumentException before
	 * any field is set.
	 */
	private static void validateVersion(int version) {
		if (version != 1) {
			throw new IllegalArgumentException("version must be 1.");
		}
	}

	public AdLoader createLoader(Uri uri, AdParams params) {
		Bundle bundle = toBundle(params);
		return new HttpAdLoader(context, params.clientId, bundle, uri);
	}

	/**
	 * Null fields are left out of the bundle, so HttpAdLoader uses its own fallback for each of
	 * them.
	 */
	private Bundle toBundle(AdParams params) {
		Bundle bundle = new Bundle();
		if (params.pkgId != null) {
			bundle.putString("pkgid", params.pkgId);
		}
		if (params.locale != null) {
			bundle.putString("locale", params.locale);
		}
		if (params.platform != null) {
			bundle.putString("platform", params.platform);
		}
		return bundle;
	}

	public static class AdParams {
		public String clientId;
		public String pkgId;
		public String locale;
		public String platform;
	}

}
