/*
 * Keeps at most one banner ad, which it obtains from an injected provider and loads ahead of time.
 * prepare obtains and loads a new ad only when none is held. take returns the held ad once it
 * reports loaded, but the loader keeps ownership. release or reset destroys the ad and empties the
 * slot, so the next prepare starts fresh.
 */
package com.b.a.a.dialog;

import android.util.Log;
import com.drasator.framework.core.app.BannerAd;

public class RectangleAdLoader {

    private AdProvider provider;
    BannerAd ad;

    private RectangleAdLoader(){

    }

    public RectangleAdLoader(AdProvider p){
        provider = p;
    }

    /**
     * Every ad this loader starts shares this listener. On failure it clears the slot only if the
     * failed ad is still the one held, then destroys the failed ad either way.
     */
    private BannerAd.BannerListener listener = new BannerAd.BannerListener(){

        @Override
        public void onLoaded(BannerAd ad) {
            Log.d("RectangleAdLoader", "onLoaded");
        }

        @Override
        public void onFailed(BannerAd ad) {
            Log.d("RectangleAdLoader", "onFailed");
            if(RectangleAdLoader.this.ad == ad)
                RectangleAdLoader.this.ad = null;
            ad.destroy();
        }
    };

    public interface AdProvider {
        BannerAd obtainAd();
    }

    private boolean isLoaded(BannerAd ad){
        return ad != null && ad.isLoaded();
    }

    public void prepare(){
        if(isLoaded(ad)){
            Log.d("RectangleAdLoader","prepare: loaded");
        }else if(ad != null){
            Log.d("RectangleAdLoader","prepare: loading");
        }else {
            ad = provider.obtainAd();
            if(ad != null){
                ad.setListener(listener);
                ad.load();
                Log.d("RectangleAdLoader","prepare: load");
            }
        }
    }

    public  BannerAd take(){
        BannerAd result = null;
        if(isLoaded(ad)){
            result = ad;
            Log.d("RectangleAdLoader","take: taken");
        }
        return result;
    }

    /**
     * Only the ad currently held is destroyed; a null or different argument is ignored.
     */
    public void release(BannerAd loadedAd){
        if(loadedAd != null && loadedAd == ad){
            destroy(ad);
            ad = null;
        }
    }

    private void destroy(BannerAd ad){
        if(ad != null){
            ad.destroy();
        }
    }

    public void reset(){
        destroy(ad);
        ad = null;
    }

}
