/*
 * Plugs a flip-style interstitial ad into MoPub mediation. loadInterstitial turns the server
 * "type" extra into a flip type and its show options, then gets an ad loader for that type from
 * the shared registry. Given an Activity, it creates an InterstitialAd2 whose listener passes each
 * ad event on to the MoPub listener. showInterstitial then shows the stored ad with the stored
 * options, so it depends on a load having created the ad. onInvalidate cancels any pending load
 * and drops the ad.
 */
package common.mopub.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import com.b.a.j.InterstitialAd2;
import com.b.a.j.InterstitialListener;
import com.b.a.j.InterstitialOptions;
import com.b.a.j.AdResponse;
import com.media.core.ads.flip.AdProvider;
import com.media.core.ads.flip.AdProvider.FlipType;
import com.media.core.ads.flip.loader.AdLoaderRegistry;
import com.ads.banner.AdLoader;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashMap;
import java.util.Map;

class SGInterstitialAdapter extends CustomEventInterstitial
{
    private static final String KeyAdType = "type";
    /**
     * Shared by all instances and filled once in the static block; only the two flip types handled
     * by setupForAdType have entries.
     */
    private static Map<FlipType, InterstitialOptions> showOptionsMap;
    private InterstitialAd2 ad;
    private FlipType adType;
    private InterstitialOptions showOptions;

    static
    {
    	InterstitialOptions options;
    	showOptionsMap = new HashMap<FlipType, InterstitialOptions>();
    	options = new InterstitialOptions(InterstitialOptions.Style.OVERLAY);
		// Backflip ads close with no exit animation, while Middleflip keeps the overlay options as
		// constructed.
		options.outAnimation = InterstitialOptions.noAnimation;
    	showOptionsMap.put(FlipType.Backflip, options);
    	options = new InterstitialOptions(InterstitialOptions.Style.OVERLAY);
    	showOptionsMap.put(FlipType.Middleflip, options);
    }

    private InterstitialAd2 getAd()
    {
        return this.ad;
    }

    private InterstitialOptions getAdShowOptions()
    {
        return this.showOptions;
    }

    @Override
    protected void onInvalidate()
    {
        if (this.ad != null)
        {
            this.ad.cancelLoad();
        }
        this.ad = null;
    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        String sAdType = serverExtras.get("type");
        setupForAdType(sAdType);
        // Any "type" other than "back" or "middle", including a missing extra, ends here as a
        // configuration error.
        if (this.adType == null)
        {
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
        else
        {
	        AdLoader loader = AdLoaderRegistry.getInstance().load(context, this.adType);
	        if (loader == null)
	        {
	            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
	        }
	        else if (!(context instanceof Activity))
	        {
	            // The ad is built from an Activity, so any other kind of context fails with
	            // UNSPECIFIED before anything is created.
	            listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
	        }
	        else
	        {
		        AdProvider adProvider = new AdProvider(loader);
		        Activity activity = (Activity) context;
		        InterstitialAd2 ad = new InterstitialAd2(activity);
		        // Stored before loading starts so that onInvalidate can cancel a load that is
		        // still in progress.
		        this.ad = ad;
		        ad.setListener(new InterstitialListener()
		        {
		            @Override
		            public void onAdReady(InterstitialAd2 ad)
		            {
		                listener.onInterstitialLoaded();
		            }
		
		            @Override
		            public void onAdFailedToLoad(InterstitialAd2 ad, AdResponse.ErrorSource errorSource)
		            {
		                AdResponse.ErrorCode ec = errorSource.getCode();
		                // Only ADVERTISEMENT_UNAVAILABLE is reported as no fill; every other error
		                // code becomes INTERNAL_ERROR.
		                boolean noFill = ec == AdResponse.ErrorCode.ADVERTISEMENT_UNAVAILABLE;
		                listener.onInterstitialFailed(noFill ? MoPubErrorCode.NETWORK_NO_FILL : MoPubErrorCode.INTERNAL_ERROR);
		            }
		
		            @Override
		            public void onAdDismissed(InterstitialAd2 ad)
		            {
		                listener.onInterstitialDismissed();
		            }
		
		            @Override
		            public void onAdClicked(InterstitialAd2 ad)
		            {
		                // A click is reported to MoPub as leaving the application.
		                listener.onLeaveApplication();
		            }
		
		            @Override
		            public void onAdShown(InterstitialAd2 ad)
		            {
		                listener.onInterstitialShown();
		            }
		        });
		        ad.load(adProvider);
	        }
        }
    }

    @Override
    protected void showInterstitial()
    {
        // Uses the options chosen in setupForAdType during the load.
        this.getAd().show(this.getAdShowOptions());
    }

    // Maps the server-side "type" extra to a flip type; unknown values leave it unset.
    private void setupForAdType(String sAdType)
    {
        if ("back".equals(sAdType))
        {
            setupForAdType(FlipType.Backflip);
        }
        else if ("middle".equals(sAdType))
        {
            setupForAdType(FlipType.Middleflip);
        }
    }

    private void setupForAdType(AdProvider.FlipType prov)
    {
        this.adType = prov;
        this.showOptions = showOptionsMap.get(prov);
    }
}
