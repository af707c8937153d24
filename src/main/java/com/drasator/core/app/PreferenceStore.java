package com.drasator.core.app;

import android.content.Context;

/**
 * App settings kept as string resources of the app package, looked up by name.
 */
public class PreferenceStore {

	/**
	 * The string resource named key, or defaultValue when the app has none.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		// getIdentifier returns 0 when this package has no string of that name.
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : defaultValue;
	}
}
