package com.common.lib.billing.iab.helper;

import android.app.Activity;
import android.content.Intent;

import com.billing.BillingManager;
import com.billing.helper.BillingHelper;
import com.billing.helper.BillingResult;
import com.billing.helper.Purchase;

/**
 * Buys a SKU on Play and hands the purchase to the PointifyHelper. A purchase of that SKU that
 * was paid for but not yet turned into points is pointified first, without buying again.
 */
public class PurchaseHelper {
    public interface Delegate {
        void onPurchaseStart(PurchaseHelper helper);

        void onPurchaseSuccess(PurchaseHelper helper, String sku);

        void onPurchaseError(PurchaseHelper helper, String sku, BillingResult result);
    }

    private BillingManager manager;
    private PointifyHelper pointifyHelper;
    private Delegate delegate;

    public PurchaseHelper(BillingManager manager, PointifyHelper pointifyHelper, Delegate delegate) {
        this.manager = manager;
        this.pointifyHelper = pointifyHelper;
        this.delegate = delegate;
    }

    /**
     * Forwards the activity result to the billing helper. The return value says whether that
     * helper took the result, which the purchase flow needs in order to finish.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return manager.getHelper().handleActivityResult(requestCode, resultCode, data);
    }

    public void launchPurchaseFlow(final Activity activity, final int requestCode, final String sku) {
        delegate.onPurchaseStart(this);
        // An owned purchase of this SKU is found first and pointified without a new flow. In that
        // branch the delegate hears only onPurchaseStart, neither success nor error.
        manager.getPurchase(sku, new BillingManager.PurchaseQueryCallback() {
            @Override
            public void onPurchaseLoaded(Purchase purchase) {
                if (purchase != null) {
                    pointifyHelper.pointify(purchase);
                    return;
                }
                manager.launchPurchaseFlow(activity, sku, requestCode, new BillingHelper.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(BillingResult result, Purchase bought) {
                        if (result.isFailure()) {
                            delegate.onPurchaseError(PurchaseHelper.this, sku, result);
                        } else {
                            // The delegate hears of success before the bought purchase is
                            // pointified.
                            delegate.onPurchaseSuccess(PurchaseHelper.this, sku);
                            pointifyHelper.pointify(bought);
                        }
                    }
                });
            }
        });
    }
}
