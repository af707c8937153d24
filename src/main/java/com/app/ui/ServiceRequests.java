/*
 * Builds request configs for the local-notification, feature-unlock and update-checker services.
 * Each builder starts from its manager's shared config and sets three values from resources:
 * whether to use SSL, an alternate package id, and a host name.
 */
package com.app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.app.ui.res.AppResources.BoolIds;
import com.app.ui.res.AppResources.StringIds;
import com.app.core.integrations.NetworkGate;
import com.app.core.integrations.PullNotificationManager;
import com.app.core.integrations.UpdateChecker;
import com.sdk.core.notification.NotificationOptions;
import com.drasator.core.config.ConfigBuilder;
import com.b.a.q.CheckOptions;
import com.b.a.util.PackageNameUtils;

/**
 * サービスからの取得できるコンテンツを一括して取得するための設定情報
 *
 */
public class ServiceRequests {
	public static boolean isSslEnabled(Context context) {
		return context.getResources().getBoolean(BoolIds.sgapi_use_ssl);
	}

	/**
	 * An empty resource gives null. A name ending in "." has the package key appended. For
	 * example, "api." becomes "api." followed by the key returned by PackageNameUtils.
	 */
	private static String getHostOrDefault(Context context, int id) {
		String hostName = context.getString(id);
		if (TextUtils.isEmpty(hostName)) {
			hostName = null;
		} else if (hostName.endsWith(".")) {
			hostName += PackageNameUtils.getPackageKey(context);
		}
		return hostName;
	}

	private static String getAltPackageId(Context context) {
		return getStringOrNull(context, StringIds.alt_package_id);
	}

	/**
	 * Turns an empty resource string into null, so callers pass null rather than "".
	 */
	private static String getStringOrNull(Context context, int id) {
		String data = context.getString(id);
		if (TextUtils.isEmpty(data)) {
			data = null;
		}
		return data;
	}

	public static NotificationOptions buildLocalNotificationRequest(
			Context context) {
		return PullNotificationManager.getInstance().getConfig()
				.setSecure(isSslEnabled(context))
				.setPackageName(getAltPackageId(context))
				.setHost(getHostOrDefault(context, StringIds.local_notification_host));
	}

	public static ConfigBuilder buildFeaturesUnlockRequest(Context context) {
		return NetworkGate.getInstance()
		        .getConfig()
		        .withHttps(isSslEnabled(context))
		        .withBundleId(getAltPackageId(context))
		        .withHost(getHostOrDefault(context, StringIds.features_unlock_host));
	}

	public static CheckOptions buildUpdateCheckerRequest(Context context) {
		return UpdateChecker.getInstance().getChecker()
		        .setSecure(isSslEnabled(context))
		        .setPackageName(getAltPackageId(context))
		        .setHost(getHostOrDefault(context, StringIds.update_checker_host));
	}
}
