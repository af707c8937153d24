/*
 * Turns AdColony rewards into wallet points and reacts to rewarded-ad results. A single instance
 * is kept statically: create2 builds and stores it, and getInstance returns null until then. Its
 * reward listener, exposed by getRewardCallback for AdColonyHelper.configure, credits the wallet
 * and then toasts the added and total points, while showRewardAd opens a dialog when no ad was
 * available.
 */
package com.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.widget.Toast;

import com.app.ui.ClipApplication;
import com.app.ui.res.AppResources;
import com.share.bonus.items.ItemsManager;
import com.billing.points.store.PointManager;
import com.billing.points.store.Result;

public class RewardManager {
    private static RewardManager instance;

    private ClipApplication        wrapper;

    /**
     * Each call replaces the stored instance.
     */
    public static RewardManager create2(ClipApplication wrapper) {
        instance = new RewardManager(wrapper);
        return getInstance();
    }


    public static RewardManager getInstance() {
        return instance;
    }

    private RewardManager(ClipApplication wrapper) {
        this.wrapper = wrapper;
    }


    private void showPointsAdded(int added) {
        Resources resources = this.wrapper.getResources();
        String addedMessage = resources.getQuantityString(AppResources.PluralIds.pts_points_added, added, added);
        long totalPoints = this.wrapper.getPointManagerWrapper()
                                      .getBalance();
        // Clamps the long balance into int range only to pick the plural form; the full long still
        // fills the text. Example: a balance of 3000000000 selects the plural for 2147483647 but
        // prints 3000000000.
        int totalPointsInt = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, totalPoints));
        String totalPointsMessage = resources.getQuantityString(AppResources.PluralIds.pts_current_pts, totalPointsInt, totalPoints);

        String message = String.format(resources.getString(AppResources.StringIds.pts_point_added_with_current_pts_fmt), addedMessage, totalPointsMessage);

        Toast.makeText(this.wrapper.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public AdColonyHelper.AmountListener getRewardCallback() {
        return this.rewardCallback;
    }

    /**
     * Held in a field, so getRewardCallback returns the same listener on every call.
     */
    private AdColonyHelper.AmountListener rewardCallback = new AdColonyHelper.AmountListener() {
        @Override public void onReward(final int amount) {

            // Requires the application's point manager wrapper to be an ItemsManager, or the cast
            // throws.
            PointManager pointManager = ((ItemsManager)wrapper.getPointManagerWrapper()).getWallet();
            final int points = AdColonyHelper.identity(amount);

            pointManager.adjustPoints(points, new PointManager.Callback<Void>() {
                // The toast is shown whatever the result holds.
                @Override public void onResult(Result<Void> result) {
                    showPointsAdded(points);
                }
            });
        }
    };

    public void showNoFillDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(AppResources.StringIds.pts_ad_exhaused)
                                                         .setCancelable(true)
                                                         .setPositiveButton(AppResources.StringIds.ok, null)
                                                         .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void showRewardAd(final Activity activity) {
        AdColonyHelper.showRewardedAd(activity, new AdColonyHelper.RewardCallback() {
            @Override
            public void onAdStarted() {
            }

            @Override
            public void onResult(AdColonyHelper.RewardResult result) {
                // Only NoFill is acted on; shown, skipped and unknown results are ignored.
                if (result == AdColonyHelper.RewardResult.NoFill) {
                    RewardManager.getInstance().showNoFillDialog(activity);
                }
            }
        });
    }
}
