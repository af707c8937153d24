package com.media.core.ads.flip.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.media.core.ads.flip.AdProvider;
import com.ads.banner.AdClient;
import com.ads.banner.AdLoader;

/**
 * Builds a AdLoader pointing at the endpoint for the flip type, carrying the config fields as
 * request params.
 */
class DefaultLoader implements AdLoaderRegistry.Loader {

    @Override
    public AdLoader load(Context context, AdProvider.FlipType type, AdLoaderRegistry.AdConfig adConfig) {

        // placement and extra feed pkgId and locale; a configured url replaces the type's endpoint.
        AdClient.AdParams params = new AdClient.AdParams();
        params.pkgId = adConfig.placement;
        params.locale = adConfig.extra;
        Uri url = TextUtils.isEmpty(adConfig.url) ? null : Uri.parse(adConfig.url);

        AdClient adClient = new AdClient(context);
        AdLoader loader = null;
        switch( type )
        {
            case Backflip:
                loader = adClient.createLoader(url != null ? url : AdProvider.backflipUri, params);
                break;
            case Middleflip:
                loader = adClient.createLoader(url != null ? url : AdProvider.middleflipUri, params);
                break;
        }
        // Null only if a new FlipType is added without a case here.
        return loader;
    }

}
