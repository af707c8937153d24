/*
 * Adapts a billing wallet to PointManager. Balance, ownership, affordability and purchases are
 * delegated to it, and purchase results are wrapped in ItemsResult. Items passed in must be
 * ItemsReward instances, because unwrap casts them. refreshPoints contacts no wallet and reports
 * the shared default success straight away.
 */
package com.share.bonus.items;

import com.share.bonus.Item;
import com.share.bonus.PointManager;
import com.billing.core.points.store.catalog.Product;
import com.billing.points.store.Result;

public class ItemsManager implements PointManager {
	private com.billing.points.store.PointManager wallet;

	public ItemsManager(com.billing.points.store.PointManager wallet) {
		this.wallet = wallet;
	}
	
	public com.billing.points.store.PointManager getWallet() {
		return this.wallet;
	}

	@Override
	public long getBalance() {
		return getWallet().getPoints();
	}

	/**
	 * Any Item not created by ItemsReward, such as a PointsReward, throws ClassCastException here.
	 */
	private Product unwrap(Item item) {
		return ((ItemsReward) item).getItem();
	}

	@Override
	public boolean owns(String itemId) {
		return getWallet().owns(itemId);
	}

	@Override
	public boolean canAfford(Item item) {
		return getWallet().canAfford(unwrap(item));
	}
	
	@Override
	public void purchase(Item item, final PurchaseCallback callback) {
		getWallet().purchase(unwrap(item), new com.billing.points.store.PointManager.Callback<Void>() {

			@Override
			public void onResult(Result<Void> r) {
				// With a null callback the wallet's result is dropped.
				if (callback != null) {
					callback.onPurchase(new ItemsResult(r));
				}
			}
			
		});
	}

	@Override
	public void refreshPoints(final PurchaseCallback callback) {
		// Runs synchronously on the caller's thread, with no wallet call.
		if (callback != null) {
			callback.onPurchase(ItemsResult.getDefault());
		}
	}

}
