package com.lanlefen;

/**
 * Points and purchases for items. Sync and purchase results arrive through listeners.
 */
public interface PointManager {
    ItemLookup getItemLookup();

    boolean canPurchase(Item item);

    /**
     * Indicate if the current user owns the item.
     * Or if the item is a cumulative item, if the user has at least 1 count.
     *
     * @param identifier the item identifier
     * @return true if the user owns the item or has a cumulative item.
     */
    boolean isOwned(String identifier);

    /**
     * Purchases the given cumulative item with the local points.
     *
     * @param item the cumulative item
     * @return true if the purchase succeeded
     */
    boolean isPurchased(Item item);

    /**
     * Combined balance: server points plus the net of local cumulative purchases.
     */
    long getPoints();

    void syncPoints(SyncListener listener);

    void syncPurchases(SyncListener listener);

    void sync(Item item, SyncListener listener);

    void purchase(Item item, PurchaseListener listener);

    interface SyncListener {
        void onResult(PurchaseResult result);
    }

    interface PurchaseListener {
        void onResult(PurchaseResult result);
    }
}
