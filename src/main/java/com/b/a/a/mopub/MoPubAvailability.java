/*
 * Checks once whether the MoPub SDK is on the classpath and caches the answer.
 */
package com.b.a.a.mopub;

public class MoPubAvailability {
    private static Boolean availableCache = null;

    public static boolean isAvailable() {
        if (availableCache != null)
            return availableCache;

        // Preset to false so a failed lookup is cached as unavailable.
        availableCache = false;
        try {
            Class<?> bannerClass = Class.forName("com.mopub.mobileads.MoPubView");
            availableCache = bannerClass != null;
        } catch (ClassNotFoundException notFound) {
            // ignored
        }

        return availableCache;
    }
}
