/*
 * Presenter with no ad. attach reports Absent at once, so the scheduler opens the main activity
 * when its phase reaches ShouldStartMainActivityIfNoAdAvailable (2000 ms by default), or at once
 * if that phase has passed.
 */
package com.app.common.core.splash.presenter;

public class NoAdPresenter implements AdPresenter {

    private SplashActivityScheduler scheduler;
    private SplashFinishCallback callback;

    public NoAdPresenter(SplashFinishCallback callback) {
        this.callback = callback;
    }

    @Override
    public void presentAdIfAvailable() {
    }

    @Override
    public void presentAdNow() {
        scheduler.onAdAbsent();
    }

    @Override
    public void startMainActivity() {
        callback.onFinished();
    }

    @Override
    public void attach(SplashActivityScheduler scheduler) {
        this.scheduler = scheduler;
        scheduler.onAdAbsent();
    }

}
