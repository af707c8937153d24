package com.b.a.a.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.AdProvider;

/**
 * Core interruption implementation.
 */
public class EvaluationCore {

    private EvaluationCore.EvaluationCoreHost callbacks;
    private EvaluationCore.ExtendedCoreHost extendedCallbacks;

    private AdProvider adProvider;
    private FeedbackPrompt currentAd;
    /**
     * Filled by the first getText call and kept for the life of this core, so later changes to the
     * host's text are not seen.
     */
    private EvaluationSettings cachedText;

    public interface EvaluationCoreHost {
        Activity getActivity();

        /**
         * Whether or not to disable the interruption dialog. Your state may
         * change between start and isActive, this will give you a last
         * chance to cancel.
         */
        boolean isDisabled();

        /**
         * Get the text display settings for the dialog. The result is cached.
         */
        EvaluationSettings getSettings();

        void onPrompt();

        void setDisabled();

        void onDismiss();
    }

    public interface ExtendedCoreHost extends EvaluationCoreHost {

        FeedbackPrompt getFeedbackPrompt();

        RatingPrompt getRatingPrompt();
    }

    public EvaluationCore(AdProvider interstitialProvider, EvaluationCoreHost coreHost) {
        adProvider = interstitialProvider;
        callbacks = coreHost;
        if (coreHost instanceof ExtendedCoreHost)
            extendedCallbacks = (ExtendedCoreHost) coreHost;
    }

    public Activity getActivity() {
        return callbacks.getActivity();
    }

    public AdProvider getInterstitialProvider() {
        return adProvider;
    }

    /**
     * The host is asked only once. A null answer is cached as the default singleton, which turns
     * dialogs off for good.
     */
    public EvaluationSettings getText() {
        if (cachedText == null)
            cachedText = callbacks.getSettings();
        if (cachedText == null)
            cachedText = EvaluationSettings.getDefault();
        return cachedText;
    }

    private boolean isSuppressed() {
        return callbacks.isDisabled();
    }

    /**
     * Attempt to either load a rating prompt or start an interstitial ad load.
     * Will start a new interstitial request if one is not prepared already or
     * the previous request expired.
     */
    public void start() {
        // Keep a prompt that is still loading (empty) or loaded and unexpired. Only a missing or
        // expired prompt is replaced.
        if (currentAd != null &&
                (currentAd.canShow() || currentAd.isSkippable()))
            return;
        currentAd = null;

        RatingPrompt adType = null;
        if (extendedCallbacks != null)
            adType = extendedCallbacks.getRatingPrompt();
        if (adType == null) {
            // With no host choice, a dialog is picked about half the time when one is allowed;
            // otherwise an interstitial is requested.
            if (isReady() && !(Math.random() < 0.5D))
                adType = RatingPrompt.AppEvaluation;
            else
                adType = RatingPrompt.InterstitialAd;
        }
        assert adType != null;

        FeedbackPrompt target = null;
        switch (adType) {
            case InterstitialAd:
                target = createInterstitialAd();
                break;

            case AppEvaluation:
                target = createEvaluationDialog();
                break;

            case ApplicationCustom:
                // Reached only through an extended host, because the fallback above never picks
                // ApplicationCustom.
                target = extendedCallbacks.getFeedbackPrompt();
                break;

            default:
                break;
        }
        // May be null when no prompt could be created; the next start then tries again.
        currentAd = target;
    }

    /**
     * Check if a rating dialog can currently be shown.
     */
    public boolean isReady() {
        // False when the host suppresses dialogs or gave no text.
        return !isSuppressed() && !EvaluationSettings.isDefault(getText());
    }

    /**
     * Close and release any loaded ads.
     */
    public void stop() {
        if (currentAd != null) {
            // For an interstitial this destroys the ad. A dialog prompt has no release action.
            currentAd.showIfLoaded();
        }
        currentAd = null;
    }

    /**
     * Attempt to display the prepared ad, if it is ready.
     *
     * @return Whether or not an ad was shown.
     */
    public boolean isActive() {
        boolean result = false;
        // A prompt is shown once and then cleared, so each later show needs another start.
        if (currentAd != null && currentAd.isSkippable()) {
            currentAd.onAdEvent(dismissListener);
            currentAd = null;
            result = true;
        }
        return result;
    }

    private AdEvent dismissListener = new AdEvent() {
        @Override
        public void proceed() {
            if (callbacks != null) {
                callbacks.onDismiss();
            }
        }
    };

    public enum RatingPrompt {
        AppEvaluation,
        InterstitialAd,
        ApplicationCustom
    }

    public interface AdEvent {
        void proceed();
    }

    public interface FeedbackPrompt {
        boolean canShow();

        boolean isSkippable();

        boolean showIfLoaded();

        void onAdEvent(AdEvent event);
    }

    private TimedAd loadInterstitial(final AdInstance interstitial) {
        // Starts empty, so start treats it as still loading until onLoaded gives it a show
        // action.
        TimedAd triggerInfo = TimedAd.createEmpty();
        final TimedAd pending = triggerInfo;
        boolean success = interstitial.loadAd(getActivity(), new AdInstance.LoadCallback() {
            @Override
            public void onLoaded(AdInstance ad) {
                pending.load(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitial(ad);
                    }
                });
            }

            @Override
            public void onFailed(AdInstance ad) {
                // Clear the slot only if this request is still the current prompt; stop or a
                // later start may have replaced it.
                if (currentAd == pending) {
                    currentAd = null;
                    Log.d("Middleflip", "unable to retrieve interstitial");
                }
            }
        });

        // On success, stop destroys the interstitial through the prompt. If the load could
        // not start, null is returned and nothing is kept.
        if (success) {
            triggerInfo.setRateAction(new Runnable() {
                @Override
                public void run() {
                    // release the interstitial
                    interstitial.destroy();
                }
            });
        } else {
            triggerInfo = null;
        }
        return triggerInfo;
    }

    private void showInterstitial(AdInstance interstitial) {
        // onAdFinished fires once: on close if the ad was shown, or right away if showing fails.
        boolean success = interstitial.showAd(getActivity(), new AdInstance.ShowCallback() {
            @Override
            public void onClosed(AdInstance ad) {
                callbacks.onDismiss();
            }

            @Override
            public void onLeftApplication(AdInstance ad) {
            }

            @Override
            public void onOpened(AdInstance ad) {
            }
        });

        if (!success) {
            callbacks.onDismiss();
        }
    }

    /**
     * Attempt to create an interstitial ad with the currently set up ad
     * provider.
     */
    private FeedbackPrompt createInterstitialAd() {
        AdInstance interstitial = null;
        if (adProvider != null)
            interstitial = adProvider.createInstance();

        TimedAd triggerInfo = null;
        if (interstitial != null) {
            triggerInfo = loadInterstitial(interstitial);
        }
        return triggerInfo;
    }

    private FeedbackPrompt createEvaluationDialog() {
        EvaluationSettings cachedText = getText();
        // Not cancelable, so it closes only through one of the three buttons, and each button
        // reports onAdFinished.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(cachedText.message)
                .setPositiveButton(cachedText.eval, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbacks.onPrompt();
                        callbacks.onDismiss();
                    }
                })
                .setNegativeButton(cachedText.never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbacks.setDisabled();
                        callbacks.onDismiss();
                    }
                })
                .setNeutralButton(cachedText.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbacks.onDismiss();
                    }
                })
                .create();

        // Ready at once. Like an interstitial, it expires one hour after creation.
        TimedAd triggerInfo = TimedAd.createLoaded(new Runnable() {
            @Override
            public void run() {
                // the host may have disabled the dialog since it was created
                if (!isSuppressed()) {
                    dialog.show();
                } else {
                    callbacks.onDismiss();
                }
            }
        });
        return triggerInfo;
    }

    /**
     * Prompt whose state comes from its show action and load time. No action means still loading;
     * an action older than one hour means expired.
     */
    private static class TimedAd implements FeedbackPrompt {

        public static TimedAd createEmpty() {
            return new TimedAd();
        }

        public static TimedAd createLoaded(Runnable action) {
            TimedAd loaded = new TimedAd();
            loaded.loadedAt = System.currentTimeMillis();
            loaded.showAction = action;
            return loaded;
        }

        private long loadedAt;
        private Runnable showAction;
        private Runnable rateAction;

        public void setRateAction(Runnable rateAction) {
            this.rateAction = rateAction;
        }

        /**
         * Marks the prompt as loaded now; the one-hour expiry counts from this call.
         */
        public void load(Runnable show) {
            loadedAt = System.currentTimeMillis();
            showAction = show;
        }

        public boolean hasContent() {
            return showAction != null;
        }

        @Override
        public boolean canShow() {
            return !hasContent();
        }

        public boolean isExpired() {
            return isExpiredAt(System.currentTimeMillis());
        }

        // content expires one hour after loading
        public boolean isExpiredAt(long time) {
            // 60 * 60 * 1000 = 3,600,000 ms. An empty prompt has loadedAt 0, but isReady also
            // needs content, so it is never ready.
            return time > loadedAt + 60 * 60 * 1000;
        }

        @Override
        public boolean isSkippable() {
            return hasContent() && !isExpired();
        }

        @Override
        public void onAdEvent(AdEvent event) {
            // Callers must check isReady first. An empty prompt has no action and would throw a
            // NullPointerException here.
            showAction.run();
        }

        @Override
        public boolean showIfLoaded() {
            // True only when a release action was set and run.
            boolean result = false;
            if (rateAction != null) {
                result = true;
                rateAction.run();
            }
            return result;
        }
    }
}
