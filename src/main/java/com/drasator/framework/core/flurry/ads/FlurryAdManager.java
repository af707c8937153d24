/*
 * Routes Flurry ad callbacks to listeners chosen per ad space. Flurry holds one ad listener, so
 * registerListener stores each listener in a map keyed by ad space and installs a single
 * forwarding listener. For every callback, the forwarding listener looks up the target for that
 * callback's ad space. Spaces with no registered listener get a blocking listener that refuses
 * display and ignores other events. Whether the Flurry ads classes load is probed once and cached.
 * isAdsReady also requires the analytics session to be ready, and session start and end are handed
 * to the session manager.
 */
package com.drasator.framework.core.flurry.ads;

import android.content.Context;

import com.drasator.framework.core.flurry.FlurrySessionManager;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdManager
{
	private static FlurryAdManager instance = new FlurryAdManager();

	public static FlurryAdManager getInstance()
	{

		return instance;
	}

	private Boolean adsAvailable;

	public boolean isAdsAvailable()
	{
		// The probe runs once and is cached, following the same null-means-unknown pattern as the
		// session manager.
		if (null != adsAvailable) return adsAvailable;
		try
		{
			adsAvailable = (Class.forName("com.flurry.android.FlurryAds") != null);
		}
		catch (ClassNotFoundException e)
		{
			adsAvailable = false;
		}
		return adsAvailable;
	}

	private FlurryAdManager()
	{

	}

	/**
	 * Holds one listener per ad space; registering again for the same space replaces the earlier
	 * one.
	 */
	private Map<String,FlurryAdListener> listeners = new HashMap<>();

	/**
	 * Falls back to blockingListener for unclaimed spaces. That fallback is null only when the ads
	 * classes are missing, and then the forwarding listener is never installed, so this path is
	 * not reached.
	 */
	private FlurryAdListener listenerFor(String adSpace)
	{
		FlurryAdListener listener = getListener(adSpace);
		if (null == listener) listener = blockingListener;
		return listener;
	}

	/**
	 * Refuses display, so Flurry does not show ads for a space nobody registered; all other events
	 * fall to the no-op defaults.
	 */
	private FlurryAdListener createBlockingListener()
	{
		return (!isAdsAvailable()) ? null : new DefaultAdListener()
		{
			@Override
			public boolean shouldDisplayAd(String adSpaceName, FlurryAdType flurryAdType)
			{
				return false;
			}
		};
	}

	/**
	 * Each callback is passed unchanged to the listener that listenerFor picks for its ad space.
	 */
	private FlurryAdListener createForwardingListener()
	{
		return (!isAdsAvailable()) ? null : new FlurryAdListener()
		{

			@Override
			public void spaceDidReceiveAd(String adSpace)
			{
				listenerFor(adSpace).spaceDidReceiveAd(adSpace);
			}

			@Override
			public void spaceDidFailToReceiveAd(String adSpace)
			{
				listenerFor(adSpace).spaceDidFailToReceiveAd(adSpace);
			}

			@Override
			public boolean shouldDisplayAd(String adSpace, FlurryAdType type)
			{
				return listenerFor(adSpace).shouldDisplayAd(adSpace, type);
			}

			@Override
			public void onVideoCompleted(String adSpace)
			{
				listenerFor(adSpace).onVideoCompleted(adSpace);
			}

			@Override
			public void onRendered(String adSpace)
			{
				listenerFor(adSpace).onRendered(adSpace);
			}

			@Override
			public void onRenderFailed(String adSpace)
			{
				listenerFor(adSpace).onRenderFailed(adSpace);
			}

			@Override
			public void onApplicationExit(String adSpace)
			{
				listenerFor(adSpace).onApplicationExit(adSpace);
			}

			@Override
			public void onAdOpened(String adSpace)
			{
				listenerFor(adSpace).onAdOpened(adSpace);
			}

			@Override
			public void onAdClosed(String adSpace)
			{
				listenerFor(adSpace).onAdClosed(adSpace);
			}

			@Override
			public void onAdClicked(String adSpace)
			{
				listenerFor(adSpace).onAdClicked(adSpace);
			}
		};
	}

	/**
	 * Does nothing on every event and allows display; subclasses override only the events they
	 * care about.
	 */
	public static class DefaultAdListener implements FlurryAdListener
	{
		@Override
		public void spaceDidReceiveAd(String adSpace)
		{

		}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace)
		{

		}

		@Override
		public boolean shouldDisplayAd(String adSpace, FlurryAdType type)
		{
			return true;
		}

		@Override
		public void onVideoCompleted(String adSpace)
		{

		}

		@Override
		public void onRendered(String adSpace)
		{

		}

		@Override
		public void onRenderFailed(String adSpace)
		{

		}

		@Override
		public void onApplicationExit(String adSpace)
		{

		}

		@Override
		public void onAdOpened(String adSpace)
		{

		}

		@Override
		public void onAdClosed(String adSpace)
		{

		}

		@Override
		public void onAdClicked(String adSpace)
		{

		}
	}

	public void startSession(Context context)
	{
		FlurrySessionManager.getInstance().startSession(context);
	}

	public void endSession(Context context)
	{
		FlurrySessionManager.getInstance().endSession(context);
	}

	/**
	 * These initializers call isAdsAvailable during construction. adsAvailable has no initializer
	 * of its own, so the value cached here is kept.
	 */
	private FlurryAdListener blockingListener = createBlockingListener();
	private FlurryAdListener forwardingListener = createForwardingListener();

	public boolean isAdsReady()
	{
		// Ads need both the ads classes and a non-empty session API key.
		return isAdsAvailable() && FlurrySessionManager.getInstance().isSessionReady();
	}

	public void registerListener(String adSpace, FlurryAdListener listener)
	{
		listeners.put(adSpace, listener);
		// Installs the same forwarding object on every registration, so Flurry always points at
		// the shared router.
		if (isAdsAvailable()) FlurryAds.setAdListener(forwardingListener);
	}

	public FlurryAdListener getListener(String adSpace)
	{
		return listeners.get(adSpace);
	}
}
