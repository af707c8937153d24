package com.media.core.ads.flip.loader;

import android.content.Context;

import com.media.core.ads.flip.AdProvider;
import com.ads.banner.AdClient;
import com.media.sdk.banner.BannerLoader;

/**
 * Builds a BannerLoader pointing at the endpoint for the flip type, carrying the config fields as
 * request params.
 */
class DefaultLoader implements AdLoaderRegistry.Loader {

    @Override
    public BannerLoader load(Context context, AdProvider.FlipType type, AdLoaderRegistry.AdConfig adConfig) {

        // Config fields map by position: placement, url and extra feed pkgId, clientId and locale.
        AdClient.AdParams params = new AdClient.AdParams();
        params.pkgId = adConfig.placement;
        params.clientId = adConfig.url;
        params.locale = adConfig.extra;

        AdClient adClient = new AdClient(context);
        BannerLoader loader = null;
        switch( type )
        {
            case Backflip:
                loader = adClient.createLoader(AdProvider.backflipUri, params);
                break;
            case Middleflip:
                loader = adClient.createLoader(AdProvider.middleflipUri, params);
                break;
        }
        // Null only if a new FlipType is added without a case here.
        return loader;
    }

}
