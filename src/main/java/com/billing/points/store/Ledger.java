package com.billing.points.store;

import com.billing.core.points.store.catalog.Product;

import org.joda.time.DateTime;

/**
 * A ledger maintains a summary of points and items.
 */
public interface Ledger {
    Product findOwned(Product product);
    /**
     * Returns 0 on success, otherwise a non-zero result code.
     */
    int purchase(Product product, DateTime purchasedAt);
    long getPoints();
    int adjustPoints(int delta);
}
