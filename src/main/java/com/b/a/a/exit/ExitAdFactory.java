package com.b.a.a.exit;

import com.drasator.framework.core.interstitial.AdInstance;
import com.adsdk.android.core.adunit.AdSource;
import com.drasator.framework.core.interstitial.NoOpAd;

public class ExitAdFactory implements ExitGuard.AdFactory {

    private AdSource adSource;

    public ExitAdFactory(AdSource adSource){
        this.adSource = adSource;
    }

    /**
     * Never returns null: a missing instance becomes a NoOpAd, so callers always receive a
     * wrapper.
     */
    @Override
    public ExitAd create() {
        AdInstance instance = adSource.createInstance();
        if(instance == null){
            instance = new NoOpAd();
        }
        ExitAdWrapper adWrapper = new ExitAdWrapper(instance);
        return adWrapper;
    }

}
