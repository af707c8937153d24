// Stand-in for the Flurry Ads SDK's ad sizes (a vendor jar, not served here).
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_BOTTOM, FULLSCREEN
}
