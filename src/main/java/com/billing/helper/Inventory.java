package com.billing.helper;

import com.drasator.core.billing.inapp.model.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and SKU details that a query returned, by SKU.
 */
public class Inventory {
    private Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // A later purchase with the same SKU replaces the earlier one; one without productId is
        // stored under "".
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        // Keyed by product id, so details for the same SKU overwrite earlier ones.
        skuDetails.put(details.getProductId(), details);
    }
}
