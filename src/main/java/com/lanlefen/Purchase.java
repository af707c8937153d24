/*
 * Holds one purchase of an item: its time, expiry and count. Instances change only through
 * PurchaseBuilder, which works on a copy and copies again on build, so later setter calls reach
 * neither the source purchase nor earlier built ones.
 */
package com.lanlefen;

import org.joda.time.DateTime;

public class Purchase {
    Item item;
    DateTime purchaseTime;
    DateTime expiryTime;
    int count;

    @SuppressWarnings("unused")
    private Purchase() {
    }

    Purchase(Item item) {
        this.item = item;

    }

    /**
     * Shallow copy: the item and the DateTime values are shared, and Joda DateTime is immutable.
     */
    Purchase(Purchase purchase) {
        this.item = purchase.item;
        this.purchaseTime = purchase.purchaseTime;
        this.expiryTime = purchase.expiryTime;
        this.count = purchase.count;
    }

    /**
     * Returns the product Id for the item.
     * 
     * @return The product Id.
     */
    public String getProductId() {
		return item.getIdentifier(); 
	}

	public Item getItem() {
		return item; 
	}

	public int getCount() {
		return count; 
	}
	
	public PurchaseBuilder toBuilder() {
		return new PurchaseBuilder(this);
	}

    public static class PurchaseBuilder {
        private Purchase purchase;

        @SuppressWarnings("unused")
        private PurchaseBuilder() {
        }

        private PurchaseBuilder(Purchase purchase) {
            this.purchase = new Purchase(purchase);

        }

        public PurchaseBuilder setPurchaseTime(DateTime time) {
            purchase.purchaseTime = time;
            return this;
        }

        public PurchaseBuilder setExpiryTime(DateTime time) {
            purchase.expiryTime = time;
            return this;
        }

        public PurchaseBuilder setCount(int count) {
            purchase.count = count;
            return this;
        }

        /**
         * Each build returns a new copy, so the builder can keep being changed and reused.
         */
        public Purchase build() {
            return new Purchase(purchase);
        }
    }
}
