/*
 * Shows a Flurry banner in a ViewGroup found by layout id in each activity, driven by ActivityHub
 * lifecycle callbacks. On resume it starts the session and attaches to the container. If an ad is
 * already ready it is displayed at once; otherwise a listener is registered for the ad space and
 * an ad is fetched, then displayed on arrival if the filter still accepts. On pause the ad is
 * removed and the session ends. attachedGroups keeps a container from being filled twice and is
 * cleared on detach or on a failed fetch.
 */
package com.drasator.framework.core.flurry.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.drasator.core.lifecycle.ActivityHub;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

import java.util.HashSet;
import java.util.Set;

public class FlurryBannerAd implements ActivityHub.FilterListener, ActivityHub.ActivityListener, ActivityHub.ViewGroupListener
{
	private String adSpaceName;
	private int adSpaceId;

	private FlurryBannerAd(){}

	public FlurryBannerAd(String adSpace, int layoutId)
	{
		adSpaceName = adSpace;
		adSpaceId = layoutId;
	}

	@Override
	public void setFilter(ActivityHub.Filter filter)
	{

		adController = filter;
	}

	private ActivityHub.Filter adController;

	/**
	 * With no filter set, display is always allowed.
	 */
	private boolean canDisplay()
	{
		return (adController == null) || adController.accept(this);
	}

	public int getAdSpaceId()
	{
		return adSpaceId;
	}

	/**
	 * The host is ignored; the size is always a bottom banner.
	 */
	private FlurryAdSize getAdSize(ViewGroup host)
	{
		return FlurryAdSize.BANNER_BOTTOM;
	}

	/**
	 * Gives null when the id is missing or is not a ViewGroup; attach and detach then return at
	 * once.
	 */
	private ViewGroup findAdContainer(Activity activity)
	{
		View view = activity.findViewById(getAdSpaceId());
		return (view instanceof ViewGroup) ? (ViewGroup) view : null;
	}

	private Set<ViewGroup> attachedGroups = new HashSet<>();

	private boolean isAttached(ViewGroup group)
	{
		return attachedGroups.contains(group);
	}

	@Override
	public void onAttachViewGroup(Activity activity, ViewGroup group)
	{
		if (group == null) return;
		if (!FlurryAdManager.getInstance().isAdsReady()) return;
		if (!canDisplay()) return;
		// The group is marked attached before the fetch, so a second resume during a pending fetch
		// does not start another one.
		if (isAttached(group)) return;
		attachedGroups.add(group);
		if (FlurryAds.isAdReady(adSpaceName))
			FlurryAds.displayAd(activity, adSpaceName, group);
		else
		{
			FlurryAdListener listener = new BannerAdListener(activity, group);
			// The manager keeps one listener per ad space, so this replaces any earlier banner
			// listener and only the newest container receives the fetched ad.
			FlurryAdManager.getInstance().registerListener(adSpaceName, listener);
			FlurryAds.fetchAd(activity, adSpaceName, group, getAdSize(group));
		}
	}

	@Override
	public void onDetachViewGroup(Activity activity, ViewGroup group)
	{
		if (group == null) return;
		if (!FlurryAdManager.getInstance().isAdsReady()) return;
		// Removal does not check attachedGroups, so it runs even for a container that was never
		// filled.
		FlurryAds.removeAd(activity, adSpaceName, group);
		attachedGroups.remove(group);

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{

	}

	@Override
	public void onActivityStarted(Activity activity)
	{

	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		// The session starts before any fetch or display, and onActivityPaused ends it only after
		// the ad is removed.
		FlurryAdManager.getInstance().startSession(activity);
		onAttachViewGroup(activity, findAdContainer(activity));
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		onDetachViewGroup(activity, findAdContainer(activity));
		FlurryAdManager.getInstance().endSession(activity);
	}

	@Override
	public void onActivityStopped(Activity activity)
	{

	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{

	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{

	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState)
	{

	}

	/**
	 * Remembers the activity and container the fetch was issued for, so the ad lands in that
	 * container when it arrives.
	 */
	private class BannerAdListener extends FlurryAdManager.DefaultAdListener
	{
		private Activity activity;
		private ViewGroup container;

		BannerAdListener(Activity activity, ViewGroup container)
		{
			this.activity = activity;
			this.container = container;
		}

		@Override
		public boolean shouldDisplayAd(String adSpace, FlurryAdType type)
		{
			return canDisplay();
		}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace)
		{
			// Dropping the container lets the next attach try again instead of being blocked as a
			// duplicate.
			attachedGroups.remove(container);
		}

		@Override
		public void spaceDidReceiveAd(String adSpace)
		{
			// The filter is checked again at arrival, since it may have changed during the fetch.
			if (canDisplay()) FlurryAds.displayAd(activity, adSpace, container);
		}
	}
}
