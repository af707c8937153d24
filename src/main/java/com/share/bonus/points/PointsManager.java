/*
 * Adapts the wrapped wallet to PointManager for items built by PointsReward. Balance, ownership,
 * affordability and purchases are delegated, and their results are wrapped in PointsResult. Unlike
 * ItemsManager, refreshPoints makes a real sync call, and the callback fires only when the wallet
 * answers.
 */
package com.share.bonus.points;

import com.share.bonus.Item;
import com.share.bonus.PointManager;

public class PointsManager implements PointManager {
	private com.lanlefen.PointManager wallet;

	public PointsManager(com.lanlefen.PointManager wallet) {
		this.wallet = wallet;
	}
	
	public com.lanlefen.PointManager getWallet() {
		return this.wallet;
	}

	@Override
	public long getBalance() {
		return getWallet().getPoints();
	}

	/**
	 * Any Item not created by PointsReward throws ClassCastException here.
	 */
	private com.lanlefen.Item unwrap(Item item) {
		return ((PointsReward) item).getItem();
	}

	@Override
	public boolean canAfford(Item item) {
		return getWallet().canPurchase(unwrap(item));
	}
	
	@Override
	public void purchase(Item item, final PurchaseCallback callback) {
		getWallet().purchase(unwrap(item), new com.lanlefen.PointManager.PurchaseListener() {

			@Override
			public void onResult(com.lanlefen.PurchaseResult r) {
				// With a null callback the wallet's result is dropped.
				if (callback != null) {
					callback.onPurchase(new PointsResult(r));
				}
			}
			
		});
	}

	@Override
	public void refreshPoints(final PurchaseCallback callback) {
		// The sync result is reported through the same PurchaseCallback as a purchase, so callers
		// check isSuccess in both cases.
		getWallet().syncPurchases(new com.lanlefen.PointManager.SyncListener() {

			@Override
			public void onResult(com.lanlefen.PurchaseResult r) {
				if (callback != null) {
					callback.onPurchase(new PointsResult(r));
				}
			}
			
		});
	}

	@Override
	public boolean owns(String itemId) {
		return getWallet().isOwned(itemId);
	}

}
