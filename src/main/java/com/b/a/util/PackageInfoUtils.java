package com.b.a.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInfoUtils {
	/**
	 * Looks up this app's own package info without flags.
	 */
	public static int getVersionCode(Context context) {
		PackageManager man = context.getPackageManager();
		// Stays -1 if the lookup fails.
		int version = -1;

		try {
			version = man.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch(PackageManager.NameNotFoundException ex) {
			// should never happen, cause we're using our package name
		}
		return version;
	}

	public static String getVersionName(Context context) {
		PackageManager man = context.getPackageManager();
		// Stays null if the lookup fails.
		String version = null;

		try {
			version = man.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException ex) {
			// should never happen, cause we're using our package name
		}
		return version;
	}

}
