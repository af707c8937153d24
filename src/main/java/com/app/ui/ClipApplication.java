/*
 * Sets up the app's shared services when the process starts and then hands them out to the rest of
 * the UI. onCreate installs the FeatureFlags instance first, then applies the unlock flag, runs
 * the subclass hooks, and starts analytics, downloads, the default playlist, billing and the
 * flip-ad loader configs. Whether ads are shown is decided by isAdvertisementEnabled_default,
 * which is passed to FeatureFlags as its check and keeps its answer for one minute. Point system
 * V1 is built synchronously, while V2 comes from InventoryBackup. Either one fills the
 * pointManagerWrapper/itemManagerWrapper pair that ad hiding, billing and giveServicePoints read.
 */
package com.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import app.playlist.util.PlaylistUtil;
import app.slideshow.SlideShowContentProvider;

import com.a.a.ads.LoggerFactory;
import com.share.bonus.DisadInventoryPopulator;
import com.share.bonus.HttpClientFactory;
import com.share.bonus.InventoryBackup;
import com.share.bonus.Item;
import com.share.bonus.ItemManager;
import com.share.bonus.PointItemsCatalog;
import com.share.bonus.PointManager;
import com.share.bonus.items.ItemsManager;
import com.share.bonus.items.ItemsSource;
import com.share.bonus.points.PointsManager;
import com.share.bonus.points.PointsSource;
import com.app.downloads.Download;
import com.app.downloads.DownloadManager;
import com.app.downloads.DownloadObserver;
import com.app.downloads.DownloadSettings;
import com.app.core.integrations.PullNotificationManager;
import com.app.core.integrations.UpdateChecker;
import com.app.ui.notification.PlaybackNotification;
import com.app.ui.res.AppResources;
import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;
import com.app.ui.res.AppResources.XmlIds;
import com.search.query.GoogleSearchBuilder;
import com.search.query.SearchBuilder;
import com.search.query.SearchType;
import com.drasator.core.TaskQueue;
import com.drasator.core.lifecycle.ActivityHub;
import com.billing.BillingManager;
import com.billing.helper.Purchase;
import com.common.lib.billing.iab.helper.PointifyHelper;
import com.drasator.core.app.ComponentClassMap;
import com.drasator.framework.core.flurry.FlurrySessionManager;
import com.b.a.a.resources.BaseApplication;
import com.media.core.ads.flip.loader.AdLoaderRegistry;
import com.media.core.ads.flip.AdProvider;
import com.media.core.ads.flip.AdProvider.FlipType;
import com.lanlefen.InMemoryItemLookup;
import com.lanlefen.ItemLookup;
import com.lanlefen.LocalDataStore;
import com.lanlefen.Md5Hasher;
import com.lanlefen.PeriodicKicker;
import com.lanlefen.PointManagerImpl;
import com.billing.core.points.api.PointsApi;
import com.torravia.BookmarkStore;
import com.torravia.BookmarkStoreException;
import com.dalbetix.resolver.IntentHandler;
import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Locale;

/**
 * Abstract base for each app flavour: subclasses supply the log tag, the class registrar and the
 * push, unlock, update and pull-notification hooks. It also serves as the DownloadSettings that
 * DownloadManager reads, because onCreate passes itself to setSettings.
 */
public abstract class ClipApplication extends BaseApplication implements
        OnSharedPreferenceChangeListener, DownloadSettings {
    /**
     * Holds "MultiClip" until onCreate replaces it with getLogTag(). That happens after the init
     * hooks have run, so anything they log uses the default tag. The new value is also copied into
     * Download.LOG_TAG and DownloadNotifier.TAG.
     */
    public static String TAG = "MultiClip";
    private BookmarkStore bookmarkStore;
    private DownloadManager downloadManager;
    /**
     * Cached history limit. Zero (the initial value) or -1 (set when the preference changes) makes
     * getHistoryCapacity read the preference again.
     */
    private int historyCapacity;
    private ShareUris uriCollection;
    private BaseApplication.MediatorWebConfig mediatorConfig;
    private BillingManager billingManager;
    private PeriodicKicker periodicKicker;
    private PointItemsCatalog itemSettings;
    private DisadInventoryPopulator itemSettingsV2;
    private ItemManager itemManagerWrapper;
    private PointManager pointManagerWrapper;
    /**
     * One queue shared by checkForUpdate and pullNotification, so their requests run through the
     * same serial queue.
     */
    private TaskQueue serialUITaskQueue = new TaskQueue();
    private DownloadLauncher featureExector;
    private AltPullNotifier altPullNotificationHelper;
    /**
     * One-minute cache of the ad decision. Null means recompute on the next call;
     * flushAdvertisementEnabled sets it to null.
     */
    private AdvertisementState advertisementEnabledState;

    public ClipApplication() {
        super();
    }

    public enum AppType {
        Standard, Clipbox, Clipper,
    }

    /**
     * Reads the FeatureFlags singleton, so it only works once onCreate has installed the instance.
     */
    protected final AppType getApplicationType() {
        return FeatureFlags.getInstance().getAppType();
    }

    public String getDefaultWebViewStartupUrl() {
        return "http://google.com";
    }

    @Override
    public boolean isAdvertisementEnabled() {
        return FeatureFlags.getInstance().isAdsEnabled();
    }

    /**
     * Decides ad visibility in order. If the disable_ads_until_unlocked resource is true and the
     * app is not unlocked, the result is false. Otherwise, when ads can be hidden, an unexpired
     * cache is returned as is. If not, the answer is read from whether the point manager owns
     * "mclip.disad", and that answer is cached. In every other case the result is true.
     */
    protected boolean isAdvertisementEnabled_default() {
        boolean enabled = true;
        if (getResources().getBoolean(
                AppResources.BoolIds.disable_ads_until_unlocked) && !this.isUnlocked()) {
            enabled = false;
        } else if (canHideAdvertisements()) {
            long now = System.currentTimeMillis();
            // The expiry check is inclusive: a call exactly at expiryTime still uses the cached
            // value.
            if (advertisementEnabledState != null
                    && now <= advertisementEnabledState.expiryTime) {
                enabled = advertisementEnabledState.enabled;
            } else {
                if (getPointManagerWrapper() == null) {
                    // The V2 manager only appears after the asynchronous restore, so here only V1
                    // is built on demand. With V2 enabled and not yet restored, the result stays
                    // true and nothing is cached, so the next call tries again.
                    if (!shouldSupportPointSystemV2()) {
                        this.setupPointManagerV1();
                    }
                }
                if (getPointManagerWrapper() != null) {
                    enabled = !getPointManagerWrapper().owns("mclip.disad");
                    advertisementEnabledState = new AdvertisementState();
                    advertisementEnabledState.enabled = enabled;
                    // cached for one minute
                    advertisementEnabledState.expiryTime = now + 1000 * 60;
                    enabled = advertisementEnabledState.enabled;
                }
            }
        }
        return enabled;
    }

    public boolean isBeadEnabledForCurrentLocale() {
        return getResources().getBoolean(AppResources.BoolIds.bead_optional_enabled);
    }

    /**
     * Returns false at once unless the bead_has_higher_priority resource is set. Otherwise it maps
     * the mode to a four-letter code and looks for that code in the
     * bead_prioritized_interstitial_ad_types array. For example, Middleflip becomes "midl", and
     * the result is true only if the array lists "midl".
     */
    public boolean hasBeadHigherPriority(FlipMode flipMode) {
        if (!getResources().getBoolean(AppResources.BoolIds.bead_has_higher_priority)) {
            return false;
        }

        String type = null;
        switch (flipMode) {
            case Backflip:
                type = "back";
                break;
            case Middleflip:
                type = "midl";
                break;
            case Exit:
                type = "exit";
                break;
        }
        String[] prioritizedInterstitialTypes = getResources().getStringArray(
                AppResources.ArrayIds.bead_prioritized_interstitial_ad_types);
        for (String t : prioritizedInterstitialTypes) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always 0.0 in this class; a flavour that presents bead ads has to override it.
     */
    public double getBeadPresentationRate() {
        return 0.0;
    }

    protected abstract String getLogTag();

    protected abstract Class<? extends ClassRegistrar> getClassMapClass();

    @Override
    protected void registerComponentClassMappings(final ComponentClassMap classMap) {
        Class<? extends ClassRegistrar> clazz = this.getClassMapClass();
        ClassRegistrar registrar = null;
        try {
            registrar = clazz.newInstance();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        registrar.registerClasses(classMap);
    }

    protected abstract void initUpdateChecker();

    protected abstract void initFeaturesUnlock();

    protected abstract void initPullNotification();

    /**
     * Builds the flags with a check that calls back into isAdvertisementEnabled_default, so the ad
     * decision lives here while FeatureFlags exposes it.
     */
    protected FeatureFlags createAppFeaturesInstance() {
        return new FeatureFlags(this,
                new FeatureFlags.FeatureCheck() {
                    @Override
                    public boolean evaluate() {
                        return isAdvertisementEnabled_default();
                    }
                });
    }

    @Override
    public void onCreate() {
        // Installed before super.onCreate and before every later step, because almost all of them
        // call FeatureFlags.getInstance().
        FeatureFlags.setInstance(this.createAppFeaturesInstance());

        super.onCreate();

        // An always-unlocked build sets the flag that isUnlocked reads. Otherwise, builds that
        // reset the unlock on update call checkVersion on the same logger.
        if (FeatureFlags.getInstance().isAlwaysUnlocked()) {
            LoggerFactory.createLogger(getApplicationContext()).setFlag(true);
        } else if (FeatureFlags.getInstance().isResetUnlockOnUpdate()) {
            LoggerFactory.createLogger(getApplicationContext()).checkVersion();
        }
        initPush();
        initFeaturesUnlock();
        initUpdateChecker();
        initPullNotification();

        // The API key is set before isSessionReady is asked, and FlurryAgent is initialised only
        // when both checks pass.
        if (FlurrySessionManager.getInstance().isFlurryAvailable()) {
            FlurrySessionManager.getInstance().initApiKey(
                    this.getString(AppResources.StringIds.flurry_api_key));
            if (FlurrySessionManager.getInstance().isSessionReady()) {
                FlurryAgent.init(this.getApplicationContext(), FlurrySessionManager.getInstance().getApiKey());
            }
        }
        PlaybackNotification.init(getApplicationContext());
        SlideShowContentProvider.initialize(getApplicationContext());

        TAG = this.getLogTag();
        this.featureExector = this.createFeatureExecutor();

        Download.LOG_TAG = TAG;
        DownloadNotifier.TAG = TAG;
        // Scanning on completion is turned off and settings are attached before load(), so the
        // restored downloads already see this object's history and notification settings.
        downloadManager = new DownloadManager(this);
        downloadManager.setScanOnComplete(false);
        downloadManager.setSettings(this);
        downloadManager.load();
        this.setupPlaylist();
        // Registered so that a change to historyCapacity clears the cached limit (see
        // onSharedPreferenceChanged).
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        // Billing setup runs only when a subclass returns a non-empty public key. It also builds
        // the V1 point manager if there is none yet.
        if (this.shouldSupportInAppBilling()) {
            prepareForInAppBilling();
        }

        // The host override runs first and sets each config's url. The alt package step then sets
        // the placement on the Backflip and Middleflip configs, keeping their other fields.
        this.setupFlipAdHost();
        this.setupModulesForAltPackageId();
    }

    /**
     * When flip_ad_host is set, the Backflip and Middleflip configs get the endpoints on that host.
     */
    private void setupFlipAdHost() {
        // An empty resource leaves the registry untouched.
        String host = this.getString(AppResources.StringIds.flip_ad_host);
        if (!TextUtils.isEmpty(host)) {
            AdLoaderRegistry registry = AdLoaderRegistry.getInstance();
            for (FlipType type : FlipType.values()) {
                // Works on a copy of each existing config and writes it back with setConfig.
                // Backflip takes backflipUri and every other type takes middleflipUri. Only the
                // authority is replaced, so scheme, path and query stay as they were.
                AdLoaderRegistry.AdConfig config = new AdLoaderRegistry.AdConfig(registry.getConfig(type));
                Uri endpoint = type == FlipType.Backflip ? AdProvider.backflipUri : AdProvider.middleflipUri;
                config.url = endpoint.buildUpon().encodedAuthority(host).build().toString();
                registry.setConfig(type, config);
            }
        }
    }

    private void setupModulesForAltPackageId() {
        // With an empty alt_package_id nothing changes. Otherwise that id becomes the placement
        // for both Backflip and Middleflip.
        String value = this.getString(AppResources.StringIds.alt_package_id);
        if (!TextUtils.isEmpty(value)) {
            AdLoaderRegistry registry = AdLoaderRegistry.getInstance();
            AdLoaderRegistry.AdConfig config = registry.getConfig(FlipType.Backflip);
            AdLoaderRegistry.AdConfig altConfig = new AdLoaderRegistry.AdConfig(config);
            altConfig.placement = value;
            registry.setConfig(FlipType.Backflip, altConfig);

            config = registry.getConfig(FlipType.Middleflip);
            config.placement = value;
            altConfig = new AdLoaderRegistry.AdConfig(config);
            registry.setConfig(FlipType.Middleflip, altConfig);
        }
    }

    /**
     * Created on first use and reused afterwards. The key is the alt package id, or the package
     * name when that resource is empty, plus ".localnotice2nd"; for a package "p" with no alt id
     * the key is "p.localnotice2nd".
     */
    public AltPullNotifier getAltPullNotificationHelper() {
        if (this.altPullNotificationHelper != null) {
            return this.altPullNotificationHelper;
        }

        String value = this.getString(StringIds.alt_package_id);
        if (TextUtils.isEmpty(value)) {
            value = this.getPackageName();
        }
        String key = value + ".localnotice2nd";
        this.altPullNotificationHelper = new AltPullNotifier(this.getApplicationContext(), key);
        return this.altPullNotificationHelper;
    }

    public TaskQueue getSerialUITaskQueue() {
        return serialUITaskQueue;
    }

    /**
     * When isUpdateCheckerNora is true the forced check is used, otherwise the normal check. Both
     * use the shared serial queue and the same request built from the given context.
     */
    public void checkForUpdate(Context context) {
        if (!FeatureFlags.getInstance().isUpdateCheckerNora()) {
            UpdateChecker.getInstance().check(this.getSerialUITaskQueue(), null,
                    context, null,
                    ServiceRequests.buildUpdateCheckerRequest(context));
        } else {
            UpdateChecker.getInstance().checkForced(this.getSerialUITaskQueue(),
                    null, context, null,
                    ServiceRequests.buildUpdateCheckerRequest(context));
        }
    }

    public void pullNotification(Context context) {
        PullNotificationManager.getInstance().register(this.getSerialUITaskQueue(),
                null, context,
                ServiceRequests.buildLocalNotificationRequest(context), null);
    }

    /**
     * A stored default id of 0L means no default playlist yet. A playlist named "Default" is
     * created and its id saved, so later starts skip this.
     */
    private void setupPlaylist() {
        if (PlaylistUtil.getDefaultPlaylistId(this.getApplicationContext()) == 0L) {
            long id = PlaylistUtil.create(this.getApplicationContext(), "Default");
            PlaylistUtil.setDefaultPlaylistId(this.getApplicationContext(), id);
        }
    }

    @Override
    protected BaseApplication.BannerAdConfig getBannerAdConfig() {
        // Every banner id and key comes from string resources, so each flavour configures banners
        // through its own resources.
        BaseApplication.BannerAdConfig config = new BaseApplication.BannerAdConfig();
        config.containerId = ViewIds.adViewContainer;
        config.admobMediationId = getString(StringIds.admob_mediation_id);
        config.mopubBannerId = getString(StringIds.mopub_mediation_id);
        config.flurryApiKey = getString(StringIds.flurry_api_key);
        config.flurryAdSpace = getString(StringIds.flurry_adspace_banner);
        return config;
    }

    @Override
    protected ActivityHub setupAdManager() {
        ActivityHub ret = super.setupAdManager();

        // The filter is asked each time and returns the current isAdvertisementEnabled value, so
        // it follows the one-minute cache and any flush.
        ret.setFilter(new ActivityHub.Filter() {
            @Override
            public boolean accept(Object state) {
                return isAdvertisementEnabled();
            }
        });

        // A null hub gets a no-op listener; otherwise activity actions are dispatched to the hub.
        ActivityHooks.setListener((ret == null) ? new ActivityHooks.NoOpActivityListener()
                : new ActivityActionDispatcher(ret));

        return ret;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.d(TAG, "onSharedPreferenceChanged: " + key);
        if ("historyCapacity".equals(key)) {
            historyCapacity = -1;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The store is set from outside through setBookmarkStore and may be null. A failure on
        // close is logged and does not stop termination.
        if (bookmarkStore != null) {
            try {
                bookmarkStore.close();
            } catch (BookmarkStoreException e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * @return {@link DownloadManager}, an implementation for
     *         {@link DownloadObserver}
     */
    public DownloadObserver getDownloadProgressDelegateProxy() {
        return downloadManager;
    }

    @Override
    protected BaseApplication.MediatorWebConfig getMediatorWebConfig() {
        if (mediatorConfig == null) {
            mediatorConfig = new BaseApplication.MediatorWebConfig();
            mediatorConfig.host = getString(AppResources.StringIds.mediator_host);
            mediatorConfig.appCode = getString(AppResources.StringIds.mediator_web_code);
            mediatorConfig.publisherCode = getString(AppResources.StringIds.mediator_more_apps_page_name);
        }
        return mediatorConfig;
    }

    public abstract void performExtraSetupForVideoSources();

    /**
     * Created lazily with the application context and kept for the life of the process.
     */
    public ShareUris getUriCollection() {
        if (uriCollection == null) {
            uriCollection = new ShareUris(getApplicationContext());
        }
        return uriCollection;
    }

    /**
     * Returns null when the package lookup fails or the manifest has no meta-data.
     */
    private Bundle getApplicationMetaData() {
        final PackageManager pm = getPackageManager();
        ApplicationInfo ai;
        Bundle aiBundle = null;
        try {
            ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            aiBundle = ai.metaData;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return aiBundle;
    }

    public String getApplicationMetaData(final String name) {
        final Bundle b = getApplicationMetaData();
        // Null both when there is no meta-data and when the key is absent.
        return (b == null) ? null : b.getString(name);
    }

    public boolean isDevelopmentEnvironment() {
        // True only for package ids that start with "test.".
        return this.getPackageName().startsWith("test.");
    }

    public void setIntentClass(Intent intent, Class<? extends Activity> clazz) {
        // The class actually set is whatever ClassLocator.resolveActivityClass returns for the
        // requested one, so callers name the base activity class.
        Class<?> resolved = ClassLocator.resolveActivityClass(clazz);
        intent.setClass(this.getApplicationContext(), resolved);
    }

    public void setIntentServiceClass(Intent intent, Class<? extends Service> clazz) {
        Class<?> resolved = ClassLocator.resolveServiceClass(clazz);
        intent.setClass(this.getApplicationContext(), resolved);
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public Intent createIntentToLaunchPreferencesActivity() {
        return createIntentToLaunchPreferencesActivity(0);
    }

    /**
     * The "type" extra tells SettingActivity which view to open; the no-argument overload passes
     * 0.
     */
    public Intent createIntentToLaunchPreferencesActivity(int type) {
        Intent i = new Intent();
        this.setIntentClass(i, SettingActivity.class);
        i.putExtra("type", type);
        return i;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getCurrentVersionCode() {
        int ret = 0;
        try {
            final PackageManager pm = getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            ret = pi.versionCode;
        } catch (final NameNotFoundException e) {
        }
        return ret;
    }

    protected abstract void initPush();

    public boolean isSuperPushEnabled() {
        return false;
    }

    public void initializeSuperPush() {
    }

    @Override
    public IntentHandler getMediaHandler() {
        return new IntentHandler.DefaultIntentHandler();
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public boolean postsDownloadDidFinishNotification() {
        return getPreferences().getBoolean("postsNotification", true);
    }

    @Override
    public int getHistoryCapacity() {
        if (historyCapacity <= 0) {
            historyCapacity = Math.max(10, Integer.parseInt(getPreferences()
                    .getString("historyCapacity", "30")));
        }
        return historyCapacity;
    }

    public void openUrlInMainActivity(Activity a, String url) {
        openUriInMainActivity(a, Uri.parse(url));
    }

    /**
     * Restricted to this package and resolved to the flavour's main activity. CLEAR_TOP together
     * with SINGLE_TOP sends the URI to an existing instance on the stack instead of stacking a new
     * one.
     */
    public void openUriInMainActivity(Activity a, Uri uri) {
        Intent i = new Intent();
        i.setPackage(this.getPackageName());
        i.setData(uri);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setAction(Intent.ACTION_VIEW);
        this.setIntentClass(i, MainActivity.class);
        a.startActivity(i);
    }

    /**
     * Adds CATEGORY_BROWSABLE so only activities that accept browsable links can take the intent.
     */
    public Intent newIntentToOpenUriInBrowserApp(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    public boolean openUrlInBrowserApp(Context context, String url) {
        return openUriInBrowserApp(context, Uri.parse(url));
    }

    /**
     * Returns false instead of throwing when no app can handle the URI.
     */
    public boolean openUriInBrowserApp(Context context, Uri uri) {
        boolean ret = false;
        try {
            Intent intent = newIntentToOpenUriInBrowserApp(context, uri);
            context.startActivity(intent);
            ret = true;
        } catch (ActivityNotFoundException e) {
        }
        return ret;
    }

    /**
     * Same as the Context variant, but the activity is started from the fragment.
     */
    public boolean openUriInBrowserApp(Fragment fragment, Uri uri) {
        boolean ret = false;
        try {
            Intent intent = newIntentToOpenUriInBrowserApp(fragment.getActivity(), uri);
            fragment.startActivity(intent);
            ret = true;
        } catch (ActivityNotFoundException e) {
        }
        return ret;
    }

    public Intent newIntentToOpenUriInSimpleWebViewActivity(final Context context, final Uri uri) {
        return WebViewActivity.newIntent(context, uri);
    }

    public void openUriInSimpleWebViewActivity(final Activity a, final Uri uri) {
        a.startActivity(this.newIntentToOpenUriInSimpleWebViewActivity(a, uri));
    }

    public void openUriInSimpleWebViewActivity(final Fragment f, final Uri uri) {
        f.startActivity(this.newIntentToOpenUriInSimpleWebViewActivity(f.getActivity(), uri));
    }

    public BookmarkStore getBookmarkStore() {
        return bookmarkStore;
    }

    public void setBookmarkStore(BookmarkStore bookmarkStore) {
        this.bookmarkStore = bookmarkStore;
    }

    public DownloadLauncher getFeatureExecutor() {
        return this.featureExector;
    }

    protected DownloadLauncher createFeatureExecutor() {
        return new NoopAdHandler();
    }

    /**
     * True for every default-locale language except Japanese ("ja").
     */
    public boolean showsTapjoyInsteadBead() {
        return !"ja".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Reads the flag that onCreate sets for always-unlocked builds.
     */
    private boolean isUnlocked() {
        return LoggerFactory.createLogger(this).isFlagSet();
    }

    public boolean shouldUseSillyTopActivity() {
        // True only below API level 11.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
    }

    public boolean canOpenUriForAdlessApplication() {
        return FeatureFlags.getInstance().isAdlessLinkEnabled();
    }

    /**
     * False when the adless_app_uri resource is empty or no browser handles it.
     */
    public boolean openUriForAdlessApplication(Context context) {
        String s = this.getString(StringIds.adless_app_uri);
        return TextUtils.isEmpty(s) ? false : this.openUrlInBrowserApp(context, s);
    }

    /**
     * Billing takes precedence: with billing supported, only the Google Play points screen is
     * listed, even if V2 is enabled. With neither, resourceIds keeps its default.
     */
    public SettingActivity.PreferencesRecipe getSettingActivityPreferencesRecipe() {
        SettingActivity.PreferencesRecipe recipe = new SettingActivity.PreferencesRecipe();
        if (this.shouldSupportInAppBilling()) {
            recipe.resourceIds = new int[]{
                    XmlIds.preferences_extra_points_google_play_only
            };
        } else if (this.shouldSupportPointSystemV2()) {
            recipe.resourceIds = new int[]{
                    XmlIds.preferences_extra_points_v2
            };
        }
        if (this.canHideAdvertisements()) {
            recipe.showHideAdPreference = true;
        }
        if (this.canOpenUriForAdlessApplication()) {
            recipe.showAdlessPreference = true;
        }
        return recipe;
    }

    /**
     * The full builder is used only when the app is not Clipper and is unlocked; otherwise the
     * YouTube-excluding builder is used. Examples: Clipper gives the excluding builder with Video,
     * unlocked Standard gives the full builder with Video, locked Standard gives the excluding
     * builder with Web.
     */
    public SearchBuilder newSearchQueryUriBuilder() {
        GoogleSearchBuilder builder = (getApplicationType() != AppType.Clipper && this
                .isUnlocked()) ? new GoogleSearchBuilder()
                : new GoogleSearchBuilder.ExcludeYoutubeBuilder();
        return builder.setType(getDefaultSearchScope());
    }

    private SearchType getDefaultSearchScope() {
        return getApplicationType() == AppType.Clipper ? SearchType.Video
                : (isUnlocked() ? SearchType.Video : SearchType.Web);
    }

    public boolean shouldSupportInAppBilling() {
        // The base class returns a null key, so billing is off unless a subclass supplies one.
        return !TextUtils.isEmpty(this.getInAppBillingPublicKey());
    }

    public boolean shouldSupportPointSystemV2() {
        return FeatureFlags.getInstance().isPointV2Enabled();
    }

    public boolean canHideAdvertisements() {
        // Ads can be hidden only when one of the two point systems can record the ad-free item.
        return this.shouldSupportPointSystemV2() || this.shouldSupportInAppBilling();
    }

    protected void prepareForInAppBilling() {
        // Billing works only with V1. With V2 enabled and no manager, it throws instead of
        // building V1.
        if (pointManagerWrapper == null) {
            if (this.shouldSupportPointSystemV2()) {
                throw new RuntimeException("In-App-Billing with PointSystemV2 is unsupported");
            }
            setupPointManagerV1();
        }
        // Must come after the V1 manager exists, because setupBillingManager copies the V1 user id
        // into the billing manager.
        billingManager = this.setupBillingManager();
        com.lanlefen.Item item = this.getItemManagerV1().findItem("mclip.dl");
        // The periodic kicker is created only when the catalog defines the "mclip.dl" item;
        // otherwise the getter returns null.
        if (item != null) {
            periodicKicker = new PeriodicKicker(this.getPointManagerV1(), item, 30);
        }
    }

    protected List<String> getInAppBillingProductIdentifiers() {
        return null;
    }

    protected String getInAppBillingPublicKey() {
        return null;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public boolean isInAppBillingReady() {
        // The first test short-circuits, so the billing manager (only set by
        // prepareForInAppBilling) is not touched when billing is unsupported.
        return this.shouldSupportInAppBilling() && this.getBillingManager().isSetupComplete()
                && this.getBillingManager().isUserIdSet();
    }

    /**
     * Unwraps the V1 wallet only when the wrapper is a PointsManager. Under V2 (ItemsManager) or
     * with no manager, it returns null, and so does getItemManagerV1.
     */
    protected com.lanlefen.PointManager getPointManagerV1() {
        PointManager mg = getPointManagerWrapper();
        if (mg instanceof PointsManager) {
            return ((PointsManager) mg).getWallet();
        }
        return null;
    }

    protected ItemLookup getItemManagerV1() {
        com.lanlefen.PointManager mg = this.getPointManagerV1();
        return (mg == null) ? null : mg.getItemLookup();
    }

    public ItemManager getItemManagerWrapper() {
        return itemManagerWrapper;
    }

    public PointManager getPointManagerWrapper() {
        return pointManagerWrapper;
    }

    public PeriodicKicker getPeriodicKickerForDownloadCumulatives() {
        return periodicKicker;
    }

    /**
     * Does nothing unless a point system is active, both wrappers are set and the id names a known
     * item. Otherwise it purchases that item with a null second argument.
     */
    public void giveServicePoints(String id) {
        if (this.shouldSupportInAppBilling() || this.shouldSupportPointSystemV2()) {
            PointManager mgr = getPointManagerWrapper();
            ItemManager imgr = getItemManagerWrapper();
            if (mgr != null && imgr != null) {
                Item its = imgr.findItem(id);
                if (its != null) {
                    mgr.purchase(its, null);
                }
            }
        }
    }

    /**
     * Forces the next isAdvertisementEnabled_default call to ask the point manager again.
     */
    public void flushAdvertisementEnabled() {
        advertisementEnabledState = null;
    }

    private BillingManager setupBillingManager() {
        String pub = this.getInAppBillingPublicKey();
        List<String> skus = this.getInAppBillingProductIdentifiers();
        // The assert only runs when assertions are enabled.
        assert (!TextUtils.isEmpty(pub) && skus != null && !skus.isEmpty());
        BillingManager res = new BillingManager(this.getApplicationContext(), pub, skus);
        // The cast assumes the V1 manager built by setupPointManagerV1.
        PointManagerImpl mgr = (PointManagerImpl) this.getPointManagerV1();
        res.setUserId(mgr.getUserId());
        return res;
    }

    protected PointItemsCatalog getItemSettingsV1() {
        // Built once with the application context.
        if (itemSettings == null) {
            itemSettings = new PointItemsCatalog(this.getApplicationContext());
        }
        return itemSettings;
    }

    protected ItemLookup setupItemManagerV1() {
        // Returns the shared InMemoryItemLookup instance after filling it from the V1 catalog.
        final InMemoryItemLookup im = InMemoryItemLookup.getInstance();
        this.getItemSettingsV1().populateItems(im);
        return im;
    }

    protected String getPtServApplicationId() {
        return this.getPackageName();
    }

    protected PointsApi.ClientFactory getPtServSecureClientBuilder() {
        return new HttpClientFactory();
    }

    private PointsApi setupPtServClient() {
        PointsApi client = new PointsApi(getPtServApplicationId());
        client.setHttpClientFactory(getPtServSecureClientBuilder());
        return client;
    }

    protected byte[] getInventoryDataSignerSalt() {
        // The application id plus a fixed suffix, encoded with the platform default charset. The
        // V1 hasher and the V2 backup source both use it, so inventory data signed under one id
        // only matches the same id.
        return (this.getPtServApplicationId() + "SALT_PLACEHOLDER").getBytes();
    }

    private void setupPointManagerV1() {
        // Wires the item lookup, points API client, local store and salted MD5 hasher into one
        // manager. It loads the saved state before wrapping it, and sets both wrappers together so
        // they use the same lookup.
        ItemLookup items = this.setupItemManagerV1();
        PointManagerImpl.PointManagerBuilder builder = new PointManagerImpl.PointManagerBuilder()
                .setItemLookup(items)
                .setPointsApi(this.setupPtServClient())
                .setKeyValueStore(new LocalDataStore(this.getApplicationContext()))
                .setHasher(new Md5Hasher(new Md5Hasher.SaltProvider() {
                    @Override
                    public byte[] getSalt() {
                        return getInventoryDataSignerSalt();
                    }
                }));
        PointManagerImpl mgr = new PointManagerImpl(this.getApplicationContext(), builder);
        mgr.load();
        pointManagerWrapper = new PointsManager(mgr);
        itemManagerWrapper = new PointsSource(mgr.getItemLookup());
    }

    /**
     * Created lazily through newItemSettingsV2 so subclasses can supply another populator.
     */
    public InventoryBackup.InventoryPopulator getItemSettingsV2() {
        if (itemSettingsV2 == null) {
            itemSettingsV2 = this.newItemSettingsV2();
        }
        return itemSettingsV2;
    }

    protected DisadInventoryPopulator newItemSettingsV2() {
        return new DisadInventoryPopulator(this);
    }

    /**
     * onStart is called just before the restore starts. onResult gets the success flag and the
     * code passed on from the restore.
     */
    public static interface SetupCallback {
        public void onStart();

        public void onResult(boolean success, int frameworkErrorCode);
    }

    /**
     * If a manager already exists, it reports (true, 0) at once and never calls onStart. Otherwise
     * it restores the inventory asynchronously. This method does not set the wrappers itself;
     * setPointManagerV2 does that.
     */
    public void setupPointManagerV2(final SetupCallback callback) {
        if (pointManagerWrapper != null) {
            callback.onResult(true, 0);
            return;
        }
        InventoryBackup backup = new InventoryBackup(this, new InventoryBackup.BackupSource() {
            @Override
            public byte[] getBytes() {
                return getInventoryDataSignerSalt();
            }
        });
        callback.onStart();
        backup.start(this.getItemSettingsV2(), new InventoryBackup.RestoreCallback() {
            @Override
            public void onResult(boolean success, int restoreResult) {
                // The ad cache is cleared before the caller is told, so the next ad check sees the
                // restored inventory.
                flushAdvertisementEnabled();
                callback.onResult(success, restoreResult);
            }
        });
    }

    /**
     * Takes store and inventory from a finished backup. Only one manager may be set per process; a
     * second call throws.
     */
    public void setPointManagerV2(InventoryBackup backup) {
        if (pointManagerWrapper != null) {
            throw new IllegalStateException("point manager is already set");
        }
        pointManagerWrapper = new ItemsManager(backup.getStore());
        itemManagerWrapper = new ItemsSource(backup.getInventory());
    }

    /**
     * The dialog cannot be cancelled, so it closes only through the retry button, which passes the
     * failed purchase back to the helper. The source text fills the format string's placeholder.
     */
    public AlertDialog.Builder newAlertDialogBuilderForPointifyError(Context context,
            final PointifyHelper retry, final Purchase error, String source) {
        return new AlertDialog.Builder(context)
                .setTitle(StringIds.iab_pointify_error_title)
                .setMessage(
                        String.format(this.getString(StringIds.iab_pointify_error_message_format),
                                source))
                .setCancelable(false)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setPositiveButton(StringIds.iab_button_title_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retry.retry(error);
                            }
                        });
    }

    /**
     * Like the pointify dialog: it cannot be cancelled, the error text fills the message format,
     * and retry runs the given runnable.
     */
    public AlertDialog.Builder newAlertDialogBuilderForSynchronizationError(Context context,
            String error, final Runnable runnable) {
        return new AlertDialog.Builder(context)
                .setTitle(StringIds.iab_sync_error_title)
                .setMessage(
                        String.format(this.getString(StringIds.iab_sync_error_message_format),
                                error))
                .setCancelable(false)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setPositiveButton(StringIds.iab_button_title_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runnable.run();
                            }
                        });
    }

    /**
     * An empty or null message falls back to the please_charge_points text. OK reports true and
     * Cancel reports false. The dialog can be cancelled, and closing it with back calls the
     * callback with neither value.
     */
    public AlertDialog.Builder newAlertDialogBuilderForPointShortage(Context context,
            CharSequence message, final ValueCallback<Boolean> callback) {
        CharSequence m = TextUtils.isEmpty(message) ? (this
                .getText(StringIds.please_charge_points)) : message;
        return new AlertDialog.Builder(context).setMessage(m)
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onReceiveValue(true);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onReceiveValue(false);
                    }
                }).setCancelable(true);
    }

    public void presentTapjoyOfferWall(Activity activity) {
    }

    /**
     * Answer cached by isAdvertisementEnabled_default together with the millisecond time until
     * which it stays valid.
     */
    private static class AdvertisementState {
        boolean enabled;
        long expiryTime;
    }

    /**
     * Always returns an empty string in this class.
     */
    public String getGoogleAccount() {
        return "";
    }
}
