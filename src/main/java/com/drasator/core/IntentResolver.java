package com.drasator.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Finds an installed activity that can handle an intent and that the filter accepts.
 */
public class IntentResolver {
	private final Context context;
	private final Intent intent;
	private final ActivityFilter filter;

	public IntentResolver(Context context, Intent intent, ActivityFilter filter) {
		this.context = context;
		this.intent = intent;
		this.filter = filter;
	}

	/**
	 * Returns the first accepted activity, or null when there is none.
	 */
	public ActivityInfo resolve() {
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
		// ones startActivity can launch with this intent.
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY)) {
			// A null filter accepts the first match. The order is the package manager's.
			if (filter == null || filter.accept(info.activityInfo)) {
				return info.activityInfo;
			}
		}
		return null;
	}

	public interface ActivityFilter {
		boolean accept(ActivityInfo activityInfo);
	}
}
