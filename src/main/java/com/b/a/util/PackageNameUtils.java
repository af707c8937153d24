package com.b.a.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Utils related to package names.
 */
public class PackageNameUtils {
	/**
	 * The dot is quoted because split takes a regex, where a bare dot matches any character.
	 */
	private static String separator = Pattern.quote(".");

	/**
	 * Returns a reversed package key by flipping the first two package segments around. This method
	 * will return {@code null} if there are fewer than three package segments available.
	 *
	 * <p>This method is useful for ensuring that a package key is unique in the global namespace. (For example,
	 * shared preference keys.)</p>
	 *
	 * @param key   The package (e.g., {@code com.example.app})
	 * @return      A flipped package key (e.g., {@code example.com}.)
	 */
	public static String reversePackageSegments(String key) {
		// A leading "test." is dropped first, so "test.com.example.app" gives "example.com".
		if(key.startsWith("test.")) { // skip a leading "test." segment
			String[] subkeys = key.substring("test.".length()).split(separator, 3);
			if(subkeys.length > 2) {
				return subkeys[1] + "." + subkeys[0];
			} else {
				return null;
			}
		} else {
			// The limit of 3 keeps everything after the second dot in one element. So "a.b.c.d"
			// gives "b.a", while "a.b" gives null.
			String[] subkeys = key.split(separator, 3);
			if(subkeys.length > 2) {
				return subkeys[1] + "." + subkeys[0];
			} else {
				return null;
			}
		}
	}

	public static String getPackageKey(Context context) {
		return reversePackageSegments(context.getPackageName());
	}
}
