/*
 * Builds FlurryInterstitial instances that share one ListenerHolder for the given ad space. The
 * holder is created and registered only in the constructor, when the name is non-empty and the
 * Flurry ads classes load; otherwise createInstance returns null.
 */
package com.drasator.framework.core.interstitial;

import android.text.TextUtils;

import com.drasator.framework.core.flurry.ads.FlurryAdManager;

public class FlurryInterstitialProvider implements AdProvider
{
	@SuppressWarnings("unused")
	private FlurryInterstitialProvider() {}

	public FlurryInterstitialProvider(String adSpaceName)
	{
		if(!TextUtils.isEmpty(adSpaceName) && FlurryAdManager.getInstance().isAdsAvailable())
		{
			holder = new FlurryInterstitial.ListenerHolder(adSpaceName);
			// Registration happens once per provider, not per created instance.
			holder.register();
		}
	}

	private FlurryInterstitial.ListenerHolder holder;

	@Override
	public AdInstance createInstance()
	{
		return holder == null ? null : new FlurryInterstitial(holder);
	}
}
