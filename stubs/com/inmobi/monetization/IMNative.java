// Stand-in for the InMobi SDK's native ad (a vendor jar, not served here). It never fills: loadAd
// reports NO_FILL (INVALID_REQUEST without a property id) to the listener on the main thread, and the
// content stays null.
package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class IMNative {
    private final String propertyId;
    private final IMNativeListener listener;
    private ViewGroup attachedView;

    public IMNative(String propertyId, IMNativeListener listener) {
        this.propertyId = propertyId;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeRequestFailed(
                            propertyId == null || propertyId.isEmpty() ? IMErrorCode.INVALID_REQUEST : IMErrorCode.NO_FILL);
                }
            }
        });
    }

    public String getContent() {
        return null;
    }

    public void attachToView(ViewGroup view) {
        attachedView = view;
    }

    public void detachFromView() {
        attachedView = null;
    }
}
