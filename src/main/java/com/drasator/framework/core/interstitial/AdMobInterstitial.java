/*
 * Wraps a Google Mobile Ads InterstitialAd as an AdInstance. Each loadAd builds a new ad with its
 * own listener and holds it as pendingAd. When that ad loads, its listener moves it to readyAd and
 * fires the load callback once. showAd attaches the show callback to the ready ad's listener and
 * shows the ad.
 */
package com.drasator.framework.core.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitial implements AdInstance
{
	private InterstitialAd pendingAd;
	private InterstitialAd readyAd;

	private String adUnitId;
	private AdMobListener listener;

	private AdMobInterstitial()
	{

	}

	public AdMobInterstitial(String unitId)
	{
		adUnitId = unitId;
	}

	@Override
	public boolean loadAd(Activity activity, LoadCallback callback)
	{
		// An empty unit id fails at once, and the load callback is never called.
		if(TextUtils.isEmpty(adUnitId)) return false;
		AdRequest request = new AdRequest.Builder().build();
		InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdUnitId(adUnitId);
		// The field keeps only the latest listener, but each ad holds its own, so callbacks from
		// an older load still reach that load's callback.
		listener = new AdMobListener(ad, callback);
		ad.setAdListener(listener);
		pendingAd = ad;
		ad.loadAd(request);
		return true;
	}

	@Override
	public void cleanup()
	{
		if (pendingAd != null)
		{
		}
	}

	@Override
	public boolean isReady()
	{
		return readyAd != null && readyAd.isLoaded();
	}

	@Override
	public boolean showAd(Activity activity, ShowCallback callback)
	{
		// The callback goes to the listener of the ad being shown.
		if (readyAd == null) return false;
		((AdMobListener) readyAd.getAdListener()).setShowCallback(callback);
		// The cast holds because every ad built in loadAd is given an AdMobListener.
		readyAd.show();
		return true;
	}

	@Override
	public void destroy()
	{
		cleanup();
		// Drops both ad references, so isReady and showAd report nothing until the next successful
		// load.
		pendingAd = null;
		readyAd = null;
	}

	private class AdMobListener extends AdListener
	{
		private ShowCallback showCallback;
		private LoadCallback loadCallback;
		private InterstitialAd ad;

		private AdMobListener(InterstitialAd ad, LoadCallback callback)
		{
			this.ad = ad;
			loadCallback = callback;
		}

		void setShowCallback(ShowCallback callback)
		{
			showCallback = callback;
		}

		@Override
		public void onAdLoaded()
		{
			// pendingAd is cleared only if it is still this ad, since a newer load may have
			// replaced it.
			if (pendingAd == ad) pendingAd = null;
			readyAd = ad;
			if (loadCallback != null) loadCallback.onLoaded(AdMobInterstitial.this);
			// Cleared so the load callback fires at most once, for either success or failure.
			loadCallback = null;
		}

		@Override
		public void onAdFailedToLoad(int i)
		{
			if (pendingAd == ad) pendingAd = null;
			if (loadCallback != null) loadCallback.onFailed(AdMobInterstitial.this);
			loadCallback = null;
		}

		@Override
		public void onAdClosed()
		{
			if (showCallback != null) showCallback.onClosed(AdMobInterstitial.this);
			// The show callback is dropped only on close; opening and leaving the app keep it.
			showCallback = null;
		}

		@Override
		public void onAdLeftApplication()
		{
			if(showCallback != null) showCallback.onLeftApplication(AdMobInterstitial.this);
		}

		@Override
		public void onAdOpened()
		{
			if (showCallback != null) showCallback.onOpened(AdMobInterstitial.this);
		}
	}
}
