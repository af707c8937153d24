package com.share.bonus.items;

import com.app.ui.bonus.Item;
import com.app.ui.bonus.PointManager;
import com.billing.core.points.store.catalog.Product;
import com.billing.points.store.Result;
import com.billing.sdk.points.store.wallet.StoreWallet;

/**
 * PointManager backed by a StoreWallet. Items passed in must be ItemsReward instances.
 */
public class ItemsManager implements PointManager {
	private StoreWallet wallet;

	public ItemsManager(StoreWallet wallet) {
		this.wallet = wallet;
	}
	
	public StoreWallet getWallet() {
		return this.wallet;
	}

	@Override
	public long getBalance() {
		return getWallet().getPoints();
	}

	private Product unwrap(Item item) {
		// Throws ClassCastException for any Item that did not come from ItemsSource.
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
		getWallet().purchase(unwrap(item), new StoreWallet.Callback<Void>() {

			@Override
			public void onResult(Result<Void> r) {
				// The callback may be null, in which case the purchase still runs and the result
				// is discarded.
				if (callback != null) {
					callback.onPurchase(new ItemsResult(r));
				}
			}
			
		});
	}

	@Override
	public void refreshPoints(final PurchaseCallback callback) {
		if (callback != null) {
			callback.onPurchase(ItemsResult.getDefault());
		}
	}

}
