/*
 * Picks one banner ad listener from the settings, checking networks in a fixed order: an AdMob
 * mediation id, then a MoPub unit id, then a Flurry API key. The first non-empty id decides the
 * outcome. A containerId of 0, or a Flurry ad space that cannot be resolved, yields null.
 */
package com.b.a.a.resources;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drasator.framework.core.flurry.ads.AdSpaceNames;
import com.drasator.framework.core.flurry.ads.FlurryBannerAd;
import com.b.a.a.mopub.MopubBannerAd;
import com.drasator.core.lifecycle.ActivityHub;

public class BannerAdFactory {

	public static ActivityHub.ActivityListener createBanner(Context context, BannerAdSettings settings) {
		String admobId = settings.admobMediationId;
		// A non-empty AdMob id always ends in null, whether or not containerId is set, and the
		// MoPub and Flurry settings are then never read.
		if (!TextUtils.isEmpty(admobId)) {
			if (settings.containerId == 0) {
				Log.w("BannerAdUtil", "adViewContainerId is 0!");
				return null;
			}
			Log.w("BannerAdUtil", "admob banner mediation is no longer supported!");
		}
		else {
			String mopubUnitId = settings.mopubBannerId;
			if (!TextUtils.isEmpty(mopubUnitId)) {
				if (settings.containerId == 0) {
					Log.w("BannerAdUtil", "adViewContainerId is 0!");
					return null;
				}
				return new MopubBannerAd(mopubUnitId, settings.containerId);
			}
			else {
				String flurryApiKey = settings.flurryApiKey;
				if (!TextUtils.isEmpty(flurryApiKey)) {
					if (settings.containerId == 0) {
						Log.w("BannerAdUtil", "adViewContainerId is 0!");
						return null;
					}
					String flurryAdSpace = settings.flurryAdSpace;
					// Falls back to the ad space name supplied for the context when the settings
					// leave it empty.
					if (TextUtils.isEmpty(flurryAdSpace)) {
						flurryAdSpace = AdSpaceNames.getBannerSpaceName(context);
					}
					if (TextUtils.isEmpty(flurryAdSpace)) {
						Log.w("BannerAdUtil", "flurryAdSpace is empty!");
						return null;
					}
					return new FlurryBannerAd(flurryAdSpace, settings.containerId);
				}
			}
		}
		// Reached after the AdMob branch, or when no network id is set.
		return null;
	}

	/**
	 * containerId must be non-zero for any banner to be created.
	 */
	public static class BannerAdSettings {

		public String admobMediationId;
		public String mopubBannerId;
		public String flurryApiKey;
		public int containerId;
		public String flurryAdSpace;

	}
}
