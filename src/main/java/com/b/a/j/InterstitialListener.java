/*
 * Callbacks for an interstitial's life: ready, load failure, shown, clicked and dismissed.
 */
package com.b.a.j;

public interface InterstitialListener {
    void onAdDismissed(InterstitialAd2 ad);
    void onAdFailedToLoad(InterstitialAd2 ad, AdResponse.ErrorSource source);
    void onAdClicked(InterstitialAd2 ad);
    void onAdShown(InterstitialAd2 ad);
    void onAdReady(InterstitialAd2 ad);
}
