/*
 * Builds exit ads from the interstitial provider. When the provider returns null it substitutes a
 * NoOpAd, so create never returns null and always returns a wrapped instance.
 */
package com.b.a.a.exit;

import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.AdProvider;
import com.drasator.framework.core.interstitial.NoOpAd;

public class ExitAdFactory implements ExitGuard.AdFactory {

    private AdProvider adSource;

    public ExitAdFactory(AdProvider adSource){
        this.adSource = adSource;
    }

    @Override
    public ExitAd create() {
        AdInstance instance = adSource.createInstance();
        if(instance == null){
            instance = new NoOpAd();
        }
        return new ExitAdWrapper(instance);
    }

}
