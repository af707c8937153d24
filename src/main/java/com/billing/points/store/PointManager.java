package com.billing.points.store;

import com.billing.core.points.store.catalog.Product;

/**
 * Local manager for points and product inventory.
 */
public interface PointManager {
    /**
     * Get the current number of points.
     * @return points
     */
    long getPoints();

    /**
     * A negative delta removes points; the callback receives code 0 on success.
     */
    void adjustPoints(int delta, Callback<Void> cb);

    /**
     * PointManagerImpl calls this synchronously, before the method returns.
     */
    interface Callback<T> {
        void onResult(Result<T> result);
    }

    /**
     * Determine whether an item with the ID {@code id} is owned.
     * @param id product ID
     * @return {@code true} if it is, {@code false} otherwise
     */
    boolean owns(String id);

    /**
     * Determine whether there are enough points to acquire the target product.
     * @param target product
     * @return {@code true} if there are, {@code false} otherwise
     */
    boolean canAfford(Product target);

    /**
     * Purchase an item.
     * @param target product to acquire
     * @param cb a result callback
     * @throws IllegalArgumentException if the product has sub-items and therefore
     * represents a group of items
     */
    void purchase(Product target, Callback<Void> cb);
}
