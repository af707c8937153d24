// Stand-in for the InMobi SDK's native ad listener (a vendor jar, not served here).
package com.inmobi.monetization;

public interface IMNativeListener {
    void onNativeRequestSucceeded(IMNative nativeAd);

    void onNativeRequestFailed(IMErrorCode errorCode);
}
