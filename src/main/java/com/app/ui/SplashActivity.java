/*
 * Customises the shared splash screen. It preloads a splash ad slot and hooks install-referrer
 * tracking. Before the interstitial it prepares in-app billing with point verification, or the
 * version 2 point system, or nothing. Every setup path ends by marking the point manager Ready and
 * running the supplied Runnable, and after an error this waits until the user confirms a dialog.
 * It then picks the main activity class, uses a bead interstitial presenter when the locale allows
 * it, and registers video sources when the main activity starts.
 */
package com.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.share.bonus.PointManager.PurchaseCallback;
import com.share.bonus.PointManager.PurchaseResult;
import com.a.a.ads.AdFactory;
import com.app.ui.res.AppResources;
import com.app.core.integrations.NetworkGate;
import com.b.a.a.adcache.AdManager;
import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.AdProvider;
import com.ui.layout.LayoutBuilder;
import com.app.common.core.splash.presenter.AdPresenter;
import com.app.common.core.splash.presenter.InterstitialSplashPresenter;
import com.billing.BillingManager;
import com.lanlefen.PeriodicKicker;
import com.lanlefen.PointManager;
import com.lanlefen.PointManagerImpl;
import com.b.a.video.DailymotionHandler;
import com.b.a.video.MediaRegistry;
import com.b.a.video.VimeoSource;

public class SplashActivity extends com.app.common.core.splash.SplashActivity
{
  private static final String TAG = "SplashActivity";
  /**
   * Stays null until performExtraTasksBeforeInterstitialAd picks a path. Unused means no point
   * system, NotReady means setup is in progress, and Ready means setup has ended, whether it
   * succeeded or not.
   */
  PointManagerStatus pointManagerStatus;

  private enum PointManagerStatus {
    Unused,
    NotReady,
    Ready
  }

  private Class<? extends Activity> getMainActivityClass()
  {
    return getSGApplication().shouldUseSillyTopActivity() ?
        ClassLocator.locate(MainActivity2.class) : ClassLocator.locate(MainActivity.class);
  }

  @Override
  protected Intent newIntentToStartMainActivity()
  {
    return newIntentToStartMainActivity(getMainActivityClass());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The splash ad slot is requested before super.onCreate, so loading starts before the base
    // splash flow runs.
    if (isAdvertisementEnabled())
    {
      AdManager.getKeyedAds().loadAd(
          "splash", this, getString(AppResources.StringIds.bead_sid_splash));
    }

    final InstallReferrerTracker referrerTracker = new InstallReferrerTracker(this);
    // Installed before super.onCreate runs. When tracking finishes, the referrer tracker records a
    // normal boot before onFinishOrSkipTracking continues the splash flow.
    setOpenXTrackerHooks(new TrackingHooks() {
      @Override
      public void onTrackingFinished()
      {
        referrerTracker.onNormalBoot();
        onFinishOrSkipTracking();
      }
    });

    super.onCreate(savedInstanceState);
  }

  @Override
  protected LayoutBuilder setupSplashViewBuilder(LayoutBuilder builder)
  {
    return builder.setContext(this)
                  .setBackgroundResId(AppResources.ChooserIds.splash);
  }


  @Override
  protected boolean isAdvertisementEnabled()
  {
    return getSGApplication().isAdvertisementEnabled();
  }

  private ClipApplication getSGApplication()
  {
    return (ClipApplication) getApplication();
  }

  @Override
  protected void performExtraTasksBeforeInterstitialAd(final Runnable runAfterSetup)
  {
    // In-app billing takes precedence over point system v2. With neither, the status becomes
    // Unused and the runnable runs at once on this thread.
    if (getSGApplication().shouldSupportInAppBilling()) {
      setupForIAP(runAfterSetup);
    } else if (getSGApplication().shouldSupportPointSystemV2()) {
      setupForPointv2(runAfterSetup);
    } else {
      pointManagerStatus = PointManagerStatus.Unused;
      runAfterSetup.run();
    }
  }

  protected void setupForIAP(final Runnable runAfterSetup)
  {
    pointManagerStatus = PointManagerStatus.NotReady;

    final ClipApplication sgApp = getSGApplication();

    // set up the billing
    final BillingManager billingManager = sgApp.getBillingManager();
    // Billing setup is only observed here: the callback just logs a warning if setup still failed.
    // Point verification below goes ahead without waiting for it.
    if (!billingManager.isSetupComplete()) {
      billingManager.runAfterSetup(new Runnable() {
        @Override
        public void run()
        {
          if (!billingManager.isSetupComplete()) {
            Log.w(TAG, "unable to setup the BillingManager");
          }
        }
      });
    }

    final PointManagerImpl pointManager = (PointManagerImpl) sgApp.getPointManagerV1();
    // Verification reports back through a listener. An empty uid leads to the error dialog.
    // Otherwise the uid is stored in both the point store and the billing manager before purchases
    // are synced.
    pointManager.verify(getSGApplication().getGoogleAccount(),
        new PointManagerImpl.VerifyListener() {
          @Override
          public void onVerified(String uid, String tokenName)
          {
            if (TextUtils.isEmpty(uid)) {
              Log.w(TAG, "unable to retrieve the uid: " + tokenName);
              onPointManagerSetupError(tokenName, runAfterSetup);
            } else {
              pointManager.getStore().setUid(uid);
              billingManager.setUserId(uid);
              pullPurchases(pointManager, runAfterSetup);
            }
          }
        });
  }

  protected void setupForPointv2(final Runnable runAfterSetup)
  {
    pointManagerStatus = PointManagerStatus.NotReady;

    final ClipApplication sgApp = getSGApplication();

    // onStart is ignored. On success the built-in item is purchased, and setup finishes whatever
    // the purchase result is. On failure the error code is logged. Both outcomes mark the status
    // Ready and run the runnable.
    sgApp.setupPointManagerV2(new ClipApplication.SetupCallback() {
      @Override
      public void onStart()
      {
        // do nothing
      }

      @Override
      public void onResult(boolean success, int errorCode)
      {
        if (success) {
          sgApp.getPointManagerWrapper().purchase(
              sgApp.getItemManagerWrapper().findItem("mclip.innate"),
              new PurchaseCallback()
              {
                @Override
                public void onPurchase(PurchaseResult result)
                {
                  finishSetup(true);
                }
              });
        } else {
          Log.w(TAG, "ptmanager v2 setup failed: " + errorCode);
          finishSetup(false);
        }
      }

      void finishSetup(boolean success)
      {
        pointManagerStatus = PointManagerStatus.Ready;
        runAfterSetup.run();
      }
    });
  }

  private void pullPurchases(final PointManager pointManager, final Runnable runAfterSetup)
  {
    // A failed sync shows the blocking error dialog with the sync message. A successful sync marks
    // the status Ready and continues the splash flow.
    pointManager.syncPurchases(new PointManager.SyncListener() {
      @Override
      public void onResult(com.lanlefen.PurchaseResult result)
      {
        if (!result.isSuccess()) {
          Log.w(TAG, "unable to pull points and purchases: " + result.getMessage());

          onPointManagerSetupError(result.getMessage(), runAfterSetup);
        } else {
          pointManagerStatus = PointManagerStatus.Ready;
          runAfterSetup.run();
        }
      }
    });
  }

  private void onPointManagerSetupError(String errorTitle, final Runnable runAfterSetup)
  {
    // The dialog cannot be cancelled, so the splash flow resumes only through its OK button, which
    // marks the status Ready even though setup failed.
    new AlertDialog.Builder(this)
                   .setMessage("Point Manager Error: " + errorTitle)
                   .setCancelable(false)
                   .setPositiveButton(AppResources.StringIds.ok,
                       new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                           pointManagerStatus = PointManagerStatus.Ready;
                           runAfterSetup.run();
                         }
                       })
                   .show();
  }

  private String getAltPackageId()
  {
    // An empty resource value is treated as absent, so getHomeIconAppId falls back to the base
    // class's id.
    String altPackageId = getString(AppResources.StringIds.alt_package_id);

    if (TextUtils.isEmpty(altPackageId))
    {
      altPackageId = null;
    }

    return altPackageId;
  }

  @Override
  protected String getHomeIconAppId()
  {
    String altPackageId = getAltPackageId();

    if (altPackageId == null)
    {
      altPackageId = super.getHomeIconAppId();
    }

    return altPackageId;
  }

  @Override
  protected void onStartMainActivity()
  {
    ClipApplication app = getSGApplication();

    if (app.shouldSupportInAppBilling())
    {
      // The kicker may be null. When present, it is started and scheduled, and only in builds that
      // support in-app billing.
      PeriodicKicker kicker = getSGApplication().getPeriodicKickerForDownloadCumulatives();

      if (kicker != null)
      {
        kicker.start();
        kicker.schedule();
      }
    }

    // Dailymotion and Vimeo handlers are registered each time the main activity starts, before the
    // application's extra video-source setup runs.
    MediaRegistry.getInstance().register(new DailymotionHandler());
    MediaRegistry.getInstance().register(new VimeoSource());

    app.performExtraSetupForVideoSources();
  }

  @Override
  protected AdPresenter buildSplashAdPresenter()
  {
    AdPresenter presenter = null;

    // A bead interstitial presenter is built only when ads should be shown and bead is enabled for
    // the current locale. In every other case presenter stays null and the base class's presenter
    // is used. Its priority comes from the Backflip mode, and it starts the main activity when it
    // finishes.
    if (shouldPresentAdvertisement())
    {
      if (getSGApplication().isBeadEnabledForCurrentLocale())
      {
        boolean highPriority = getSGApplication().hasBeadHigherPriority(FlipMode.Backflip);

        AdInstance instance = buildInterstitialAdFactory().createInstance();

        presenter = new InterstitialSplashPresenter(this,
            instance, "splash", highPriority,
            new AdPresenter.SplashFinishCallback()
            {
              @Override
              public void onFinished()
              {
                startMainActivity();
              }
            });
      }
    }

    if (presenter == null)
    {
      presenter = super.buildSplashAdPresenter();
    }

    return presenter;
  }

  @Override
  protected AdProvider buildInterstitialAdFactory()
  {
    return new AdFactory().createAdUnit(this);
  }

  @Override
  protected void unlockFeatures(Runnable runAfterUnlock)
  {
    // runAfterUnlock is passed through to NetworkGate together with the features unlock request
    // built for this activity.
    NetworkGate.getInstance().checkAndRun(this,
        ServiceRequests.buildFeaturesUnlockRequest(this), runAfterUnlock);
  }
}
