package com.app.ui;

import android.text.TextUtils;

import com.share.bonus.Item;
import com.share.bonus.ItemGranter;
import com.app.ui.res.AppResources;
import com.a.a.a.AdColonyHelper;
import com.a.a.a.RewardManager;
import com.app.core.integrations.AppStartNotifier;
import com.b.a.a.adcache.AdManager;
import com.drasator.framework.core.flurry.ads.AdSpaceNames;
import com.b.a.a.exit.ExitAd;
import com.b.a.a.exit.ExitAdAdapter;
import com.b.a.a.exit.ExitAdFactory;
import com.b.a.a.exit.ExitGuard;
import com.b.a.a.mopub.MoPubInterstitialProvider;
import com.drasator.framework.core.interstitial.AdProvider;
import com.drasator.framework.core.interstitial.FlurryInterstitialProvider;
import com.drasator.framework.core.interstitial.NoOpProvider;
import com.inmobi.commons.InMobi;

/**
 * Runs the start-up and tear-down tasks of a {@link BaseActivity}: tracking, the launch bonus, update and
 * notification checks, exit advertisements and the advertisement SDK setup.
 */
public class AppStartupHelper
{
  private BaseActivity activity;

  public AppStartupHelper(BaseActivity activity)
  {
    this.activity = activity;
  }

  private ClipApplication getApp()
  {
    return (ClipApplication) activity.getApplication();
  }

  private String getString(int resId)
  {
    return activity.getString(resId);
  }

  /**
   * Order matters: the start is dispatched before the onCreate page view is tracked. Ad SDK setup
   * runs even when ads are disabled; only the exit ads depend on that setting.
   */
  public void start()
  {
    initTracking();
    activity.trackPageView("/onCreate", false);
    showRatingPrompt();

    if (FeatureFlags.getInstance().isUpdateCheckerEnabled())
    {
      getApp().checkForUpdate(activity);
    }

    if (FeatureFlags.getInstance().isLocalNotificationEnabled())
    {
      getApp().pullNotification(activity);
    }
    getApp().getAltPullNotificationHelper().onPullEvent(activity);

    if (getApp().isAdvertisementEnabled()) {
      showExitAds();
      showExitInterstitial();
    }

    initAdvertising();
    initInMobi();
  }


  public void stop()
  {
    dismissInterstitial();
  }

  /**
   * Dispatch the start event for the activity.
   */
  private void initTracking()
  {
    AppStartNotifier.getInstance().dispatchStart(activity);
  }

  /**
   * Grant the launch bonus and show the bonus dialog when enabled.
   */
  private void showRatingPrompt()
  {
    final ItemGranter granter = new ItemGranter(getApp());
    granter.grantLaunchBonus(new ItemGranter.GrantCallback() {
      @Override
      public void onGranted(Item itemGranted)
      {
        if (FeatureFlags.getInstance().isSyncLicensed()) {
          granter.showBonusDialog(activity);
        }
      }
    });
  }

  /**
   * Register the bead ad slots for the exit and the optional placement.
   */
  private void showExitAds()
  {
    AdManager.getExitController().loadExitAd(activity,
        getString(AppResources.StringIds.bead_sid_exit));

    AdManager.getKeyedAds().loadAd("dl",
        activity, getString(AppResources.StringIds.bead_sid_optional));
  }

  /**
   * Register the interstitial and the bead exit ad sources, in order of priority, and load them.
   */
  private void showExitInterstitial()
  {
    final ExitGuard.AdFactory interstitial = createExitAdUnit();

    ExitGuard.AdFactory exitAdapterFactory = new ExitGuard.AdFactory()
    {
      @Override
      public ExitAd create()
      {
        return new ExitAdAdapter(AdManager.getExitController());
      }
    };

    // The source passed first has the higher priority, so bead goes first only when it outranks
    // the interstitial for exit.
    if (getApp().hasBeadHigherPriority(FlipMode.Exit))
    {
      ExitGuard.getInstance().configure(activity, exitAdapterFactory, interstitial);
    }
    else
    {
      ExitGuard.getInstance().configure(activity, interstitial, exitAdapterFactory);
    }

    ExitGuard.getInstance().loadAds();
  }

  /**
   * Picks MoPub when its unit id is set, otherwise Flurry when an exit space name exists,
   * otherwise a no-op provider, so a source always exists.
   */
  private ExitGuard.AdFactory createExitAdUnit()
  {
    String mopubAppId = getString(AppResources.StringIds.mopub_interstitial_unit_id_exit);
    String adUnitId = AdSpaceNames.getExitSpaceName(activity);

    AdProvider adUnit;

    if (! TextUtils.isEmpty(mopubAppId))
    {
      adUnit = new MoPubInterstitialProvider(mopubAppId);
    }
    else if (! TextUtils.isEmpty(adUnitId))
    {
      adUnit = new FlurryInterstitialProvider(adUnitId);
    }
    else
    {
      adUnit = new NoOpProvider();
    }

    return new ExitAdFactory(adUnit);
  }

  /**
   * Release the interstitial advertisement resources.
   */
  private void dismissInterstitial()
  {
    ExitGuard.getInstance().releaseAds();
  }

  /**
   * Initialize the Advertisement SDKs like AdColony.
   */
  private void initAdvertising()
  {
    RewardManager.create2(getApp());
    AdColonyHelper.configure(activity, RewardManager.getInstance().getRewardCallback());
  }

  private void initInMobi()
  {
    // InMobi is started only when a property id is set.
    String propertyId = activity.getString(AppResources.StringIds.inmobi_native_property_id);

    if (! TextUtils.isEmpty(propertyId))
    {
      InMobi.initialize(activity, propertyId);
    }
  }

  /**
   * Show the exit advertisement when advertisements are enabled.
   *
   * @return {@code true} when advertisements are enabled, {@code false} otherwise.
   */
  public boolean loadInterstitialIfEnabled()
  {
    boolean result;
    if (!getApp().isAdvertisementEnabled())
    {
      result = false;
    }
    else
    {
      // Shows the exit ad with no callback.
      ExitGuard.getInstance().showExit(null);
      result = true;
    }

    return result;
  }
}
