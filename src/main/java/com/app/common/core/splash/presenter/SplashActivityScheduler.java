/*
 * Timer-driven state machine that decides when the splash presents an ad and when it opens the
 * main activity. Delayed handler tasks move the phase forward, presenters report ad status through
 * the on* methods, and most changes rerun evaluatePhase. It asks the presenter to start the main
 * activity, present now, or present if available, in that order. With the defaults (1000, 2000,
 * 5000 ms), an ad prepared early is offered at 1 s and no ad means exit at 2 s. An unshown
 * requested ad is forced 5 s after the request, and if that fails the splash ends.
 */
package com.app.common.core.splash.presenter;

import android.os.Handler;
import android.util.Log;

public class SplashActivityScheduler {
    private SplashPhase phase = SplashPhase.ShowSplashImage;

    private AdStatus adStatus = AdStatus.Unknown;

    private AdPresenter adPresenter;

    private Handler handler;

    private Runnable canPresentAdTask = new Runnable() {
        @Override
        public void run() {
            updatePhase(SplashPhase.CanPresentAd);
        }
    };

    private Runnable noAdAvailableTask = new Runnable() {
        @Override
        public void run() {
            updatePhase(SplashPhase.ShouldStartMainActivityIfNoAdAvailable);
        }
    };

    private Runnable noAdPresentedTask = new Runnable() {
        @Override
        public void run() {
            updatePhase(SplashPhase.ShouldStartMainActivityIfNoAdPresented);
        }
    };

    private int canPresentAdDelay;
    private int noAdAvailableDelay;
    private int noAdPresentedDelay;

    protected void updatePhase(SplashPhase newPhase) {
        // Phases only move forward. An equal or earlier phase just re-evaluates, so a timer firing
        // after MainActivityStarted changes nothing.
        if (phase.ordinal() >= newPhase.ordinal()) {
            // skip phase
            evaluatePhase();
            return;
        }
        Log.d("SplashActivityScheduler","onNewPhase "+newPhase);
        phase = newPhase; // phases always in ascending order
        evaluatePhase();
    }

    public void onAdAbsent() {
        adStatus = AdStatus.Absent;
        evaluatePhase();
    }

    public void onAdRequested() {
        // This timer counts from the request, not from start, and it needs the handler that start
        // creates. Status changes here without an evaluation.
        handler.postDelayed(noAdPresentedTask, noAdPresentedDelay);
        adStatus = AdStatus.Requested;
    }

    public void onAdProbablyPrepared() {
        adStatus = AdStatus.ProbablyPrepared;
        evaluatePhase();
    }

    public void onAdPresented() {
        adStatus = AdStatus.Presented;
        evaluatePhase();
    }

    public void onAdDismissed() {
        adStatus = AdStatus.Dismissed;
        evaluatePhase();
    }

    private void evaluatePhase() {
        Log.d("SplashActivityScheduler","check "+phase+" "+adStatus);
        if (phase != SplashPhase.MainActivityStarted) {
            if (shouldStartMainActivity() && adPresenter != null) {
                Log.d("SplashActivityScheduler","startMainActivity");
                // Set before calling out, so any status report made from inside startMainActivity
                // finds the final phase and stops.
                phase = SplashPhase.MainActivityStarted; // reentrancy prevention
                adPresenter.startMainActivity();
            } else if (shouldPresentAdNow() && adPresenter != null) {
                Log.d("SplashActivityScheduler","presentInterstitialAdRightNow");
                adPresenter.presentAdNow();
            } else if (shouldPresentAdIfAvailable() && adPresenter != null) {
                Log.d("SplashActivityScheduler","presentInterstitialAdIfAvailable");
                adPresenter.presentAdIfAvailable();
            }
        }
    }

    private boolean shouldStartMainActivity() {
        boolean result = false;
        switch (adStatus) {
            case Absent:
                // Absent ends the splash only from the no-ad-available phase on, so an early
                // failure still shows the splash until 2000 ms by default; Dismissed ends it in
                // any phase.
                result = (phase == SplashPhase.ShouldStartMainActivityIfNoAdAvailable || phase == SplashPhase.ShouldStartMainActivityIfNoAdPresented);
                break;
            case Dismissed:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    private boolean shouldPresentAdNow() {
        boolean result = false;
        switch (adStatus) {
            case Absent:
            case Presented:
            case Dismissed:
                break;
            default:
                // Only Unknown, Requested and ProbablyPrepared reach here, so a pending ad is
                // forced once the last timer fires.
                result = (phase == SplashPhase.ShouldStartMainActivityIfNoAdPresented);
                break;
        }

        return result;
    }

    private boolean shouldPresentAdIfAvailable() {
        boolean result = false;
        switch (adStatus) {
            case Absent:
            case Presented:
            case Dismissed:
                break;
            default:
                // Covers CanPresentAd and later phases; in the last phase shouldPresentAdNow is
                // checked first and wins.
                result = (phase != SplashPhase.ShowSplashImage);
                break;
        }

        return result;
    }

    /**
     * Declaration order matters because updatePhase compares ordinals.
     */
    private enum SplashPhase {
        ShowSplashImage, CanPresentAd, ShouldStartMainActivityIfNoAdAvailable,
        ShouldStartMainActivityIfNoAdPresented, MainActivityStarted;
    }

    private enum AdStatus {
        Unknown, Absent, Requested, ProbablyPrepared, Presented, Dismissed;
    }

    public SplashActivityScheduler(int canPresentAdDelay, int noAdAvailableDelay, int noAdPresentedDelay) {
        this.canPresentAdDelay = canPresentAdDelay;
        this.noAdAvailableDelay = noAdAvailableDelay;
        this.noAdPresentedDelay = noAdPresentedDelay;        
    }

    public SplashActivityScheduler() {
        this(1000, 2000, 5000);
    }

    public void start() {
        this.handler = new Handler();
        // Delays are in milliseconds; the no-ad-presented timer is posted separately by
        // onAdRequested.
        handler.postDelayed(canPresentAdTask, canPresentAdDelay);
        handler.postDelayed(noAdAvailableTask, noAdAvailableDelay);
    }

    public void setAdPresenter(AdPresenter adPresenter) {
        // Passing the presenter already set does nothing; passing a different one throws.
        if (this.adPresenter != null) {
            if (this.adPresenter != adPresenter) {
                throw new IllegalStateException("adPresenter cannot be modified once assigned");
            }
        } else {
            this.adPresenter = adPresenter;
            // Evaluates at once so that phases reached before the presenter arrived take effect.
            evaluatePhase();
        }
    }

}
