/*
 * Works out Flurry ad space names for the banner, back, interstitial and exit slots. Each slot
 * first reads a stored preference whose key is "flurry_adspace" plus a short suffix. When that
 * preference is empty, it falls back to the app's package name plus a dotted suffix, and a null
 * context gives null.
 */
package com.drasator.framework.core.flurry.ads;

import android.content.Context;
import android.text.TextUtils;

import com.drasator.core.app.PreferenceStore;

public class AdSpaceNames
{
	/**
	 * Returns null when the context or its package name is null, so callers must handle a missing
	 * name.
	 */
	public static String buildSpaceName(Context context, String suffix)
	{
		String adspaceName = null; // if we cant obtain context than e have no name to give
		if (context != null)
		{
			String packageName = context.getPackageName();
			if (packageName != null)
				adspaceName = packageName + suffix;
		}
		return adspaceName;
	}

	public static String getBannerSpaceName(Context context)
	{
		return resolveSpaceName(context, "_banner", ".banner");
	}

	public static String getBackSpaceName(Context context)
	{
		return resolveSpaceName(context, "_back", ".splash");
	}

	public static String getInterstitialSpaceName(Context context)
	{
		return resolveSpaceName(context, "_midl", ".interstitial");
	}

	public static String getExitSpaceName(Context context)
	{
		return resolveSpaceName(context, "_exit", ".exit");
	}

	/**
	 * Example: getBannerSpaceName reads "flurry_adspace_banner"; if that is unset and the package
	 * is com.example.app, the result is "com.example.app.banner".
	 */
	public static String resolveSpaceName(Context context, String settingSuffix, String defaultSuffix)
	{
		String name = null;
		if (context != null)
		{
			name = PreferenceStore.getString(context, "flurry_adspace" + settingSuffix, null);
			if (TextUtils.isEmpty(name))
				name = buildSpaceName(context, defaultSuffix);
		}
		return name;
	}
}
