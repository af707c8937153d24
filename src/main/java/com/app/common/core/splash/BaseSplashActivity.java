/*
 * Base splash screen that owns one SplashActivityScheduler, binds an ad presenter to it and hands
 * off to the main activity. Subclasses start the scheduler, then pass a presenter through the
 * inner assigner. Leaving the splash starts the target, finishes this activity and turns off the
 * transition animation.
 */
package com.app.common.core.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ui.layout.LayoutBuilder;
import com.app.common.core.splash.presenter.AdPresenter;
import com.app.common.core.splash.presenter.SplashActivityScheduler;

public class BaseSplashActivity extends Activity {
    /**
     * Null until a start call sets it once; any later start attempt throws.
     */
    private SplashActivityScheduler scheduler;
    
    private SplashAdPresenterAssigner splashAdPresenterAssigner;

    protected void startSplashActivityScheduler() {
        startSplashActivityScheduler(new SplashActivityScheduler(1000, 2000, 5000));
    }

    protected void startSplashActivityScheduler(SplashActivityScheduler scheduler) {
        if (this.scheduler != null) {
            throw new IllegalStateException("already started");
        }
        this.scheduler = scheduler;
        this.scheduler.start();
    }

    public SplashActivityScheduler getSplashActivityScheduler() {
        return scheduler;
    }

    protected SplashAdPresenterAssigner getSplashAdPresenterAssigner() {
        return splashAdPresenterAssigner;
    }

    protected void setContextViewWithSplashImage(LayoutBuilder layoutBuilder) {
        setContentView(layoutBuilder.build());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so getSplashAdPresenterAssigner returns null before onCreate has run.
        splashAdPresenterAssigner = new SplashAdPresenterAssigner();
    }

    public class SplashAdPresenterAssigner {
        private BaseSplashActivity getSplashActivity() {
            return BaseSplashActivity.this;
        }

        /**
         * The scheduler must already be started. setAdPresenter runs before attach because the
         * scheduler acts on status reports only once it has a presenter. Assigning a different
         * presenter to the same scheduler throws.
         */
        public void assign(AdPresenter adPresenter) {
            getSplashActivity().getSplashActivityScheduler().setAdPresenter(adPresenter);
            adPresenter.attach(getSplashActivity().getSplashActivityScheduler());
        }
    }

    public void startMainActivity(Class<? extends Activity> mainActivityClass) {
        startMainActivity(newIntentToStartMainActivity(mainActivityClass));
    }

    protected Intent newIntentToStartMainActivity(Class<? extends Activity> mainActivityClass) {
        return new Intent(this, mainActivityClass);
    }

    public void startMainActivity(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransitionForMainActivity();
    }

    protected void overridePendingTransitionForMainActivity() {
    	// Android applies this to the transition just requested, so it must follow startActivity
    	// and finish; 0, 0 means no animation.
    	overridePendingTransition(0, 0);
    }    

}
