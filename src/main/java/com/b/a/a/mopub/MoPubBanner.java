/*
 * Wraps a MoPubView as a BannerAd: the constructor creates and configures the view, load starts a
 * request, and MoPub's callbacks set the loaded flag and notify the listener.
 */
package com.b.a.a.mopub;

import android.content.Context;
import android.view.View;

import com.drasator.framework.core.app.BannerAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Banner connector for MoPub provider.
 */
public class MoPubBanner implements BannerAd, MoPubView.BannerAdListener {

    private MoPubView view;
    private BannerListener listener;
    private boolean loaded;

    public MoPubBanner(Context context, String adUnitId) {
        view = new MoPubView(context);
        view.setAdUnitId(adUnitId);
        view.setBannerAdListener(this);
    }

    @Override
    public void onBannerClicked(MoPubView view) {
    }

    @Override
    public void onBannerCollapsed(MoPubView view) {
    }

    @Override
    public void onBannerExpanded(MoPubView view) {
    }

    @Override
    public void onBannerFailed(MoPubView view, MoPubErrorCode code) {
        // The listener hears only the first outcome after it was set and is then cleared, so each
        // later load needs setListener again to be reported.
        if (listener != null) {
            listener.onFailed(this);
            listener = null;
        }
    }

    @Override
    public void onBannerLoaded(MoPubView view) {
        // Stays true after the first successful load, since a later failure does not reset it.
        loaded = true;
        if (listener != null) {
            listener.onLoaded(this);
            listener = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load() {
        view.loadAd();
    }

    @Override
    public void destroy() {
        if (view != null) {
            view.destroy();
        }
    }

    @Override
    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        // Null until a load has succeeded.
        return loaded ? view : null;
    }

}
