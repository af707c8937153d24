/*
 * Resolves app features from string resources. The shared instance must be installed with
 * setInstance before other classes call getInstance. Each flag string parses to Enabled, Disabled
 * or Default. Default falls back to a per-feature check, such as a constant, whether ads are
 * enabled, or the app type. Any other value throws FeatureException. Many features are also forced
 * off when isUnlicensed is true, meaning the logger flag is not set. The app type, the
 * FeatureVariant and the TopScreenConfig are each built on first use and cached.
 */
package com.app.ui;

import android.text.TextUtils;

import com.a.a.ads.LoggerFactory;
import com.app.ui.res.AppResources.BoolIds;
import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.StringIds;

public class FeatureFlags {
	public static class FeatureException extends RuntimeException {
		public FeatureException() {
			super();
		}
		
		public FeatureException(String message) {
			super(message);
		}
	}

	private static FeatureFlags instance;

	public static void setInstance(FeatureFlags instance) {
		FeatureFlags.instance = instance;
	}
	public static FeatureFlags getInstance() {
		return instance;
	}

	private ClipApplication host;
	/**
	 * Used only by isAdsEnabled, as the fallback when the ads resource is set to default.
	 */
	private FeatureCheck defaultCheck;

	public FeatureFlags(ClipApplication host, FeatureCheck defaultCheck) {
		this.host = host;
		this.defaultCheck = defaultCheck;
	}

	protected ClipApplication getHost() {
		return host;
	}

	protected boolean isFeatureEnabled(int resourceId, final boolean defaultValue) {
		return resolveFeature(resourceId, new FeatureCheck() {
			@Override
			public boolean evaluate() {
				return defaultValue;
			}
		});
	}

	/**
	 * Only Default consults the check. Enabled and Disabled return their fixed value without
	 * evaluating it.
	 */
	protected boolean resolveFeature(int resourceId, FeatureCheck check) {
		FeatureState state = getFeatureState(resourceId);
		switch (state) {
		case Default:
			return check.evaluate();
		default:
			return stateToBoolean(state);
		}
	}

	/**
	 * Only Enabled and Disabled are valid here. Passing Default throws, which is why
	 * resolveFeature handles Default before calling this.
	 */
	protected boolean stateToBoolean(FeatureState state) {
		switch (state) {
		case Enabled:
			return true;
		case Disabled:
			return false;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns null for any other string, including "default" and the empty string, and leaves it
	 * to the caller to decide whether that is valid.
	 */
	protected Boolean parseFlag(String value) {
		if ("enabled".equals(value) || "true".equals(value) || "yes".equals(value)) {
			return true;
		}
		if ("disabled".equals(value) || "false".equals(value) || "no".equals(value)) {
			return false;
		}
		return null;
	}

	protected FeatureState getFeatureState(int resourceId) {
		return readFeatureState(resourceId, true);
	}

	/**
	 * Example: "yes" gives Enabled, "no" gives Disabled, "" or "default" gives Default, and
	 * "maybe" throws FeatureException, or returns null when throwOnError is false.
	 */
	protected FeatureState readFeatureState(int resourceId, boolean throwOnError) {
		String configValue = getHost().getResources().getString(resourceId);
		Boolean boolFlag = parseFlag(configValue);
		if (Boolean.TRUE.equals(boolFlag)) {
			return FeatureState.Enabled;
		}
		if (Boolean.FALSE.equals(boolFlag)) {
			return FeatureState.Disabled;
		}
		if (!"default".equals(configValue) && !"".equals(configValue)) {
			if (throwOnError) {
				throw new FeatureException("invalid configuration value: " + configValue);
			} else {
				return null;
			}
		} else {
			return FeatureState.Default;
		}
	}

	protected boolean isUnlicensed() {
		return !LoggerFactory.createLogger(getHost()).isFlagSet();
	}

	protected boolean isLicensed() {
		return !isUnlicensed();
	}
	
	public boolean isAdsEnabled() {
		return resolveFeature(StringIds.appfeatures_ads, defaultCheck);
	}

	public boolean isLocalNotificationEnabled() {
		return isUnlicensed() ? false : resolveFeature(StringIds.appfeatures_local_notification,
				new FeatureCheck() {
		    @Override
		    public boolean evaluate() {
			    return getHost().isAdvertisementEnabled();
		    }
		});
	}

	public boolean isLocalNotificationV2Enabled() {
		return isUnlicensed() ? false
				: isFeatureEnabled(StringIds.appfeatures_local_notification_2, true);
	}

	public boolean isUpdateCheckerEnabled() {
		// "nora" is checked first because readFeatureState would reject it as invalid. That value
		// always counts as enabled.
		return !isUpdateCheckerNora() ? isFeatureEnabled(StringIds.appfeatures_update_checker, true) : true;
	}

	public boolean isUpdateCheckerNora() {
		return "nora".equals(getHost().getResources().getString(StringIds.appfeatures_update_checker));
	}

	public boolean isHomeIconEnabled() {
		return isUnlicensed() ? false
				: isFeatureEnabled(StringIds.appfeatures_homeicon, true);
	}

	public boolean isHomeIconMentosEnabled() {
		return isUnlicensed() ? false
				: resolveFeature(StringIds.appfeatures_homeicon_mentos, new FeatureCheck() {
			        @Override
			        public boolean evaluate() {
				        return getHost().isAdvertisementEnabled();
			        }
		        });
	}

	public boolean isViralMoreAppsEnabled() {
		return isUnlicensed() ? false
				: isFeatureEnabled(StringIds.appfeatures_viral_moreapps, true);
	}

	public boolean isAdlessLinkEnabled() {
		return getHost().isAdvertisementEnabled()
				&& isFeatureEnabled(StringIds.appfeatures_link_to_adless_application, false)
				&& !TextUtils.isEmpty(getHost().getString(
						StringIds.adless_app_uri));
	}

	public boolean isHideAdButtonEnabled() {
		return getHost().isAdvertisementEnabled()
				&& isFeatureEnabled(
						StringIds.appfeatures_hide_ad_button, false)
				&& !getHost().canHideAdvertisements();
	}

	public boolean isPointV2Enabled() {
		return isFeatureEnabled(StringIds.appfeatures_point_v2, true);
	}

	public boolean isAdFreeLicensed() {
		return isLicensed();
	}

	public boolean isSyncLicensed() {
		return isLicensed();
	}

	public boolean isExportLicensed() {
		return isLicensed();
	}

	public boolean isAlwaysAllowed() {
		return true;
	}

	public boolean isNeverAllowed() {
		return false;
	}

	public boolean isBackupLicensed() {
		return isLicensed();
	}

	public boolean isResetUnlockOnUpdate() {
		return isFeatureEnabled(StringIds.appfeatures_reset_unlock_on_update, false);
	}

	public boolean isAlwaysUnlocked() {
		return isFeatureEnabled(StringIds.appfeatures_always_unlocked, false);
	}

	/**
	 * Parsed on first use and reused afterwards, so the resource is read only once.
	 */
	private ClipApplication.AppType appTypeCache;
	public ClipApplication.AppType getAppType() {
		if (appTypeCache == null) {
			appTypeCache = parseAppType(getHost().getResources().getString(StringIds.appfeatures_app_type));
		}
		return appTypeCache;
	}

	/**
	 * An empty string counts as Standard. Any unrecognized value throws.
	 */
	private ClipApplication.AppType parseAppType(String typeString) {
		ClipApplication.AppType result;
		if ("standard".equals(typeString) || "".equals(typeString)) {
			result = ClipApplication.AppType.Standard;
		} else if ("clipbox".equals(typeString)) {
			result = ClipApplication.AppType.Clipbox;
		} else if ("clipper".equals(typeString)) {
			result = ClipApplication.AppType.Clipper;
		} else {
			throw new FeatureException("unknown application type: " + typeString);
		}
		return result;
	}

	public String getYoutubeSigfuncUrl() {
		boolean cancel = false;
		String result = null;
		String url = getHost().getResources().getString(StringIds.appfeatures_vff_yt_remote_sigfunc_url);
		if (!TextUtils.isEmpty(url)) {
			cancel = true;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				cancel = false;
				result = url;
			} else if ("default-url".equals(url)) {
				throw new FeatureException("default-url for vff_yt_remote_sigfunc_url has not been supported yet.");
			} else {
				// null の変換は disabled にする
				boolean flag = parseFlag(url) == Boolean.FALSE;
				cancel = !flag;
			}
		}

		if (cancel) {
			throw new FeatureException("invalid value for vff_yt_remote_sigfunc_url: " + url);
		}

		return result;
	}

	public boolean isMovieListEnabled() {
		// Off for unlicensed builds and for the Clipbox app type. Otherwise the boolean resource
		// decides.
		return isUnlicensed() || getAppType() == ClipApplication.AppType.Clipbox ? false
				: getHost().getResources().getBoolean(BoolIds.movielist_enabled);
	}

	public boolean isMovieListVisible() {
		return isMovieListEnabled();
	}

	public boolean isUnconditionallyEnabled() {
		return true;
	}

	private FeatureVariant sharedSettings;

	public FeatureVariant getSharedSettings() {
		if (sharedSettings == null) {
			FeatureVariant.Condition condition = new FeatureVariant.Condition() {
				@Override
				public boolean check() { return !isUnlicensed(); }
			};
			sharedSettings = new FeatureVariant(getHost().getResources(), condition);
		}
		return sharedSettings;
	}

	private TopScreenConfig localSettings;

	public TopScreenConfig getLocalSettings() {
		if (localSettings == null) {
			TopScreenConfig.ConfigSource source = new TopScreenConfig.ConfigSource() {
				@Override
				public boolean isAdFree() { return !isUnlicensed(); }
			};
			localSettings = new TopScreenConfig(getHost().getResources(), source);
		}
		return localSettings;
	}

	public int getToolbarBottomRes() {
		int res;
		switch (getAppType()) {
		case Clipbox:
			res = LayoutIds.toolbar_bottom_clipbox;
			break;
		default:
			res = LayoutIds.toolbar_bottom;
		}
		return res;
	}

	public boolean isAlwaysBlockYoutube() {
		// With the Clipper app type, YouTube is blocked unless the resource explicitly disables
		// it. Other types block it only when the resource enables it.
		boolean defaultValue = getAppType() == ClipApplication.AppType.Clipper;
		return isFeatureEnabled(StringIds.appfeatures_always_block_youtube, defaultValue);
	}

	public static interface FeatureCheck {
		boolean evaluate();
	}

	protected static enum FeatureState {
		Default,
		Enabled,
		Disabled,
	}
}
