package com.billing.points.store;

import com.billing.core.points.store.catalog.Product;

/**
 * An instance that can check items to determine whether they are active or expired.
 */
class EntitlementChecker {
    private static EntitlementChecker INSTANCE = new EntitlementChecker();

    static EntitlementChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Determine whether {@code e} should be considered to be active.
     * @param e item
     * @return {@code true} if it is, {@code false} otherwise
     */
    boolean isActive(Entitlement e) {
        // A Cumulative item with a positive limit falls through to the Subscription expiry check.
        // A Cumulative item without one is never active.
        boolean expired;
        Product product = e.getProduct();
        switch (product.getType()) {
        case Cumulative:
            if (product.getLimit() <= 0) {
                return false;
            }
        case Subscription:
            expired = isExpired(e);
            break;
        case NonConsumable:
            expired = false;
            break;
        default:
            return false;
        }
        return !expired;
    }

    /**
     * Determine whether {@code e} should be considered to be expired.
     * @param e item
     * @return {@code true} if it is, {@code false} otherwise
     */
    boolean isExpired(Entitlement e) {
        Product product = e.getProduct();
        // NonConsumable items and Cumulative items without a positive limit never expire. Limited
        // Cumulative items share the Subscription check, which requires a non-null expiry date.
        switch (product.getType()) {
        case Cumulative:
            if (product.getLimit() <= 0) {
                return false;
            }
        case Subscription:
            return e.getExpiryDate().isBeforeNow();
        default:
            return false;
        }
    }
}
