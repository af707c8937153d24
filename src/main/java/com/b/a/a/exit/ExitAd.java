/*
 * Contract for an ad shown when the user leaves: load with a callback, show with a callback that
 * reports Exit, Cancel or Unknown, check readiness, and destroy.
 */
package com.b.a.a.exit;

import android.app.Activity;

public interface ExitAd {

    boolean loadAd(Activity activity, ExitAdLoadListener listener);
    boolean showAd(Activity activity, ExitResultListener listener);
    boolean isReady();
    void destroy();

    enum ExitResult{ Unknown,Exit,Cancel }

    interface ExitAdLoadListener {

        void onLoaded(ExitAd ad);
        void onFailed(ExitAd ad);
    }

    interface ExitResultListener {

        void onResult(ExitAd ad, ExitResult result);
    }
}
