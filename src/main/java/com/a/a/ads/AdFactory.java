/*
 * Picks an interstitial ad provider from stored settings, trying sources in a fixed order: an
 * AdMob unit ID preference, then a MoPub unit ID preference, then a Flurry space name. If all
 * three are blank it falls back to a NoOpProvider.
 */
package com.a.a.ads;

import android.content.Context;
import android.text.TextUtils;

import com.drasator.core.app.PreferenceStore;
import com.drasator.framework.core.flurry.ads.AdSpaceNames;
import com.drasator.framework.core.interstitial.AdMobProvider;
import com.drasator.framework.core.interstitial.AdProvider;
import com.drasator.framework.core.interstitial.FlurryInterstitialProvider;
import com.drasator.framework.core.interstitial.NoOpProvider;
import com.b.a.a.mopub.MoPubInterstitialProvider;

public class AdFactory {
    public AdProvider createAdUnit(Context context) {
        String admobUnitId = PreferenceStore.getString(context, "admob_interstitial_unit_id_back", null);
        // Null and empty strings both count as unset, so a blank stored ID passes on to the next
        // source.
        if (!TextUtils.isEmpty(admobUnitId)) {
            return new AdMobProvider(admobUnitId);
        }

        String mopubUnitId = PreferenceStore.getString(context, "mopub_interstitial_unit_id_back", null);
        if (!TextUtils.isEmpty(mopubUnitId)) {
            return new MoPubInterstitialProvider(mopubUnitId);
        }

        String flurryUnitId = AdSpaceNames.getBackSpaceName(context);
        if (!TextUtils.isEmpty(flurryUnitId)) {
            return new FlurryInterstitialProvider(flurryUnitId);
        }

        // Reached only when all three sources are blank, so callers never get null.
        return new NoOpProvider();
    }
}
