/*
 * Static entry point for the ad layer. It holds one shared exit-ad controller and one keyed-ad
 * manager. Both of them get new Bead instances only through its two factory methods, which return
 * null unless an app key is given, the switch is on and the SDK class can be loaded.
 */
package com.b.a.a.adcache;

import android.text.TextUtils;

import jp.beyond.sdk.Bead;

/**
 * 広告システム
 */
public class AdManager {
    private static boolean enabled = true;
    private static ExitAdController exitAds = new ExitAdController();
    private static KeyedAdManager keyedAds = new KeyedAdManager();

    /**
     * Null until isSdkPresent first runs; after that it keeps the lookup result.
     */
    private static Boolean sdkAvailable;

    public static boolean isEnabled() {
        return enabled;
    }

    public static ExitAdController getExitController() {
        return exitAds;
    }

    public static KeyedAdManager getKeyedAds() {
        return keyedAds;
    }

    public static boolean isSdkPresent() {
        if(null != sdkAvailable) {
            return sdkAvailable.booleanValue();
        }
        try {
            // Class.forName either returns a non-null Class or throws, so this stores true
            // whenever the class loads, and the catch stores false.
            sdkAvailable = (null != Class.forName("jp.beyond.sdk.Bead"));
        } catch(ClassNotFoundException cne) {
            sdkAvailable = false;
        }
        return sdkAvailable.booleanValue();
    }

    // 終了広告を作成
    public static Bead createExitBead(String appKey) {
        // The checks short-circuit from left to right, so the class lookup runs only for a
        // non-empty key while enabled.
        if (!TextUtils.isEmpty(appKey) && isEnabled() && isSdkPresent()) {
            return Bead.createExitInstance(appKey);
        }
        return null;
    }

    // 任意広告を作成
    public static Bead createOptionalBead(String appKey, int paddingDp) {
        if (!TextUtils.isEmpty(appKey) && isEnabled() && isSdkPresent()) {
            return Bead.createOptionalInstance(appKey, paddingDp);
        }
        return null;
    }

}
