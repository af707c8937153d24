/*
 * Base Application that, at process start, fills the component class map from the manifest,
 * initialises AppHelper, configures the in-house interstitial builder and installs a banner ad
 * listener on the shared ActivityHub. Subclasses supply the banner and web configuration and can
 * override the ad switch and the registration hooks.
 */
package com.b.a.a.resources;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.drasator.core.app.ComponentClassMap;
import com.drasator.core.lifecycle.ActivityHub;
import com.media.core.ads.flip.AdBuilder;

import java.util.regex.Pattern;

public abstract class BaseApplication extends Application {

	@Override
	public void onCreate() {
		// The steps run in this order on every process start; AppHelper.getInstance returns null
		// until setupAppUtil has run.
		super.onCreate();
		setupComponentClassMap();
		setupAppUtil();
		setupInHouseInterstitialAd();
		setupAdManager();
	}

	/**
	 * Manifest entries load first, and mappings registered by subclasses are added after them.
	 */
	protected final void setupComponentClassMap() {
		setupComponentClassMapWithApplicationManifest();
		registerComponentClassMappings(ComponentClassMap.getInstance());
	}

	protected void setupComponentClassMapWithApplicationManifest() {
		setupComponentClassMapWithApplicationManifest(new Pattern[0]);
	}

	/**
	 * A missing package entry is logged and startup continues.
	 */
	protected final void setupComponentClassMapWithApplicationManifest(Pattern[] ignoredPatterns) {
		try {
			ComponentClassMap.getInstance().loadFromManifest(getApplicationContext(), ignoredPatterns);
		} catch (PackageManager.NameNotFoundException ex) {
			Log.w(getClass().getSimpleName(), ex);
		}
	}

	protected void registerComponentClassMappings(ComponentClassMap classMap) {
		// hook for subclasses
	}

	private void setupAppUtil() {
		AppHelper.init(this);
	}

	public boolean isAdvertisementEnabled() {
		return true;
	}

	private void setupInHouseInterstitialAd() {
		setupInHouseInterstitialAd(new AdBuilder(this));
	}

	/**
	 * Override to customise the builder; the base only sets the default close image.
	 */
	protected void setupInHouseInterstitialAd(AdBuilder adBuilder) {
		adBuilder.withDefaultCloseImage();
	}

	/**
	 * A null backend is replaced by a no-op listener, so the hub always has a listener. A backend
	 * that also handles view groups is registered for that role too.
	 */
	protected ActivityHub setupAdManager() {
		ActivityHub.ActivityListener backend = getAdManagerBackend();
		if (backend == null) {
			backend = new ActivityHub.NoOpListener();
		}
		ActivityHub hub = ActivityHub.getInstance();
		hub.setActivityListener(backend);
		if (backend instanceof ActivityHub.ViewGroupListener) {
			hub.setViewGroupListener((ActivityHub.ViewGroupListener)backend);
		}
		return hub;
	}

	/**
	 * Returns null when ads are disabled, and createBanner may itself return null when no network
	 * is configured; setupAdManager handles both cases.
	 */
	protected ActivityHub.ActivityListener getAdManagerBackend() {
		return isAdvertisementEnabled() ? BannerAdFactory.createBanner(getApplicationContext(), getBannerAdConfig()) : null;
	}

	protected abstract BannerAdConfig getBannerAdConfig();

	protected abstract MediatorWebConfig getMediatorWebConfig();

	public static class BannerAdConfig extends BannerAdFactory.BannerAdSettings {
	}

	public static class MediatorWebConfig extends WebLinks.WebConfig {
	}

}
