/*
 * Drives one interstitial ad through load and show. load takes the loader from an AdResponse and
 * listens to it. A loaded result goes to onDataLoaded, which checks the click URI and image, marks
 * the ad ready and notifies the listener. show then hands the stored data and a close image to a
 * new InterstitialPresenter, which owns the display. Each instance allows one load and one show.
 */
package com.b.a.j;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.animation.Animation;

public class InterstitialAd2 {
    public interface CloseImageProvider {
        Drawable getCloseImage();
    }

    @Deprecated
    public static Animation defaultAnimation = InterstitialOptions.noAnimation;

    private Activity activity;

    private AdLoader loader;
    private InterstitialListener listener;
    private InterstitialPresenter presenter;

    private boolean loadRequested;
    private boolean ready;

    private Uri clickUri;
    private Drawable image;
    private Drawable closeImage;
    private Animation customAnimation;

    /**
     * Static, so one provider serves every instance; show consults it only when the instance has
     * no close image of its own.
     */
    private static CloseImageProvider closeImageProvider;

    private InterstitialAd2() {
        this(null);
    }

    public InterstitialAd2(Activity activity) {
        this.activity = activity;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public static void setCloseImageProvider(CloseImageProvider closeImageProvider) {
        InterstitialAd2.closeImageProvider = closeImageProvider;
    }

    public static CloseImageProvider getCloseImageProvider() {
        return closeImageProvider;
    }

    public void load(AdResponse response) {
        if (loadRequested) {
            throw new IllegalStateException("loadAd() can be called once and only once for a InterstitialAd instance");
        }

        // Set before the loader check, so even a response without a loader uses up the single
        // load.
        loadRequested = true;
        loader = response.getLoader();

        if (loader == null) {
            // Failures go through the listener and are not thrown; a missing loader counts as an
            // invalid request.
            listener.onAdFailedToLoad(this, new AdResponse.AdError(AdResponse.ErrorCode.INVALID_REQUEST, ""));
            return;
        }

        final InterstitialAd2 ad = this;
        loader.setListener(new AdLoader.AdLoaderListener() {
            @Override
            public void onError(AdLoader loader, AdResponse.ErrorSource source) {
                listener.onAdFailedToLoad(ad, source);
            }

            @Override
            public void onAdLoaded(AdLoader loader, AdAssets assets) {
                onDataLoaded(assets.getClickUri(), assets.getImage());
            }
        });
    }

    public void cancelLoad() {
        // Needs load() to have set a loader first.
        loader.cancel();
    }

    public boolean isReady() {
        return ready;
    }

    public void show(InterstitialOptions options) {
        if (!isReady()) {
            throw new IllegalStateException("cannot show a InterstitialAd that is not ready");
        }

        // Only show sets presenter, so a non-null presenter means show already ran.
        if (presenter != null) {
            throw new IllegalStateException("show() can be called once and only once for a InterstitialAd instance");
        }

        if (customAnimation != null) {
            // The options are copied before the out animation is replaced, so the caller's object
            // stays unchanged.
            options = new InterstitialOptions(options);
            options.outAnimation = customAnimation;
        }

        presenter = new InterstitialPresenter(this, options);
        presenter.setClickUri(clickUri);
        presenter.setAdDrawable(image);

        Drawable closeDrawable = closeImage;
        // Close image order: this instance's image first, then the shared provider's; if both are
        // absent, the presenter draws its default icon.
        if (closeDrawable == null && InterstitialAd2.getCloseImageProvider() != null) {
            closeDrawable = InterstitialAd2.getCloseImageProvider().getCloseImage();
        }

        if (closeDrawable != null) {
            presenter.setCloseDrawable(closeDrawable);
        }

        // The presenter now holds the data. ready stays true, so a second show still fails on the
        // presenter check.
        clickUri = null;
        image = null;

        presenter.show();
    }

    void onDataLoaded(Uri clickUri, Drawable drawable) {
        // Both values must be present; otherwise the load is reported as an internal error and
        // ready stays false.
        if (clickUri == null || drawable == null) {
            listener.onAdFailedToLoad(this, new AdResponse.AdError(AdResponse.ErrorCode.INTERNAL_ERROR, "data corrupted"));
            return;
        }

        ready = true;
        this.clickUri = clickUri;
        this.image = drawable;
        listener.onAdReady(this);
    }

    Activity getActivity() {
        return activity;
    }

    InterstitialListener getListener() {
        return listener;
    }
}
