/*
 * Supplies MoPub interstitial instances for a fixed ad unit id, returning a new instance per call
 * or null when none can be made.
 */
package com.b.a.a.mopub;

import android.text.TextUtils;

import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.AdProvider;

public class MoPubInterstitialProvider implements AdProvider {

    private String adUnitId;

    private MoPubInterstitialProvider() {
    }

    public MoPubInterstitialProvider(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public AdInstance createInstance() {
        // Null is returned for a missing id or when the MoPub SDK is absent.
        if (!TextUtils.isEmpty(adUnitId)) {
            if (MoPubAvailability.isAvailable())
                return new MoPubInterstitialAd(adUnitId);
        }
        return null;
    }
}
