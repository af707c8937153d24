/*
 * Wraps an interstitial AdInstance as an ExitAd. Load outcomes and readiness pass straight
 * through, and every close of the shown ad is reported as Unknown because the show callbacks carry
 * no exit or cancel choice.
 */
package com.b.a.a.exit;

import android.app.Activity;
import com.drasator.framework.core.interstitial.AdInstance;

public class ExitAdWrapper implements ExitAd {

    AdInstance ad;

    public ExitAdWrapper(AdInstance ins){
        ad = ins;
    }

    @Override
    public boolean loadAd(Activity activity, final ExitAdLoadListener listener) {
        return ad.loadAd(activity, new AdInstance.LoadCallback() {
            @Override
            public void onLoaded(AdInstance ad) {
                listener.onLoaded(ExitAdWrapper.this);
            }

            @Override
            public void onFailed(AdInstance ad) {
                listener.onFailed(ExitAdWrapper.this);
            }
        });
    }

    @Override
    public boolean isReady() {
        return ad.isReady();
    }

    @Override
    public boolean showAd(Activity activity, final ExitResultListener listener) {
        return ad.showAd(activity, new AdInstance.ShowCallback(){
            @Override
            public void onOpened(AdInstance instance) {

            }

            @Override
            public void onLeftApplication(AdInstance instance) {

            }

            // In ExitGuard, Unknown leads to the fallback dialog, so the user still chooses how to
            // leave after the ad closes.
            @Override
            public void onClosed(AdInstance instance) {
                listener.onResult(ExitAdWrapper.this, ExitResult.Unknown);
            }
        });
    }

    @Override
    public void destroy() {
        // Nulling the field makes a second destroy call do nothing.
        if(ad != null){
            ad.destroy();
            ad = null;
        }
    }
}
