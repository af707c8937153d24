// Stand-in for the AdColony 2.x SDK's rewarded video ad (a vendor jar, not served here). It never
// fills: show reports an attempt finished with noFill() true to the listener on the main thread.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyV4VCAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd() {
        this(null);
    }

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        noFill = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
                }
            }
        });
    }
}
