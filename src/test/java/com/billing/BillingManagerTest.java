package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.billing.helper.BillingHelper;
import com.billing.helper.BillingResult;
import com.billing.helper.Inventory;
import com.billing.helper.Purchase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void setsUpListsTheSkusAndAPurchaseEndsUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingStandIn play = new PlayBillingStandIn();
        play.addProduct("points.100", "100 points", "$0.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        final BillingManager manager = new BillingManager(app, "public-key", Arrays.asList("points.100", "points.500"));
        final Object[] got = new Object[2];
        manager.runAfterSetup(new Runnable() {
            public void run() {
                manager.queryInventory(manager.getSkus(), new BillingHelper.QueryListener() {
                    public void onQueryFinished(BillingResult result, Inventory inventory) {
                        got[0] = result;
                        got[1] = inventory;
                    }
                });
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isSetupComplete());
        assertTrue(((BillingResult) got[0]).isSuccess());
        assertEquals("100 points", ((Inventory) got[1]).getSkuDetails("points.100").getTitle());
        assertNull(((Inventory) got[1]).getSkuDetails("points.500"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.launchPurchaseFlow(activity, "points.100", 1, new BillingHelper.PurchaseListener() {
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                got[0] = result;
                got[1] = purchase;
            }
        });
        assertTrue(((BillingResult) got[0]).isFailure());
        assertNull(got[1]);
    }
}
