/*
 * Builds MoPub banner ads that turn off automatic refresh once loaded; the preplay banner takes
 * its ad unit id from string resources.
 */
package com.app.ui.ads;

import android.content.Context;

import com.app.ui.res.R;
import com.b.a.a.mopub.MoPubBanner;
import com.drasator.framework.core.app.BannerAd;
import com.mopub.mobileads.MoPubView;

/**
 * Banner AD
 */
public class BannerAdFactory {
    public static BannerAd createPreplayBanner(Context context) {
        return createBanner(context, context.getString(R.string.mopub_rectangle_unit_id_preplay));
    }

    public static BannerAd createBanner(Context context, String adUnitId) {
        // A null ad unit id yields no banner, so callers must handle null.
        if (adUnitId == null) {
            return null;
        }
        return new NoRefreshBanner(context, adUnitId);
    }

    public static class NoRefreshBanner extends MoPubBanner {
        public NoRefreshBanner(Context context, String adUnitId) {
            super(context, adUnitId);
        }

        @Override
        public void onBannerLoaded(MoPubView bannerView) {
            // Auto-refresh is turned off before the parent class handles the loaded view.
            bannerView.setAutorefreshEnabled(false);
            super.onBannerLoaded(bannerView);
        }
    }
}
