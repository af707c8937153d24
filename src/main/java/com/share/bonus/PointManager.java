/*
 * Contract for the point balance, ownership checks and purchases; purchase and refreshPoints
 * report through PurchaseCallback with a result that carries success, message, retry and cancel
 * flags.
 */
package com.share.bonus;

public interface PointManager {
	long getBalance();

	void purchase(Item item, PurchaseCallback callback);

	boolean canAfford(Item item);

	void refreshPoints(PurchaseCallback loadCallback);

	boolean owns(String id);

	interface PurchaseCallback {
		void onPurchase(PurchaseResult result);

	}

	interface PurchaseResult {

		boolean isSuccess();

		String getMessage();

		boolean isRetryable();

		boolean isCancelled();
	}
}
