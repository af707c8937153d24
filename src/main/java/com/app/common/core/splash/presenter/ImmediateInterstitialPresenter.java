/*
 * Presenter for a single AdInstance that turns its callbacks into scheduler status. A started load
 * becomes Requested, a completed load ProbablyPrepared, a failure Absent and a close Dismissed.
 * The scheduler then decides when to call the show commands and when to finish.
 */
package com.app.common.core.splash.presenter;

import android.app.Activity;

import com.drasator.framework.core.interstitial.AdInstance;

public class ImmediateInterstitialPresenter implements
        AdInstance.LoadCallback,
        AdInstance.ShowCallback,
        AdPresenter {

    private Activity activity;
    private SplashActivityScheduler scheduler;
    private AdInstance interstitial;
    private SplashFinishCallback callback;

    public ImmediateInterstitialPresenter(Activity activity, AdInstance interstitial, SplashFinishCallback callback) {
        this.activity = activity;
        this.interstitial = interstitial;
        this.callback = callback;
    }

    @Override
    public void attach(SplashActivityScheduler scheduler) {
        this.scheduler = scheduler;
        boolean noAdAvailable = true;
        if (interstitial != null) {
            // A false result from loadAd counts as no ad, the same as a null instance; true goes
            // through onAdRequested, which starts the no-ad-presented timer.
            noAdAvailable = !interstitial.loadAd(activity, this);
        }
        if (noAdAvailable) {
            scheduler.onAdAbsent();
        } else {
            scheduler.onAdRequested();
        }
    }

    // callbacks
    @Override
    public void onLoaded(AdInstance inst) {
        scheduler.onAdProbablyPrepared();
    }

    @Override
    public void onFailed(AdInstance inst) {
        scheduler.onAdAbsent();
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
        // Shows only when the ad is ready and showAd succeeds; otherwise nothing is reported and
        // the status stays as it was.
        if (interstitial.isReady() && interstitial.showAd(activity, this)) {
            scheduler.onAdPresented();
        }
    }

    @Override
    public void presentAdNow() {
        boolean presented = false;
        if (interstitial.isReady() && interstitial.showAd(activity, this)) {
            scheduler.onAdPresented();
            presented = true;
        }
        if (!presented) {
            // The scheduler calls this only in its last phase, so reporting Absent here makes it
            // start the main activity.
            scheduler.onAdAbsent();
        }
    }

    @Override
    public void startMainActivity() {
        if (interstitial != null) {
            // The instance is destroyed before the finish callback leaves the splash.
            interstitial.destroy();
        }
        callback.onFinished();
    }

}
