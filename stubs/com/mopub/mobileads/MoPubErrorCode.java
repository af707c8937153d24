// Stand-in for the MoPub SDK's error codes (the SDK is discontinued and not served here).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR, UNSPECIFIED, NETWORK_NO_FILL, INTERNAL_ERROR
}
