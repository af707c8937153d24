// Stand-in for the Flurry Ads SDK's ad types (a vendor jar, not served here).
package com.flurry.android;

public enum FlurryAdType {
    WEB_BANNER, WEB_TAKEOVER
}
