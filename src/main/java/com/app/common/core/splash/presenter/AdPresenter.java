/*
 * Presenter contract: binding to a scheduler plus the splash finish callback.
 */
package com.app.common.core.splash.presenter;

public interface AdPresenter extends AdPresenterListener {

    public void attach(SplashActivityScheduler scheduler);

    public static interface SplashFinishCallback {
        public void onFinished();
    }

}
