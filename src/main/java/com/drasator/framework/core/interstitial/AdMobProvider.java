/*
 * Creates AdMob interstitials for a fixed unit id, or returns null when the id is empty, so
 * callers must check for null.
 */
package com.drasator.framework.core.interstitial;

import android.text.TextUtils;

public class AdMobProvider implements AdProvider
{
	@SuppressWarnings("unused")
	private AdMobProvider() {

	}

	public AdMobProvider(String adUnit)
	{
		adUnitId = adUnit;
	}

	private String adUnitId;

	@Override
	public AdInstance createInstance()
	{
		return TextUtils.isEmpty(adUnitId) ? null : new AdMobInterstitial(adUnitId);
	}
}
