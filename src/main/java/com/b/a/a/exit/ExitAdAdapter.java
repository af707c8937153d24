/*
 * Adapts an ExitAdController to ExitAd. The controller counts as loaded and ready whenever its
 * current bead is non-null, and its finish and cancel callbacks become Exit and Cancel results.
 */
package com.b.a.a.exit;

import android.app.Activity;
import com.b.a.a.adcache.ExitAdController;

public class ExitAdAdapter implements ExitAd {

    private ExitAdController ad;

    private ExitAdAdapter(){

    }

    public ExitAdAdapter(ExitAdController ad){
        this.ad = ad;
    }

    @Override
    public boolean loadAd(Activity activity, final ExitAdLoadListener listener) {
        // Starts no load and never calls the listener; success only means a bead is already
        // present.
        return ad.getCurrentBead() != null;
    }

    @Override
    public boolean showAd(final Activity activity, final ExitResultListener listener) {
        return ad.showExitAd(activity, new ExitAdController.ExitAdListener(){
            @Override
            public void onFinish() {
                listener.onResult(ExitAdAdapter.this, ExitResult.Exit);
            }

            @Override
            public void onCancel() {
                listener.onResult(ExitAdAdapter.this, ExitResult.Cancel);
            }
        });
    }

    @Override
    public boolean isReady() {
        return ad.getCurrentBead() != null;
    }

    @Override
    public void destroy() {

    }

}
