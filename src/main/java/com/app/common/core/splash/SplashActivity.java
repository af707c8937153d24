/*
 * Splash flow built on BaseSplashActivity. After the splash view is built, each onStart runs the
 * tracking hook, whose default starts the scheduler once. The chain then runs in order: feature
 * unlocking (possibly asynchronous), optional extra tasks, then choosing and assigning an ad
 * presenter. Ads are skipped on first launch, when disabled, or when no ad instance can be made.
 * The presenter's finish callback opens the main activity and records the launch, so later runs
 * may show ads.
 */
package com.app.common.core.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.AdProvider;
import com.ui.layout.LayoutBuilder;
import com.app.common.core.splash.presenter.AdPresenter;
import com.app.common.core.splash.presenter.AdPresenter.SplashFinishCallback;
import com.app.common.core.splash.presenter.ImmediateInterstitialPresenter;
import com.app.common.core.splash.presenter.NoAdPresenter;

public abstract class SplashActivity extends BaseSplashActivity {
    private FirstLaunchRecorder firstLaunchRecorder;

    public static interface TrackingHooks {
        void onTrackingFinished();
    }

    /**
     * Declared before openXTrackerHooks so that it is already set when that field is initialized
     * from it.
     */
    protected TrackingHooks DefaultHooks = new TrackingHooks() {

        @Override
        public void onTrackingFinished() {
            onFinishOrSkipTracking();
        }

    };

    private TrackingHooks openXTrackerHooks = DefaultHooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContextViewWithSplashImage(setupSplashViewBuilder(new LayoutBuilder()));
    }

    protected abstract LayoutBuilder setupSplashViewBuilder(LayoutBuilder layoutBuilder);

    protected String getHomeIconAppId() {
        return null;
    }

    protected abstract void unlockFeatures(Runnable finishCallback);

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, including returns to this activity; onFinishOrSkipTracking keeps
        // this from starting a second scheduler.
        track();
    }

    protected TrackingHooks getOpenXTrackerHooks() {
        return openXTrackerHooks;
    }

    protected void setOpenXTrackerHooks(TrackingHooks openXTrackerHooks) {
        // Null restores the default hooks, so track never calls through a null reference.
        this.openXTrackerHooks = (openXTrackerHooks != null ? openXTrackerHooks : DefaultHooks);
    }

    protected boolean isReturningFromOpenXTrackingIntent(Intent intent) {
        boolean result = false;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // True only for an intent whose data URI host is exactly "homeiconret"; a null
                // intent, no data or any other host gives false.
                result = "homeiconret".equals(uri.getHost());
            }
        }
        return result;
    }

    protected void track() {
        openXTrackerHooks.onTrackingFinished();
    }

    protected void onFinishOrSkipTracking() {
        // startSplashActivityScheduler throws when a scheduler exists, so a repeated onStart skips
        // the whole chain after the first run.
        if (getSplashActivityScheduler() == null) {
            startSplashActivityScheduler();
            onStartSplashActivityScheduler();
        }
    }

    protected void onStartSplashActivityScheduler() {
        unlockFeatures();
    }

    protected boolean shouldQueryFeaturesUnlocked() {
        return true;
    }

    protected void unlockFeatures() {
        // With querying off, the abstract unlockFeatures(Runnable) is never called and the chain
        // continues synchronously.
        if (!shouldQueryFeaturesUnlocked()) {
            onFinishUnlockFeatures();
        } else {
            unlockFeatures(new Runnable() {

                @Override
                public void run() {
                    onFinishUnlockFeatures();
                }

            });
        }
    }

    protected void onFinishUnlockFeatures() {
        performExtraTasksBeforeInterstitialAd(new Runnable() {

            @Override
            public void run() {
                prepareAndShowInterstitalOrJustWait();
            }

        });
    }

    protected boolean isAdvertisementEnabled() {
        return true;
    }

    protected boolean shouldPresentAdvertisement() {
        // isFirstLaunch stays true until startMainActivity records a launch, so the first run that
        // reaches the main activity shows no ad.
        return (!isFirstLaunch() && isAdvertisementEnabled());
    }

    protected abstract AdProvider buildInterstitialAdFactory();

    protected AdPresenter buildSplashAdPresenter() {
        AdPresenter adPresenter;
        SplashFinishCallback finishCallback = new SplashFinishCallback() {

            @Override
            public void onFinished() {
                startMainActivity();
            }
        };
        // Three cases fall back to NoAdPresenter: ads not wanted, no provider, or a provider that
        // yields no instance. Each still reaches the main activity through finishCallback.
        if (!shouldPresentAdvertisement()) {
            adPresenter = new NoAdPresenter(finishCallback);
        } else {
            AdProvider adProvider = buildInterstitialAdFactory();
            AdInstance adInstamce = null;
            if (adProvider != null) {
                adInstamce = adProvider.createInstance();
            }
            if (adInstamce == null) {
                adPresenter = new NoAdPresenter(finishCallback);
            } else {
                adPresenter = new ImmediateInterstitialPresenter(this, adInstamce, finishCallback);
            }
        }
        return adPresenter;
    }

    protected void performExtraTasksBeforeInterstitialAd(Runnable finishCallback) {
        // The default continues at once. An override must eventually run finishCallback, or no
        // presenter is assigned and the scheduler has nothing to act on.
        finishCallback.run();
    }

    protected void prepareAndShowInterstitalOrJustWait() {
        getSplashAdPresenterAssigner().assign(buildSplashAdPresenter());
    }

    protected FirstLaunchRecorder getFirstLaunchRecorder() {
        // Created lazily through the overridable newFirstLaunchRecorder, then reused.
        if (firstLaunchRecorder == null) {
            firstLaunchRecorder = newFirstLaunchRecorder();
        }
        return firstLaunchRecorder;
    }

    protected FirstLaunchRecorder newFirstLaunchRecorder() {
        return new SharedPreferencesFirstLaunchRecorder(this);
    }

    protected boolean isFirstLaunch() {
        return getFirstLaunchRecorder().isFirstLaunch();
    }

    protected void startMainActivity() {
        startMainActivity(newIntentToStartMainActivity());
        // The launch is recorded only after the main activity is started through this path.
        getFirstLaunchRecorder().recordLaunch();
        onStartMainActivity();
    }

    protected void onStartMainActivity() {

    }

    protected abstract Intent newIntentToStartMainActivity();

    public static interface FirstLaunchRecorder {
        boolean isFirstLaunch();

        void recordLaunch();
    }

    public static class SharedPreferencesFirstLaunchRecorder implements FirstLaunchRecorder {
        private SharedPreferences preferences;

        private String key;

        @SuppressWarnings("unused")
        private SharedPreferencesFirstLaunchRecorder() {
        }


        public SharedPreferencesFirstLaunchRecorder(Context context) {
            // Defaults: preferences file "FirstLaunchRecorder", key "didLaunch", private mode.
            this(context, "FirstLaunchRecorder", "didLaunch");
        }

        public SharedPreferencesFirstLaunchRecorder(Context context, String name, String key) {
            this(context.getSharedPreferences(name, Context.MODE_PRIVATE), key);
        }

        public SharedPreferencesFirstLaunchRecorder(SharedPreferences preferences, String key) {
            setPreferences(preferences, key);
        }

        protected void setPreferences(SharedPreferences preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        @Override
        public boolean isFirstLaunch() {
            // A missing key reads as false, so a fresh install reports a first launch.
            return !preferences.getBoolean(key, false);
        }

        @Override
        public void recordLaunch() {
            // commit writes synchronously, so the flag is stored before onStartMainActivity runs.
            preferences.edit().putBoolean(key, true).commit();
        }

    }

}
