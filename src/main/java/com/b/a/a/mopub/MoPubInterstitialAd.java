/*
 * Adapts MoPub interstitials to AdInstance. Each loadAd starts a fresh MoPubInterstitial held as
 * loadingAd. When MoPub reports it loaded, the listener moves it to readyAd, and showAd displays
 * only that ready ad. Dismissal destroys and clears the ready ad, so each display needs a new
 * load.
 */
package com.b.a.a.mopub;

import android.app.Activity;

import com.drasator.framework.core.interstitial.AdInstance;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class MoPubInterstitialAd implements AdInstance {

    private String adUnitId;
    private MoPubInterstitial loadingAd;
    private MoPubInterstitial readyAd;
    private AdListenerAdapter listenerAdapter;
    private AdListenerAdapter readyAdapter;

    @SuppressWarnings("unused")
    private MoPubInterstitialAd() {
    }

    MoPubInterstitialAd(String unitId) {
        adUnitId = unitId;
    }

    @Override
    public boolean loadAd(Activity context, AdInstance.LoadCallback completion) {
        // A new adapter per load, so each request reports to its own completion callback.
        listenerAdapter = new AdListenerAdapter(completion);
        MoPubInterstitial ad = new MoPubInterstitial(context, adUnitId);
        ad.setInterstitialAdListener(listenerAdapter);
        loadingAd = ad;

        ad.load();
        // Always reports the request as started; a failure arrives later through onFailed.
        return true;
    }

    @Override
    public void cleanup() {
        // Destroys only a request still in flight; a ready ad is kept until destroy.
        if (loadingAd != null) {
            loadingAd.destroy();
            loadingAd = null;
        }
    }

    @Override
    public boolean isReady() {
        return readyAd != null;
    }

    @Override
    public boolean showAd(Activity context, ShowCallback callback) {
        // False when nothing has loaded or MoPub's show call declines.
        boolean canShow = isReady();
        if (canShow) {
            // The adapter that saw this ad load receives its show events.
            readyAdapter.setShowListener(callback);
            canShow = readyAd.show();
        }
        return canShow;
    }

    @Override
    public void destroy() {
        cleanup();
        if (readyAd != null) {
            readyAd.destroy();
            readyAd = null;
        }
    }

    private class AdListenerAdapter implements MoPubInterstitial.InterstitialAdListener {

        private ShowCallback showListener;
        private LoadCallback loadListener;

        public AdListenerAdapter(AdInstance.LoadCallback loadCallback) {
            loadListener = loadCallback;
        }

        void setShowListener(ShowCallback showListener) {
            this.showListener = showListener;
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            // The identity check ignores dismissals of interstitials no longer tracked as ready.
            if (readyAd == interstitial) {
                readyAd = null;
                readyAdapter = null;
                interstitial.destroy();
            }
            if (showListener != null) {
                showListener.onClosed(MoPubInterstitialAd.this);
            }
            showListener = null;
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // Clears the slot only if this is still the current load, so a stale failure cannot
            // drop a newer request.
            if (loadingAd == interstitial) {
                loadingAd = null;
            }
            if (loadListener != null) {
                loadListener.onFailed(MoPubInterstitialAd.this);
            }
            // Cleared after one call so the completion fires at most once.
            loadListener = null;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // Promotes the loaded interstitial to ready only if it is still the current request.
            if (loadingAd == interstitial) {
                loadingAd = null;
                readyAd = interstitial;
                readyAdapter = this;
            }
            if (loadListener != null) {
                loadListener.onLoaded(MoPubInterstitialAd.this);
            }
            loadListener = null;
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            if (showListener != null) {
                showListener.onOpened(MoPubInterstitialAd.this);
            }
        }

    }

}
