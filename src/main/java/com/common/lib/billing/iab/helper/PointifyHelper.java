package com.common.lib.billing.iab.helper;

import com.billing.BillingManager;
import com.billing.api.BillingApi;
import com.billing.helper.Purchase;

/**
 * Turns a Play purchase into points: the billing gateway credits the uid, then the purchase is
 * consumed on Play. A failed attempt can be retried with the same purchase.
 */
public class PointifyHelper {
    public interface Delegate {
        void onPointifyStart(PointifyHelper helper, Purchase purchase);

        void onPointifySuccess(PointifyHelper helper);

        void onPointifyError(PointifyHelper helper, Purchase purchase, BillingApi.BillingError error);
    }

    private BillingManager manager;
    private Delegate delegate;

    public PointifyHelper(BillingManager manager, Delegate delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    public void pointify(final Purchase purchase) {
        // Called before the consume starts; a retry reports the start again.
        delegate.onPointifyStart(this, purchase);
        manager.consumeWithCallback(purchase, new BillingManager.ConsumeCallback() {
            @Override
            public void onConsumed(Purchase p, BillingApi.BillingError error) {
                if (error == null) {
                    delegate.onPointifySuccess(PointifyHelper.this);
                } else {
                    // p is the purchase the manager hands back, which the delegate can pass to
                    // retry.
                    delegate.onPointifyError(PointifyHelper.this, p, error);
                }
            }

            @Override
            public void onConsumeFailed() {
                // The gateway has credited the points; the purchase stays on Play and is
                // pointified again on the next purchase of that SKU.
                delegate.onPointifySuccess(PointifyHelper.this);
            }
        });
    }

    /**
     * Reruns the whole flow with the same purchase, including onPointifyStart.
     */
    public void retry(Purchase purchase) {
        pointify(purchase);
    }
}
