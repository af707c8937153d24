package com.mirezo.core.ad;

/**
 * Callbacks come from AdView's WebViewClient; onAdError may fire several times during one page
 * load.
 */
public interface AdListener2 {

    /**
     * Called when {@link AdView#load} completes successfully and the {@link AdView} is made visible.
     */
    void onAdLoaded(AdView view);

    /**
     * Called when {@link AdView#load} fails to fetch or load the advertisement.
     */
    void onAdError(AdView view, String message);

    /**
     * Called when the user clicks on the advertisement.
     */
    void onAdClicked(AdView view);
}
