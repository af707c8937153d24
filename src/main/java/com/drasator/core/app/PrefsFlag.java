/*
 * Boolean flag stored in a named preferences file together with an integer version. The flag is
 * cleared when the stored version is older than a given version or the current app version code.
 */
package com.drasator.core.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.b.a.util.PackageInfoUtils;

public class PrefsFlag {

	public PrefsFlag(Context context, String prefsName) {
		this.context = context;
		this.prefsName = prefsName;
	}

	public boolean isFlagSet() {
		return getPrefs().getBoolean(KEY_FLAG, false);
	}

	/**
	 * Stores version 0, so checkVersion clears a flag set this way once the app's version code is
	 * above 0.
	 */
	public void setFlag(boolean value) {
		saveFlag(value, 0);
	}

	public void saveFlag(boolean value, int version) {
		SharedPreferences.Editor editor = getPrefs().edit().putBoolean(KEY_FLAG, value)
			.putInt(KEY_SVN_VERSION, version);
		// commit writes synchronously, so the flag is on disk before saveFlag returns.
		editor.commit();
	}

	private Context context;
	private String prefsName;

	/**
	 * Compares against the installed package's version code.
	 */
	public void checkVersion() {
		int currentVersion = PackageInfoUtils.getVersionCode(context);
		clearIfOlderThan(currentVersion);
	}

	/**
	 * Acts only when the flag is set: saved with version 5, clearIfOlderThan(7) clears it and
	 * clearIfOlderThan(5) keeps it. Clearing also resets the stored version to 0.
	 */
	public void clearIfOlderThan(int version) {
		if (isFlagSet()) {
			int oldVersion = getPrefs().getInt(KEY_SVN_VERSION, 0);
			if (oldVersion < version) {
				setFlag(false);
			}
		}
	}


	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	private static final String KEY_FLAG = "flag";
	private static final String KEY_SVN_VERSION = "version";

}
