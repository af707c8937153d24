/*
 * Wraps an AppEvaluation manager and decides, each time the manager asks, whether to show a rating
 * prompt, a platform interstitial or a custom keyed ad. The constructor gives the manager a
 * PromptHost. Its getRatingPrompt calls chooseAdType and its getFeedbackPrompt calls takeCallback,
 * so an AdCallback built in chooseAdType is handed over once and then cleared. showAdThen parks
 * the caller's runnable in pendingAction, and the host's onDismiss runs and clears it before
 * passing the dismissal to the app. The two enable flags, set from outside, steer which ad source
 * AdCallback tries first.
 */
package com.app.ui;

import android.app.Activity;

import com.sollano.share.ShareAction;
import com.b.a.a.adcache.AdManager;
import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.AdProvider;
import com.b.a.a.flow.EvaluationCore;
import com.b.a.a.resources.AppEvaluation;

public class AdController {
    /**
     * When true, AdCallback tries the custom keyed ad before its own interstitial. When false, it
     * tries them the other way round.
     */
    private boolean interstitialEnabled;
    private boolean customAdsEnabled;
    private AppEvaluation manager;
    private String adPlacement;

    /**
     * Feedback prompt given to the manager in the ApplicationCustom case. It holds one AdInstance
     * and drops it if loading fails, so later checks see null rather than a failed ad.
     */
    private class AdCallback implements EvaluationCore.FeedbackPrompt {
        private AdInstance ad;
        private AdInstance.LoadCallback listener = new AdInstance.LoadCallback() {
            @Override
            public void onLoaded(AdInstance ad) { }

            @Override
            public void onFailed(AdInstance ad) {
                // Only clears the field when the failing instance is the one still held, so a
                // callback for some other instance changes nothing.
                if (AdCallback.this.ad == ad)
                    AdCallback.this.ad = null;
            }
        };

        AdCallback(AdInstance ad) {
            this.ad = ad;
        }

        void showAd() {
            if (ad != null) {
                // Loading starts on the manager's current activity. The outcome arrives through
                // listener, which only acts on failure.
                ad.loadAd(manager.getActivity(), listener);
            }
        }

        @Override
        public boolean canShow() {
            return !isInterstitialEnabled() && ad != null && !ad.isReady();
        }

        @Override
        public boolean isSkippable() {
            return true;
        }

        @Override
        public void onAdEvent(final EvaluationCore.AdEvent event) {
            Activity activity = manager.getActivity();
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    event.proceed();
                }
            };
            // Each branch ends in exactly one proceed: either at once when neither source shows,
            // or later through callback from the ad that did show. For example, with interstitials
            // enabled and custom ads off, showCustomAd returns false; if the ad is not ready,
            // tryShowAd also returns false and the event proceeds immediately.
            boolean enabled = isInterstitialEnabled();
            if (enabled) {
                if (!showCustomAd(activity, callback) && !tryShowAd(activity, callback)) {
                    event.proceed();
                }
            } else {
                if (!tryShowAd(activity, callback) && !showCustomAd(activity, callback)) {
                    event.proceed();
                }
            }
        }

        @Override
        public boolean showIfLoaded() {
            if (ad == null) {
                return false;
            }
            // Returns true whenever an ad object is held, after calling cleanup on it. It does not
            // check isReady.
            ad.cleanup();
            return true;
        }

        private boolean tryShowAd(Activity activity, final Runnable callback) {
            // showAd is only called for a ready ad, and its own result is passed back. callback
            // runs from onClosed, so the event proceeds once the ad is closed.
            if (ad != null && ad.isReady()) {
                return ad.showAd(activity, new AdInstance.ShowCallback() {
                    @Override
                    public void onLeftApplication(AdInstance ad) { }

                    @Override
                    public void onOpened(AdInstance ad) { }

                    @Override
                    public void onClosed(AdInstance ad) {
                        callback.run();
                    }
                });
            }
            return false;
        }
    }

    /**
     * Set by showInterstitial and run once, then cleared, by the host's onDismiss.
     */
    private Runnable pendingAction;
    /**
     * Filled by chooseAdType in the custom case. takeCallback hands it out and clears it.
     */
    private EvaluationCore.FeedbackPrompt pendingCallback;
    private ShareAction listener;

    public AdController(AdProvider adProvider, final AppEvaluation.AppHost app, String adPlacement) {
        this.adPlacement = adPlacement;
        AppEvaluation.PromptHost host = new AppEvaluation.PromptHost() {

            @Override
            public void onPrompt() {
                app.onPrompt();
            }

            @Override
            public void onDismiss() {
                // Runs the stored action before the app hears of the dismissal, then clears it so
                // a second dismiss runs nothing extra.
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
                app.onDismiss();
            }

            @Override
            public Activity getHostActivity() {
                return app.getHostActivity();
            }

            @Override
            public EvaluationCore.RatingPrompt getRatingPrompt() {
                return chooseAdType();
            }

            @Override
            public EvaluationCore.FeedbackPrompt getFeedbackPrompt() {
                return takeCallback();
            }
        };
        if (adProvider == null) {
            this.manager = new AppEvaluation(host);
        } else {
            this.manager = new AppEvaluation(adProvider, host);
        }
    }

    public void setInterstitialEnabled(boolean interstitialEnabled) {
        this.interstitialEnabled = interstitialEnabled;
    }

    public void setCustomAdsEnabled(boolean customAdsEnabled) {
        this.customAdsEnabled = customAdsEnabled;
    }

    private boolean isCustomAdsEnabled() {
        return customAdsEnabled;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    void setListener(ShareAction listener) {
        this.listener = listener;
    }

    public void pause() {
        if (this.manager != null) {
            this.manager.start();
        }
    }

    public void resume() {
        if (this.manager != null) {
            this.manager.stop();
        }
    }

    /**
     * If no interstitial is active, the callback runs at once. Otherwise it waits in pendingAction
     * until onDismiss.
     */
    public void showAdThen(Activity activity, Runnable callback) {
        if (!showInterstitial(activity, callback)) {
            callback.run();
        }
    }

    private boolean showCustomAd(Activity activity, Runnable callback) {
        boolean result = false;
        // With custom ads off, this returns false without touching the keyed ad cache, so the
        // caller falls through to the next source.
        if (customAdsEnabled) {
            result = AdManager.getKeyedAds().showAd(adPlacement, activity, callback);
        }
        return result;
    }

    private boolean showInterstitial(Activity activity, Runnable callback) {
        // The action is stored before isActive is checked. When the manager is not active, it is
        // cleared again, and the false result makes showAdThen run the callback itself.
        pendingAction = callback;
        boolean result = manager.isActive();
        if (!result) {
            pendingAction = null;
        }
        return result;
    }

    private EvaluationCore.RatingPrompt chooseAdType() {
        // If the manager is ready, chance is 0.5, so about half of the draws from Math.random,
        // which lie in [0,1), choose AppEvaluation. If it is not ready, chance is 0, no draw is
        // below it, and InterstitialAd is always picked.
        float chance = manager.isReady() ? .5f : 0;
        EvaluationCore.RatingPrompt type = Math.random() < chance ?
                EvaluationCore.RatingPrompt.AppEvaluation :
                EvaluationCore.RatingPrompt.InterstitialAd;
        // Only here is an AdCallback built from a fresh interstitial instance, parked for
        // takeCallback and told to start loading. The manager then receives ApplicationCustom
        // instead of InterstitialAd.
        if (type == EvaluationCore.RatingPrompt.InterstitialAd && isCustomAdsEnabled()) {
            type = EvaluationCore.RatingPrompt.ApplicationCustom;
            AdCallback callback = new AdCallback(manager.getInterstitialProvider().createInstance());
            pendingCallback = callback;
            callback.showAd();
        }
        return type;
    }

    private EvaluationCore.FeedbackPrompt takeCallback() {
        EvaluationCore.FeedbackPrompt callback = pendingCallback;
        pendingCallback = null;
        return callback;
    }

    public AppEvaluation getManager() {
        return manager;
    }
}
