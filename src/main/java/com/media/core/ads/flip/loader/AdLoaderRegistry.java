/*
 * Keeps one ad config per FlipType and turns a load request into a banner AdLoader. load looks up
 * the config, may fill in a url from an AdUrlSupplier on a copy, and hands the result to the
 * default Loader, a DefaultLoader. getInstance returns a shared registry, but the public
 * constructor also allows separate registries with their own configs.
 */
package com.media.core.ads.flip.loader;

import android.content.Context;
import android.text.TextUtils;

import com.media.core.ads.flip.AdProvider;
import com.media.core.ads.flip.AdUrlSupplier;
import com.ads.banner.AdLoader;

import java.util.HashMap;
import java.util.Map;

public class AdLoaderRegistry {

    private static AdLoaderRegistry instance = new AdLoaderRegistry();

    private Loader defaultLoader;
    private Map<AdProvider.FlipType, AdConfig> configs;

    public AdLoaderRegistry()
    {
        defaultLoader = new DefaultLoader();
        configs = new HashMap<AdProvider.FlipType, AdConfig>();
    }

    public static AdLoaderRegistry getInstance()
    {
        return instance;
    }

    public AdLoaderRegistry.Loader getDefaultLoader() {
        return defaultLoader;
    }

    public AdLoaderRegistry.AdConfig getConfig(AdProvider.FlipType type)
    {
        AdConfig config = configs.get(type);
        // A type with no entry, or one set to null, gets a new empty AdConfig that is never
        // stored, so edits to it are lost. A stored config is returned as is, so edits to it
        // change later loads.
        return config == null ? new AdConfig() : config;
    }
    public void setConfig(AdProvider.FlipType type, AdConfig adConfig)
    {
        configs.put(type, adConfig);
    }
    public AdLoader load(Context context, AdProvider.FlipType type)
    {
        return load(context, type, null);
    }

    public AdLoader load(Context context, AdProvider.FlipType type, AdUrlSupplier urlSupplier)
    {
        AdConfig config = getConfig(type);

        // Fall back to the supplied url when none is configured, without changing the stored config
        if( TextUtils.isEmpty(config.url) && urlSupplier != null )
        {
            String url = urlSupplier.getUrl();
            if( !TextUtils.isEmpty(url) )
            {
                // Example: Middleflip has no url and the supplier returns one, so a copy carrying
                // it goes to DefaultLoader, which uses it in place of middleflipUri.
                config = new AdConfig(config);
                config.url = url;
            }
        }

        return getDefaultLoader().load(context, type, config);
    }

    public static class AdConfig
    {
        public String url;
        public String placement;
        public String extra;

        public AdConfig()
        {
        }
        public AdConfig(AdConfig another)
        {
            placement = another.placement;
            url = another.url;
            extra = another.extra;
        }
    }



    public interface Loader
    {
        AdLoader load(Context context, AdProvider.FlipType type, AdConfig adConfig);
    }

}
