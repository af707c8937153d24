/*
 * A layout that holds at most one native ad request, along with the ad info parsed from it, so a
 * recycled list row can keep its ad. loadAd starts a request only when none is held.
 * attachAdToView ties the loaded ad to a view group, and detachAd undoes that and drops the
 * request, which allows a new load.
 */
package com.sollano.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;

public class NativeAdView extends LinearLayout {

    private IMNative nativeAd;
    private boolean adAttached;
    private AdInfo adInfo;

    boolean shouldLoadAd() {
        // True only when no ad info is set and no native ad is held, so each view requests once
        // until detachAd.
        return (getAdInfo() == null) && (nativeAd == null);
    }

    boolean hasAdInfo() {
        return (getAdInfo() != null);
    }

    AdInfo getAdInfo() {
        return adInfo;
    }

    void setAdInfo(AdInfo ad) {
        adInfo = ad;
    }

    public boolean loadAd(String adPropertyId, IMNativeListener listener) {
        if (nativeAd != null) {
            return false;
        }
        nativeAd = new IMNative(adPropertyId, listener);
        nativeAd.loadAd();
        return true;
    }

    public void attachAdToView(ViewGroup adView) {
        // Needs an earlier loadAd, or nativeAd is null.
        nativeAd.attachToView(adView);
        adAttached = true;
    }

    public void detachAd() {
        if (nativeAd != null) {
            if (adAttached) {
                nativeAd.detachFromView();
                adAttached = false;
            }
            nativeAd = null;
        }
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context) {
        super(context);
    }
}
