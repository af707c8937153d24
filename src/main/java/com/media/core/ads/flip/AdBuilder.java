/*
 * Sets the close-button image for InterstitialAd2 through a static setter, so each call replaces
 * the provider for every later interstitial. withDefaultCloseImage first runs the AdClient version
 * check, then reads the resource id from the app manifest via AdMetadata; every method returns the
 * builder for chaining.
 */
package com.media.core.ads.flip;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.b.a.j.InterstitialAd2;
import com.media.core.ads.meta.AdMetadata;
import com.ads.banner.AdClient;

public class AdBuilder {

    private Context context;

    public AdBuilder(Context context)
    {
        this.context = context;
    }
    public AdBuilder withDefaultCloseImage()
    {
        initLibrary();
        withCloseImageResource(AdMetadata.getCloseImageResId(context));
        return this;
    }

    public AdBuilder withCloseImageResource(int drawableResId)
    {
        // An id of 0, which AdMetadata returns when the meta-data entry is absent, clears the
        // provider by passing null instead of building one.
        return drawableResId == 0
                ? withCloseImage(null)
                : withCloseImage(new InterstitialAd2.CloseImageProvider() {
                    private Context appContext = context.getApplicationContext();
                    @Override
                    public Drawable getCloseImage() {
                        // The drawable is loaded again on every getCloseImage call, not once when
                        // the provider is created.
                        return appContext.getResources().getDrawable(drawableResId);
                    }
                });
    }


    public AdBuilder withCloseImage(InterstitialAd2.CloseImageProvider provider)
    {
        InterstitialAd2.setCloseImageProvider(provider);
        return this;
    }

    private void initLibrary()
    {
        AdClient.checkVersion(1);
    }

}
