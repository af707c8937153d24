/*
 * Presenter that draws on two ad sources: the given AdInstance and an entry the keyed ad manager
 * holds under placementId. preferInterstitial picks which source is tried first.
 * presentAdIfAvailable uses only that source, while presentAdNow falls back to the other. Failed
 * shows of the cached entry are retried every second on a handler until one succeeds or
 * presentAdNow cancels, and the cancelled flag never resets. attach must run first because it sets
 * the scheduler and creates the handler.
 */
package com.app.common.core.splash.presenter;

import android.app.Activity;
import android.os.Handler;

import com.b.a.a.adcache.AdManager;
import com.b.a.a.adcache.KeyedAdManager;
import com.drasator.framework.core.interstitial.AdInstance;

public class InterstitialSplashPresenter implements
        AdInstance.LoadCallback,
        AdInstance.ShowCallback,
        AdPresenter {

    private Activity activity;
    private SplashActivityScheduler scheduler;
    private AdInstance interstitial;
    private SplashFinishCallback callback;
    private String placementId;
    private boolean preferInterstitial;

    private Handler handler;
    private boolean cancelled;

    @SuppressWarnings("unused")
    private InterstitialSplashPresenter() {
    }

    public InterstitialSplashPresenter(Activity activity, AdInstance interstitial,
                                       String placementId, boolean preferInterstitial,
                                       SplashFinishCallback callback) {
        this.activity = activity;
        this.interstitial = interstitial;
        this.placementId = placementId;
        this.preferInterstitial = preferInterstitial;
        this.callback = callback;
    }

    @Override
    public void attach(SplashActivityScheduler scheduler) {
        this.scheduler = scheduler;
        // Created on the thread that calls attach; scheduleRetry posts to it, so retries depend on
        // attach having run.
        this.handler = new Handler();
        boolean noAdAvailable = true;
        if (interstitial != null) {
            noAdAvailable = !interstitial.loadAd(activity, this);
        }
        // A cached entry counts as an available ad even if the instance load did not start.
        // Because onAdRequested runs after onAdProbablyPrepared, the scheduler ends this call with
        // Requested status and the no-ad-presented timer running.
        boolean probablyPrepared = isAdReady();
        if (probablyPrepared) {
            scheduler.onAdProbablyPrepared();
            noAdAvailable = false;
        }
        if (noAdAvailable) {
            scheduler.onAdAbsent();
        } else {
            scheduler.onAdRequested();
        }
    }

    private KeyedAdManager getAdManager() {
        return AdManager.getKeyedAds();
    }

    private boolean isAdReady() {
        return getAdManager().getBead(placementId) != null;
    }

    private boolean showInterstitial() {
        boolean presented = false;
        // Returns false without a retry when nothing is cached or attach has not run; only a
        // failed showAd on an existing entry schedules a retry.
        if (isAdReady() && scheduler != null) {
            Runnable onDismissed = new Runnable() {

                @Override
                public void run() {
                    scheduler.onAdDismissed();
                }

            };
            // The runnable given as the dismissal action reports Dismissed, as onClosed does for
            // the instance path.
            presented = getAdManager().showAd(placementId, activity, onDismissed);
            if (presented) {
                markPresented();
            } else {
                scheduleRetry();
            }
        }
        return presented;
    }

    private boolean tryPresentNow() {
        boolean presented = false;
        if ((interstitial != null) && interstitial.isReady()) {
            if (interstitial.showAd(activity, this)) {
                presented = true;
                markPresented();
            }
        }
        return presented;
    }

    // callbacks
    @Override
    public void onLoaded(AdInstance inst) {
        // With preferInterstitial and a cached entry, instance loads are not reported; in every
        // other case a load reports ProbablyPrepared.
        if (!preferInterstitial || !isAdReady()) {
            scheduler.onAdProbablyPrepared();
        }
    }

    @Override
    public void onFailed(AdInstance inst) {
        // An instance failure is ignored while a cached entry exists, since that entry can still
        // be shown.
        if (!isAdReady()) {
            scheduler.onAdAbsent();
        }
    }

    @Override
    public void onOpened(AdInstance inst) {
        // don't care
    }

    @Override
    public void onClosed(AdInstance inst) {
        scheduler.onAdDismissed();
    }

    @Override
    public void onLeftApplication(AdInstance inst) {
        // don't care
    }

    // commands
    @Override
    public void presentAdIfAvailable() {
        if (preferInterstitial) {
            showInterstitial();
        } else {
            tryPresentNow();
        }
    }

    @Override
    public void presentAdNow() {
        // Cancelling first drops pending retries and keeps the showInterstitial call below from
        // posting new ones.
        markCancelled();
        boolean success = false;
        if (preferInterstitial) {
            success = showInterstitial();
            if (!success) {
                success = tryPresentNow();
            }
        } else {
            success = tryPresentNow();
            if (!success) {
                success = showInterstitial();
            }
        }
        // Absent is reported only after both sources fail; in the scheduler's last phase that
        // leads to the main activity.
        if (!success) {
            scheduler.onAdAbsent();
        }
    }

    @Override
    public void startMainActivity() {
        if (interstitial != null) {
            interstitial.destroy();
        }
        callback.onFinished();
    }

    private void markPresented() {
        markCancelled();
        scheduler.onAdPresented();
    }

    private void scheduleRetry() {
        // Example: a cached show fails at t and a retry is posted for t+1000 ms. If presentAdNow
        // runs at t+500 ms, cancelled is already true when the retry runs, so the second check
        // inside run stops it.
        if (!cancelled) {
            Runnable retryTask = new Runnable() {

                @Override
                public void run() {
                    if (!cancelled) {
                        showInterstitial();
                    }
                }

            };
            // delay 1 second and retry
            handler.postDelayed(retryTask, 1000);
        }
    }

    private void markCancelled() {
        cancelled = true;
    }

}
