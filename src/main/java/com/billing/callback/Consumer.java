package com.billing.callback;

import com.billing.helper.Purchase;

/**
 * Turns a Play purchase into points on the billing gateway.
 */
public interface Consumer {
    /**
     * Receives the outcome of consume for the purchase passed in.
     */
    interface Listener {
        void onFailure(Purchase purchase, Result result, boolean canRetry);

        void onSuccess(Purchase purchase);
    }

    void consume(Purchase purchase, Listener listener);
}
