/*
 * Grants bonus items through whichever point manager the application exposes. Both grant methods
 * look the item up in the application's item manager, and return without a callback if the manager
 * or the item is missing. purchaseFromManager then buys through a PointsManager's wallet or
 * through the generic purchase call. The callback runs only on success.
 */
package com.share.bonus;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanlefen.PurchaseResult;
import com.app.ui.ClipApplication;
import com.share.bonus.points.PointsManager;
import com.share.bonus.points.PointsReward;
import com.app.ui.res.AppResources.StringIds;

public class ItemGranter {
	private ClipApplication app;

	private ItemGranter() {
	}

	public ItemGranter(ClipApplication app) {
		this.app = app;
	}

	/**
	 * Grant the item associated with "mclip.launch"
	 */
	public void grantLaunchBonus(final GrantCallback callback) {
		ItemManager launchTimeItemMgr = app.getItemManagerWrapper();
		if (launchTimeItemMgr == null) {
			return;
		}
		final Item item = launchTimeItemMgr.findItem("mclip.launch");
		if (item == null) {
			return;
		}
		PointManager pointManager = app.getPointManagerWrapper();
		purchaseFromManager(pointManager, item, callback);
	}

	/**
	 * The item must be a PointsReward, since the wallet buys its underlying billing item; if
	 * canPurchase is false nothing happens and no callback fires.
	 */
	private void purchaseItem(com.lanlefen.PointManager pointMgr, final Item item,
			final GrantCallback callback) {
		final com.lanlefen.Item billingItem = ((PointsReward) item).getItem();
		if (pointMgr.canPurchase(billingItem)) {
			pointMgr.purchase(billingItem, new com.lanlefen.PointManager.PurchaseListener() {

				@Override
				public void onResult(PurchaseResult result) {
					// The callback may be null, and failed purchases are not reported to it.
					if (result.isSuccess() && callback != null) {
						callback.onGranted(item);
					}
				}

			});
		}
	}

	private void purchaseFromManager(PointManager pointManager, final Item item,
			final GrantCallback callback) {
		// A PointsManager is bought through its wallet, whose type differs from this PointManager
		// interface.
		if (pointManager instanceof PointsManager) {
			purchaseItem(((PointsManager) pointManager).getWallet(), item,
					callback);

		} else {
			pointManager
					.purchase(
							item,
							new PointManager.PurchaseCallback() {

								@Override
								public void onPurchase(PointManager.PurchaseResult result) {
									if (result.isSuccess() && callback != null) {
										callback.onGranted(item);
									}
								}
							});
		}
	}

	public void showBonusDialog(Activity activity) {
		final AlertDialog alert = new AlertDialog.Builder(activity).setMessage(
				StringIds.pts_launch_bonus_received).setCancelable(true)
				.setPositiveButton(StringIds.ok, null).create();
		// Closes on a tap outside or on OK, which has no listener of its own.
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Grant an item only if it costs no points.
	 */
	public void grantIfNotOwned(String itemId, final GrantCallback callback) {
		PointManager pointManager = null;
		ItemManager launchTimeItemMgr = app.getItemManagerWrapper();
		if (launchTimeItemMgr == null) {
			return;
		}
		final Item item = launchTimeItemMgr.findItem(itemId);
		if (item == null) {
			return;
		}
		// Cost 0 or below goes through purchase; any positive cost returns without calling the
		// callback.
		if (item.getCost() <= 0) {
			// Free item
			pointManager = app.getPointManagerWrapper();
			pointManager.purchase(item,
					new PointManager.PurchaseCallback() {

						@Override
						public void onPurchase(PointManager.PurchaseResult result) {
							if (result.isSuccess() && callback != null) {
								callback.onGranted(item);
							}
						}
					});
		}
	}

	public interface GrantCallback {

		/**
		 * Called when a bonus item is granted.
		 */
		void onGranted(Item item);

	}

}
