/*
 * Adapts a Flurry full-screen ad space to AdInstance. A ListenerHolder, shared by all instances
 * from one provider, is registered with FlurryAdManager for the ad space. It forwards Flurry
 * callbacks to whichever instance last called loadAd, recorded as its owner. loadAd fetches into a
 * throwaway FrameLayout and keeps the load callback until the fetch succeeds or fails. showAd
 * displays the ad and keeps the show callback until the ad closes.
 */
package com.drasator.framework.core.interstitial;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.drasator.framework.core.flurry.ads.FlurryAdManager;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

public class FlurryInterstitial implements AdInstance
{
	private AdInstance.LoadCallback loadCallback;
	private AdInstance.ShowCallback showCallback;

	private ListenerHolder holder;

	@SuppressWarnings("unused")
	private FlurryInterstitial() {

	}
	FlurryInterstitial(ListenerHolder adSpace)
	{
		holder = adSpace;
	}

	private String getAdSpaceName()
	{
		return holder.getAdSpaceName();
	}

	@Override
	public boolean loadAd(Activity activity, LoadCallback callback)
	{
		if (!FlurryAdManager.getInstance().isAdsReady()) return false;
		String adSpaceName = getAdSpaceName();
		if (TextUtils.isEmpty(adSpaceName)) return false;

		// Ownership is taken before the fetch so its callbacks land here; an earlier instance
		// sharing this holder stops receiving events.
		holder.setOwner(this);

		loadCallback = callback;
		FrameLayout container = new FrameLayout(activity);
		FlurryAds.fetchAd(activity, adSpaceName, container, FlurryAdSize.FULLSCREEN);
		return true;
	}

	@Override
	public void cleanup()
	{

	}

	@Override
	public boolean isReady()
	{
		// Readiness is asked of Flurry by space name, so every instance sharing the holder sees
		// the same state.
		return FlurryAdManager.getInstance().isAdsReady() && FlurryAds.isAdReady(holder.getAdSpaceName());
	}

	@Override
	public boolean showAd(Activity activity, ShowCallback callback)
	{
		if (!isReady()) return false;
		showCallback = callback;
		FrameLayout container = new FrameLayout(activity);
		FlurryAds.displayAd(activity, holder.getAdSpaceName(), container);
		return true;
	}

	private void notifyLoaded()
	{
		if (loadCallback != null) loadCallback.onLoaded(this);
		// Cleared so the load callback fires at most once.
		loadCallback = null;
	}

	private void notifyFailed()
	{
		if (loadCallback != null) loadCallback.onFailed(this);
		loadCallback = null;
	}

	private void notifyRendered()
	{
		// Flurry's render event is reported as opened.
		if (showCallback != null) showCallback.onOpened(this);
	}

	private void notifyClosed()
	{
		if(showCallback != null) showCallback.onClosed(this);
		showCallback = null;
	}

	private void notifyLeftApp()
	{
		if(showCallback != null) showCallback.onLeftApplication(this);
	}

	@Override
	public void destroy()
	{

	}

	/**
	 * Lives as long as its provider and outlives individual ads; its listener always reads the
	 * current owner.
	 */
	static class ListenerHolder
	{
		private String adSpaceName;
		private FlurryInterstitial owner;

		ListenerHolder(String adName)
		{
			adSpaceName = adName;
		}

		String getAdSpaceName()
		{
			return adSpaceName;
		}

		void setOwner(FlurryInterstitial target)
		{
			owner = target;
		}

		void register()
		{
			FlurryAdManager.getInstance().registerListener(adSpaceName, listener);
		}

		/**
		 * Only load, render, close and leave events are passed on; display stays allowed by the
		 * inherited default.
		 */
		private FlurryAdListener listener = new FlurryAdManager.DefaultAdListener()
		{
			@Override
			public void onAdClosed(String adSpace)
			{
				if (owner != null) owner.notifyClosed();
			}

			@Override
			public void onApplicationExit(String adSpace)
			{
				if (owner != null) owner.notifyLeftApp();
			}

			@Override
			public void onRendered(String adSpace)
			{
				if (owner != null) owner.notifyRendered();
			}

			@Override
			public void spaceDidReceiveAd(String adSpace)
			{
				if (owner != null) owner.notifyLoaded();
			}

			@Override
			public void spaceDidFailToReceiveAd(String adSpace)
			{
				if (owner != null) owner.notifyFailed();
			}
		};
	}
}
