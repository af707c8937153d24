package com.share.bonus.points;

import com.app.ui.bonus.Item;
import com.app.ui.bonus.PointManager;
import com.billing.sdk.points.PointItem;
import com.billing.sdk.points.PointWallet;
import com.billing.sdk.points.WalletResult;

/**
 * PointManager backed by a PointWallet. Items passed in must be PointsReward instances.
 */
public class PointsManager implements PointManager {
	private PointWallet wallet;

	public PointsManager(PointWallet wallet) {
		this.wallet = wallet;
	}
	
	public PointWallet getWallet() {
		return this.wallet;
	}

	@Override
	public long getBalance() {
		return getWallet().getPoints();
	}

	/**
	 * Throws ClassCastException for any Item that did not come from PointsSource.
	 */
	private PointItem unwrap(Item item) {
		return ((PointsReward) item).getItem();
	}

	@Override
	public boolean canAfford(Item item) {
		return getWallet().canPurchase(unwrap(item));
	}
	
	@Override
	public void purchase(Item item, final PurchaseCallback callback) {
		getWallet().purchase(unwrap(item), new PointWallet.PurchaseListener() {

			@Override
			public void onResult(WalletResult r) {
				// The callback is optional. A null callback still performs the purchase, but the
				// result is dropped.
				if (callback != null) {
					callback.onPurchase(new PointsResult(r));
				}
			}
			
		});
	}

	@Override
	public void refreshPoints(final PurchaseCallback callback) {
		// Sync results go through the same PurchaseCallback and are wrapped like purchase results.
		getWallet().sync(new PointWallet.SyncListener() {

			@Override
			public void onResult(WalletResult r) {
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
