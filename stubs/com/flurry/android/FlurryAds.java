// Stand-in for the Flurry Ads SDK's static FlurryAds API (a vendor jar, not served here): only the
// members the app calls. It never fills: a fetch reports spaceDidFailToReceiveAd to the listener on
// the main thread, no ad is ever ready and display shows nothing.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class FlurryAds {
    private static FlurryAdListener adListener;

    private FlurryAds() {
    }

    public static synchronized void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    public static boolean isAdReady(String adSpace) {
        return false;
    }

    public static void fetchAd(Context context, final String adSpace, ViewGroup container, FlurryAdSize size) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FlurryAdListener listener;
                synchronized (FlurryAds.class) {
                    listener = adListener;
                }
                if (listener != null) {
                    listener.spaceDidFailToReceiveAd(adSpace);
                }
            }
        });
    }

    public static boolean displayAd(Context context, String adSpace, ViewGroup container) {
        return false;
    }

    public static void removeAd(Context context, String adSpace, ViewGroup container) {
    }
}
